package com.prilario.guides.app;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Executor;

/**
 * What work-testing's WorkManagerTestInitHelper does (work-testing is not served): a WorkManager
 * that runs work at once on the calling thread, over an in-memory database that Room lets the
 * main thread use. Call it before each test that uses WorkManager.
 */
final class TestWorkManager {
    private TestWorkManager() {
    }

    static void init(Context context) {
        // WorkManager runs work only in the app's default process
        ShadowApplication.setProcessName(context.getPackageName());
        Executor now = Runnable::run;
        Configuration config = new Configuration.Builder()
                .setExecutor(now)
                .setTaskExecutor(now)
                .setDefaultProcessName(context.getPackageName())
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(
                context, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }
}
