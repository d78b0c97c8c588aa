package com.jallevan.elcard.sdk.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.jallevan.elcard.sdk.R
import com.jallevan.elcard.sdk.bundle.Base64Encoder.DecapitalizeFn
import com.jallevan.elcard.sdk.bundle.Base64Encoder.NonEmptyFilter
import com.jallevan.elcard.sdk.bundle.Base64Encoder.NonNullCheck
import com.jallevan.elcard.sdk.bundle.Base64Encoder.Trimmer
import com.jallevan.elcard.sdk.bundle.hideKeyboard
import com.jallevan.elcard.sdk.callbacks.ResultDispatcher
import com.jallevan.elcard.sdk.credentials.CredentialsBuilder
import com.jallevan.elcard.sdk.input.watcher.MaxLengthWatcher
import com.jallevan.elcard.sdk.ui.cvvinfo.CvvInfoDialog

import kotlinx.android.synthetic.main.ec_activity_bind_card.*

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Окно для заведения данных карты
 */
internal class BindCardActivity : AppCompatActivity() {

    /**
     * Вызов notifyCancelled при закрытии формы
     */
    override fun onBackPressed() {
        // Listeners are told about the cancel before the activity closes, so the caller always
        // gets an outcome on back.
        ResultDispatcher.notifyCancelled()
        super.onBackPressed()
    }

    /**
     * Кнопка назад
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId)
        {
            // The Up arrow goes through onBackPressed so it also sends the cancel notification.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ec_activity_bind_card)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        title = getString(R.string.ec_title_bind_card)

        // требка проверки на пустоту
        card_name_input?.required = true

        // при нажатии на "Привязать карты" производится валидация всех полей и в случае удачи передача данных
        card_bind?.setOnClickListener {
            hideKeyboard()
            // проверка с мигалкой и передача результата события
            if(validateInputs())
                // The application context is passed, so only its package name goes into the
                // credentials.
                submitCard(applicationContext);
        }

        // если достигнута заданная длина номера, происходит переход на следующий input
        card_pan_input?.addTextWatcher(MaxLengthWatcher(19) {
            // 19 matches 16 PAN digits plus the three spaces added by CardNumberWatcher.
            card_expires_input.requestFocus()
        })

        // если достигнута заданная длина даты, происходит переход на следующий input
        card_expires_input?.addTextWatcher(MaxLengthWatcher(7) {
            // 7 is the length of "MM / YY" as built by ExpiryDateWatcher.
            card_cvv_input.requestFocus()
        })

        // При нажатии на знак вопроса появляется всплывающее окно
        card_cvv_info?.setOnClickListener {
            // The dialog is kept in a shared field on CvvInfoDialog, and each tap replaces it.
            CvvInfoDialog.dialog = CvvInfoDialog()
            CvvInfoDialog.dialog.show(supportFragmentManager, CvvInfoDialog.tag)
        }
    }

    /**
     * Проверка всех введенных полей
     */
    private fun validateInputs(): Boolean {
        // запрос на выделение проблемных полей
        card_cvv_input.showError()
        // showError is called on every field before the result is combined. This is because the &&
        // chain below stops at the first failure and would leave later fields unmarked.
        card_name_input.showError()
        card_expires_input.showError()
        card_pan_input.showError()
        // создание сообщения об ошибке
        card_bind_error.text = listOf(card_expires_input.getError(), card_cvv_input.getError())
                .asSequence()
                .map(Trimmer)
                .filter(NonEmptyFilter)
                .map(NonNullCheck)
                .mapIndexed(DecapitalizeFn)
                .joinToString(" и ")
        // обобщенное возвращение результата
        return card_cvv_input.isValid()
                && card_expires_input.isValid()
                && card_name_input.isValid()
                && card_pan_input.isValid()
    }

    /**
     * Отправка заведенных данных
     * @param context Контекст приложения
     */
    @SuppressLint("SimpleDateFormat")
    private fun submitCard(context: Context) {
        // загрузка номера PAN
        val panString = card_pan_input.cardPan
        // загрузка введенного имени
        val nameString = card_name_input.value
        // срок действия
        val date = card_expires_input.date
        // формат даты
        val simpleDateFormat = SimpleDateFormat("yyMM", Locale.US)
        // преобразование к строке с обратным порядком чисел
        val expiryString = simpleDateFormat.format(date)
        // взятие CVV2 кода
        val cvvString = card_cvv_input.value
        // сборка в шифр
        val encryptedCredentials = CredentialsBuilder(
                panString, nameString, expiryString, cvvString, context.packageName
        ).buildEncryptedCredentials()
        // если неудачное построение шифра
        if (encryptedCredentials.isEmpty())
        {
            // An empty result from buildEncryptedCredentials means the encryption failed, and it
            // is reported as an error, not as card data.
            val message = getString(R.string.ec_cant_prepare_card_data)
            // вывод ошибки
            ResultDispatcher.notifyError(message)
        }
        else
            ResultDispatcher.notifyCardData(encryptedCredentials)
        // конец
        finish()
    }
}
