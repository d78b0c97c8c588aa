/*
 * Feeds a spinner from a generic list, showing each element's toString in the platform dropdown
 * item layout.
 */
package ru.solvanor.beeline_wallet.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class ListSpinnerAdapter<T> extends ArrayAdapter {
    private List<T> values;

    public ListSpinnerAdapter(@NonNull Context context, List<T> objects) {
        // The parent's own list stays empty. getCount and getItem read from values instead, so the
        // inherited add or clear methods do not change what is shown.
        super(context, android.R.layout.simple_spinner_dropdown_item);
        this.values = objects;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return values.get(position).toString();
    }

    /**
     * Swaps the backing list without notifying, so the spinner needs notifyDataSetChanged before
     * it redraws.
     */
    public void setValues(List<T> values) {
        this.values = values;
    }
}
