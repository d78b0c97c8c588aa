/*
 * Shows the crediting rules text for the company passed in the launching intent under the
 * "instance" extra. onCreate inflates the rules layout and sets the title, then initText picks one
 * string resource. Companies with a credit line get ABN-, DOSCREDO- or PMFK-specific text, or a
 * generic credit-line text for any other company. Companies without one get the plain credit
 * rules. initText must run after setContentView, since it looks up rulesText in that layout.
 */
package kg.balance.online_bank.pages.rules

import android.os.Bundle
import android.widget.TextView
import kg.balance.online_bank.R
import kg.balance.online_bank.common.ToolbarActivity
import kg.balance.online_bank.models.CompanyInstance

class CreditRulesActivity : ToolbarActivity() {

    private fun initText() {
        // The intent must carry a CompanyInstance under "instance"; a missing or differently typed
        // extra throws at this cast.
        val instance = intent.extras?.get("instance") as CompanyInstance
        if (instance.creditLine) {
            when (instance) {
                CompanyInstance.ABN -> {
                    findViewById<TextView>(R.id.rulesText).setText(R.string.credit_line_rules_abn_text)
                }

                CompanyInstance.DOSCREDO -> {
                    findViewById<TextView>(R.id.rulesText).setText(R.string.credit_line_rules_dos_text)
                }

                CompanyInstance.PMFK -> {
                    findViewById<TextView>(R.id.rulesText).setText(R.string.credit_line_rules_pmfk_text)
                }

                else -> {
                    findViewById<TextView>(R.id.rulesText).setText(R.string.credit_line_rules_text)
                }

            }
        } else {
            findViewById<TextView>(R.id.rulesText).setText(R.string.credit_rules_text)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ob_rules)
        setTitle(R.string.crediting_rules)
        initText()
    }

}
