/*
 * Lists Service items in a RecyclerView and passes taps back to listeners at screen level. Each
 * ServiceItemViewHolder gets the adapter itself as both of its click listeners and reports only an
 * adapter position. The adapter turns that position into a Service and forwards it to
 * OnServiceClickListener for a row tap, or to OnReadingClickListener for the readings button. The
 * current PaymentMethod and the showReadingsHint flag are shared by all rows and handed to setData
 * on each bind.
 */
package ru.solvanor.beeline_wallet.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.adapters.viewholders.ServiceItemViewHolder;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener;
import ru.solvanor.beeline_wallet.listeners.OnItemReadingsClickListener;
import ru.solvanor.beeline_wallet.listeners.OnReadingClickListener;
import ru.solvanor.beeline_wallet.listeners.OnServiceClickListener;

public class ServicesAdapter extends RecyclerView.Adapter<ServiceItemViewHolder> implements OnItemClickListener, OnItemReadingsClickListener {
    /**
     * Read on every bind, so a change only shows on rows bound after it.
     */
    public boolean showReadingsHint;

    private final OnServiceClickListener listener;
    private final OnReadingClickListener readingListener;

    private List<Service> services = new ArrayList<>();
    private PaymentMethod paymentMethod;

    public ServicesAdapter(OnServiceClickListener listener, OnReadingClickListener readingListener) {
        this.listener = listener;
        this.readingListener = readingListener;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onItemClick(int position) {
        // NO_POSITION comes when a row is no longer tied to adapter data. Returning early avoids
        // services.get(-1).
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onServiceClick(services.get(position));
    }

    @Override
    public void onReadingsClick(int position) {
        // Same guard as onItemClick, for the readings button.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        readingListener.onReadingClick(services.get(position));
    }

    /**
     * Null is accepted. The view holder then hides the readings button for every row.
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller has to refresh the
     * view.
     */
    public void setServices(List<Service> services) {
        this.services = services;
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceItemViewHolder holder, int position) {
        holder.setData(services.get(position), paymentMethod, showReadingsHint);
    }

    @NonNull
    @Override
    public ServiceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new ServiceItemViewHolder(view, this, this);
    }
}
