package ru.solvanor.beeline_wallet.features.catalog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.listeners.OnCategoryClickListener;

/**
 * The catalog's list mode: the same categories and clicks as CategoriesAdapter, one row per
 * category (icon, name and services count in a line).
 */
public class CategoriesListViewAdapter extends CategoriesAdapter {

    public CategoriesListViewAdapter(OnCategoryClickListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public CategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_category_list, parent, false);
        return new CategoryItemViewHolder(view, this);
    }
}
