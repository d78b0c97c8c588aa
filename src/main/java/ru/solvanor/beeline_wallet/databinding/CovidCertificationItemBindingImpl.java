/*
 * Concrete binding for one COVID certification item. It finds the card, both icons and both texts
 * once. On each rebind it copies the item's name into covidTitle and its description into
 * covidDescription. setItem sets bit 0x1, invalidateAll sets 0x2, and executeBindings writes the
 * texts when either bit is present, using mask 0x3.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;

public class CovidCertificationItemBindingImpl extends CovidCertificationItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.covid_icon, 3);
    sViewsWithIds.put(R.id.arrow_icon, 4);
  }
  // views
  @NonNull
  private final androidx.cardview.widget.CardView mboundView0;

  public CovidCertificationItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 slots, indices 0 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private CovidCertificationItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observable fields: CovidCertification is read through plain getters, so later changes
    // inside the same item show only after setItem or invalidateAll runs again.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[1]
        );
    this.covidDescription.setTag(null);
    this.covidTitle.setTag(null);
    this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets bit 0x2, so the first pass writes both texts even before setItem is called.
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
    // 1 is the id that setItem passes to notifyPropertyChanged; any other id returns false.
    if (1 == variableId) {
      setItem((ru.solvanor.beeline_wallet.entities.covid.CovidCertification) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable ru.solvanor.beeline_wallet.entities.covid.CovidCertification Item) {
    this.item = Item;
    synchronized(this) {
      // 0x1 & 0x3 is non-zero, so the next pass rewrites both texts.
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
      // The snapshot and the reset happen under the lock, so a setItem during the pass sets a
      // fresh bit and schedules another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ru.solvanor.beeline_wallet.entities.covid.CovidCertification item = this.item;
    java.lang.String itemName = null;
    java.lang.String itemDescription = null;

    if ((dirtyFlags & 0x3L) != 0) {

            // A null item leaves both strings null, and both text views are then given null text.
            if (item != null) {
                // read item.name
                itemName = item.getName();
                // read item.description
                itemDescription = item.getDescription();
            }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // Both texts are written in the same pass from the same item snapshot.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.covidDescription, itemDescription);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.covidTitle, itemName);
    }
  }
// dirty flag
private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
    flag 0 (0x1L): item
    flag 1 (0x2L): null
flag mapping end*/
}
