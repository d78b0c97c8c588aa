/*
 * Thin view-model over CarCheckRepo that gives the repo a shared CompositeDisposable and forwards
 * each action straight to it. It re-exposes the repo's LiveData for check results, errors,
 * messages and saved cars. Results arrive only through those LiveData fields, never as return
 * values.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.entities.Car
import ru.solvanor.beeline_wallet.entities.carcheck.CarCheckResult
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar

class CarCheckVM(app: Application) : AndroidViewModel(app) {

    private val disposables = CompositeDisposable()

    private val repo = CarCheckRepo(app, disposables)

    val carCheckResult: LiveData<CarCheckResult> = repo.carCheckResult
    val carCheckError: LiveData<Boolean> = repo.carCheckError
    val deleteCarError: LiveData<Boolean> = repo.deleteCarError
    val myCars: LiveData<List<SavedCar>> = repo.myCars
    val carCheckMessage: LiveData<String> = repo.carCheckMessage

    fun checkCarInfo(carNumber: String) {
        repo.getCarInfo(carNumber)
    }

    fun deleteCar(car: SavedCar) {
        repo.deleteCar(car)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing the shared container disposes the subscriptions the repo added to it, so none
        // outlive the view-model.
        disposables.clear()
    }

    fun getAllCars() {
        repo.getAllCars()
    }

    fun saveOldCarsInBackend(cars: List<Car>) {
        repo.saveOldCarsInBackend(cars)
    }

}
