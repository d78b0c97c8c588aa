/*
 * Gives typed access to the covid_result_item layout. The inflate overloads build the view tree
 * from R.layout.covid_result_item, and bind wraps a view that is already inflated; each returns
 * the concrete subclass that the data binding runtime picks. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). The date view is a public field, while item is written
 * only through the abstract setItem, which the subclass implements to mark the binding dirty and
 * schedule a rebind.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.entities.covid.CovidResultItem;

/**
 * Binding for covid_result_item; analysis name and lab result come from the item variable, the
 * date is set by the view holder.
 */
public abstract class CovidResultItemBinding extends ViewDataBinding {
  /**
   * The subclass's executeBindings never writes this view, so whoever holds the binding must set
   * its text.
   */
  @NonNull
  public final TextView resultDateTv;

  @Bindable
  protected CovidResultItem item;

  protected CovidResultItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView resultDateTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.resultDateTv = resultDateTv;
  }

  public abstract void setItem(@Nullable CovidResultItem item);

  @Nullable
  public CovidResultItem getItem() {
    return item;
  }

  @NonNull
  public static CovidResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CovidResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the root is inflated detached and gets no layout
    // params from a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.covid_result_item, null, false, component);
  }

  @NonNull
  public static CovidResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CovidResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.covid_result_item, root, attachToRoot, component);
  }

  public static CovidResultItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CovidResultItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up by layout id, and the cast narrows the runtime's ViewDataBinding result
    // to this type.
    return (CovidResultItemBinding)bind(component, view, R.layout.covid_result_item);
  }
}
