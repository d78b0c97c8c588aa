/*
 * Fetches the app's startup data over the network and hands each result to RequiredDataSaver. It
 * issues eight requests at once: categories and services from both the UMAI and DOS backends, plus
 * service codes, payment methods, settings and localities from UMAI alone. Every request
 * substitutes an empty list or null when it fails, so the saver receives one value per request
 * either way. A shared counter is raised when each request subscribes and lowered after it
 * terminates, and onFinish runs once that counter falls back to zero.
 */
package ru.solvanor.beeline_wallet.api.dataloader

import io.reactivex.disposables.CompositeDisposable
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.api.rxexts.SuccessListOrEmpty
import ru.solvanor.beeline_wallet.api.rxexts.SuccessOrNull
import ru.solvanor.beeline_wallet.dialogs.accountselector.BalanceServer
import ru.solvanor.beeline_wallet.entities.Category
import ru.solvanor.beeline_wallet.entities.Locality
import ru.solvanor.beeline_wallet.entities.PaymentMethod
import ru.solvanor.beeline_wallet.entities.Service
import ru.solvanor.beeline_wallet.entities.ServiceCode
import ru.solvanor.beeline_wallet.entities.Settings
import io.reactivex.disposables.Disposable

class RequiredDataLoader(private val dataSaver: RequiredDataSaver) {

    // Number of requests still running; onFinish fires when it drops to zero
    private var calls = 0
    /**
     * Holds all eight subscriptions so they are kept together and can be released as a group once
     * loading ends.
     */
    private val disposables = CompositeDisposable()

    /**
     * Runs from doAfterTerminate, so the request's save has already happened by the time the
     * counter drops.
     */
    private fun callFinished(onFinish: () -> Unit) {
        calls--
        if (calls <= 0) {
            // With eight requests, calls climbs 0→8 during subscription, and only the eighth
            // termination brings it to 0. At that point every saver call has run before onFinish.
            onFinish()
            // clear() rather than dispose() leaves the composite usable for a later
            // loadRequiredData call.
            disposables.clear()
        }
    }

    /**
     * The Disposable is ignored; only the count matters here.
     */
    private fun onSubscribe(disposable: Disposable) {
        calls++
    }

    /**
     * Each request is counted when it subscribes, in the order written. onFinish therefore depends
     * on no request terminating before the later ones have subscribed; otherwise the count could
     * reach zero early. settings may be null, in which case a null localityId is passed to the
     * services requests.
     */
    fun loadRequiredData(settings: Settings?, onFinish: () -> Unit) {
        // The UMAI and DOS category requests differ only in the API they call and the
        // BalanceServer tag. That tag lets the saver keep the two lists apart.
        disposables.add(
            App.getUmaiAPI().getCategories(false, false)
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { categories: List<Category> ->
                        dataSaver.saveCategories(
                            categories,
                            BalanceServer.UMAI
                        )
                    },
                    { dataSaver.saveCategories(emptyList(), BalanceServer.UMAI) }
                )
        )
        disposables.add(
            App.getDosAPI().getCategories(false, false)
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { categories: List<Category> ->
                        dataSaver.saveCategories(
                            categories,
                            BalanceServer.DOS
                        )
                    },
                    { dataSaver.saveCategories(emptyList(), BalanceServer.DOS) }
                )
        )
        // Services are filtered by the locality from the settings argument, not by the settings
        // fetched further down in this same method.
        disposables.add(
            App.getUmaiAPI().getServicesAll(settings?.localityId)
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { services: List<Service> ->
                        dataSaver.saveServices(
                            services,
                            BalanceServer.UMAI
                        )
                    },
                    { dataSaver.saveServices(emptyList(), BalanceServer.UMAI) }
                )
        )
        disposables.add(
            App.getDosAPI().getServicesAll(settings?.localityId)
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { services: List<Service> ->
                        dataSaver.saveServices(
                            services,
                            BalanceServer.DOS
                        )
                    },
                    { dataSaver.saveServices(emptyList(), BalanceServer.DOS) }
                )
        )
        // Service codes and payment methods come only from UMAI and are saved without a
        // BalanceServer tag.
        disposables.add(
            App.getUmaiAPI().serviceCodes
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { serviceCodes: List<ServiceCode> -> dataSaver.saveServiceCodes(serviceCodes) }
                ) { dataSaver.saveServiceCodes(emptyList()) }
        )
        disposables.add(
            App.getUmaiAPI().myPaymentMethods
                .compose(ObserveOnMainThread())
                .compose(SuccessListOrEmpty())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { paymentMethods: List<PaymentMethod> ->
                        dataSaver.savePaymentMethods(
                            paymentMethods
                        )
                    },
                    { dataSaver.savePaymentMethods(emptyList()) }
                )
        )
        // SuccessOrNull is used here instead of SuccessListOrEmpty because the result is a single
        // object. On error, null is saved.
        disposables.add(
            App.getUmaiAPI().settings
                .compose(ObserveOnMainThread())
                .compose(SuccessOrNull())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { dataSaver.saveSettings(it) },
                    { dataSaver.saveSettings(null) }
                )
        )
        // Localities also go through SuccessOrNull, but the error branch saves an empty list
        // rather than null.
        disposables.add(
            App.getUmaiAPI().localities
                .compose(ObserveOnMainThread())
                .compose(SuccessOrNull())
                .doOnSubscribe(::onSubscribe)
                .doAfterTerminate { callFinished(onFinish) }
                .subscribe(
                    { localities: List<Locality> -> dataSaver.saveLocalities(localities) },
                    { dataSaver.saveLocalities(emptyList()) }
                )
        )
    }


}
