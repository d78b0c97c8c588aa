package ru.solvanor.beeline_wallet.activities

import android.os.Bundle
import ru.solvanor.beeline_wallet.R

/**
 * Explains how the Beeline cashback is earned and spent.
 */
class CashBackRules : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_back_rules)
        setTitle(R.string.cashback_rules)
    }
}
