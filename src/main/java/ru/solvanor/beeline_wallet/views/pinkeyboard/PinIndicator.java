package ru.solvanor.beeline_wallet.views.pinkeyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import ru.solvanor.beeline_wallet.R;

/**
 * Drives the row of dots of layout pin_indicators: one dot per PIN digit, filled for the digits
 * typed, all green on success and all red on an error.
 */
public class PinIndicator {
    private static final long ERROR_DURATION_MILLIS = 500;

    private final ViewGroup dots;

    public PinIndicator(View view) {
        dots = (ViewGroup) view;
        update(0);
    }

    /** Fills the first count dots and empties the others. */
    public void update(int count) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundResource(i < count ? R.drawable.pin_dot_dark : R.drawable.pin_dot_grey);
        }
    }

    public void success() {
        setAll(R.drawable.pin_dot_success);
    }

    /**
     * Shows all dots red, shaking the row when shake is true; when that ends, the dots are emptied
     * and onEnd runs.
     */
    public void error(boolean shake, final Runnable onEnd) {
        setAll(R.drawable.pin_dot_error);
        float offset = shake ? 12 * dots.getResources().getDisplayMetrics().density : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(dots, View.TRANSLATION_X,
                0, offset, -offset, offset, -offset, 0);
        animator.setDuration(ERROR_DURATION_MILLIS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                update(0);
                if (onEnd != null) onEnd.run();
            }
        });
        animator.start();
    }

    private void setAll(int drawable) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundResource(drawable);
        }
    }
}
