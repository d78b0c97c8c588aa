/*
 * Collects a phone number and an optional referral code, then sends a registration request and
 * reports the outcome. onCreateView inflates the layout, and initUI wires the views. Nine raw
 * characters in the masked field enable the button or the keyboard Done action. onLoginClick
 * builds the full number and starts registerUser, which swaps the form for a progress bar and
 * subscribes to the register call. Success goes to the listener. Every failure path restores the
 * form, shows a toast and logs a "login" event. onStart prefills the field from the cached number.
 */
package ru.solvanor.beeline_wallet.fragments.registration

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import br.com.sapereaude.maskedEditText.MaskedEditText

import io.reactivex.disposables.CompositeDisposable

import kg.balance.commons.logger.EventData
import kg.balance.commons.logger.Times
import kg.balance.madinadesign.MadinaTextField

import retrofit2.HttpException

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.ReferredCode
import ru.solvanor.beeline_wallet.entities.ResponseModelRegister
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.extensions.parse
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener
import ru.solvanor.beeline_wallet.listeners.RegistrationListener
import ru.solvanor.beeline_wallet.utils.KeyboardUtil

class RegistrationActivityFragmentOne : Fragment() {
  /**
   * Full number sent to the server, logged and passed to the listener. It is built as "996"
   * followed by the nine raw digits.
   */
  private var numberPhone = ""

  private lateinit var linearLayout: LinearLayout
  private lateinit var progressBar: ProgressBar
  private lateinit var editNumber: MaskedEditText
  private lateinit var button: View
  private var listener: RegistrationListener? = null
    private set
  /**
   * Holds the registration subscription so onDestroy can clear it.
   */
  private val mCompositeDisposable = CompositeDisposable()

  private lateinit var refCodeContainer: View
  private lateinit var referralCodeSwitch: SwitchCompat
  private lateinit var referralCodeInput: MadinaTextField

  /**
   * Returns true only when RECEIVE_SMS is already granted. Otherwise it starts the system request
   * with code 23, which onRequestPermissionsResult matches, and returns false without waiting for
   * the answer.
   */
  private fun checkAndRequestPermissions(): Boolean {
    val permissionSMS = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECEIVE_SMS)
    return if (permissionSMS != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.RECEIVE_SMS), 23)
      false
    } else true
  }

  private fun checkUserNumber() {
    registerUser()
  }

  private fun initUI(view: View) {
    linearLayout = view.findViewById(R.id.layoutRegistration)
    progressBar = view.findViewById(R.id.progresRegistration)
    editNumber = view.findViewById(R.id.editTextEnterNumber)

    referralCodeSwitch = view.findViewById(R.id.referralCodeSwitch)
    referralCodeInput = view.findViewById(R.id.referralCodeInput)
    refCodeContainer = view.findViewById(R.id.refCodeContainer)

    button = view.findViewById(R.id.btnEnterRegistration)
    button.setOnClickListener { onLoginClick() }

    // The button starts unclickable so an empty field cannot submit; the text watcher below
    // toggles it.
    button.isClickable = false

    editNumber.addTextChangedListener(object : OnTextChangedListener() {
      override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        // getRawText drops the mask characters, so exactly nine entered characters enable the
        // button. For example, eight digits keep the disabled background and no clicks.
        if (editNumber.getRawText().length == 9) {
          button.background = resources.getDrawable(R.drawable.balance_button_bg_normal)
          button.isClickable = true
        } else {
          button.background = resources.getDrawable(R.drawable.balance_btn_bg_disabled)
          button.isClickable = false
        }
      }
    })
    editNumber.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Done submits the same way as the button when nine raw characters are present, otherwise
        // it shows a toast. Returning true consumes the action either way.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          if (editNumber.getRawText().length == 9) {
            onLoginClick()
          } else {
            Toast.makeText(context, R.string.enter_phone_number_correctly, Toast.LENGTH_SHORT).show()
          }
          return true
        }
        return false
      }
    })

    // The referral block shows only when the remote flag is on; the switch then toggles just the
    // input inside it.
    refCodeContainer.visibility = if (!RemoteConfigs.bonusCodeEnabled) View.GONE else View.VISIBLE

    referralCodeSwitch.setOnCheckedChangeListener { _, isChecked ->
      referralCodeInput.visibility = if (isChecked) View.VISIBLE else View.GONE
    }
  }

  /**
   * Shared failure path. It logs the throwable's message, or "RegistrationError" when there is
   * none, with the account, then restores the form hidden by registerUser and shows the given
   * text.
   */
  private fun onError(throwable: Throwable, message: String) {
    val errorMessage = throwable.message ?: "RegistrationError"

    throwable.printStackTrace()

    App.logEvent("login",
      EventData("Result", "Fail"),
      EventData("Message", errorMessage),
      EventData("Account", numberPhone)
    )

    progressBar.visibility = View.GONE
    linearLayout.visibility = View.VISIBLE

    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
  }

  private fun onLoginClick() {
    val activity = requireActivity()
    KeyboardUtil.hideKeyboard(activity, button)

    // The raw text excludes the prefix, so raw "555123456" becomes "996555123456".
    numberPhone = "996" + editNumber.getRawText()
    checkUserNumber()

    // The event is logged after the request starts, and the time returned by logEvent is stored in
    // Times.smsRequestedTime.
    val date = App.logEvent("LoginBtnRequestSMS")
    Times.smsRequestedTime = date
  }

  private fun onRegisterUserError(throwable: Throwable) {
    if (throwable is HttpException) {
      try {
        // Parses the HTTP error body. A missing body or a parse failure falls to the catch and the
        // generic internet message. A parsed server message is shown with a new Exception, whose
        // null message makes the log read "RegistrationError".
        val errorResponse = (throwable as HttpException).response()!!.parse()
        onError(Exception(), errorResponse.message ?: getString(R.string.intertnet_problem))
      } catch (e: Exception) {
        onError(throwable, getString(R.string.intertnet_problem))
      }

    } else {
      onError(throwable, getString(R.string.intertnet_problem))
    }
  }

  private fun onRegisterUserSuccess(response: ResponseModelRegister) {
    // SUCCESS hands the number to the listener. ERROR or FAIL restore the form and show the server
    // text. Any other status shows the generic service message.
    if (response.status == ServerStatus.SUCCESS) {
      listener!!.onNumberRegistered(numberPhone)
    } else if (response.status == ServerStatus.ERROR || response.status == ServerStatus.FAIL) {
      // A FAIL with no top-level message takes its text from the "message" entry of data. getValue
      // throws if a non-empty data map lacks that key.
      if (response.status == ServerStatus.FAIL && response.message == null) {
        val resp = response.data
        if (!resp.isEmpty()) {
          progressBar.visibility = View.GONE
          linearLayout.visibility = View.VISIBLE
          Toast.makeText(activity, response.data.getValue("message").toString(), Toast.LENGTH_LONG).show()

          App.logEvent("login",
            EventData("Result", "Fail"),
            EventData("Message", response.data.getValue("message").toString()),
            EventData("Account", numberPhone)
          )
          return
        }
      }

      progressBar.visibility = View.GONE
      linearLayout.visibility = View.VISIBLE
      Toast.makeText(activity, response.message, Toast.LENGTH_LONG).show()

      App.logEvent("login",
        EventData("Result", "Fail"),
        EventData("Message", response.message),
        EventData("Account", numberPhone)
      )
    } else {
      progressBar.visibility = View.GONE
      linearLayout.visibility = View.VISIBLE
      Toast.makeText(context, R.string.service_problem, Toast.LENGTH_LONG).show()

      App.logEvent("login",
        EventData("Result", "Fail"),
        EventData("Message", response.message),
        EventData("Account", numberPhone)
      )
    }
  }

  private fun registerUser() {
    progressBar.visibility = View.VISIBLE
    linearLayout.visibility = View.GONE
    // The referral text is read regardless of the switch state, since the switch only changes
    // visibility.
    val rCode = ReferredCode(referralCodeInput.text)
    // The subscription joins the composite so onDestroy can dispose it. Results go to
    // onRegisterUserSuccess and errors to onRegisterUserError.
    mCompositeDisposable.add(
      App.getTokenApi().register(numberPhone, rCode)
        .compose<ResponseModelRegister>(ObserveOnMainThread())
        .subscribe(
          { this.onRegisterUserSuccess(it) },
          { this.onRegisterUserError(it) }
        )
    )
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val root = inflater.inflate(R.layout.fragment_registration_one, container, false)

    initUI(root)

    return root
  }

  override fun onDestroy() {
    super.onDestroy()
    // clear disposes any pending request and leaves the composite reusable.
    mCompositeDisposable.clear()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == 23 && grantResults.isNotEmpty()) {
      val permissionResult = grantResults[0]
    }
  }

  override fun onStart() {
    super.onStart()
    //auto fill Phone Number
    val number = CacheHelper.getRegisteredNumber(context)
    // Prefills only when the field is empty and the cached number is longer than three characters.
    // The first three characters are dropped, so "996555123456" fills "555123456".
    if (!editNumber.getRawText().isEmpty() || number.length <= 3) {
      return
    }
    editNumber.setText(number.substring(3)) // without 996;
  }


  /**
   * Must be called before a successful response arrives, because onRegisterUserSuccess
   * dereferences the listener with !!.
   */
  fun setListener(listener: RegistrationListener?) {
    this.listener = listener
  }
}
