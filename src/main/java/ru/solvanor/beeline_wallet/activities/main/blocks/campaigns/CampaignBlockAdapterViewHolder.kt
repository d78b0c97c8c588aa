/*
 * Binds one campaign into a carousel item view. The holder looks up its image, two text views and
 * background view once at construction, and bind fills them from a Campaign on each call. The
 * background is a left-to-right gradient built from the campaign's two color strings, with rounded
 * corners. On Lollipop and newer, the background view clips to that rounded outline. Clicks go
 * through ClickableViewHolder to the listener passed in.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.campaigns

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.adapters.viewholders.ClickableViewHolder
import ru.solvanor.beeline_wallet.entities.Campaign
import ru.solvanor.beeline_wallet.extensions.loadImage
import ru.solvanor.beeline_wallet.listeners.ClickableHolderListener
import ru.solvanor.beeline_wallet.views.phoenix.util.Utils

class CampaignBlockAdapterViewHolder(view: View, listener: ClickableHolderListener):
    ClickableViewHolder(view, listener) {

    val image: ImageView = view.findViewById(R.id.campaigns_block_item_image)
    val title: TextView = view.findViewById(R.id.campaigns_block_item_title)
    val subtitle: TextView = view.findViewById(R.id.campaigns_block_item_subtitle)
    val bg: View = view.findViewById(R.id.campaigns_block_item_bg)

    /**
     * Color.parseColor throws IllegalArgumentException when either color string is not in a format
     * it accepts, such as "#RRGGBB". The corner radius is 10 dp converted to pixels with the
     * image's context.
     */
    private fun makeGradient(campaign: Campaign): Drawable {
        var drawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                Color.parseColor(campaign.bgColorStart),
                Color.parseColor(campaign.bgColorEnd)
            )
        )
        drawable.cornerRadius = Utils.convertDpToPixel(image.context, 10)
        return drawable
    }

    fun bind(campaign: Campaign) {
        // ViewOutlineProvider.BACKGROUND takes the outline from the background drawable, so the
        // gradient set below also rounds what the view clips.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bg.outlineProvider = ViewOutlineProvider.BACKGROUND
            bg.clipToOutline = true
        }
        image.loadImage(campaign.pathSmallImg)
        title.text = campaign.shortTitle
        subtitle.text = campaign.title
        bg.background = makeGradient(campaign)
    }

}
