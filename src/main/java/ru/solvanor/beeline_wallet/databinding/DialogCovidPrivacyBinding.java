/*
 * Gives typed access to the dialog_covid_privacy layout, exposing its close image, config button
 * and title as final fields, so callers can attach listeners and set text without findViewById.
 * The inflate overloads build the tree from R.layout.dialog_covid_privacy, and bind wraps a view
 * already inflated. Overloads without a component fill in DataBindingUtil.getDefaultComponent(),
 * and the runtime returns the concrete subclass, which fills these fields from its mapped views.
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
 * Binding for dialog_covid_privacy; it has no variables, so it only exposes the views with ids.
 */
public abstract class DialogCovidPrivacyBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final Button configButton;

  @NonNull
  public final TextView privacyTitle;

  /**
   * The subclass passes the views from its mapped slots in the order close, config, title, which
   * is the order of these parameters rather than the order of the slots.
   */
  protected DialogCovidPrivacyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeButton, Button configButton, TextView privacyTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.configButton = configButton;
    this.privacyTitle = privacyTitle;
  }

  @NonNull
  public static DialogCovidPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogCovidPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null parent and no attach, so the caller must place the returned
    // root itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_covid_privacy, null, false, component);
  }

  @NonNull
  public static DialogCovidPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogCovidPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is non-null, layout params come from it, and the view tree is added to root only
    // if attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_covid_privacy, root, attachToRoot, component);
  }

  public static DialogCovidPrivacyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogCovidPrivacyBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the runtime's ViewDataBinding result to this type.
    return (DialogCovidPrivacyBinding)bind(component, view, R.layout.dialog_covid_privacy);
  }
}
