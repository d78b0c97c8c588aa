/*
 * Gives typed access to the views of activity_check_certification and holds the
 * CheckCertificationVM variable. The static inflate and bind overloads all end in ViewDataBinding
 * calls with this layout id, and the ones without a component pass DataBindingUtil's default
 * component. The concrete subclass maps the views, passes them to the constructor and implements
 * setViewModel, which stores the model and schedules a rebind.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.features.covid.viewModel.CheckCertificationVM;

/**
 * Binding for activity_check_certification; the next button's enabled state and the progress
 * view follow the viewModel's isButtonEnabled and isLoad fields.
 */
public abstract class ActivityCheckCertificationBinding extends ViewDataBinding {
  /**
   * Each view with an id in the layout becomes a public final field, set once in the constructor
   * and never null.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView covidTitle;

  @NonNull
  public final TextView languageTitle;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final EditText passportNumberInput;

  @NonNull
  public final LinearLayout passportNumberLayout;

  @NonNull
  public final EditText pinInput;

  @NonNull
  public final LinearLayout pinLayout;

  @NonNull
  public final TextView privacyPolicyTv;

  @NonNull
  public final EditText seriesInput;

  @NonNull
  public final LinearLayout seriesLayout;

  @NonNull
  public final TextView titleToolbar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText zagranPassportNumberInput;

  @NonNull
  public final LinearLayout zagranPassportNumberLayout;

  @NonNull
  public final EditText zagranPassportSeriesInput;

  @NonNull
  public final LinearLayout zagranPassportSeriesLayout;

  /**
   * Protected so the subclass can write it in setViewModel; outside code reads it through
   * getViewModel.
   */
  @Bindable
  protected CheckCertificationVM viewModel;

  /**
   * _localFieldCount is how many observable fields the base may watch. The subclass passes 2, one
   * for isButtonEnabled and one for isLoad.
   */
  protected ActivityCheckCertificationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox checkBox, TextView covidTitle, TextView languageTitle,
      Button nextButton, EditText passportNumberInput, LinearLayout passportNumberLayout,
      EditText pinInput, LinearLayout pinLayout, TextView privacyPolicyTv, EditText seriesInput,
      LinearLayout seriesLayout, TextView titleToolbar, Toolbar toolbar,
      EditText zagranPassportNumberInput, LinearLayout zagranPassportNumberLayout,
      EditText zagranPassportSeriesInput, LinearLayout zagranPassportSeriesLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.covidTitle = covidTitle;
    this.languageTitle = languageTitle;
    this.nextButton = nextButton;
    this.passportNumberInput = passportNumberInput;
    this.passportNumberLayout = passportNumberLayout;
    this.pinInput = pinInput;
    this.pinLayout = pinLayout;
    this.privacyPolicyTv = privacyPolicyTv;
    this.seriesInput = seriesInput;
    this.seriesLayout = seriesLayout;
    this.titleToolbar = titleToolbar;
    this.toolbar = toolbar;
    this.zagranPassportNumberInput = zagranPassportNumberInput;
    this.zagranPassportNumberLayout = zagranPassportNumberLayout;
    this.zagranPassportSeriesInput = zagranPassportSeriesInput;
    this.zagranPassportSeriesLayout = zagranPassportSeriesLayout;
  }

  /**
   * A null model is accepted: the next rebind then disables the next button and hides the progress
   * view.
   */
  public abstract void setViewModel(@Nullable CheckCertificationVM viewModel);

  @Nullable
  public CheckCertificationVM getViewModel() {
    return viewModel;
  }

  /**
   * Uses DataBindingUtil's default component, which stays null unless the app sets one.
   */
  @NonNull
  public static ActivityCheckCertificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCheckCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the root gets no layout params from a parent until it is added
    // somewhere.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_check_certification, null, false, component);
  }

  @NonNull
  public static ActivityCheckCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Pass attachToRoot as true only when the result should be added to root at once.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCheckCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_check_certification, root, attachToRoot, component);
  }

  /**
   * Wraps a view already inflated from activity_check_certification instead of inflating a new
   * one.
   */
  public static ActivityCheckCertificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCheckCertificationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id passed here selects the binding class for the view.
    return (ActivityCheckCertificationBinding)bind(component, view, R.layout.activity_check_certification);
  }
}
