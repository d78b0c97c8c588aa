package ru.solvanor.beeline_wallet.fragments.new_year_gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import ru.solvanor.beeline_wallet.R

/**
 * Shows one gift: its picture, title and description, with a button that closes the dialog.
 */
class FragmentDialogGift(
    private val title: String = "",
    private val description: String = "",
    @DrawableRes private val image: Int = 0
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // One the system made anew has lost its gift: it is closed
        if (savedInstanceState != null) dismiss()
        return inflater.inflate(R.layout.fragment_dialog_gift, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.gift_dialog_image).setImageResource(image)
        view.findViewById<TextView>(R.id.gift_dialog_title).text = title
        view.findViewById<TextView>(R.id.gift_dialog_description).text = description
        view.findViewById<View>(R.id.gift_dialog_close).setOnClickListener { dismiss() }
    }
}
