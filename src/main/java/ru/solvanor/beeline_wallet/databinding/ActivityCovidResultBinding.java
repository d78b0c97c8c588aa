/*
 * Exposes the views of the activity_covid_result layout as final fields and holds the two bindable
 * values that drive them, a PassResponse and a CovidResultViewModel. Callers get an instance
 * through one of the inflate or bind factories, which all resolve through ViewDataBinding with the
 * same layout resource. Data then goes in through setPassResponse and setViewModel, whose bodies
 * live in a concrete subclass. The getters return only what the last setter stored, so they are
 * null until a setter has run.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.entities.covid.PassResponse;
import ru.solvanor.beeline_wallet.features.covid.viewModel.CovidResultViewModel;

public abstract class ActivityCovidResultBinding extends ViewDataBinding {
  @NonNull
  public final View appBar;

  @NonNull
  public final TextView doza1Date;

  @NonNull
  public final TextView doza1Title;

  @NonNull
  public final TextView doza2Date;

  @NonNull
  public final TextView doza2Title;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView notPcrMessage;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final TextView qrInformation;

  @NonNull
  public final ImageView qrLink;

  @NonNull
  public final RecyclerView resultsRecycler;

  @NonNull
  public final TextView vaccineNameTitle;

  @NonNull
  public final TextView vaccineNameTv;

  /**
   * Read back by getPassResponse and written only by the subclass setter, which also marks the
   * binding dirty so the views refresh.
   */
  @Bindable
  protected PassResponse passResponse;

  @Bindable
  protected CovidResultViewModel viewModel;

  /**
   * Receives views the subclass has already located. _localFieldCount tells the base class how
   * many observable fields it may register listeners on.
   */
  protected ActivityCovidResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View appBar, TextView doza1Date, TextView doza1Title, TextView doza2Date, TextView doza2Title,
      TextView name, TextView notPcrMessage, ImageView photo, TextView qrInformation,
      ImageView qrLink, RecyclerView resultsRecycler, TextView vaccineNameTitle,
      TextView vaccineNameTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.doza1Date = doza1Date;
    this.doza1Title = doza1Title;
    this.doza2Date = doza2Date;
    this.doza2Title = doza2Title;
    this.name = name;
    this.notPcrMessage = notPcrMessage;
    this.photo = photo;
    this.qrInformation = qrInformation;
    this.qrLink = qrLink;
    this.resultsRecycler = resultsRecycler;
    this.vaccineNameTitle = vaccineNameTitle;
    this.vaccineNameTv = vaccineNameTv;
  }

  public abstract void setPassResponse(@Nullable PassResponse passResponse);

  @Nullable
  public PassResponse getPassResponse() {
    return passResponse;
  }

  public abstract void setViewModel(@Nullable CovidResultViewModel viewModel);

  @Nullable
  public CovidResultViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static ActivityCovidResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the application-wide default binding component, which is null unless the app
    // has registered one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCovidResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the inflated tree unattached, so the caller must add getRoot()
    // to its window or parent itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_covid_result, null, false, component);
  }

  @NonNull
  public static ActivityCovidResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCovidResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the tree is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_covid_result, root, attachToRoot, component);
  }

  public static ActivityCovidResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCovidResultBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding by layout id over an already inflated view, so view must be the root of
    // an activity_covid_result tree for the cast to hold.
    return (ActivityCovidResultBinding)bind(component, view, R.layout.activity_covid_result);
  }
}
