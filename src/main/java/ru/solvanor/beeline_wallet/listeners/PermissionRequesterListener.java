/*
 * Callback with three outcomes for a permission request, each given the permission string.
 */
package ru.solvanor.beeline_wallet.listeners;

public interface PermissionRequesterListener {
    void onGrant(String permission);

    void onDeny(String permission);

    void onShouldShowRequestRationale(String permission);
}
