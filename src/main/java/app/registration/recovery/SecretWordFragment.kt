/*
 * The fragment inflates its layout. In onViewCreated it builds a RecoveryCodeViewModel through
 * ViewModelFactory, gives it an ErrorHandler and watches its events with SecretWordObserver. The
 * next button gets a RecoveryClickListener. onSubmitClick either marks the empty field or passes
 * the trimmed word to checkSecretWord, and onSecretWordConfirmed ends the host activity.
 */
package app.registration.recovery

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.common.ErrorHandler
import app.data.ViewModelFactory
import app.registration.recovery.code.RecoveryCodeViewModel
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText

/**
 * Recovery by secret word: the word typed here is checked for the current session; when it
 * matches, the hosting screen closes with RESULT_OK.
 */
class SecretWordFragment : Fragment() {

    /**
     * Set in onViewCreated; reading it before then throws.
     */
    private lateinit var viewModel: RecoveryCodeViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_secret_word, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, ViewModelFactory(requireContext())).get(RecoveryCodeViewModel::class.java)
        viewModel.exceptionHandler = ErrorHandler(requireContext())
        // Tied to viewLifecycleOwner, so events stop arriving once the view is destroyed while the
        // view model lives on.
        viewModel.events.observe(viewLifecycleOwner, SecretWordObserver<Any>(this))
        view.findViewById<Button>(R.id.btn_next).setOnClickListener(RecoveryClickListener(this))
    }

    /**
     * Searches the fragment's view anew on each call; null before the view exists or after it is
     * gone.
     */
    fun findCachedView(@IdRes id: Int): View? = view?.findViewById(id)

    fun onSubmitClick() {
        // Trimming first means a word made only of spaces counts as empty.
        val word = (findCachedView(R.id.set_secret_word) as StatedEditText).text.trim()
        if (word.isEmpty()) {
            (findCachedView(R.id.set_secret_word) as StatedEditText).showError(getString(R.string.secret_word_empty))
        } else {
            viewModel.checkSecretWord(word)
        }
    }

    fun onSecretWordConfirmed() {
        // activity is null once the fragment is detached, and then neither call runs.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
}
