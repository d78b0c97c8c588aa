/*
 * Loads the user's payment templates through the wallet API and keeps the shared
 * GlobalContext.paymentTemplates list and the per-server cache in step with it, reporting to a
 * FavoritesView. init shows cached templates at once and then refreshes from the network. With no
 * cache, it does a first load that calls resultFirtFavorites instead. Every request is added to
 * one CompositeDisposable and its callbacks run on the main thread. disposeSubscriptions drops all
 * pending requests. checkBin is separate: a successful body is published through checkBinData,
 * while network errors go to the view.
 */
package ru.solvanor.beeline_wallet.fragments.favorites;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.PaymentTemplate;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;

public class FavoritesPresenter {

    private final PaymentMethod paymentMethod;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private FavoritesView favoritesView;
    private Context context;

    /**
     * Receives the checkBin response body via postValue. Responses that are unsuccessful or have
     * no body are never posted, so observers see nothing in that case.
     */
    public MutableLiveData<ResponseModel<String>> checkBinData = new MutableLiveData<>();

    public FavoritesPresenter(Context context, FavoritesView favoritesView, PaymentMethod paymentMethod) {
        this.context = context;
        this.favoritesView = favoritesView;
        this.paymentMethod = paymentMethod;
    }

    private void checkBinError(Throwable throwable) {
        favoritesView.errorResponse(context.getString(R.string.intertnet_problem));
    }

    private void checkBinResponse(Response<ResponseModel<String>> response) {
        if (response.isSuccessful() && response.body() != null) {
            checkBinData.postValue(response.body());
        }
    }

    /**
     * Used only when init finds no cache. Network failures share updateFavouritesError, which
     * shows the connection-problem text.
     */
    private void loadFavouritesFirstTime() {
        compositeDisposable.add(
                App.getWalletAPI(context)
                        .getAllPaymentTemplates()
                        .compose(new ObserveOnMainThread<>())
                        .subscribe(this::loadFavouritesFirstTimeSuccess,
                                this::updateFavouritesError));
    }

    /**
     * An HTTP failure or a missing body is ignored without telling the view. A server-level
     * failure shows the server's own message.
     */
    private void loadFavouritesFirstTimeSuccess(Response<ResponseModel<List<PaymentTemplate>>> responseModelResponse) {
        if (responseModelResponse.isSuccessful() && responseModelResponse.body() != null) {
            if (responseModelResponse.body().getStatus() == ServerStatus.SUCCESS) {
                GlobalContext.paymentTemplates.clear();
                GlobalContext.paymentTemplates.addAll(responseModelResponse.body().getData());
                // The cache is keyed by the active payment method's server, so each server keeps
                // its own stored templates.
                CacheHelper.savePaymentTemplates(context, responseModelResponse.body().getData(), paymentMethod.getType().getServer());
                favoritesView.resultFirtFavorites();
            } else {
                favoritesView.errorResponse(responseModelResponse.body().getMessage());
            }
        }
    }

    /**
     * Handles reloadFavourites. After storing the list and notifying the view, it starts
     * updateFavourites, which fetches all templates a second time.
     */
    private void responseGetAllFavoritesForResult(Response<ResponseModel<List<PaymentTemplate>>> listResponseModel) {
        if (listResponseModel.body() == null || !listResponseModel.isSuccessful())
            return;
        if (listResponseModel.body().getStatus() == ServerStatus.SUCCESS) {
            GlobalContext.paymentTemplates.clear();
            GlobalContext.paymentTemplates.addAll(listResponseModel.body().getData());
            CacheHelper.savePaymentTemplates(context, listResponseModel.body().getData(), paymentMethod.getType().getServer());
            favoritesView.onFavouritesLoaded();
            updateFavourites();
        } else {
            favoritesView.errorResponse(listResponseModel.body().getMessage());
        }
    }

    private void updateFavouritesError(Throwable throwable) {
        favoritesView.errorResponse(context.getString(R.string.intertnet_problem));
    }

    private void updateFavouritesSuccess(Response<ResponseModel<List<PaymentTemplate>>> responseModelResponse) {
        if (responseModelResponse.body() == null || !responseModelResponse.isSuccessful())
            return;
        if (responseModelResponse.body().getStatus() == ServerStatus.SUCCESS) {
            CacheHelper.savePaymentTemplates(context, responseModelResponse.body().getData(), paymentMethod.getType().getServer());
            // Unlike the other success handlers, this replaces the GlobalContext list object
            // itself instead of clearing and refilling the existing one.
            GlobalContext.paymentTemplates = responseModelResponse.body().getData();
            favoritesView.onFavouritesLoaded();
        } else {
            favoritesView.errorResponse(responseModelResponse.body().getMessage());
        }
    }


    /**
     * The fragment calls this when the template form returns RESULT_OK. The response goes to
     * responseGetAllFavoritesForResult.
     */
    void reloadFavourites() {
        compositeDisposable.add(
                App.getWalletAPI(context)
                        .getAllPaymentTemplates()
                        .compose(new ObserveOnMainThread<>())
                        .subscribe(this::responseGetAllFavoritesForResult,
                                this::updateFavouritesError));
    }

    /**
     * The view is not updated directly on success; only observers of checkBinData get the result.
     */
    public void checkBin(Long bin) {
        compositeDisposable.add(
                App.getWalletAPI(context)
                        .checkBin(bin)
                        .compose(new ObserveOnMainThread<>())
                        .subscribe(this::checkBinResponse,
                                this::checkBinError));
    }

    public void disposeSubscriptions() {
        // clear disposes current subscriptions but keeps the container usable, so later calls can
        // still add new requests.
        compositeDisposable.clear();
    }

    public void init() {
        // Any non-null cache result, even an empty list, is shown at once and then refreshed. A
        // null result triggers the first network load.
        ArrayList<PaymentTemplate> favouriteCache = CacheHelper.getFavorites(context, paymentMethod.getType().getServer());
        if (favouriteCache != null) {
            GlobalContext.paymentTemplates.clear();
            GlobalContext.paymentTemplates.addAll(favouriteCache);
            favoritesView.onFavouritesLoaded();
            updateFavourites();
        } else
            loadFavouritesFirstTime();
    }

    public void updateFavourites() {
        compositeDisposable.add(
                App.getWalletAPI(context)
                        .getAllPaymentTemplates()
                        .compose(new ObserveOnMainThread<>())
                        .subscribe(this::updateFavouritesSuccess,
                                this::updateFavouritesError));
    }
}
