/*
 * Builds and starts view animations. It provides size animators that resize a view by rewriting
 * its layout params, a text change that grows or shrinks its parent, a crossfade, a city card that
 * opens from or closes into a thumbnail, and a map height change. The card methods work as a pair.
 * animateCityCardIn sizes and places the container's vg_card view using getCityCardDimensions and
 * fades in the dim backgrounds. animateCityCardOut then reads the card's current layout params and
 * position to shrink it back into a thumbnail or fade it out. The set-building methods combine
 * their animators with AnimatorSet.playTogether, so every part runs at once.
 */
package com.prilario.guides.app.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prilario.guides.app.R;
import com.prilario.guides.app.common.pojo.CityCardDimensions;
import com.prilario.guides.app.model.FCity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AnimationHelper {


    /**
     * Returns an unstarted int animator; the caller must start it or add it to a set. On each
     * frame it writes the value into the view's layout params height and calls requestLayout so
     * the change is laid out, so the view must already have layout params.
     */
    public static ValueAnimator animHeight(final View view, int from, int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value.intValue();
                view.requestLayout();
            }
        });
        return anim;
    }

    /**
     * Width counterpart of animHeight with the same contract: the animator is not started, and the
     * view's layout params must already exist.
     */
    public static ValueAnimator animWidth(final View view, int from, int to) {

        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().width = value.intValue();
                view.requestLayout();
            }
        });
        return anim;
    }

    /**
     * Example: a 2000 x 1080 window with a horizontal padding of 168 from densityMultiply gives
     * topPadding 420. The card is then 744 wide (1080 - 336) and 1160 high (2000 - 840), so the
     * card always takes 58% of the window height.
     */
    public static CityCardDimensions getCityCardDimensions(Context context) {
        CityCardDimensions cityCardDimensions = new CityCardDimensions();
        int windowHeight = LayoutUtil.getWindowHeight(context);
        int windowWidth = LayoutUtil.getWindowWidth(context);

        // Determine the top and bottom padding of the card view based on the window height
        int topPadding = Double.valueOf(windowHeight * 0.21).intValue();
        int leftAndRightPadding = LayoutUtil.densityMultiply(context, 64);

        int cardWidth = windowWidth - (2 * leftAndRightPadding);
        int cardHeight = windowHeight - (2 * topPadding);

        cityCardDimensions.setWidth(cardWidth);
        cityCardDimensions.setHeight(cardHeight);
        cityCardDimensions.setVerticalPadding(topPadding);
        cityCardDimensions.setHorizontalPadding(leftAndRightPadding);

        return cityCardDimensions;
    }


    /**
     * Sets the new text first so measureWrappedHeight can measure it at the current width. It then
     * shifts the parent's height by the difference while fading toHide out. Example: old text
     * height 40, new 100 and parent height 300 make the parent animate from 300 to 360.
     */
    public static void animateTextChange(final ViewGroup parent, TextView tv, final View toHide, CharSequence newText) {
        final int oldHeight = tv.getHeight();
        tv.setText(newText);
        int newHeight = measureWrappedHeight(tv);
        // diff is negative when the new text is shorter, so the parent shrinks.
        int diff = newHeight - oldHeight;

        List<Animator> aniList = new ArrayList<Animator>();
        aniList.add(ObjectAnimator.ofFloat(toHide, "alpha", 1, 0));

        // Also animate the parent's height
        int height = parent.getHeight();
        aniList.add(animHeight(parent, height, height + diff));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(aniList);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view is set to GONE only when the fade ends, so it stops taking layout
                // space; a cancelled set leaves its visibility unchanged.
                toHide.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        set.start();
    }

    /**
     * Measures with the view's current width fixed and the height unbounded, so the result is the
     * height the wrapped text needs. This relies on the view having been laid out already, since
     * getWidth is 0 before that.
     */
    private static int measureWrappedHeight(TextView tv) {
        tv.measure(View.MeasureSpec.makeMeasureSpec(tv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return tv.getMeasuredHeight();
    }

    private static int measureExactHeight(TextView tv) {
        tv.measure(View.MeasureSpec.makeMeasureSpec(tv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

        return tv.getMeasuredHeight();
    }

    /**
     * The set is started here and returned so the caller can cancel it. fadeIn is made visible as
     * the fade begins, because an alpha animation alone does not show a view that is GONE.
     */
    public static AnimatorSet crossfadeViews(final ViewGroup fadeIn, final ViewGroup fadeOut) {
        Collection<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(fadeIn, "alpha", 0.0f, 1.0f));
        animators.add(ObjectAnimator.ofFloat(fadeOut, "alpha", 1.0f, 0.0f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fadeIn != null)
                    fadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (fadeOut != null)
                    fadeOut.setVisibility(View.GONE);
            }

            // On cancel, both views are given the visibility they would have had at the end,
            // although their alpha stays wherever the animation stopped.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (fadeOut != null)
                    fadeOut.setVisibility(View.GONE);
                if (fadeIn != null)
                    fadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Opens the city card in one of two ways. If fromThumbnail is null, the card is placed at its
     * final size and only fades in. Otherwise it starts exactly over the thumbnail and grows and
     * moves to its final place. The listener, if given, is attached to the whole set.
     */
    public static void animateCityCardIn(Activity activity, final ViewGroup container,
                                         FCity city,  final ImageView dimBackground, ImageView fromThumbnail,
                                         int statusBarHeight, Animator.AnimatorListener listener) {

        // Map whose keys are city IDs and values are image resources
        HashMap<String, Integer> cityIdToImage = new HashMap<>();
        // Bundled drawables keyed by city id serve as placeholders while the remote image loads; a
        // city whose id is not in the map gets no placeholder.
        cityIdToImage.put("5c3353648cc35fd5006f741e", R.drawable.isfahan);
        cityIdToImage.put("5c3353648cc35fd5006f74f2", R.drawable.tehran);
        cityIdToImage.put("5c3353648cc35fd5006f77f8", R.drawable.mashhad);
        cityIdToImage.put("5c3353648cc35fd5006f76a2", R.drawable.shiraz);

        // A null city does nothing at all: the container stays hidden and the listener is never
        // called.
        if(city != null) {
            View card = container.findViewById(R.id.vg_card);
            final ViewGroup cardContainer = (ViewGroup) card;
            final View highQualityImage = cardContainer.findViewById(R.id.iv_high_quality);
            final View lowQualityImage = cardContainer.findViewById(R.id.iv_low_quality);

            container.setVisibility(View.VISIBLE);

            CityCardDimensions dimension = getCityCardDimensions(activity);

            // Images are only requested when getImage contains "http"; otherwise both image views
            // keep whatever drawable they already hold.
            if (city.getImage() != null && city.getImage().contains("http")) {
                if (cityIdToImage.containsKey(city.get_id())) {  // use the bundled image as placeholder
                    Glide.with(activity).load(city.getImage())
                            .dontTransform()
                            .placeholder(cityIdToImage.get(city.get_id()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into((ImageView) highQualityImage);
                    Glide.with(activity).load(city.getImage())
                            .dontTransform()
                            .placeholder(cityIdToImage.get(city.get_id()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into((ImageView) lowQualityImage);
                } else {
                    Glide.with(activity).load(city.getImage())
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into((ImageView) highQualityImage);
                    Glide.with(activity).load(city.getImage())
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into((ImageView) lowQualityImage);
                }
            }

            final View divBackGround = container.findViewById(R.id.iv_dim_background);

            List<Animator> animations = new ArrayList<>();

            AnimatorSet animatorSet = new AnimatorSet();

            // Without a thumbnail, the layout params and position are set directly to the values
            // from getCityCardDimensions, so only alpha animates.
            if (fromThumbnail == null) {
                cardContainer.setX(dimension.getHorizontalPadding());
                cardContainer.getLayoutParams().width = dimension.getWidth();
                cardContainer.getLayoutParams().height = dimension.getHeight();
                cardContainer.setTranslationY(dimension.getVerticalPadding());
                cardContainer.setAlpha(0f);
                animations.add(ObjectAnimator.ofFloat(card, "alpha", 0f, 1f));
            } else {
                // The low-quality view shows the thumbnail's own drawable at once, so the card
                // looks like the thumbnail from the first frame while Glide loads.
                final ImageView imageView = ((ImageView) lowQualityImage);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(fromThumbnail.getDrawable());

                int[] thumbnailLocation = new int[2];
                fromThumbnail.getLocationInWindow(thumbnailLocation);
                int cardContainerViewX = thumbnailLocation[0];
                // The thumbnail's window y is reduced by statusBarHeight before it is used as the
                // card's y. For example, a thumbnail at window (40, 600) with a 63 px status bar
                // puts the card at (40, 537).
                int cardContainerViewY = thumbnailLocation[1] - statusBarHeight;


                cardContainer.getLayoutParams().width = fromThumbnail.getWidth();
                cardContainer.getLayoutParams().height = fromThumbnail.getHeight();
                cardContainer.setX(cardContainerViewX);
                cardContainer.setY(cardContainerViewY);
                cardContainer.setAlpha(1f);

                // Pull the dimensions from the card container view
                int toWidth, toHeight;
                // These read back the thumbnail size just stored above, so the grow animation
                // starts at the thumbnail's width and height.
                int fromWidth = cardContainer.getLayoutParams().width;
                int fromHeight = cardContainer.getLayoutParams().height;

                toWidth = dimension.getWidth();
                toHeight = dimension.getHeight();
                animations.add(AnimationHelper.animWidth(card, fromWidth, toWidth));
                animations.add(AnimationHelper.animHeight(card, fromHeight, toHeight));
                // The translation animators start from the card's current x and y and end at the
                // horizontal and vertical paddings from getCityCardDimensions.
                animations.add(ObjectAnimator.ofFloat(card, "translationX", cardContainer.getX(), dimension.getHorizontalPadding()));
                animations.add(ObjectAnimator.ofFloat(card, "translationY", cardContainer.getY(), dimension.getVerticalPadding()));
            }
            // Both backgrounds fade in on both paths. No duration is set, so the set uses the
            // default animator duration.
            animations.add(ObjectAnimator.ofFloat(divBackGround, "alpha", 0f, 1f));

            animations.add(ObjectAnimator.ofFloat(dimBackground, "alpha", 0f, 1f));
            animatorSet.playTogether(animations);
            if (listener != null) {
                animatorSet.addListener(listener);
            }
            animatorSet.start();
        }
    }

    /**
     * Reverses animateCityCardIn. It relies on the layout params and position that
     * animateCityCardIn left on vg_card, and it starts the set immediately.
     */
    public static void animateCityCardOut(Activity activity, final ViewGroup container, final ImageView dimBackground,
                                          ImageView toThumbnail, int statusBarHeight, Animator.AnimatorListener listener) {
        View card = container.findViewById(R.id.vg_card);

        final View divBackGround = container.findViewById(R.id.iv_dim_background);


        List<Animator> animations = new ArrayList<>();
        // Without a thumbnail, the card and dimBackground simply fade out in place.
        if (toThumbnail == null) {
            animations.add(ObjectAnimator.ofFloat(card, "alpha", 1f, 0f));
            animations.add(ObjectAnimator.ofFloat(dimBackground, "alpha", 1f, 0f));
        } else {
            final ViewGroup cardContainer = (ViewGroup) card;
            final View highQualityImage = cardContainer.findViewById(R.id.iv_high_quality);
            final View lowQualityImage = cardContainer.findViewById(R.id.iv_low_quality);
            int[] thumbnailLocation = new int[2];
            toThumbnail.getLocationInWindow(thumbnailLocation);
            int toX = thumbnailLocation[0];
            // The same status bar offset as in animateCityCardIn, so the card shrinks back onto
            // the spot it grew from.
            int toY = thumbnailLocation[1] - statusBarHeight;

            int fromWidth = cardContainer.getLayoutParams().width;
            int fromHeight = cardContainer.getLayoutParams().height;
            int toWidth = toThumbnail.getWidth();
            int toHeight = toThumbnail.getHeight();
            animations.add(AnimationHelper.animWidth(card, fromWidth, toWidth));
            animations.add(AnimationHelper.animHeight(card, fromHeight, toHeight));
            animations.add(ObjectAnimator.ofFloat(card, "translationX", cardContainer.getX(), toX));
            animations.add(ObjectAnimator.ofFloat(card, "translationY", cardContainer.getY(), toY));
            // The low-quality view is only visible if the card was opened from a thumbnail. In
            // that case the high-quality image is hidden so the shrinking card shows the
            // thumbnail's drawable.
            if (lowQualityImage.getVisibility() == View.VISIBLE) {
                highQualityImage.setVisibility(View.GONE);
            }
        }
        // The backgrounds are faded only while divBackGround is visible, so a hidden background is
        // left untouched.
        if (divBackGround.getVisibility() == View.VISIBLE) {
            animations.add(ObjectAnimator.ofFloat(divBackGround, "alpha", 1f, 0f));
            animations.add(ObjectAnimator.ofFloat(dimBackground, "alpha", 1f, 0f));
        }
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(animations);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Animates the parent, the frame and the map view through the same from and to heights over
     * 300 ms, so the three stay the same height on every frame.
     */
    public static void animateMapHeight(Activity activity, final RelativeLayout parent, final FrameLayout frame,
                                        View mapView,  int from, int to,
                                        Animator.AnimatorListener listener) {
        List<Animator> animators = new ArrayList<>();
        animators.add(AnimationHelper.animHeight(parent, from, to));
        animators.add(AnimationHelper.animHeight(frame, from, to));
        animators.add(AnimationHelper.animHeight(mapView, from, to));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.setDuration(300);
        animatorSet.start();

    }

}
