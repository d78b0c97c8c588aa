/*
 * Loads the video list from the Umai API and publishes it through a public MutableLiveData, adding
 * the subscription to the caller's disposables.
 */
package ru.solvanor.beeline_wallet.features.video

import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessListOrEmpty
import ru.solvanor.beeline_wallet.entities.multimedia.VideoMaterial

class VideoFragmentRepo(val disposables: CompositeDisposable) {
    
    val videos = MutableLiveData<List<VideoMaterial>>()
    
    fun loadVideos() {
        val umaiAPI = App.getUmaiAPI()
        disposables.add(
            umaiAPI.videos
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .subscribe(
                    videos::postValue,
                    {
                        // On error an empty list is posted, so observers get a list in both the
                        // success and error cases.
                        it.printStackTrace()
                        videos.postValue(emptyList())
                    }
                )
        )
    }
    
}
