/*
 * Gives typed access to the dialog_loader layout and exposes its description and title text views,
 * so callers set the loader's texts directly. The inflate overloads build the tree from
 * R.layout.dialog_loader, and bind wraps a view already inflated. Overloads without a component
 * pass DataBindingUtil.getDefaultComponent(), and the runtime returns the concrete subclass, which
 * supplies both views from its id map.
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
 * Binding for dialog_loader; it has no variables, so it only exposes the views with ids.
 */
public abstract class DialogLoaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView dialogDescription;

  @NonNull
  public final TextView dialogTitle;

  /**
   * The subclass passes description before title, which is the reverse of their slot numbers.
   */
  protected DialogLoaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dialogDescription, TextView dialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dialogDescription = dialogDescription;
    this.dialogTitle = dialogTitle;
  }

  @NonNull
  public static DialogLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null parent and no attach, so the root carries no parent layout
    // params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_loader, null, false, component);
  }

  @NonNull
  public static DialogLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root supplies the layout params, and attachToRoot decides whether the tree is
    // added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_loader, root, attachToRoot, component);
  }

  public static DialogLoaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogLoaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the runtime's ViewDataBinding result to this type.
    return (DialogLoaderBinding)bind(component, view, R.layout.dialog_loader);
  }
}
