/*
 * Sends the add and update requests for saved cars and reports each outcome through two LiveData
 * flags. Each subscription goes into the caller's CompositeDisposable, so disposing it drops
 * pending requests.
 */
package ru.solvanor.beeline_wallet.activities.fines

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.ServerStatus
import ru.solvanor.beeline_wallet.entities.carcheck.SavedCar

class CarsRepo(val disposables: CompositeDisposable) {

    val successSave = MutableLiveData<Boolean>()
    val failureSave = MutableLiveData<Boolean>()

    fun addCar(car: SavedCar) {
        disposables.add(App.getTundukAPI().addCar(car)
            .compose(ObserveOnMainThread())
            .subscribe({
                // A save counts as done only on an HTTP success whose body status is SUCCESS. A
                // null body is treated as a failure.
                if (it.isSuccessful && it.body()?.status == ServerStatus.SUCCESS) {
                    successSave.postValue(true)
                } else {
                    failureSave.postValue(true)
                }
            }, {
                // Transport or parsing errors also post to failureSave, so observers are not left
                // waiting.
                failureSave.postValue(true)
            })
        )
    }

    fun updateCar(id: Long, car: SavedCar) {
        disposables.add(App.getTundukAPI().updateCar(id, car)
            .compose(ObserveOnMainThread())
            .subscribe({
                // Uses the same success rule as addCar.
                if (it.isSuccessful && it.body()?.status == ServerStatus.SUCCESS) {
                    successSave.postValue(true)
                } else {
                    failureSave.postValue(true)
                }
            }, {
                failureSave.postValue(true)
            })
        )
    }
}
