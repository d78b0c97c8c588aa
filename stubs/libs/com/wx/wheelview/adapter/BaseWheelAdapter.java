/*
 * Stand-in for the WheelView library (com.wx.wheelview, not served by Maven Central): the base of
 * the adapters a WheelView shows. It holds the data and pads it with blank rows above and below,
 * half the wheel's visible rows each side, so that the first and last items can reach the centre.
 */
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWheelAdapter<T> extends BaseAdapter {

    protected List<T> mList = new ArrayList<>();
    protected int mWheelSize = 3;
    protected int mItemHeight;

    /** Called by the WheelView: the data, the number of visible rows and the height of a row. */
    public void setup(List<T> list, int wheelSize, int itemHeight) {
        mList = list == null ? new ArrayList<T>() : list;
        mWheelSize = wheelSize;
        mItemHeight = itemHeight;
        notifyDataSetChanged();
    }

    public int getPadding() {
        return mWheelSize / 2;
    }

    public int getDataCount() {
        return mList.size();
    }

    @Override
    public int getCount() {
        return mList.size() + 2 * getPadding();
    }

    /** The data item at a row of the list, or null for a blank padding row. */
    @Override
    public T getItem(int position) {
        int index = position - getPadding();
        return index >= 0 && index < mList.size() ? mList.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindView(getItem(position), convertView, parent);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        return view;
    }

    /** The row of one item; item is null for a blank padding row. */
    protected abstract View bindView(T item, View convertView, ViewGroup parent);
}
