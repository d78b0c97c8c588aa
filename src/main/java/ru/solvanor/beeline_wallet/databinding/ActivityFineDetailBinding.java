/*
 * Exposes the views of the activity_fine_detail layout as final fields, one per view that has an
 * id, and offers the inflate and bind factories that create the concrete binding for that layout.
 * It declares no bindable variables, so the screen code must write every text into these views
 * itself; nothing here fills them.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;

public abstract class ActivityFineDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView checkFinesTitle;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView dateTitle;

  @NonNull
  public final TextView inn;

  @NonNull
  public final TextView innTitle;

  @NonNull
  public final TextView maturity;

  @NonNull
  public final TextView maturityTitle;

  @NonNull
  public final TextView payBtn;

  @NonNull
  public final TextView sum;

  @NonNull
  public final TextView sumTitle;

  @NonNull
  public final View toolbar;

  /**
   * _localFieldCount goes straight to the base class, which uses it to size its table of
   * observable-field listeners.
   */
  protected ActivityFineDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView checkFinesTitle, TextView date, TextView dateTitle, TextView inn, TextView innTitle,
      TextView maturity, TextView maturityTitle, TextView payBtn, TextView sum, TextView sumTitle,
      View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkFinesTitle = checkFinesTitle;
    this.date = date;
    this.dateTitle = dateTitle;
    this.inn = inn;
    this.innTitle = innTitle;
    this.maturity = maturity;
    this.maturityTitle = maturityTitle;
    this.payBtn = payBtn;
    this.sum = sum;
    this.sumTitle = sumTitle;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityFineDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default binding component, which is null unless the app has registered
    // one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFineDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the tree unattached, so the caller must add getRoot() to its
    // window or parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_fine_detail, null, false, component);
  }

  @NonNull
  public static ActivityFineDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFineDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_fine_detail, root, attachToRoot, component);
  }

  public static ActivityFineDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFineDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an already inflated activity_fine_detail tree for the cast to hold.
    return (ActivityFineDetailBinding)bind(component, view, R.layout.activity_fine_detail);
  }
}
