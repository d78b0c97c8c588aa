/*
 * Maps the icon, title and confirm button of dialog_message by id into a four-slot array and
 * passes them to the parent, keeping only the root LinearLayout. With no variables and no observed
 * fields, invalidateAll sets the single dirty bit and executeBindings clears it, so a rebind
 * changes no view.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;

public class DialogMessageBindingImpl extends DialogMessageBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slot 0 is the root, so the icon, title and button take slots 1 to 3.
    sViewsWithIds.put(R.id.dialog_icon, 1);
    sViewsWithIds.put(R.id.dialog_title, 2);
    sViewsWithIds.put(R.id.confirm_button, 3);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;

  public DialogMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: the root plus the three views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private DialogMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The parent's parameter order is button, icon, title, so the slots are read as 3, 1, 2.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag, and hasPendingBindings stays true until the next executeBindings.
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
    // The layout declares no variables, so every id is accepted and ignored.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound, so a pass only clears the flag.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
// dirty flag
private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
    flag 0 (0x1L): null
flag mapping end*/
}
