/*
 * Stand-in for the WheelView library (com.wx.wheelview, not served by Maven Central): a ListView
 * that shows wheelSize rows and picks the item in the middle row. The data is padded with blank
 * rows (see BaseWheelAdapter), so list position p at the top puts data item p in the middle; a
 * scroll that stops between rows settles on the nearest one. The Holo skin draws two lines around
 * the middle row; the style gives the colours and text sizes (sp) of the rows.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends ListView {

    public enum Skin { None, Holo }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int holoBorderColor = Color.LTGRAY;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int textSize = 16;
        public int selectedTextSize = 18;
    }

    private static final int ITEM_HEIGHT_DP = 45;

    private Skin mSkin = Skin.None;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private int mWheelSize = 3;
    private List<T> mList = new ArrayList<>();
    private BaseWheelAdapter<T> mAdapter;
    private final int mItemHeight;
    private final Paint mBorderPaint = new Paint();
    // Position asked through setSelectionFromTop that the rows don't show until the next layout.
    private int mPendingPosition = 0;
    private boolean mHasPending = true;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics()));
        mBorderPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                } else {
                    mHasPending = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshRows();
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mAdapter = adapter;
        refreshAdapter();
    }

    public Skin getSkin() {
        return mSkin;
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public WheelViewStyle getStyle() {
        return mStyle;
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        setBackgroundColor(style.backgroundColor);
        refreshRows();
        invalidate();
    }

    public int getWheelSize() {
        return mWheelSize;
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        refreshAdapter();
        requestLayout();
    }

    public List<T> getWheelData() {
        return mList;
    }

    public void setWheelData(List<T> data) {
        mList = data == null ? new ArrayList<T>() : data;
        refreshAdapter();
        setSelectionFromTop(0, 0);
    }

    /** The position in the data of the item in the middle row, or -1 when there is no data. */
    public int getCurrentPosition() {
        int position;
        if (mHasPending || getChildCount() == 0) {
            position = mPendingPosition;
        } else {
            View first = getChildAt(0);
            position = getFirstVisiblePosition();
            if (first.getHeight() > 0 && -first.getTop() > first.getHeight() / 2) position++;
        }
        if (mList.isEmpty()) return -1;
        return Math.max(0, Math.min(position, mList.size() - 1));
    }

    /** The item in the middle row, or null when there is no data. */
    public T getSelectionItem() {
        int position = getCurrentPosition();
        return position < 0 ? null : mList.get(position);
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        mPendingPosition = position;
        mHasPending = true;
        super.setSelectionFromTop(position, y);
        refreshRows();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (getChildCount() > 0) mHasPending = false;
        refreshRows();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) {
            mBorderPaint.setColor(mStyle.holoBorderColor);
            float top = mItemHeight * (mWheelSize / 2);
            canvas.drawLine(0, top, getWidth(), top, mBorderPaint);
            canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mBorderPaint);
        }
    }

    private void refreshAdapter() {
        if (mAdapter == null) return;
        mAdapter.setup(mList, mWheelSize, mItemHeight);
        if (getAdapter() != mAdapter) setAdapter(mAdapter);
    }

    /** Scrolls a wheel that stopped between two rows onto the nearer one. */
    private void settle() {
        if (getChildCount() == 0) return;
        View first = getChildAt(0);
        int top = first.getTop();
        if (top == 0) return;
        if (-top > first.getHeight() / 2) {
            smoothScrollBy(first.getHeight() + top, 100);
        } else {
            smoothScrollBy(top, 100);
        }
    }

    /** Gives the middle row the selected colour and size, the other rows the plain ones. */
    private void refreshRows() {
        int current = getCurrentPosition();
        int padding = mWheelSize / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) continue;
            boolean selected = getFirstVisiblePosition() + i - padding == current;
            TextView text = (TextView) child;
            text.setTextColor(selected ? mStyle.selectedTextColor : mStyle.textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? mStyle.selectedTextSize : mStyle.textSize);
        }
    }
}
