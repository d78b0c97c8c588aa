/*
 * Concrete binding for the COVID result screen. It looks up every view once, then copies the name,
 * the vaccine name and two dose visibilities from the PassResponse, and the progress bar
 * visibility from the view model's isLoad field. Setters and the isLoad observer only OR bits into
 * mDirtyFlags and ask for a rebind. executeBindings later snapshots and clears those bits under
 * the lock and refreshes only the view groups whose bits are set. Bit 0x1 stands for isLoad, 0x2
 * for passResponse, 0x4 for viewModel, and 0x8 for a full refresh.
 */
package ru.solvanor.beeline_wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.features.covid.viewModel.CovidResultViewModel;

public class ActivityCovidResultBindingImpl extends ActivityCovidResultBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.appBar, 6);
    sViewsWithIds.put(R.id.qr_information, 7);
    sViewsWithIds.put(R.id.photo, 8);
    sViewsWithIds.put(R.id.vaccine_name_title, 9);
    sViewsWithIds.put(R.id.doza_1_title, 10);
    sViewsWithIds.put(R.id.doza_1_date, 11);
    sViewsWithIds.put(R.id.doza_2_title, 12);
    sViewsWithIds.put(R.id.doza_2_date, 13);
    sViewsWithIds.put(R.id.results_recycler, 14);
    sViewsWithIds.put(R.id.not_pcr_message, 15);
    sViewsWithIds.put(R.id.qr_link, 16);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  @NonNull
  private final LinearLayout mboundView2;
  @NonNull
  private final TextView mboundView4;
  @NonNull
  private final ru.solvanor.beeline_wallet.views.CustomProgressBar mboundView5;

  public ActivityCovidResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 17 is the array size, one more than the highest index used below, 16.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private ActivityCovidResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 1 is the local observable field count. It matches the single registration slot, 0, used for
    // viewModel.isLoad().
    super(bindingComponent, root, 1
        , (android.view.View) bindings[6]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[15]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.widget.ImageView) bindings[16]
        , (androidx.recyclerview.widget.RecyclerView) bindings[14]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[3]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Each tagged view has its binding tag cleared once it is stored in a field.
    this.mboundView0.setTag(null);
    this.mboundView2 = (android.widget.LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView4 = (android.widget.TextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (ru.solvanor.beeline_wallet.views.CustomProgressBar) bindings[5];
    this.mboundView5.setTag(null);
    this.name.setTag(null);
    this.vaccineNameTv.setTag(null);
    // Stores this binding on the root, so a later lookup from that view returns it.
    setRootTag(root);
    // Sets the full-refresh bit, so the first executeBindings pass fills every bound view even if
    // no setter is ever called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs because 0x8 alone already selects both update blocks: 0x8 & 0xa
        // and 0x8 & 0xd are both non-zero.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // A set bit means a rebind has been requested that executeBindings has not yet consumed.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 2 and 3 are the ids that the setters below pass to notifyPropertyChanged. Any other id is
    // reported as unhandled by returning false.
    if (2 == variableId) {
      setPassResponse((ru.solvanor.beeline_wallet.entities.covid.PassResponse) variable);
    }
    else if (3 == variableId) {
      setViewModel((ru.solvanor.beeline_wallet.features.covid.viewModel.CovidResultViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPassResponse(@Nullable ru.solvanor.beeline_wallet.entities.covid.PassResponse PassResponse) {
    this.passResponse = PassResponse;
    synchronized(this) {
      // 0x2 lies inside mask 0xa but outside 0xd, so the next pass rereads the PassResponse fields
      // and leaves the progress bar alone.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    // Only schedules the refresh; the views change later, when executeBindings runs.
    super.requestRebind();
  }
  @Override
  public void setViewModel(@Nullable ru.solvanor.beeline_wallet.features.covid.viewModel.CovidResultViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            // Slot 0 is the registration that executeBindings makes for viewModel.isLoad(). The
            // return value tells the base class whether to schedule a rebind.
            return onChangeViewModelIsLoad((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelIsLoad(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelIsLoad, int fieldId) {
    // fieldId 0 is the whole-value change that ObservableField.set reports. Other ids leave the
    // flags untouched.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The copy and the reset happen inside the lock, so a setter running during this pass sets
      // its bit on the fresh word and triggers another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String passResponseVaccineName = null;
    androidx.databinding.ObservableField<java.lang.Boolean> viewModelIsLoad = null;
    java.lang.String passResponseFio = null;
    int passResponseDoza2Int0 = 0;
    ru.solvanor.beeline_wallet.entities.covid.PassResponse passResponse = this.passResponse;
    int viewModelIsLoadInt0VISIBLE = 0;
    boolean viewModelIsLoadInt0 = false;
    java.lang.String passResponseDoza2 = null;
    int passResponseDoza1Int8Int0 = 0;
    java.lang.String passResponseDoza1 = null;
    CovidResultViewModel viewModel = this.viewModel;
    boolean passResponseDoza2Int0Boolean = false;
    boolean passResponseDoza1Int8Boolean = false;

    // 0xa covers passResponse (0x2) and full refresh (0x8). For example, after setPassResponse the
    // flags are 0x2, and 0x2 & 0xa = 0x2, so this block runs.
    if ((dirtyFlags & 0xaL) != 0) {

            // With a null PassResponse every string stays null, so both doses count as missing:
            // mboundView2 becomes GONE, mboundView4 becomes VISIBLE, and name and vaccineNameTv
            // get null text.
            if (passResponse != null) {
                // read passResponse.vaccineName
                passResponseVaccineName = passResponse.getVaccineName();
                // read passResponse.doza2
                passResponseDoza2 = passResponse.getDoza2();
                // read passResponse.doza1
                passResponseDoza1 = passResponse.getDoza1();
                // read passResponse.fio
                passResponseFio = passResponse.getFio();
            }


            // read passResponse.doza2 == null
            passResponseDoza2Int0Boolean = (passResponseDoza2) == (null);
            // read passResponse.doza1 == null
            passResponseDoza1Int8Boolean = (passResponseDoza1) == (null);
        if((dirtyFlags & 0xaL) != 0) {
            if(passResponseDoza2Int0Boolean) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
        if((dirtyFlags & 0xaL) != 0) {
            if(passResponseDoza1Int8Boolean) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
            // read passResponse.doza2 == null ? View.VISIBLE : View.GONE
            passResponseDoza2Int0 = (passResponseDoza2Int0Boolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            // read passResponse.doza1 == null ? View.GONE : View.VISIBLE
            passResponseDoza1Int8Int0 = (passResponseDoza1Int8Boolean) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
    }
    // 0xd covers isLoad (0x1), viewModel (0x4) and full refresh (0x8), so either a new view model
    // or a new isLoad value re-reads the loading state.
    if ((dirtyFlags & 0xdL) != 0) {

            if (viewModel != null) {
                // read viewModel.isLoad()
                viewModelIsLoad = viewModel.isLoad();
            }
            // Re-registering slot 0 moves the listener to the current isLoad field, or drops it
            // when the view model is null, so changes to a field that has been replaced no longer
            // reach this binding.
            updateRegistration(0, viewModelIsLoad);


            // read viewModel.isLoad().get()
            viewModelIsLoadInt0 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoad != null ? viewModelIsLoad.get() : null);
        // The flag was produced by safeUnbox, which gives false for a null view model or an unset
        // isLoad, so the progress bar is GONE in either case.
        if((dirtyFlags & 0xdL) != 0) {
            if(viewModelIsLoadInt0) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }
            // read viewModel.isLoad().get() ? View.VISIBLE : View.GONE
            viewModelIsLoadInt0VISIBLE = (viewModelIsLoadInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
    }
    if ((dirtyFlags & 0xaL) != 0) {

        // mboundView2 shows only when doza1 is present, while mboundView4 shows only when doza2 is
        // missing. For example, doza1 set with doza2 null makes both visible.
        this.mboundView2.setVisibility(passResponseDoza1Int8Int0);
        this.mboundView4.setVisibility(passResponseDoza2Int0);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, passResponseFio);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.vaccineNameTv, passResponseVaccineName);
    }
    if ((dirtyFlags & 0xdL) != 0) {

        // mboundView5 is the CustomProgressBar, and it is visible only while isLoad holds true.
        this.mboundView5.setVisibility(viewModelIsLoadInt0VISIBLE);
    }
}
// dirty flag
private  long mDirtyFlags = 0xffffffffffffffffL;
/* flag mapping
    flag 0 (0x1L): viewModel.isLoad()
    flag 1 (0x2L): passResponse
    flag 2 (0x4L): viewModel
    flag 3 (0x8L): null
    flag 4 (0x10L): passResponse.doza2 == null ? View.VISIBLE : View.GONE
    flag 5 (0x20L): passResponse.doza2 == null ? View.VISIBLE : View.GONE
    flag 6 (0x40L): passResponse.doza1 == null ? View.GONE : View.VISIBLE
    flag 7 (0x80L): passResponse.doza1 == null ? View.GONE : View.VISIBLE
    flag 8 (0x100L): viewModel.isLoad().get() ? View.VISIBLE : View.GONE
    flag 9 (0x200L): viewModel.isLoad().get() ? View.VISIBLE : View.GONE
flag mapping end*/
}
