/*
 * A text chip whose look follows its selected state. Unselected shows no background and the
 * secondary text colour; selected shows the selected-chip background and the primary text colour.
 */
package kg.balance.online_bank.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import kg.balance.online_bank.R

class Chip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // Applied at construction so a chip that is never set selected still gets the unselected
        // look.
        invalidateSelection()
    }

    /**
     * Every selection change reapplies the look after the base class stores the new state.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidateSelection()
    }

    private fun invalidateSelection() {
        if (!isSelected) {
            background = null
            setTextColor(resources.getColor(R.color.secondaryTextColor))
        } else {
            setBackgroundResource(R.drawable.selected_chip_bg)
            setTextColor(resources.getColor(R.color.primaryTextColor))
        }
    }
}
