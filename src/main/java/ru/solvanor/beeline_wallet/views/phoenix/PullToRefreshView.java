/*
 * Lays out one child shifted down by mCurrentOffsetTop and drags it with the finger once the child
 * is scrolled to its top. onInterceptTouchEvent claims a downward gesture past the touch slop.
 * onTouchEvent turns finger travel into an offset and a percent for the refresh drawable.
 * animateOffsetTo moves child and drawable together to 0 or to the full drag distance.
 * setTargetOffsetTop is the only place mCurrentOffsetTop changes, and layout, dragging and
 * animation all read it. The drawable shows only after an ImageView is passed to
 * setRefreshImageView.
 */
package ru.solvanor.beeline_wallet.views.phoenix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import ru.solvanor.beeline_wallet.views.phoenix.refresh_view.BaseRefreshView;
import ru.solvanor.beeline_wallet.views.phoenix.refresh_view.MadinaRefreshView;
import ru.solvanor.beeline_wallet.views.phoenix.util.Utils;

/**
 * Holds one content view that can be pulled down. Pulled past the full drag distance and let go,
 * it keeps the content there, runs the refresh picture and tells the listener; setRefreshing(false)
 * sends the content back.
 */
public class PullToRefreshView extends ViewGroup {

    /**
     * In dp, converted to pixels in the constructor. Pulling this far after DRAG_RATE scaling is
     * what a release needs to start a refresh.
     */
    private static final int DRAG_MAX_DISTANCE = 120;
    private static final int START_DISTANCE = 100;
    /**
     * The content moves half as far as the finger, so a refresh needs finger travel of twice the
     * drag distance.
     */
    private static final float DRAG_RATE = .5f;
    /**
     * Duration of an offset animation covering one full drag distance or more; shorter moves get
     * proportionally less.
     */
    private static final int MAX_OFFSET_ANIMATION_DURATION = 700;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int mTotalDragDistance;
    private final int mStartDistance;
    private final int mTouchSlop;
    private final BaseRefreshView mRefreshView;

    private View mTarget;
    private OnRefreshListener mListener;
    private ValueAnimator mOffsetAnimator;
    private int mCurrentOffsetTop;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTotalDragDistance = (int) Utils.convertDpToPixel(context, DRAG_MAX_DISTANCE);
        mStartDistance = (int) Utils.convertDpToPixel(context, START_DISTANCE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The drawable is built with this layout and receives every percent and offset update
        // below.
        mRefreshView = new MadinaRefreshView(context, this);
    }

    public int getTotalDragDistance() {
        return mTotalDragDistance;
    }

    public int getStartDistance() {
        return mStartDistance;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** The image view that shows the refresh picture above the content. */
    public void setRefreshImageView(ImageView imageView) {
        imageView.setImageDrawable(mRefreshView);
    }

    private void ensureTarget() {
        // The first child becomes the target once and is kept; other children are neither measured
        // nor laid out.
        if (mTarget == null && getChildCount() > 0) mTarget = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mTarget == null) return;
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The child is forced to exactly this view's size minus padding.
        mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        if (mTarget == null) return;
        int left = getPaddingLeft();
        // The current pull offset is kept, so a layout pass during a drag or refresh does not snap
        // the child back.
        int top = getPaddingTop() + mCurrentOffsetTop;
        mTarget.layout(left, top, left + mTarget.getMeasuredWidth(), top + mTarget.getMeasuredHeight());
    }

    private boolean canChildScrollUp() {
        // -1 asks whether the child can still scroll toward its top.
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // No interception while refreshing or while the child can scroll up, so the child's own
        // scrolling wins.
        if (!isEnabled() || mTarget == null || mRefreshing || canChildScrollUp()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel beyond the slop starts a drag; upward movement never does.
                if (ev.getY() - mInitialMotionY > mTouchSlop) mIsBeingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events outside a claimed drag get default handling.
        if (!mIsBeingDragged) return super.onTouchEvent(ev);
        // The same value is used on release, e.g. a finger 300 px below the down point gives
        // pulled 150.
        float pulled = (ev.getY() - mInitialMotionY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A finger move takes over from any running offset animation.
                if (mOffsetAnimator != null) mOffsetAnimator.cancel();
                // Dragging back above the start point ignores the move without shifting the
                // content.
                if (pulled < 0) return false;
                // Past the full distance the content follows ever more slowly, up to half as far again.
                float over = Math.max(0, pulled - mTotalDragDistance);
                // Example with a drag distance of 240 px: pulled 480 gives over 240, so targetY is
                // 240 + 120*240/480 = 300. Further pulling approaches 360 but never reaches it.
                int targetY = (int) (Math.min(pulled, mTotalDragDistance)
                        + mTotalDragDistance / 2f * over / (over + mTotalDragDistance));
                // The percent is not capped, so it exceeds 1 once pulled past the full distance.
                mRefreshView.setPercent(pulled / mTotalDragDistance, true);
                // A difference is passed because setTargetOffsetTop shifts views relative to their
                // current position.
                setTargetOffsetTop(targetY - mCurrentOffsetTop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                // Only a release, never a cancel, past the full distance starts a refresh;
                // anything else springs back to 0.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > mTotalDragDistance) {
                    setRefreshing(true, true);
                } else {
                    mRefreshing = false;
                    animateOffsetTo(0, null);
                }
                return false;
        }
        return true;
    }

    public void setRefreshing(boolean refreshing) {
        // Public calls act only on a real change and never notify the listener; only a
        // drag-started refresh calls onRefresh.
        if (mRefreshing != refreshing) setRefreshing(refreshing, false);
    }

    private void setRefreshing(boolean refreshing, final boolean notify) {
        mRefreshing = refreshing;
        if (refreshing) {
            mRefreshView.setPercent(1f, true);
            // The drawable's animation and the listener wait until the content settles at the full
            // drag distance; an interrupted animation skips both.
            animateOffsetTo(mTotalDragDistance, () -> {
                mRefreshView.start();
                if (notify && mListener != null) mListener.onRefresh();
            });
        } else {
            mRefreshView.stop();
            animateOffsetTo(0, null);
        }
    }

    private void animateOffsetTo(int offset, final Runnable onEnd) {
        // Cancelling an earlier animation here means its onEnd never runs.
        if (mOffsetAnimator != null) mOffsetAnimator.cancel();
        int from = mCurrentOffsetTop;
        mOffsetAnimator = ValueAnimator.ofInt(from, offset);
        // Duration scales with distance, e.g. half the drag distance takes 350 ms. It is never
        // below 1 ms.
        mOffsetAnimator.setDuration(Math.max(1, (long) (MAX_OFFSET_ANIMATION_DURATION
                * Math.min(1f, Math.abs(from - offset) / (float) mTotalDragDistance))));
        mOffsetAnimator.setInterpolator(new DecelerateInterpolator(2f));
        mOffsetAnimator.addUpdateListener(animation ->
                setTargetOffsetTop((int) animation.getAnimatedValue() - mCurrentOffsetTop));
        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after a cancel too, so this flag keeps onEnd from
            // running for an interrupted move.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onEnd != null) onEnd.run();
            }
        });
        mOffsetAnimator.start();
    }

    private void setTargetOffsetTop(int offset) {
        // A zero step changes nothing, so it is skipped.
        if (offset == 0) return;
        if (mTarget != null) mTarget.offsetTopAndBottom(offset);
        // The drawable moves by the same step so it stays lined up with the content.
        mRefreshView.offsetTopAndBottom(offset);
        mCurrentOffsetTop += offset;
    }
}
