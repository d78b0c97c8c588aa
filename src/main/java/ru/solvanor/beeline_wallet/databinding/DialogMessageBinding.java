/*
 * Gives typed access to the dialog_message layout, exposing its confirm button, icon and title as
 * final fields, so callers set the message, picture and button handler directly. The inflate
 * overloads build the tree from R.layout.dialog_message, and bind wraps a view already inflated.
 * Overloads without a component pass DataBindingUtil.getDefaultComponent(), and the runtime
 * returns the concrete subclass, which fills these fields from its id map.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;

/**
 * Binding for dialog_message; it has no variables, so it only exposes the views with ids.
 */
public abstract class DialogMessageBinding extends ViewDataBinding {
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView dialogIcon;

  @NonNull
  public final TextView dialogTitle;

  /**
   * The subclass supplies the views in the order button, icon, title, which is the order of these
   * parameters rather than the order of the slots.
   */
  protected DialogMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button confirmButton, ImageView dialogIcon, TextView dialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.dialogIcon = dialogIcon;
    this.dialogTitle = dialogTitle;
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null parent and no attach, so the caller decides where the root
    // goes.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_message, null, false, component);
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root supplies the layout params, and the tree is added to it only when
    // attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_message, root, attachToRoot, component);
  }

  public static DialogMessageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogMessageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the runtime's ViewDataBinding result to this type.
    return (DialogMessageBinding)bind(component, view, R.layout.dialog_message);
  }
}
