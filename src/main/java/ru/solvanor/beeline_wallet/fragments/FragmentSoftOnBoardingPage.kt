/*
 * Builds one onboarding page from resource ids passed as fragment arguments. create stores the ids
 * in a Bundle, and onCreateView reads them back to fill the image, title and text views.
 */
package ru.solvanor.beeline_wallet.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.solvanor.beeline_wallet.R

/**
 * One onboarding page: a picture, a title and a text.
 */
class FragmentSoftOnBoardingPage : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_soft_on_boarding_page, container, false)
        // requireArguments throws when the fragment was made without create. A fragment the system
        // recreates keeps its arguments Bundle, so the page still rebuilds.
        val args = requireArguments()
        view.findViewById<ImageView>(R.id.soft_on_boarding_image).setImageResource(args.getInt(KEY_IMAGE))
        // setText with an Int treats the value as a string resource id, so title and text must be
        // resources, not numbers to display.
        view.findViewById<TextView>(R.id.soft_on_boarding_title).setText(args.getInt(KEY_TITLE))
        view.findViewById<TextView>(R.id.soft_on_boarding_text).setText(args.getInt(KEY_TEXT))
        return view
    }

    companion object Factory {
        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"
        private const val KEY_IMAGE = "image"
        private const val KEY_INDEX = "index"

        fun create(title: Int, text: Int, image: Int, index: Int) = FragmentSoftOnBoardingPage().apply {
            arguments = Bundle().apply {
                putInt(KEY_TITLE, title)
                putInt(KEY_TEXT, text)
                putInt(KEY_IMAGE, image)
                putInt(KEY_INDEX, index)
            }
        }
    }
}
