/*
 * Concrete binding for the fine detail screen. It resolves the root and eleven views that have ids
 * into the fields the parent class exposes. No view here has a bound expression, so a rebind pass
 * only clears the pending flag. A single bit, 0x1, marks that a refresh is pending.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;

public class ActivityFineDetailBindingImpl extends ActivityFineDetailBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.check_fines_title, 2);
    sViewsWithIds.put(R.id.inn_title, 3);
    sViewsWithIds.put(R.id.inn, 4);
    sViewsWithIds.put(R.id.date_title, 5);
    sViewsWithIds.put(R.id.date, 6);
    sViewsWithIds.put(R.id.maturity_title, 7);
    sViewsWithIds.put(R.id.maturity, 8);
    sViewsWithIds.put(R.id.sum_title, 9);
    sViewsWithIds.put(R.id.sum, 10);
    sViewsWithIds.put(R.id.pay_btn, 11);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public ActivityFineDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 slots: the root at 0 and the eleven id-bearing views at 1 to 11.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private ActivityFineDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observable fields, so no change listeners are set up for this binding.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[9]
        , (android.view.View) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's binding tag is cleared once the root is stored in its field.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the single refresh bit, so hasPendingBindings reports true until the first pass runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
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
    // Reports true for any id without storing anything, since this class declares no bindable
    // fields.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the bit is what lets hasPendingBindings return false afterwards; no view is
      // written.
      mDirtyFlags = 0;
    }
  }
// dirty flag
private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
    flag 0 (0x1L): null
flag mapping end*/
}
