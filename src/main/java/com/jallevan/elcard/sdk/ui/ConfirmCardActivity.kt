package com.jallevan.elcard.sdk.ui

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.jallevan.elcard.sdk.R
import com.jallevan.elcard.sdk.bundle.BundleFactory
import com.jallevan.elcard.sdk.bundle.hideKeyboard
import com.jallevan.elcard.sdk.callbacks.ResultDispatcher

import kotlinx.android.synthetic.main.ec_activity_confirm_card.*

/**
 * Окно для ввода суммы при привязке данной карты к шлюзу. Единственное поле
 * ввода суммы и кнопка подтверждения ввода
 */
internal class ConfirmCardActivity : AppCompatActivity() {

    /**
     * Обработка проверки правильности заполнения формы с помощью мигалки и возврат результата для
     * дальнейшего использования
     */
    private fun validateAmount(): Boolean {
        card_confirm_amount?.showError()
        // The safe call above only skips showError; if the view were missing, this line would
        // still throw.
        return card_confirm_amount.isValid()
    }

    /**
     * Вызов notifyCancelled при закрытии формы
     */
    override fun onBackPressed() {
        // Closing with back counts as a cancel. The listener is notified before the screen goes.
        ResultDispatcher.notifyCancelled()
        super.onBackPressed()
    }

    /**
     * Кнопка назад
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Up is routed through onBackPressed so the cancel notification is sent here as well.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ec_activity_confirm_card)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        title = getString(R.string.ec_title_card_confirmation)

        // нажатие кнопки подтверждения
        card_confirm.setOnClickListener {
            hideKeyboard()
            // проверка полей и ее возврат помогут понять, что прозошла ошибка
            if (validateAmount())
                // submitAmount finishes the activity, so the amount is sent at most once for each
                // successful check.
                submitAmount()
        }
    }

    /**
     * Передача результата сколько денег заведено
     */
    private fun submitAmount() {
        // передача введенной суммы
        ResultDispatcher.notifyListeners(
                0,
                BundleFactory.create(Pair("amount", card_confirm_amount.rawAmount)),
                null
        )
        // завершение и выход
        finish()
    }
}
