/*
 * Copies the item's analysis name and lab result into the two unnamed text views. The views share
 * state through mDirtyFlags: setItem sets bit 0x1, invalidateAll sets 0x2, and both then request a
 * rebind. executeBindings takes and clears the flags under the object's lock; if either bit was
 * set, it reads the item and writes both texts. The constructor maps the inflated views into a
 * four-slot array, clears the tags of the views it keeps and invalidates everything, so the first
 * pass fills the texts.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;

public class CovidResultItemBindingImpl extends CovidResultItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 1 and 2 are the text views bound by expression, so the id-only date starts at 3.
    sViewsWithIds.put(R.id.result_date_tv, 3);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final TextView mboundView1;
  @NonNull
  private final TextView mboundView2;

  public CovidResultItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The array size 4 covers the root at index 0 plus the three mapped views, and it must grow if
    // the layout gains another bound view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private CovidResultItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of zero means no observable objects are watched, which is why
    // onFieldChange has nothing to handle.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the view's tag once the view is held in a field.
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    // Runs last, so the first executeBindings sees flag 0x2 and writes the texts even if no item
    // is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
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
    // Id 1 is the same id that setItem passes to notifyPropertyChanged. Any other id returns
    // false, telling the caller that no such variable exists here.
    if (1 == variableId) {
      setItem((ru.solvanor.beeline_wallet.entities.covid.CovidResultItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable ru.solvanor.beeline_wallet.entities.covid.CovidResultItem Item) {
    this.item = Item;
    synchronized(this) {
      // Uses OR rather than assignment, so a pending 0x2 from invalidateAll survives until the
      // next executeBindings.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and then zeroing inside the lock means a setItem that arrives during the writes
      // below sets a fresh bit and gets another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ru.solvanor.beeline_wallet.entities.covid.CovidResultItem item = this.item;
    java.lang.String itemAnalysisName = null;
    java.lang.String itemLabResult = null;

    // Mask 0x3 covers both flags. After setItem alone dirtyFlags is 0x1, and after invalidateAll
    // it is 0x2; both pass the check, while 0 skips the writes.
    if ((dirtyFlags & 0x3L) != 0) {

            // With a null item both strings stay null, so the texts below are cleared rather than
            // left over from the previous item.
            if (item != null) {
                // read item.analysisName
                itemAnalysisName = item.getAnalysisName();
                // read item.labResult
                itemLabResult = item.getLabResult();
            }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // The adapter skips the write when the text already matches, so rebinding the same item
        // does not reset the view's text.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemAnalysisName);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, itemLabResult);
    }
  }
// dirty flag
private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
    flag 0 (0x1L): item
    flag 1 (0x2L): null
flag mapping end*/
}
