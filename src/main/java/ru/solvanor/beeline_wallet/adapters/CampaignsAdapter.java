/*
 * Shows Campaign items in a RecyclerView as cards, each with a small logo, title, description,
 * creation date, one of two sign images and a large billboard image. setCampaignList replaces the
 * whole list. onCreateViewHolder inflates the card layout, and ViewHolder looks up its child views
 * once; onBindViewHolder then fills those views for a position. Tapping a card calls the
 * NewsListener first, then opens CampaignsViewPagerActivity with the tapped position and the whole
 * list as extras, then logs an analytics event.
 */
package ru.solvanor.beeline_wallet.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.CampaignsViewPagerActivity;
import ru.solvanor.beeline_wallet.entities.Campaign;
import ru.solvanor.beeline_wallet.listeners.NewsListener;

public class CampaignsAdapter extends RecyclerView.Adapter<CampaignsAdapter.ViewHolder> {

    public Context context;
    public NewsListener listener;
    /**
     * Starts empty, so getItemCount returns 0 until setCampaignList is called.
     */
    private ArrayList<Campaign> campaignList = new ArrayList<>();

    public CampaignsAdapter(Context context, NewsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return campaignList.size();
    }

    /**
     * Copies the items into a fresh list, so later changes to the caller's list do not reach the
     * adapter. It does not notify the RecyclerView, so the caller has to trigger a refresh. A null
     * argument makes addAll throw.
     */
    public void setCampaignList(List<Campaign> campaignList) {
        this.campaignList = new ArrayList<>();
        this.campaignList.addAll(campaignList);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(campaignList.get(position).getPathSmallImg()).into(holder.logoImage);
        holder.sloganText.setText(campaignList.get(position).getTitle());
        holder.categoryText.setText(campaignList.get(position).getDescription());
        holder.dateText.setText(campaignList.get(position).getCreatedDate());

        // Exactly one of the two sign images is visible: a read campaign shows newsSignRedImage,
        // and an unread one shows newsSignImage.
        if (campaignList.get(position).isRead()) {
            holder.newsSignImage.setVisibility(View.GONE);
            holder.newsSignRedImage.setVisibility(View.VISIBLE);
        } else {
            holder.newsSignImage.setVisibility(View.VISIBLE);
            holder.newsSignRedImage.setVisibility(View.GONE);
        }

        // The lambda captures the position from bind time and reads the list when the card is
        // tapped.
        holder.cardView.setOnClickListener(view -> {
            listener.onNewClick(campaignList.get(position));
            // The whole list goes in as a Serializable extra, together with the index, so the
            // pager can open on the tapped campaign. This overload needs each Campaign to be
            // serializable at runtime.
            context.startActivity(new Intent(context, CampaignsViewPagerActivity.class)
                    .putExtra("key_item_position", position)
                    .putExtra("key_campaigns", campaignList));
            // Any exception from logging is swallowed, so a logging failure cannot undo the click
            // once the activity has been started.
            try {
                App.logEvent("View_Campaign", campaignList.get(position).getTitle());
            } catch (Exception ex) {
            }
        });
        // The target width is the screen width minus 40 dp, and the height keeps a 16:9 ratio. For
        // example, on a 1080 px screen where dpToPx(40f) gives 120, the width is 960 and the
        // height is (int)(960 * 9 / 16) = 540.
        int customHeight = App.dimens.getDeviceWidth() - App.dimens.dpToPx(40f);
        Glide.with(context)
                .load(campaignList.get(position).getPathLargeImg())
                .apply(new RequestOptions().override(customHeight, (int) (customHeight * 9.0 / 16.0)))
                .centerCrop()
                .into(holder.billboardImage);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.advertisement_card_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    /**
     * Caches the card's child views once per inflated view, so rebinding a reused card does not
     * repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        ImageView billboardImage, newsSignRedImage, newsSignImage;
        TextView dateText, sloganText, categoryText;
        View cardView;

        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            logoImage = v.findViewById(R.id.logo_company);
            billboardImage = v.findViewById(R.id.billboard_company);
            sloganText = v.findViewById(R.id.slogan_company);
            categoryText = v.findViewById(R.id.category_company);
            dateText = v.findViewById(R.id.date_time);
            newsSignRedImage = v.findViewById(R.id.newsSignRed);
            newsSignImage = v.findViewById(R.id.newsSign);
        }
    }
}
