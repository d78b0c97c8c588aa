/*
 * Stand-in for the WheelView library (com.wx.wheelview, not served by Maven Central): shows each
 * item of the wheel as its text, centred in a row.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

    private final Context mContext;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected View bindView(T item, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setText(item == null ? "" : item.toString());
        return text;
    }
}
