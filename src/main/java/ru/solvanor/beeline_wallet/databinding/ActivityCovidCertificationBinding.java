/*
 * Gives typed access to the list, toolbar and title of activity_covid_certification; the concrete
 * subclass fills them through the constructor. The inflate overloads all end in
 * ViewDataBinding.inflateInternal with this layout id, and those without a component pass
 * DataBindingUtil's default component. bind wraps a view already inflated from that layout.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ru.solvanor.beeline_wallet.R;

/**
 * Binding for activity_covid_certification; it has no variables, so it only exposes the views with ids.
 */
public abstract class ActivityCovidCertificationBinding extends ViewDataBinding {
  /**
   * Nothing in this binding sets the list's adapter or layout manager.
   */
  @NonNull
  public final RecyclerView covidRecycler;

  @NonNull
  public final TextView titleToolbar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The subclass passes 0 for _localFieldCount, since no observable fields are watched.
   */
  protected ActivityCovidCertificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView covidRecycler, TextView titleToolbar, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.covidRecycler = covidRecycler;
    this.titleToolbar = titleToolbar;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityCovidCertificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, which stays null unless the app sets one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCovidCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the caller adds the root itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_covid_certification, null, false, component);
  }

  @NonNull
  public static ActivityCovidCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the result is added to root at once.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCovidCertificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_covid_certification, root, attachToRoot, component);
  }

  public static ActivityCovidCertificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCovidCertificationBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed here selects the binding class for the view.
    return (ActivityCovidCertificationBinding)bind(component, view, R.layout.activity_covid_certification);
  }
}
