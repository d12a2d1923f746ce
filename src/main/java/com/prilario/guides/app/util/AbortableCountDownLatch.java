package com.prilario.guides.app.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A CountDownLatch that can be released early: abort() drops the count to zero and makes every
 * await, current or later, throw AbortedException.
 */
public class AbortableCountDownLatch extends CountDownLatch {

	/***
	 * An Exception thrown when a latch that was waiting is aborted
	 */
	public static class AbortedException extends InterruptedException {

		public AbortedException() {
			super();
		}

		public AbortedException(String detailMessage) {
			super(detailMessage);
		}
	}

	protected boolean aborted = false;

	public AbortableCountDownLatch(int count) {
		super(count);
	}

	/***
	 * Abort the countdown. This forces the count to zero, causes waiting
	 * threads to throw AbortedException upon wakeup
	 */
	public void abort() {
		// Aborting a latch that already reached zero does nothing, so threads that were released
		// normally never see an AbortedException.
		if (this.getCount() == 0L)
			return;
		// The flag is set before counting down. Actions before countDown() happen-before the
		// return from await(), so a released waiter is guaranteed to see it.
		this.aborted = true; // set the abort flag
		while (this.getCount() > 0L) {
			this.countDown(); // count down to zero
		}
	}

	@Override
	public boolean await(long timeout, TimeUnit unit)
			throws InterruptedException {

		// After an abort this throws even when the count reached zero in time. A false result,
		// meaning timeout, is returned only if no abort happened.
		boolean result = super.await(timeout, unit); // wait for countdown
		if (this.aborted) {
			throw new AbortedException(); // throw an exception
		}
		return result; // normal result
	}

	@Override
	public void await() throws InterruptedException {
		super.await(); // wait for countdown
		if (this.aborted) {
			throw new AbortedException(); // throw an exception
		}
	}
}
