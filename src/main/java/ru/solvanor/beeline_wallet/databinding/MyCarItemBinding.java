/*
 * Gives typed access to the my_car_item layout and exposes the car number text and a border view,
 * so a list row can fill and style them directly. The inflate overloads build the tree from
 * R.layout.my_car_item, and bind wraps a row view already inflated. Overloads without a component
 * pass DataBindingUtil.getDefaultComponent(), and the runtime returns the concrete subclass that
 * fills both fields.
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

/**
 * Binding for my_car_item; it has no variables, so it only exposes the views with ids.
 */
public abstract class MyCarItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView carNumber;

  /**
   * Typed as a plain View, so only View methods such as visibility or background are available
   * without a cast.
   */
  @NonNull
  public final View myCarsBorder;

  protected MyCarItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView carNumber, View myCarsBorder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.carNumber = carNumber;
    this.myCarsBorder = myCarsBorder;
  }

  @NonNull
  public static MyCarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyCarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null parent and no attach, so the row gets no layout params from a
    // list.
    return ViewDataBinding.inflateInternal(inflater, R.layout.my_car_item, null, false, component);
  }

  @NonNull
  public static MyCarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MyCarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.my_car_item, root, attachToRoot, component);
  }

  public static MyCarItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MyCarItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the runtime's ViewDataBinding result to this type.
    return (MyCarItemBinding)bind(component, view, R.layout.my_car_item);
  }
}
