/*
 * Shows a list of categories in a RecyclerView and reports which one was tapped. Each view holder
 * is built with this adapter as its item-click callback. The adapter maps the reported position
 * back to a category and passes it to the OnCategoryClickListener. The list is replaced through
 * setCategories, which does not notify the RecyclerView itself.
 */
package ru.solvanor.beeline_wallet.features.catalog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.entities.Category;
import ru.solvanor.beeline_wallet.listeners.OnCategoryClickListener;
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoryItemViewHolder> implements OnItemClickListener {

    private List<Category> categories = new ArrayList<>();

    private final OnCategoryClickListener listener;

    public CategoriesAdapter(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onItemClick(int position) {
        // -1 equals RecyclerView.NO_POSITION, and such clicks are ignored instead of indexing the
        // list.
        if (position != -1) {
            Category category = categories.get(position);
            listener.onCategoryClick(category);
        }
    }

    /**
     * Keeps the caller's list by reference and sends no change notification, so rows update only
     * after the caller calls a notify method.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryItemViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.setCategory(category);
    }

    @NonNull
    @Override
    public CategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_category, parent, false);
        // The holder gets this adapter, so its clicks come back through onItemClick.
        return new CategoryItemViewHolder(view, this);
    }
}
