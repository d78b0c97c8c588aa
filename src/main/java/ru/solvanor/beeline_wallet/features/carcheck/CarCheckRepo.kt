/*
 * Checks a car by number, lists the user's saved cars, deletes them and uploads locally cached
 * cars, all through the API returned by App.getTundukAPI, and publishes each outcome through the
 * LiveData fields that observers read. Every request is added to the caller's CompositeDisposable,
 * so disposing it cancels pending work. A check runs in two stages: a request that may answer with
 * only a message, then the full check with the number kept in carNumberSuccess. Deleting and
 * saving both end by reloading the list into myCars.
 */
package ru.solvanor.beeline_wallet.features.carcheck

import android.app.Application

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import retrofit2.Response

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.Car
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.carcheck.CarCheckResult
import ru.solvanor.beeline_wallet.entities.carcheck.CarCheckResultContainer
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar

/**
 * app is used only to reach the local car cache through CacheHelper; disposables belongs to the
 * caller, which decides when requests are cancelled.
 */
class CarCheckRepo(val app: Application, val disposables: CompositeDisposable) {
    val carCheckResult = MutableLiveData<CarCheckResult>()
    val myCars = MutableLiveData<List<SavedCar>>()
    val carCheckError = MutableLiveData<Boolean>()
    val deleteCarError = MutableLiveData<Boolean>()
    val carCheckMessage = MutableLiveData<String>()

    /**
     * Keeps the number from the latest getCarInfo call so the second stage can send it again; a
     * newer call overwrites it, so two overlapping checks both use the newer number in their
     * second stage.
     */
    private var carNumberSuccess: String? = null

    fun deleteCar(car: SavedCar) {
        disposables.add(
                App.getTundukAPI()
                        .deleteCar(car.id)
                        .compose(ObserveOnMainThread())
                        .subscribe(
                                { deleteCarSuccess(it) },
                                { deleteCarError(it) }
                        )
        )
    }

    private fun deleteCarError(e: Throwable) {
        // The throwable is not inspected; observers only learn that deletion failed, including the
        // case where deleteCarSuccess passes a new Exception for a non-successful HTTP reply.
        deleteCarError.postValue(true)
    }

    private fun deleteCarSuccess(response: Response<ResponseModel<String>>) {
        if (response.isSuccessful) {
            // The list is not edited locally; a successful delete fetches the whole list from the
            // server again.
            getAllCars()
        } else {
            deleteCarError(Exception())
        }
    }

    fun getAllCars() {
        disposables.add(
                App.getTundukAPI()
                        .getCars()
                        .compose(ObserveOnMainThread())
                        .subscribe(
                                { getCarsSuccess(it) },
                                { getCarsError(it) }
                        )
        )
    }

    private fun getCarsError(it: Throwable?) {
        // A failed request posts an empty list, so observers see it the same way as an account
        // with no cars.
        myCars.postValue(listOf())
    }

    private fun getCarsSuccess(it: Response<ResponseModel<List<SavedCar>>>) {
        val body = it.body()

        if (it.isSuccessful && body != null) {
            myCars.postValue(body.data)
        } else {
            // A non-successful reply or one with no body also shows as an empty list rather than
            // an error.
            myCars.postValue(listOf())
        }
    }

    fun getCarInfo(
            carNumber: String
    ) {
        // Set before the request starts because onCarCheckError, reached later from either
        // callback path, reads it.
        carNumberSuccess = carNumber
        disposables.add(
                App.getTundukAPI()
                        .checkCarError(carNumber)
                        .compose(ObserveOnMainThread())
                        .subscribe(
                                { onCheckSuccessError(it) },
                                { onCarCheckError(it) }
                        )
        )
    }

    // The message-only request failed, so retry with the full car check
    private fun onCarCheckError(
            throwable: Throwable?
    ) {
        disposables.add(
                App.getTundukAPI()
                        .checkCar(carNumberSuccess)
                        .compose(ObserveOnMainThread())
                        .subscribe(
                                { onCheckSuccess(it) },
                                { onCheckError(it) }
                        )
        )

    }

    private fun onCheckError(
            throwable: Throwable?
    ) {
        carCheckError.postValue(true)
    }


    private fun onCheckSuccess(
            response: Response<ResponseModel<CarCheckResultContainer>>
    ) {

        if (response.isSuccessful) {
            val observableModel = response.body()
            val responseData = observableModel?.data
            val result = responseData?.data

            // The image and document links arrive on the outer payload, not on the result, so they
            // are copied onto the result before posting, letting observers get everything from one
            // object.
            if (responseData != null && result != null && result.car != null) {
                result.imgLink = responseData.imgLink
                result.docLink = responseData.docLink
                carCheckResult.postValue(result)
                return
            }
        }
        // Reached on an unsuccessful response or when the payload, its inner data or its car is
        // null; the message is read from the body when there is one, else an error is reported.
        val body = response.body()
        if (body != null) {
            carCheckMessage.postValue(body.message)
        } else {
            carCheckError.postValue(true)
        }
    }

    /**
     * Any successful reply holding a "message" key ends the flow with that text; a successful one
     * without the key holds the car, which the full check reads; any other reply reports an error.
     */
    private fun onCheckSuccessError(response: Response<Map<String, Any>>) {
        if (response.isSuccessful &&
            response.body()!!.containsKey("message")
        ) {
            carCheckMessage.postValue(response.body()!!["message"] as String?)
        } else if (response.isSuccessful) {
            // Passing null reuses the retry path to run the full check with the stored number.
            onCarCheckError(null)
        } else {
            // A non-successful HTTP reply in the first stage reports an error without trying the
            // full check.
            carCheckError.postValue(true)
        }
    }

    fun saveOldCarsInBackend(
            cars: List<Car>
    ) {
        // An empty list skips saving and loads the server list at once; otherwise the list reloads
        // after each save, failed or not, once per car.
        if (cars.isNotEmpty()) {
            cars.forEach { car ->
                disposables.add(
                        App.getTundukAPI()
                                .addCar(car.convert())
                                .compose(ObserveOnMainThread())
                                .subscribe(
                                        { saveCarSuccess(it) },
                                        { onSaveCarError(it) }
                                )
                )
            }
        } else {
            getAllCars()
        }
    }

    /**
     * A failed save logs and reloads the list; that car stays in the local cache.
     */
    private fun onSaveCarError(throwable: Throwable?) {
        throwable?.printStackTrace()
        getAllCars()
    }

    private fun saveCarSuccess(it: Response<ResponseModel<SavedCar>>) {
        if (it.isSuccessful) {
            if (it.body() != null) {
                // The server's saved car is wrapped as a Car so it can be compared with cached
                // entries; each cached entry equal to it is removed and the shortened list is
                // written back, leaving only cars not yet uploaded.
                val savedCar = Car(it.body()!!.data)
                CacheHelper.getCars(app).apply {
                    removeAll { cached -> cached == savedCar }
                    CacheHelper.saveCars(app, this)
                }
            }
        }
        getAllCars()
    }

}
