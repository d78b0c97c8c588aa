package ru.solvanor.beeline_wallet.views.phoenix.refresh_view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import ru.solvanor.beeline_wallet.views.phoenix.PullToRefreshView;

/**
 * The drawable a PullToRefreshView shows above its content while it is pulled and while it
 * refreshes.
 */
public abstract class BaseRefreshView extends Drawable implements Animatable {

    private final Context mContext;

    public BaseRefreshView(Context context, PullToRefreshView layout) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** percent: how far the content is pulled, 1 being the full drag distance. */
    public abstract void setPercent(float percent, boolean invalidate);

    /** Moves the drawn picture down (or up) together with the content. */
    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
        // the picture is drawn opaque with its own colours
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // the picture is drawn with its own colours
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
