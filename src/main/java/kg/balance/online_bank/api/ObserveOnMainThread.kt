package kg.balance.online_bank.api

/**
 * Runs the request on the io scheduler and hands its result to the main thread, as for the wallet.
 */
typealias ObserveOnMainThread<T> = ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread<T>
