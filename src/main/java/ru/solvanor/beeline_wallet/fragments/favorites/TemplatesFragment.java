/*
 * Shows the user's payment templates in a list and lets the user open, add, edit, search and
 * delete them. It implements FavoritesView so the presenter can push loaded data and errors to it.
 * onCreateView creates the presenter for the active payment method, starts loading, and registers
 * a receiver that refreshes templates when the account changes. Deletion goes through the wallet
 * API here: the list position is captured when delete is chosen and used after the server
 * confirms. Both subscription sets are dropped in onStop, and the receiver is unregistered in
 * onDestroy.
 */
package ru.solvanor.beeline_wallet.fragments.favorites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import kg.balance.commons.logger.EventData;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.TemplateFormActivity;
import ru.solvanor.beeline_wallet.adapters.TemplatesAdapter;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.dialogs.ConfirmDialog;
import ru.solvanor.beeline_wallet.dialogs.EditDeleteActionsDialog;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.PaymentTemplate;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.features.payment.PaymentLauncher;
import ru.solvanor.beeline_wallet.features.search.templates.SearchTemplatesActivity;
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener;

public class TemplatesFragment extends Fragment implements FavoritesView, OnAdapterItemClickListener<PaymentTemplate> {

    private RecyclerView recyclerView;
    private View emptyView;
    private CompositeDisposable disposables = new CompositeDisposable();
    private FavoritesPresenter favoritesPresenter;
    private TemplatesAdapter adapter;
    /**
     * Index in the adapter items of the template chosen for deletion, and -1 until a delete is
     * picked. responseDeleteFavorites removes this same index from GlobalContext.paymentTemplates,
     * so both lists must share one order.
     */
    private int currentPosition = -1;
    private PaymentMethod currentPaymentMethod;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.favorite_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private void deleteTemplate(PaymentTemplate paymentTemplate) {
        disposables.add(
                App.getWalletAPI(getActivity())
                        .deletePaymentTemplate(paymentTemplate.getId())
                        .compose(new ObserveOnMainThread<>())
                        .subscribe(this::responseDeleteFavorites, this::errorDeleteFavorites));
    }

    /**
     * On success the item is removed from the shared list, the current server's cache is
     * rewritten, and the adapter and empty view are refreshed. Otherwise the server message is
     * shown.
     */
    private void responseDeleteFavorites(Response<ResponseModel> responseModelResponse) {
        if (responseModelResponse.body().getStatus() == ServerStatus.SUCCESS) {
            GlobalContext.paymentTemplates.remove(currentPosition);
            CacheHelper.savePaymentTemplates(getContext(), GlobalContext.paymentTemplates, currentPaymentMethod.getType().getServer());
            adapter.setItems(GlobalContext.paymentTemplates);
            adapter.notifyItemsChanged();
            invalidateViews();
        } else
            Toast.makeText(getContext(), responseModelResponse.body().getMessage(), Toast.LENGTH_LONG).show();
    }

    private void errorDeleteFavorites(Throwable throwable) {
        throwable.printStackTrace();
        Toast.makeText(getContext(), R.string.intertnet_problem, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the placeholder when the shared list is empty and the list otherwise.
     */
    private void invalidateViews() {
        if (GlobalContext.paymentTemplates.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_templates, container, false);
        recyclerView = v.findViewById(R.id.fragment_templates_recycler);
        emptyView = v.findViewById(R.id.fragment_templates_empty_view);
        View btnAdd = v.findViewById(R.id.fragment_templates_add_btn);
        btnAdd.setOnClickListener(view -> onAddClick());
        // Read before the presenter is created, because the presenter uses its server as the cache
        // key.
        currentPaymentMethod = CacheHelper.getActivePaymentMethod(getContext());

        favoritesPresenter = new FavoritesPresenter(getContext(), this, currentPaymentMethod);
        setHasOptionsMenu(true);
        // init may call onFavouritesLoaded synchronously when cached templates exist, so
        // recyclerView and emptyView must be assigned before this call.
        favoritesPresenter.init();
        registerReceivers();
        return v;
    }

    private void onAddClick() {
        Intent intent = new Intent(getActivity(), TemplateFormActivity.class);
        intent.putExtra("number", "");
        // Request code 100 is also used for editing. onActivityResult ignores the code and reloads
        // on any RESULT_OK.
        startActivityForResult(intent, 100);
    }

    @Override
    public void errorResponse(String text) {
        // The toast is shown only while the fragment is attached to an activity.
        if (getActivity() != null)
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
            favoritesPresenter.reloadFavourites();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public void onFavouritesLoaded() {
        // A new adapter and layout manager are set on every load, replacing any previous ones.
        adapter = new TemplatesAdapter();
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setItems(GlobalContext.paymentTemplates);
        adapter.notifyItemsChanged();
        invalidateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.add_favourites_option:
                onAddClick();
                break;
            case R.id.search_favourites_option:
                startActivity(new Intent(getActivity(), SearchTemplatesActivity.class));
                break;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending requests are cancelled when the fragment stops, so their results are not
        // delivered afterwards.
        favoritesPresenter.disposeSubscriptions();
        disposables.clear();
    }

    /**
     * Identical to onFavouritesLoaded. The presenter calls this after a first network load with no
     * cache.
     */
    @Override
    public void resultFirtFavorites() {
        adapter = new TemplatesAdapter();
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setItems(GlobalContext.paymentTemplates);
        adapter.notifyItemsChanged();
        invalidateViews();
    }

    @Override
    public void onAdapterItemClick(PaymentTemplate paymentTemplate) {
        GlobalContext.savedInTemplates = true;

        PaymentLauncher paymentLauncher = new PaymentLauncher("Templates");
        // When the launcher reports it cannot start the payment, the toast text depends on whether
        // the active payment method's type is DOS.
        if (!paymentLauncher.launch(getContext(), paymentTemplate)) {
            if (CacheHelper.getActivePaymentMethod(requireContext()).getType() == AccountType.DOS) {
                Toast.makeText(requireContext(), R.string.cannot_load_service_umai, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(requireContext(), R.string.cannot_load_service_balance, Toast.LENGTH_LONG).show();
            }
        }
        // Any exception from building or sending the analytics event is swallowed so it cannot
        // affect the click.
        try {
            App.logEvent("Template_Click", new EventData("Service", paymentTemplate.getService().getName()));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onAdapterItemLongClick(PaymentTemplate paymentTemplate) {
        showOptionsDialog(paymentTemplate);
        return true;
    }

    /**
     * Edit opens the form with the template under request code 100. Delete records the template's
     * position and asks for confirmation before calling deleteTemplate.
     */
    private void showOptionsDialog(PaymentTemplate paymentTemplate) {
        EditDeleteActionsDialog dialog = new EditDeleteActionsDialog(getContext());
        View editTxt = dialog.editTxt;
        View deleteTxt = dialog.deleteTxt;

        editTxt.setOnClickListener(view -> {
            dialog.cancel();
            Intent intent = new Intent(getActivity(), TemplateFormActivity.class);
            intent.putExtra("template", paymentTemplate);
            startActivityForResult(intent, 100);
        });

        deleteTxt.setOnClickListener(view -> {
            dialog.cancel();
            // indexOf relies on the template's equality. It returns -1 if the template is no
            // longer among the adapter items.
            currentPosition = adapter.getItems().indexOf(paymentTemplate);
            ConfirmDialog confirmDialog =
                    new ConfirmDialog(
                            getContext(),
                            getString(R.string.my_templates),
                            getString(R.string.are_you_sure_to_delete_favourite),
                            getString(R.string.delete),
                            () -> deleteTemplate(paymentTemplate));
            confirmDialog.show();
        });
        dialog.show();
    }

    /**
     * Refreshes templates through the presenter whenever the account-changed broadcast arrives.
     */
    BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            favoritesPresenter.updateFavourites();
        }
    };

    private void registerReceivers() {
        // Registered from onCreateView and unregistered in onDestroy, so registration spans the
        // fragment's lifetime rather than its view's.
        getContext().registerReceiver(accountChangedReceiver, new IntentFilter("balance.kg.account_changed_event"));
    }

    private void unregisterReceivers() {
        getContext().unregisterReceiver(accountChangedReceiver);
    }
}
