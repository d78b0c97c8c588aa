/*
 * Lets the user create a saved car or edit one passed in through the intent extras, by entering a
 * name and a number. onCreate reads the extras before building the UI so the fields can be
 * prefilled. Submitting validates the form, then calls CarsRepo's add or update and shows a
 * progress dialog. Either repo signal, success or failure, dismisses the dialog, shows a toast,
 * sets result 1 and closes the screen.
 */
package ru.solvanor.beeline_wallet.activities.fines

import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.Observer
import com.r0adkll.slidr.Slidr
import kg.balance.madinadesign.MadinaTextField
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar
import ru.solvanor.beeline_wallet.views.toast

class AddCarActivity : ToolbarActivity() {

    private lateinit var progress: CustomProgressFragmentDialog
    private var selectedCarIndex: Int? = null
    private var selectedCar: SavedCar? = null

    lateinit var carNameInput: MadinaTextField
    lateinit var carNumberInput: MadinaTextField
    lateinit var submitButton: Button

    private val repo = CarsRepo(disposables)

    private fun getExtras() {
        try {
            // Missing extras or a value of another type throw here and are swallowed, leaving the
            // fields null so the screen works as an add screen. If only the index read fails,
            // selectedCar stays set.
            selectedCar = intent.extras!!.get("selected") as SavedCar?
            selectedCarIndex = intent.extras!!.get("index") as Int?
        } catch (e: Exception) {
        }
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this)
        submitButton = findViewById(R.id.add_car_button_submit)
        submitButton.setOnClickListener {
            onSubmit()
        }
        carNameInput = findViewById(R.id.add_car__name)
        carNumberInput = findViewById(R.id.add_car__number)
        // Prefill happens only in edit mode.
        selectedCar?.let {
            carNameInput.setText(it.name)
            carNumberInput.setText(it.number)
        }
        // Success and failure both set result 1, so the caller sees the same result code either
        // way.
        repo.successSave.observe(this, Observer {
            progress.dismiss()
            toast(R.string.car_saved)
            setResult(1)
            finish()
        })
        repo.failureSave.observe(this, Observer {
            progress.dismiss()
            toast(R.string.cannot_save_data)
            setResult(1)
            finish()
        })
    }

    private fun onSubmit() {
        if (validForm()) {
            // The new car gets id 0 and an empty third field. In edit mode the existing id is
            // passed to updateCar separately.
            val newCar = SavedCar(0, carNameInput.text, "", carNumberInput.text)
            selectedCar?.let {
                repo.updateCar(it.id, newCar)
            } ?: repo.addCar(newCar)
            progress.show()
        }
    }

    /**
     * Both fields are checked rather than stopping at the first, so every blank field shows its
     * own error at once.
     */
    private fun validForm(): Boolean {
        var result = true
        if (carNameInput.text.isBlank()) {
            carNameInput.setError(
                getString(R.string.please_fill_field_s, getString(R.string.name2)))
            result = false
        }
        if (carNumberInput.text.isBlank()) {
            carNumberInput.setError(
                getString(R.string.please_fill_field_s, getString(R.string.car_number)))
            result = false
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Slidr.attach(this)
        setContentView(R.layout.activity_add_car)
        setTitle(R.string.add_car)
        getExtras()
        initUI()
    }
}
