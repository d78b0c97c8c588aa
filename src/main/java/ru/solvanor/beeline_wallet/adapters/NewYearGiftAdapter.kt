/*
 * Lists New Year gifts in a RecyclerView with two row kinds: gifts of type PREDICTION use
 * item_prediction, and all others use item_gift. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back to
 * it, so all three must agree on the same two constants. Both holder kinds show the gift title, or
 * the gift string resource when the title is null, and forward taps to giftListener. setData swaps
 * in a whole new list and redraws every row.
 */
package ru.solvanor.beeline_wallet.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.new_year_event.NewYearGift

class NewYearGiftAdapter(val giftListener: OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setData is called.
     */
    private var gifts = emptyList<NewYearGift>()
    private val PREDICTION_TYPE = 1
    private var GIFT_TYPE = 0

    override fun getItemCount(): Int {
        return gifts.size
    }

    /**
     * Any giftType other than PREDICTION falls through to GIFT_TYPE, so the gift layout is the
     * default.
     */
    override fun getItemViewType(position: Int): Int {

        return if (gifts[position].giftType == NewYearGift.GiftType.PREDICTION) {
            PREDICTION_TYPE
        } else {
            GIFT_TYPE
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == PREDICTION_TYPE) {
            // The cast holds because onCreateViewHolder built a PredictionViewHolder for this same
            // view type.
            var holder1: PredictionViewHolder = holder as PredictionViewHolder
            holder1.bind(gifts[position], position)
        } else {
            var holder1: GiftViewHolder = holder as GiftViewHolder
            holder1.bind(gifts[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view1 = LayoutInflater.from(parent.context).inflate(R.layout.item_prediction, parent, false)
        if (viewType == GIFT_TYPE) {
            val view2 = LayoutInflater.from(parent.context).inflate(R.layout.item_gift, parent, false)
            return GiftViewHolder(view2)
        } else {
            return PredictionViewHolder(view1)
        }
    }

    /**
     * Stores the caller's list reference rather than a copy, and notifyDataSetChanged rebinds
     * every row instead of diffing.
     */
    fun setData(newGifts: List<NewYearGift>) {
        gifts = newGifts
        notifyDataSetChanged()
    }

    inner class PredictionViewHolder(private val giftItemView: View) : RecyclerView.ViewHolder(giftItemView) {

        fun bind(gift: NewYearGift?, position: Int) {
            giftItemView.findViewById<TextView>(R.id.item_gift_title).text = gift?.title
                ?: giftItemView.resources.getString(R.string.gift)

            // The click reads gifts[position] when tapped, not the bound gift, so after setData without a
            // rebind the index can point at a different gift or past the end.
            giftItemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    giftListener.onGiftClicked(gifts[position])
                }
            })
        }
    }

    inner class GiftViewHolder(private val giftItemView: View) :
        RecyclerView.ViewHolder(giftItemView) {

        fun bind(gift: NewYearGift?, position: Int) {
            giftItemView.findViewById<TextView>(R.id.item_gift_title).text = gift?.title
                ?: giftItemView.resources.getString(R.string.gift)

            giftItemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    giftListener.onGiftClicked(gifts[position])
                }
            })
        }
    }

    /**
     * The parameter is nullable, but the adapter itself always passes an element of the non-null
     * gifts list.
     */
    interface OnClickListener {
        fun onGiftClicked(gift: NewYearGift?)
    }

}
