/*
 * Maps this app's layout resource ids and root view tags to the binding classes for eleven
 * layouts, and turns binding variable ids back into their names. getLayoutId turns a tag such as
 * "layout/dialog_loader_0" into its R.layout id. getDataBinder turns that id into a small local
 * constant through INTERNAL_LAYOUT_ID_LOOKUP, switches on it, and builds the matching binding
 * after checking that the view's tag agrees. Ids this mapper does not know give 0 or null. All
 * lookup tables are static and are filled once when the class initialises.
 */
package ru.solvanor.beeline_wallet;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.solvanor.beeline_wallet.databinding.ActivityCheckCertificationBindingImpl;
import ru.solvanor.beeline_wallet.databinding.ActivityCheckFineBindingImpl;
import ru.solvanor.beeline_wallet.databinding.ActivityCovidCertificationBindingImpl;
import ru.solvanor.beeline_wallet.databinding.ActivityCovidResultBindingImpl;
import ru.solvanor.beeline_wallet.databinding.ActivityFineDetailBindingImpl;
import ru.solvanor.beeline_wallet.databinding.CovidCertificationItemBindingImpl;
import ru.solvanor.beeline_wallet.databinding.CovidResultItemBindingImpl;
import ru.solvanor.beeline_wallet.databinding.DialogCovidPrivacyBindingImpl;
import ru.solvanor.beeline_wallet.databinding.DialogLoaderBindingImpl;
import ru.solvanor.beeline_wallet.databinding.DialogMessageBindingImpl;
import ru.solvanor.beeline_wallet.databinding.MyCarItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so
   * getDataBinder can treat any looked-up value above 0 as a known layout.
   */
  private static final int LAYOUT_ACTIVITYCHECKCERTIFICATION = 1;

  private static final int LAYOUT_ACTIVITYCHECKFINE = 2;

  private static final int LAYOUT_ACTIVITYCOVIDCERTIFICATION = 3;

  private static final int LAYOUT_ACTIVITYCOVIDRESULT = 4;

  private static final int LAYOUT_ACTIVITYFINEDETAIL = 5;

  private static final int LAYOUT_COVIDCERTIFICATIONITEM = 6;

  private static final int LAYOUT_COVIDRESULTITEM = 7;

  private static final int LAYOUT_DIALOGCOVIDPRIVACY = 8;

  private static final int LAYOUT_DIALOGLOADER = 9;

  private static final int LAYOUT_DIALOGMESSAGE = 10;

  private static final int LAYOUT_MYCARITEM = 11;

  /**
   * Keyed by R.layout id and valued by the local constants above; the capacity of 11 matches the
   * eleven entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_check_certification, LAYOUT_ACTIVITYCHECKCERTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_check_fine, LAYOUT_ACTIVITYCHECKFINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_covid_certification, LAYOUT_ACTIVITYCOVIDCERTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_covid_result, LAYOUT_ACTIVITYCOVIDRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_fine_detail, LAYOUT_ACTIVITYFINEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.covid_certification_item, LAYOUT_COVIDCERTIFICATIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.covid_result_item, LAYOUT_COVIDRESULTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_covid_privacy, LAYOUT_DIALOGCOVIDPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_loader, LAYOUT_DIALOGLOADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_message, LAYOUT_DIALOGMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_car_item, LAYOUT_MYCARITEM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 3; for example, convertBrIdToString(2)
    // gives "passResponse" and convertBrIdToString(7) gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId looks up as 0 here, skips the whole block and ends in the null at the
    // bottom.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is an error, not an unknown layout, so it throws
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string of its own layout. Any other tag, for instance
      // one belonging to a different layout, throws IllegalArgumentException, and the message
      // includes the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHECKCERTIFICATION: {
          if ("layout/activity_check_certification_0".equals(tag)) {
            return new ActivityCheckCertificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_check_certification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHECKFINE: {
          if ("layout/activity_check_fine_0".equals(tag)) {
            return new ActivityCheckFineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_check_fine is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOVIDCERTIFICATION: {
          if ("layout/activity_covid_certification_0".equals(tag)) {
            return new ActivityCovidCertificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_covid_certification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOVIDRESULT: {
          if ("layout/activity_covid_result_0".equals(tag)) {
            return new ActivityCovidResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_covid_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFINEDETAIL: {
          if ("layout/activity_fine_detail_0".equals(tag)) {
            return new ActivityFineDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_fine_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_COVIDCERTIFICATIONITEM: {
          if ("layout/covid_certification_item_0".equals(tag)) {
            return new CovidCertificationItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for covid_certification_item is invalid. Received: " + tag);
        }
        case  LAYOUT_COVIDRESULTITEM: {
          if ("layout/covid_result_item_0".equals(tag)) {
            return new CovidResultItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for covid_result_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCOVIDPRIVACY: {
          if ("layout/dialog_covid_privacy_0".equals(tag)) {
            return new DialogCovidPrivacyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_covid_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLOADER: {
          if ("layout/dialog_loader_0".equals(tag)) {
            return new DialogLoaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_loader is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMESSAGE: {
          if ("layout/dialog_message_0".equals(tag)) {
            return new DialogMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_message is invalid. Received: " + tag);
        }
        case  LAYOUT_MYCARITEM: {
          if ("layout/my_car_item_0".equals(tag)) {
            return new MyCarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for my_car_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every known
    // case either returns a binding or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 serves as the not-found result for both a null tag and a tag missing from the table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked. No case here builds a binding from
    // several root views, so the result is null for known and unknown layouts alike, unless the
    // missing tag throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the tag checks in getDataBinder: each tag string maps to the R.layout id
     * whose case expects that same string.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_check_certification_0", R.layout.activity_check_certification);
      sKeys.put("layout/activity_check_fine_0", R.layout.activity_check_fine);
      sKeys.put("layout/activity_covid_certification_0", R.layout.activity_covid_certification);
      sKeys.put("layout/activity_covid_result_0", R.layout.activity_covid_result);
      sKeys.put("layout/activity_fine_detail_0", R.layout.activity_fine_detail);
      sKeys.put("layout/covid_certification_item_0", R.layout.covid_certification_item);
      sKeys.put("layout/covid_result_item_0", R.layout.covid_result_item);
      sKeys.put("layout/dialog_covid_privacy_0", R.layout.dialog_covid_privacy);
      sKeys.put("layout/dialog_loader_0", R.layout.dialog_loader);
      sKeys.put("layout/dialog_message_0", R.layout.dialog_message);
      sKeys.put("layout/my_car_item_0", R.layout.my_car_item);
    }
  }

  private static class InnerBrLookup {
    /**
     * Index 0 holds "_all" and indices 1 to 3 hold the other variable names, which
     * convertBrIdToString reads by id.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "passResponse");
      sKeys.put(3, "viewModel");
    }
  }
}
