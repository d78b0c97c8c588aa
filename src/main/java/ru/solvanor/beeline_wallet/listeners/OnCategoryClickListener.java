/*
 * Callback that hands the clicked Category to its implementer via onCategoryClick.
 */
package ru.solvanor.beeline_wallet.listeners;

import ru.solvanor.beeline_wallet.entities.Category;

public interface OnCategoryClickListener {
    void onCategoryClick(Category category);
}
