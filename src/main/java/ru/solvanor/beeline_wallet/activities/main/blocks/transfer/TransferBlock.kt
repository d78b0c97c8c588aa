/*
 * Drives a transfer section with two tabs that switch between a phone-number input and a
 * card-number input, each inside its own framed view. init must run with the section's root view
 * before anything else: it looks up every view, wires the listeners and only then sets
 * initialized, which lets tab selection start swapping frames. Text listeners show a field's
 * transfer button once its raw digits reach the required length (9 for a phone, 16 for a card).
 * Button clicks re-check that length, mark the frame with the error background on failure, and
 * otherwise pass the raw digits to NewMainPageUIListener.
 */
package ru.solvanor.beeline_wallet.activities.main.blocks.transfer

import android.view.View
import android.widget.TextView
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.google.android.material.tabs.TabLayout
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.main.mainpage.NewMainPageUIListener
import ru.solvanor.beeline_wallet.listeners.OnTextChangedListener

class TransferBlock(val listener: NewMainPageUIListener) {
    private lateinit var transferTabs: TabLayout
    private lateinit var transferPhoneNumber: MaskedEditText
    private lateinit var transferCardNumber: MaskedEditText
    private lateinit var transferPhoneNumberFrame: View
    private lateinit var transferCardFrame: View
    private lateinit var transferToCardBtn: View
    private lateinit var transferToPhoneBtn: View
    private lateinit var selectContactBtn: View

    /**
     * Stays false until the end of init. It keeps onTabSelected from touching the frame views,
     * which are assigned late in init, while the tabs are being added.
     */
    private var initialized = false

    private fun initTransferTabs() {
        // The order of this list sets the tab positions that onTabSelected checks: position 0 is
        // the phone tab and any other position is the card tab.
        val tabs = listOf(R.string.to_number, R.string.to_elcart);

        tabs.forEach {
            val tab = transferTabs.newTab().setCustomView(R.layout.main_page_transfer_tab)
            tab.customView!!.findViewById<TextView>(R.id.text).setText(it)
            transferTabs.addTab(tab)
        }
    }

    /**
     * Counts only the unmasked characters from rawText, so mask separators do not affect the
     * 16-character check. On failure it sets the error background, which stays until the next text
     * change or focus change replaces it.
     */
    private fun validCardNumber() : Boolean{
        if(transferCardNumber.rawText.toString().length != 16) {
            transferCardFrame.setBackgroundResource(R.drawable.transfer_input_bg_error)
            return false
        }
        return true
    }

    /**
     * Works like validCardNumber but requires exactly 9 raw characters.
     */
    private fun validPhoneNumber() : Boolean{
        if(transferPhoneNumber.rawText.toString().length != 9) {
            transferPhoneNumberFrame.setBackgroundResource(R.drawable.transfer_input_bg_error)
            return false
        }
        return true
    }

    private val transferPhoneNumberChangeListener = object : OnTextChangedListener(){
        override fun onTextChanged(
            text: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Any edit replaces an error background left by validPhoneNumber with the focused
            // background.
            transferPhoneNumberFrame.setBackgroundResource(R.drawable.transfer_input_bg_focused)

            // With all 9 digits present, the transfer button takes the place of the contact picker
            // button. With fewer or more digits, the picker returns and transfer is hidden.
            if(transferPhoneNumber.rawText.length == 9) {
                selectContactBtn.visibility = View.GONE
                transferToPhoneBtn!!.visibility = View.VISIBLE
            } else {
                selectContactBtn.visibility = View.VISIBLE
                transferToPhoneBtn!!.visibility = View.GONE
            }
        }
    }

    private val transferCardNumberChangeListener = object : OnTextChangedListener(){
        override fun onTextChanged(
            text: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            transferCardFrame.setBackgroundResource(R.drawable.transfer_input_bg_focused)
            if(transferCardNumber.rawText.length == 16) {
                transferToCardBtn.visibility = View.VISIBLE
            } else {
                transferToCardBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Calling setText here fires transferPhoneNumberChangeListener, so a complete number
     * immediately shows the transfer button. For example, a 13-character number is cut to its last
     * 9 characters, which matches the 9-character check.
     */
    fun contactSelected(number: String) {
        // A 13-character number carries a 4-character prefix that the input field does not take
        if (number.length == 13){
            val r = number.substring(4)
            transferPhoneNumber.setText(r)
        }else {
            transferPhoneNumber.setText(number)
        }
    }

    private val tabsListener = object : TabLayout.OnTabSelectedListener{
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // When the first tab is added, TabLayout selects it and fires this callback before the
            // frames are assigned. Reading those lateinit fields at that point would throw.
            if (!initialized) return

            if (tab?.position == 0){
                transferCardFrame.visibility = View.GONE
                transferPhoneNumberFrame.visibility = View.VISIBLE
                transferPhoneNumberFrame.requestFocus()
            }else {
                transferCardFrame.visibility = View.VISIBLE
                transferPhoneNumberFrame.visibility = View.GONE
                transferCardFrame.requestFocus()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    fun init(view: View) {
        transferTabs = view.findViewById(R.id.new_main_page_fragment_transfer_tabs)
        transferTabs.isHorizontalFadingEdgeEnabled = true
        // The listener is registered before the tabs are added, which is why the initialized guard
        // is needed.
        transferTabs.addOnTabSelectedListener(tabsListener)
        initTransferTabs()


        transferPhoneNumber = view.findViewById(R.id.new_main_page_fragment_transfer_phone_number)
        transferPhoneNumber.onFocusChangeListener = (object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    transferPhoneNumberFrame.setBackgroundResource(R.drawable.transfer_input_bg_focused)
                } else {
                    transferPhoneNumberFrame.setBackgroundResource(R.drawable.transfer_input_bg)
                }

                // The host is notified only when the field gains focus while still empty.
                if(hasFocus && transferPhoneNumber.rawText.isEmpty()) listener.onTransferToPhoneFocused()
            }
        })

        // A click on a field that already has focus does not trigger a focus change. This click
        // handler repeats the empty-field notification to cover that case.
        transferPhoneNumber.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(transferPhoneNumber.rawText.isEmpty()) listener.onTransferToPhoneFocused()
            }
        })

        transferPhoneNumber.addTextChangedListener(transferPhoneNumberChangeListener)

        transferCardNumber = view.findViewById(R.id.new_main_page_fragment_transfer_card_number)
        transferCardNumber.onFocusChangeListener = (object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    transferCardFrame.setBackgroundResource(R.drawable.transfer_input_bg_focused)
                } else {
                    transferCardFrame.setBackgroundResource(R.drawable.transfer_input_bg)
                }
            }
        })
        transferCardNumber.addTextChangedListener(transferCardNumberChangeListener)

        transferPhoneNumberFrame = view.findViewById(R.id.new_main_page_fragment_transfer_phone_number_frame)
        transferCardFrame = view.findViewById(R.id.new_main_page_fragment_transfer_card_frame)

        transferToCardBtn = view.findViewById(R.id.transfer_block_transfer_to_card_btn)
        transferToPhoneBtn = view.findViewById(R.id.transfer_block_transfer_to_phone_btn)
        selectContactBtn = view.findViewById(R.id.transfer_block_select_contact_btn)

        transferToCardBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The button is only visible at 16 digits, but the length is checked again before
                // the listener is called.
                if (validCardNumber()){
                    listener.onTransferToCardClick(transferCardNumber.rawText.toString())
                }
            }

        })
        transferToPhoneBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (validPhoneNumber()){
                    listener.onTransferToPhoneClick(transferPhoneNumber.rawText.toString())
                }
            }
        })

        selectContactBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                listener.onSelectContactClick();
            }

        })

        // Set last so that tab switching works only once every view has been looked up.
        initialized = true
    }
}
