/*
 * Callback invoked with the non-null moderation item the user selected.
 */
package app.moderation.adapter;

import kg.onoi.smart_sdk.models.ModerationItem;

import org.jetbrains.annotations.NotNull;

public interface ModerationItemCallback {
    void onItemSelected(@NotNull ModerationItem item);
}
