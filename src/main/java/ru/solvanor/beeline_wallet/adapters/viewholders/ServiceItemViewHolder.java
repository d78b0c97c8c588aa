/*
 * Binds one Service row: its icon and name, dimming when the service is unavailable or restricted,
 * and a readings button with an optional hint for six service codes. The constructor wires clicks
 * so that each reports getAdapterPosition to one of the two listeners. setData sets every visible
 * state again on each bind, because one holder is reused across many rows.
 */
package ru.solvanor.beeline_wallet.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener;
import ru.solvanor.beeline_wallet.listeners.OnItemReadingsClickListener;
import ru.solvanor.beeline_wallet.utils.ServicesUtil;

public class ServiceItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView icon;
    private final TextView txtTitle;
    private final View readings;
    private final View readingsHint;
    private final TextView providerName;

    public ServiceItemViewHolder(View view, OnItemClickListener listener, OnItemReadingsClickListener readingsListener) {
        super(view);
        icon = view.findViewById(R.id.item_service_image);
        txtTitle = view.findViewById(R.id.item_service_title);
        readings = view.findViewById(R.id.item_service_send_readings_btn);
        readingsHint = view.findViewById(R.id.readings_hint);
        providerName = view.findViewById(R.id.provider_name);

        // Hidden until setData decides this service accepts readings.
        readings.setVisibility(View.GONE);

        // The position is read when the click happens, not at bind time, so it follows moved rows.
        // It can be NO_POSITION, which the listener must ignore.
        readings.setOnClickListener(v -> readingsListener.onReadingsClick(getAdapterPosition()));
        view.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
    }

    private boolean canSendReadings(PaymentMethod paymentMethod, Service service) {
        // Without a payment method no service code can be resolved, so readings stay off.
        if (paymentMethod == null)
            return false;

        String serviceCode = ServicesUtil.INSTANCE.getServiceCode(service.getId(), paymentMethod);

        // Only these six codes show the readings button; every other code hides it.
        return serviceCode.equals("bishkekgas") ||
                serviceCode.equals("oshgas") ||
                serviceCode.equals("chuigas") ||
                serviceCode.equals("batkengas") ||
                serviceCode.equals("jalalabadgas") ||
                serviceCode.equals("bishkek_vodocanal");
    }

    private void checkServiceAvailability(Service service, PaymentMethod method) {
        // An unavailable or restricted service is drawn at 20% opacity but stays clickable. Both
        // branches set alpha so that a reused holder does not keep a previous row's dimming.
        if (!service.getAvailable() || ServicesUtil.INSTANCE.serviceIsRestricted(method, service)) {
            icon.setAlpha(.2f);
            txtTitle.setAlpha(.2f);
        } else {
            icon.setAlpha(1f);
            txtTitle.setAlpha(1f);
        }
    }

    public void setData(Service s, PaymentMethod paymentMethod, boolean showReadingsHint) {
        Glide.with(icon.getContext()).load(s.getImage()).into(icon);
        txtTitle.setText(s.getName());
        checkServiceAvailability(s, paymentMethod);

        // Both views are set in every branch for the same reuse reason. The hint shows only when
        // the button shows and showReadingsHint is true.
        if (canSendReadings(paymentMethod, s)) {
            readings.setVisibility(View.VISIBLE);
            if (showReadingsHint)
                readingsHint.setVisibility(View.VISIBLE);
            else readingsHint.setVisibility(View.GONE);
        } else {
            readingsHint.setVisibility(View.GONE);
            readings.setVisibility(View.GONE);
        }

    }
}
