/*
 * Callback receiving a Service, named reading in its signature, via onReadingClick.
 */
package ru.solvanor.beeline_wallet.listeners;

import ru.solvanor.beeline_wallet.entities.Service;

public interface OnReadingClickListener {
    void onReadingClick(Service reading);
}
