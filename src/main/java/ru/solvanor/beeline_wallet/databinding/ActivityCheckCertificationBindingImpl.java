/*
 * Keeps the next button and the progress view in step with the view model. The constructor finds
 * all views through mapBindings and requests a first full bind. setViewModel, and any change to
 * the observed isButtonEnabled or isLoad fields, sets dirty bits and requests a rebind.
 * executeBindings then takes and clears those bits and recomputes only the parts whose masks they
 * hit, re-registering listeners on the fields it reads.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.features.covid.viewModel.CheckCertificationVM;

/**
 * Dirty bits: 0x1 isButtonEnabled changed, 0x2 isLoad changed, 0x4 viewModel, 0x8 full
 * invalidate; higher bits record which branch of the visibility choice was taken.
 */
public class ActivityCheckCertificationBindingImpl extends ActivityCheckCertificationBinding {
  /**
   * There are no included layouts, so mapBindings gets no include info.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps each view id to its index in the bindings array; index 0 is the root LinearLayout.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 1 and 2 are the next button and the progress view, bound through tags.
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.titleToolbar, 4);
    sViewsWithIds.put(R.id.covid_title, 5);
    sViewsWithIds.put(R.id.language_title, 6);
    sViewsWithIds.put(R.id.pin_layout, 7);
    sViewsWithIds.put(R.id.pin_input, 8);
    sViewsWithIds.put(R.id.series_layout, 9);
    sViewsWithIds.put(R.id.series_input, 10);
    sViewsWithIds.put(R.id.passport_number_layout, 11);
    sViewsWithIds.put(R.id.passport_number_input, 12);
    sViewsWithIds.put(R.id.zagran_passport_series_layout, 13);
    sViewsWithIds.put(R.id.zagran_passport_series_input, 14);
    sViewsWithIds.put(R.id.zagran_passport_number_layout, 15);
    sViewsWithIds.put(R.id.zagran_passport_number_input, 16);
    sViewsWithIds.put(R.id.check_box, 17);
    sViewsWithIds.put(R.id.privacy_policy_tv, 18);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  /**
   * Kept private, so only executeBindings changes this progress view.
   */
  @NonNull
  private final ru.solvanor.beeline_wallet.views.CustomProgressBar mboundView2;

  public ActivityCheckCertificationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 19 slots: the root, two views found by tag and 16 views found by id (indexes 3 to 18).
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }
  private ActivityCheckCertificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 observable slots: 0 for isButtonEnabled and 1 for isLoad, the same numbers that
    // onFieldChange and updateRegistration use.
    super(bindingComponent, root, 2
        , (android.widget.CheckBox) bindings[17]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.Button) bindings[1]
        , (android.widget.EditText) bindings[12]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.EditText) bindings[8]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.TextView) bindings[18]
        , (android.widget.EditText) bindings[10]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.TextView) bindings[4]
        , (androidx.appcompat.widget.Toolbar) bindings[3]
        , (android.widget.EditText) bindings[16]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.EditText) bindings[14]
        , (android.widget.LinearLayout) bindings[13]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (ru.solvanor.beeline_wallet.views.CustomProgressBar) bindings[2];
    this.mboundView2.setTag(null);
    // Tags are cleared once mapBindings has used them to find these views.
    this.nextButton.setTag(null);
    setRootTag(root);
    // Starts fully dirty so that the first bind sets both views.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment replaces any pending bits with 0x8, which both masks in executeBindings
        // contain, so everything is recomputed.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 3 is the BR id for viewModel; other ids return false.
    if (3 == variableId) {
      setViewModel((ru.solvanor.beeline_wallet.features.covid.viewModel.CheckCertificationVM) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable ru.solvanor.beeline_wallet.features.covid.viewModel.CheckCertificationVM ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      // 0x4 is in both masks, so a new model re-reads both fields and moves the listeners to its
      // own fields.
      mDirtyFlags |= 0x4L;
    }
    // Notifies listeners of the bindable viewModel property on this binding.
    notifyPropertyChanged(3);
    // Schedules executeBindings instead of running it at once.
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration; unknown slots report no change.
    switch (localFieldId) {
        case 0 :
            return onChangeViewModelIsButtonEnabled((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        case 1 :
            return onChangeViewModelIsLoad((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelIsButtonEnabled(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsButtonEnabled, int fieldId) {
    // ObservableField.set notifies with fieldId 0, meaning the whole value changed; other ids are
    // ignored and return false.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelIsLoad(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsLoad, int fieldId) {
    // The same rule holds for isLoad: only fieldId 0 marks bit 0x2.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are copied and cleared under the lock, so a change that arrives during this pass
    // sets fresh bits and gets a pass of its own.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // With no model these defaults stay in place: the button is disabled and the progress view is
    // GONE.
    androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsButtonEnabled = null;
    boolean viewModelIsButtonEnabledGet = false;
    androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsLoad = null;
    boolean viewModelIsLoadGet = false;
    int viewModelIsLoadViewVISIBLEViewGONE = 0;
    // Read once so the whole pass uses one model, even if setViewModel runs meanwhile.
    CheckCertificationVM viewModel = this.viewModel;

    // Mask 0xd is isButtonEnabled, viewModel or full invalidate.
    if ((dirtyFlags & 0xdL) != 0) {

            if (viewModel != null) {
                // read viewModel.isButtonEnabled()
                viewModelIsButtonEnabled = viewModel.isButtonEnabled();
            }
            // Called even with null, which drops the listener left on a previous model's field.
            updateRegistration(0, viewModelIsButtonEnabled);


            // read viewModel.isButtonEnabled().get()
            viewModelIsButtonEnabledGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsButtonEnabled != null ? viewModelIsButtonEnabled.get() : null);
    }
    // Mask 0xe is isLoad, viewModel or full invalidate.
    if ((dirtyFlags & 0xeL) != 0) {

            if (viewModel != null) {
                // read viewModel.isLoad()
                viewModelIsLoad = viewModel.isLoad();
            }
            updateRegistration(1, viewModelIsLoad);


            // read viewModel.isLoad().get()
            viewModelIsLoadGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoad != null ? viewModelIsLoad.get() : null);
        if((dirtyFlags & 0xeL) != 0) {
            // Records the branch taken: true sets 0x20 and false sets 0x10.
            if(viewModelIsLoadGet) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
            // read viewModel.isLoad().get() ? View.VISIBLE : View.GONE
            viewModelIsLoadViewVISIBLEViewGONE = (viewModelIsLoadGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
    }
    if ((dirtyFlags & 0xdL) != 0) {

        // Example: isButtonEnabled.set(true) dirties only 0x1. Mask 0xd matches and 0xe does not,
        // so only the button is touched.
        this.nextButton.setEnabled(viewModelIsButtonEnabledGet);
    }
    if ((dirtyFlags & 0xeL) != 0) {

        // GONE rather than INVISIBLE, so the hidden progress view takes no space.
        this.mboundView2.setVisibility(viewModelIsLoadViewVISIBLEViewGONE);
    }
  }
// dirty flag
private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
    flag 0 (0x1L): viewModel.isButtonEnabled()
    flag 1 (0x2L): viewModel.isLoad()
    flag 2 (0x4L): viewModel
    flag 3 (0x8L): null
    flag 4 (0x10L): viewModel.isLoad().get() ? View.VISIBLE : View.GONE
    flag 5 (0x20L): viewModel.isLoad().get() ? View.VISIBLE : View.GONE
flag mapping end*/
}
