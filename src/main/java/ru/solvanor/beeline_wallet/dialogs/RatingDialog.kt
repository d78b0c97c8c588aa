/*
 * Builds a non-cancelable rating dialog once in the constructor and opens it on show(). A rating
 * above 3 hides the comment box, and OK then opens the app's store page. A rating of 3 or lower
 * shows the box, and OK opens an email chooser that carries the typed comment. Both OK paths
 * record through CacheHelper that the rating was sent, while cancel stores other payment values
 * and closes.
 */
package ru.solvanor.beeline_wallet.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.entities.CacheHelper

class RatingDialog(context: Context) {

    private var dialogMore: AlertDialog

        init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.rating_dialog, null, false)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        // The dialog is not cancelable, so the user leaves only through OK or cancel, and each of
        // them writes to CacheHelper.
        builder.setCancelable(false)
        dialogMore = builder.create()
        val cancelButton = view.findViewById<TextView>(R.id.otmena)
        val okButton = view.findViewById<TextView>(R.id.okey)
        val ratingBar = view.findViewById<RatingBar>(R.id.retingBar)
        val comments = view.findViewById<EditText>(R.id.comments)

        ratingBar.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                // For example, 3.5 stars hides the comments while 3.0 keeps them visible, which
                // matches the branch OK takes below.
                if (rating > 3.0) {
                    comments.visibility = View.GONE
                } else {
                    comments.visibility = View.VISIBLE
                }
            }
        }

        okButton.setOnClickListener {
            if (ratingBar.rating > 3.0) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("market://details?id=ru.solvanor.beeline_wallet")
                // If no app can open the store page, the exception is swallowed and the rating is
                // still marked as sent below.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            } else {
                val email = Intent(Intent.ACTION_SEND)
                email.type = "text/plain"
                email.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@wallet.example"))
                email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback))
                email.putExtra(android.content.Intent.EXTRA_TEXT, comments.text.toString())
                context.startActivity(Intent.createChooser(email, "Send mail..."))
            }

            CacheHelper.saveSendRating(context, true)
            dialogMore.dismiss()
        }

        cancelButton.setOnClickListener {
            // Cancel does not mark the rating as sent; it stores false and a count of 10 instead.
            CacheHelper.saveFistPay(context, false)
            CacheHelper.saveCountPay(context, 10)
            dialogMore.dismiss()
        }
    }

    fun show() {
        dialogMore.show()
    }
}
