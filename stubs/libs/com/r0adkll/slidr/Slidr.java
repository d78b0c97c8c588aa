/*
 * Stand-in for the Slidr library (not served): a swipe from left to right closes the activity, the
 * swipe starting anywhere or, with an edge config, only near the left edge.
 */
package com.r0adkll.slidr;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;

public final class Slidr {

    private Slidr() {
    }

    public static void attach(Activity activity) {
        attach(activity, new SlidrConfig.Builder().build());
    }

    /**
     * The screen doesn't follow the finger here and nothing is returned; past a third of the width
     * the activity finishes. Slidr slides it and returns a SlidrInterface.
     */
    public static void attach(final Activity activity, final SlidrConfig config) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View content = decor.getChildAt(0);
        if (content == null) return;
        FrameLayout slider = new FrameLayout(activity) {
            private float startX = -1;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                float edge = getWidth() * 0.18f;
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startX = !config.isEdgeOnly() || event.getX() < edge ? event.getX() : -1;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startX >= 0) {
                    return event.getX() - startX > getWidth() / 3f;
                }
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (startX >= 0 && event.getX() - startX > getWidth() / 3f) {
                    activity.finish();
                }
                return true;
            }
        };
        decor.removeView(content);
        slider.addView(content);
        decor.addView(slider);
    }
}
