/*
 * Shows an editable form for one route sheet, taken from the "route" intent extra or built fresh
 * with the registered phone number and today's date. initInstance must run before initUI, because
 * initUI fills every field from routeInstance. The date and time fields open pickers that write
 * formatted text back into the field they came from. Saving first checks that all eight fields are
 * non-blank. It then copies the field texts into routeInstance, hands it to RouteSheetsRepo and
 * closes the screen.
 */
package ru.solvanor.beeline_wallet.features.routesheet

import android.os.Bundle
import android.widget.Button

import com.r0adkll.slidr.Slidr

import java.util.Date

import kg.balance.madinadesign.MadinaTextField
import kg.balance.madinadesign.dialogs.datetime.DatePicker
import kg.balance.madinadesign.dialogs.datetime.DatePickerListener
import kg.balance.madinadesign.dialogs.datetime.TimePicker
import kg.balance.madinadesign.dialogs.datetime.TimePickerListener

import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.RouteSheet
import ru.solvanor.beeline_wallet.utils.DateUtil
import ru.solvanor.beeline_wallet.views.toast

class RouteSheetFormActivity : ToolbarActivity() {

    /**
     * Set once in initInstance; saveRoute later changes this same object, so fields the form does
     * not show, such as its id, keep their loaded values.
     */
    private lateinit var routeInstance: RouteSheet
    private val repo = RouteSheetsRepo()

    private fun initInstance() {
        val extras = intent.extras
        // The list screen passes a sheet under the "route" key when editing or copying; the cast
        // throws if that key holds another type.
        routeInstance = if (extras != null && extras.containsKey("route")) {
            extras.getSerializable("route") as RouteSheet
        } else {
            // A new sheet gets an empty phone number when none is registered; all other fields
            // keep RouteSheet's constructor defaults.
            RouteSheet(
                phoneNumber = GlobalContext.numberPhoneRegistration ?: "",
                date = DateUtil.formatDate(Date())
            )
        }
    }

    private fun initUI() {
        // The sheet is saved and the screen closed only when validate returns true; otherwise the
        // form stays open with errors on the empty fields.
        findViewById<Button>(R.id.saveRouteBtn)!!.setOnClickListener {
            if (validate()) {
                saveRoute()
                toast(this, R.string.saved_successfully)
                finish()
            }
        }

        // Editing shows the stored values, and a new sheet shows the prefilled date and phone
        // number.
        findViewById<MadinaTextField>(R.id.routeDate)!!.setText(routeInstance.date)
        findViewById<MadinaTextField>(R.id.routeFullname)!!.setText(routeInstance.fullName)
        findViewById<MadinaTextField>(R.id.routePhoneNumber)!!.setText(routeInstance.phoneNumber)
        findViewById<MadinaTextField>(R.id.routeReason)!!.setText(routeInstance.reason)
        findViewById<MadinaTextField>(R.id.routeExitTime)!!.setText(routeInstance.exitTime)
        findViewById<MadinaTextField>(R.id.routeReturnTime)!!.setText(routeInstance.returnTime)
        findViewById<MadinaTextField>(R.id.routeResidenceAddress)!!.setText(routeInstance.residenceAddress)
        findViewById<MadinaTextField>(R.id.routeDestinationAddress)!!.setText(
            routeInstance.destinationAddress
        )

        // Each picker is seeded with the field's current text, so it reopens at the value the user
        // last chose.
        findViewById<MadinaTextField>(R.id.routeDate)!!.setOnClickListener {
            val field = findViewById<MadinaTextField>(R.id.routeDate)!!
            openDatePicker(field.text, field)
        }

        findViewById<MadinaTextField>(R.id.routeExitTime)!!.setOnClickListener {
            val field = findViewById<MadinaTextField>(R.id.routeExitTime)!!
            openTimePicker(field.text, field)
        }

        findViewById<MadinaTextField>(R.id.routeReturnTime)!!.setOnClickListener {
            val field = findViewById<MadinaTextField>(R.id.routeReturnTime)!!
            openTimePicker(field.text, field)
        }
    }

    private fun openDatePicker(dateStr: String, field: MadinaTextField) {
        // DateUtil parses the field text to preset the picker; the chosen year, month and day are
        // formatted by DateUtil and replace that text.
        val date = DateUtil.parseSimpleDate(dateStr)
        DatePicker(
            object : DatePickerListener {
                override fun onDateSet(year: Int, month: Int, day: Int) {
                    field.setText(DateUtil.formatDate(year, month, day))
                }
            }, date
        ).show(supportFragmentManager, "date_picker")
    }

    private fun openTimePicker(time: String, field: MadinaTextField) {
        // Expected format is "HH:mm"; otherwise the picker starts without a preset time
        val list = time.split(":")
        // For example "09:30" splits into "09" and "30", which preset hour 9 and minute 30; an
        // empty text splits into one element, so both presets are null.
        TimePicker(
            object : TimePickerListener {
                override fun onTimeSet(hour: Int, minute: Int) {
                    field.setText(DateUtil.formatTime(hour, minute))
                }
            },
            if (list.size > 1) list[0].toInt() else null,
            if (list.size > 1) list[1].toInt() else null
        ).show(supportFragmentManager, "time_picker")
    }

    private fun saveRoute() {
        // Every field is read back into routeInstance, so the edited object itself is what the
        // repo saves.
        routeInstance.date = findViewById<MadinaTextField>(R.id.routeDate)!!.text
        routeInstance.fullName = findViewById<MadinaTextField>(R.id.routeFullname)!!.text
        routeInstance.phoneNumber = findViewById<MadinaTextField>(R.id.routePhoneNumber)!!.text
        routeInstance.reason = findViewById<MadinaTextField>(R.id.routeReason)!!.text
        routeInstance.exitTime = findViewById<MadinaTextField>(R.id.routeExitTime)!!.text
        routeInstance.returnTime = findViewById<MadinaTextField>(R.id.routeReturnTime)!!.text
        routeInstance.residenceAddress =
            findViewById<MadinaTextField>(R.id.routeResidenceAddress)!!.text
        routeInstance.destinationAddress =
            findViewById<MadinaTextField>(R.id.routeDestinationAddress)!!.text
        // The list screen reloads in onResume, so the saved sheet shows there after this activity
        // finishes.
        repo.save(this, routeInstance)
    }

    /**
     * All fields are checked rather than stopping at the first blank one, so every empty field
     * shows its error at once; text made only of spaces counts as empty.
     */
    private fun validate(): Boolean {
        val all = arrayOf(
            findViewById<MadinaTextField>(R.id.routeDate)!!,
            findViewById<MadinaTextField>(R.id.routeFullname)!!,
            findViewById<MadinaTextField>(R.id.routePhoneNumber)!!,
            findViewById<MadinaTextField>(R.id.routeReason)!!,
            findViewById<MadinaTextField>(R.id.routeExitTime)!!,
            findViewById<MadinaTextField>(R.id.routeReturnTime)!!,
            findViewById<MadinaTextField>(R.id.routeDestinationAddress)!!,
            findViewById<MadinaTextField>(R.id.routeResidenceAddress)!!
        )

        var valid = true
        for (field in all) {
            if (field.text.isBlank()) {
                field.setError(getString(R.string.please_fill_this_field))
                valid = false
            }
        }

        return valid
    }

    /**
     * The layout must be set before any findViewById, and initInstance must come before initUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_sheet_form)
        Slidr.attach(this)
        GlobalContext.initContext(this)
        initInstance()
        initUI()
    }
}
