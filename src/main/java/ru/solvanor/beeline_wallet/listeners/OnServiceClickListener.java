/*
 * Callback receiving the clicked Service, named paymentService, through onServiceClick.
 */
package ru.solvanor.beeline_wallet.listeners;

import ru.solvanor.beeline_wallet.entities.Service;

public interface OnServiceClickListener {
    void onServiceClick(Service paymentService);
}
