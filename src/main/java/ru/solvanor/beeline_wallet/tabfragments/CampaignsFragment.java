/*
 * Shows a list of campaigns in a RecyclerView backed by CampaignsAdapter. onCreateView builds the
 * adapter with an empty list and the public listener, and every onResume requests the campaigns
 * from the wallet API. A successful response replaces the adapter's list with the response data
 * and an error empties it; both paths hide the progress bar. The request is disposed in onPause
 * and onDestroy, so its callbacks do not run against the views once the fragment has paused.
 */
package ru.solvanor.beeline_wallet.tabfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.adapters.CampaignsAdapter;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.entities.Campaign;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.listeners.NewsListener;

public class CampaignsFragment extends Fragment {
    /**
     * Read only once, when onCreateView builds the adapter, so it has to be assigned before the
     * view is created; later assignments do not reach the existing adapter.
     */
    public NewsListener listener;
    public Integer position = null;
    private RecyclerView mRecyclerView;
    private CampaignsAdapter campaignsAdapter;
    private ProgressBar newsProgress;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CampaignsFragment() {
    }

    /**
     * On failure the list is replaced with an empty one instead of keeping campaigns loaded on an
     * earlier resume.
     */
    private void onCampaignsGetError(Throwable e) {
        campaignsAdapter.setCampaignList(new ArrayList<>());
        campaignsAdapter.notifyDataSetChanged();
        newsProgress.setVisibility(View.GONE);
    }

    /**
     * Success replaces the whole list with the response payload and redraws it in full.
     */
    private void onCampaignsGetSuccess(Response<ResponseModel<List<Campaign>>> response) {
        campaignsAdapter.setCampaignList(response.body().getData());
        campaignsAdapter.notifyDataSetChanged();
        newsProgress.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shares_fragment_tab, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_shares_list);
        newsProgress = view.findViewById(R.id.news_progress);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // remeasuring itself on updates.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        campaignsAdapter = new CampaignsAdapter(getContext(), listener);
        campaignsAdapter.setCampaignList(new ArrayList<>());
        mRecyclerView.setAdapter(campaignsAdapter);

        return view;
    }

    @Override
    public void onPause() {
        compositeDisposable.clear();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests are cleared in onPause, so each resume starts one fresh request.
        compositeDisposable.add(App.getWalletAPI(requireContext()).campaigns()
                .compose(new ObserveOnMainThread<>())
                .subscribe(
                        this::onCampaignsGetSuccess,
                        this::onCampaignsGetError
                )
        );
    }
}
