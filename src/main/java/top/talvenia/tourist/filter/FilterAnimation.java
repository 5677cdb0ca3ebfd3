/*
 * Shows and hides the filter drop-down panels: each panel slides vertically by its own height over
 * 300 ms while the background view fades in or out over the same time. A view is made VISIBLE
 * before a show starts and GONE only after a hide ends, so callers that check visibility see a
 * hiding panel as still open.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import top.talvenia.tourist.utils.DensityUtil;

public class FilterAnimation {

    public static void showAnimation(Context context, final View view, final View bg) {
        float height = view.getHeight();
        // not yet measured: fall back to a fixed height per list type
        if (height == 0) {
            // A panel of any other type keeps height 0 and appears without sliding.
            if (view instanceof FilterView) {
                height = DensityUtil.dip2px(context, 220);
            } else if (view instanceof GuideSexListView) {
                height = DensityUtil.dip2px(context, 150);
            } else if (view instanceof GuideTypeListView) {
                height = DensityUtil.dip2px(context, 150);
            } else if (view instanceof SortListView) {
                height = DensityUtil.dip2px(context, 100);
            }
        }
        // Starts one full panel height above its resting place, so the panel drops into view.
        Animation animation = new TranslateAnimation(0, 0, -height, 0);
        animation.setDuration(300);
        // Set before starting, because a GONE view does not draw its animation.
        view.setVisibility(View.VISIBLE);

        view.startAnimation(animation);
        incBgAlpha(bg);
    }

    private static void incBgAlpha(View bg) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        bg.setVisibility(View.VISIBLE);
        bg.startAnimation(animation);
    }

    private static void decBgAlpha(final View bg) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this the background would show again at full opacity, since the alpha
                // animation does not change the view's own alpha.
                bg.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg.startAnimation(animation);
    }

    public static void hideAnimation(final View view, final View bg) {
        // Uses the measured height with no fallback, so a panel of height 0 disappears after 300
        // ms without moving.
        final float height = view.getHeight();
        Animation animation = new TranslateAnimation(0, 0, 0, -height);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
        decBgAlpha(bg);
    }
}
