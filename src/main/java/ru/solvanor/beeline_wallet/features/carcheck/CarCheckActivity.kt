/*
 * Lets the user check a car by its plate number, either typed into a text field or picked from a
 * list of saved cars, and manages that saved list. onCreate builds the views before the view
 * model, so the observers registered in initVM can use the adapter and progress dialog that initUI
 * creates. Each check or delete shows a progress dialog, and the observers that report an outcome
 * dismiss it. A successful check opens CarCheckResultActivity with the result. Adding or editing a
 * car goes through AddCarActivity, and the list is reloaded from the view model when that screen
 * returns.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.r0adkll.slidr.Slidr
import java.io.Serializable
import kg.balance.commons.logger.EventData
import kg.balance.madinadesign.MadinaTextField
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.WebViewActivity
import ru.solvanor.beeline_wallet.activities.fines.AddCarActivity
import ru.solvanor.beeline_wallet.activities.maps.balance.BalanceMapActivity
import ru.solvanor.beeline_wallet.adapters.MyCarsAdapter
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.EditDeleteActionsDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnConfirmListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Car
import ru.solvanor.beeline_wallet.entities.carcheck.CarCheckResult
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar
import ru.solvanor.beeline_wallet.enums.MapTypes
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.listeners.OnItemClickListener
import ru.solvanor.beeline_wallet.utils.TextUtil
import ru.solvanor.beeline_wallet.views.toast

class CarCheckActivity: ToolbarActivity(), OnAdapterItemClickListener<SavedCar>, OnItemClickListener {
    /**
     * Created in initUI, which hands it its own progress bar, empty-state layout and recycler
     * view.
     */
    private lateinit var myCarsAdapter: MyCarsAdapter
    private lateinit var carCheckAutoNumber: MadinaTextField

    /**
     * Shared by checkCar, the delete action and the observers: shown before a request and
     * dismissed by whichever observer reports the outcome.
     */
    private lateinit var progress: CustomProgressFragmentDialog

    private lateinit var vm: CarCheckVM

    /**
     * Used both for a typed number and for a confirmed saved car. The dialog stays up until the
     * carCheckResult, carCheckError or carCheckMessage observer fires.
     */
    private fun checkCar(number: String) {
        progress.show(getString(R.string.checking__))
        vm.checkCarInfo(number)
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this, false)

        myCarsAdapter = MyCarsAdapter(this)
        myCarsAdapter.listener = this
        // The progress and empty-state views are set before the first notifyItemsChanged, so they
        // match the list before the view model reports any cars.
        myCarsAdapter.progressView = findViewById<ProgressBar>(R.id.myCarsProgress)
        myCarsAdapter.emptyElementsView = findViewById<LinearLayout>(R.id.myCarsEmpty)
        myCarsAdapter.recyclerView = findViewById<RecyclerView>(R.id.myCarsRecyclerView)
        myCarsAdapter.notifyItemsChanged()
        findViewById<RecyclerView>(R.id.myCarsRecyclerView).setAdapter(myCarsAdapter)

        carCheckAutoNumber = findViewById<MadinaTextField>(R.id.carCheckAutoNumber)
        // The go button runs validation first rather than calling checkCar directly.
        carCheckAutoNumber.setOnGoButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@CarCheckActivity.onCarNumberEntered()
            }
        })

        // The centre image only shows a toast that points the user to the menu at the top of the
        // screen.
        findViewById<ImageView>(R.id.menuInTheCenter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toast(this@CarCheckActivity, R.string.menu_is_on_the_top_of_screen)
            }
        })
    }

    private fun initVM() {
        // Scoped to this activity, so the observers below are registered again on every onCreate.
        vm = ViewModelProvider(this).get<CarCheckVM>(CarCheckVM::class.java)

        // Success path: showResult dismisses the progress dialog and opens the result screen, then
        // a Success event is logged.
        vm.carCheckResult.observe(this, object : Observer<CarCheckResult?> {
            override fun onChanged(result: CarCheckResult?) {
                this@CarCheckActivity.showResult(result!!)
                App.logEvent("Car_Check", EventData("Result", "Success"))
            }
        })
        // The Boolean value is not read: any emission counts as a failure, shows a generic error
        // and logs a Fail event.
        vm.carCheckError.observe(this, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                progress.dismiss()
                toast(this@CarCheckActivity, getString(R.string.cannot_load_data))
                App.logEvent("Car_Check", EventData("Result", "Fail"))
            }
        })
        // A message from the view model is shown as-is and, unlike the error path, logs no event.
        vm.carCheckMessage.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                progress.dismiss()
                toast(this@CarCheckActivity, s!!)
            }
        })
        vm.deleteCarError.observe(this, object : Observer<Boolean?> {
            override fun onChanged(b: Boolean?) {
                progress.dismiss()
                toast(this@CarCheckActivity, getString(R.string.cannot_delete_car))
            }
        })
        // Every list update dismisses the progress dialog. This is how a successful delete ends
        // its dialog.
        vm.myCars.observe(this, object : Observer<List<SavedCar>?> {
            override fun onChanged(list: List<SavedCar>?) {
                progress.dismiss()
                myCarsAdapter.items = list!!
                myCarsAdapter.notifyItemsChanged()
            }
        })

        // Locally cached cars are handed to the view model after the observers exist, so any list
        // update that follows reaches the adapter.
        val cars: List<Car> = CacheHelper.getCars(this)
        vm.saveOldCarsInBackend(cars)
    }

    private fun onCarNumberEntered() {
        // Only text that TextUtil accepts is sent. Otherwise the field shows an error, and no
        // request or progress dialog starts.
        if (TextUtil.isOnlyLatinAndNumbers(carCheckAutoNumber.text)) {
            checkCar(carCheckAutoNumber.text)
        } else {
            carCheckAutoNumber.setError(getString(R.string.enter_latin_text))
        }
    }

    private fun showResult(result: CarCheckResult) {
        progress.dismiss()

        val intent = Intent(this, CarCheckResultActivity::class.java)
        intent.putExtra("result", result)
        startActivity(intent)
    }

    /**
     * The request and result codes are not checked. The list reloads after any returning screen,
     * even a cancelled add or edit.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        vm.getAllCars()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_check)

        // Attaches a swipe gesture that closes the activity.
        Slidr.attach(this)

        // Order matters: initVM's observers use progress and myCarsAdapter, which initUI
        // initialises first.
        initUI()
        initVM()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cars_menu, menu)
        return true
    }

    /**
     * Offers edit or delete for the car at the clicked adapter position.
     */
    override fun onItemClick(position: Int) {
        val dialog: EditDeleteActionsDialog = EditDeleteActionsDialog(this)
        val editTxt: View = dialog.editTxt
        val deleteTxt: View = dialog.deleteTxt
        editTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.cancel()
                val intent: Intent = Intent(this@CarCheckActivity, AddCarActivity::class.java)
                // The edit screen receives the car and its position and is started with request
                // code 1, so onActivityResult reloads the list afterwards.
                intent.putExtra("selected", myCarsAdapter.items.get(position) as Serializable)
                intent.putExtra("index", position)
                startActivityForResult(intent, 1)
            }
        })
        deleteTxt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.cancel()
                // The progress dialog is dismissed by the myCars observer on success or by the
                // deleteCarError observer on failure.
                vm.deleteCar(myCarsAdapter.items.get(position))
                progress.show(getString(R.string.loading__))
            }
        })
        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.action_add_car) {
            // Adding uses the same request code as editing, so both end in a list reload.
            startActivityForResult(Intent(this, AddCarActivity::class.java), 1)
            return true
        } else if (item.getItemId() == R.id.action_map) {
            App.logEvent("ViewCarCameraMap")
            val intent: Intent = Intent(this, BalanceMapActivity::class.java)
            // Opens the shared map screen in camera mode, with a title and pin icon passed as
            // extras.
            intent.putExtra("mapType", MapTypes.Camera.type)
            intent.putExtra("title", getString(R.string.cameras))
            intent.putExtra("icon", R.drawable.ic_map_pin)
            startActivity(intent)
            return true
        } else if (item.getItemId() == R.id.action_faq) {
            App.logEvent("ViewCarFinesFAQ")
            WebViewActivity.openWith(this, "https://app.example/views/fines_faq", getString(R.string.faq))
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * A saved car is checked only after the user confirms. Its number skips the Latin-text
     * validation applied to typed input.
     */
    override fun onAdapterItemClick(item: SavedCar) {
        ConfirmDialog(this, getString(R.string.car_check), getString(R.string.do_you_wanna_check_car), getString(R.string.yes), object : OnConfirmListener {
            override fun onConfirm() {
                this@CarCheckActivity.checkCar(item.number)
            }
        }).show()
    }
}
