/*
 * Exposes the views of the covid_certification_item layout, two icons and two texts, and holds one
 * bindable CovidCertification, item, whose setter lives in the concrete subclass. Instances come
 * from the inflate or bind factories, which all resolve the same layout resource through
 * ViewDataBinding. getItem returns what the last setItem stored, or null before any call.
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

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.entities.covid.CovidCertification;

public abstract class CovidCertificationItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final TextView covidDescription;

  @NonNull
  public final ImageView covidIcon;

  @NonNull
  public final TextView covidTitle;

  /**
   * Written only by the subclass setItem, which also flags a rebind so the title and description
   * follow the new value.
   */
  @Bindable
  protected CovidCertification item;

  /**
   * Arguments arrive in the order the subclass takes them from its bindings array, so any change
   * to this order must be matched there.
   */
  protected CovidCertificationItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrowIcon, TextView covidDescription, ImageView covidIcon, TextView covidTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowIcon = arrowIcon;
    this.covidDescription = covidDescription;
    this.covidIcon = covidIcon;
    this.covidTitle = covidTitle;
  }

  public abstract void setItem(@Nullable CovidCertification item);

  @Nullable
  public CovidCertification getItem() {
    return item;
  }

  @NonNull
  public static CovidCertificationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default binding component, which is null unless the app has registered
    // one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CovidCertificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.covid_certification_item, null, false, component);
  }

  @NonNull
  public static CovidCertificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the view is not added to root, but it still gets root's layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CovidCertificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.covid_certification_item, root, attachToRoot, component);
  }

  public static CovidCertificationItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CovidCertificationItemBinding bind(@NonNull View view, @Nullable Object component) {
    // view must already be the root of a covid_certification_item tree for the cast to hold.
    return (CovidCertificationItemBinding)bind(component, view, R.layout.covid_certification_item);
  }
}
