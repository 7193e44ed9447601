/*
 * Turns an inflated layout into its generated binding object for eleven list-item layouts of
 * history details and work schedules. A static table translates each R.layout id into a local code
 * from 1 to 11. getDataBinder switches on that code, checks that the root view carries the tag
 * "layout/<name>_0", and only then builds the matching binding class. getLayoutId runs the other
 * way, from such a tag back to a layout id, by reflection over R.layout. Layouts outside the table
 * get null or 0, and collectDependencies hands the framework one further mapper to consult.
 */
package com.evrario.extmse.driver;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrario.extmse.driver.databinding.HistoryDetailCitySiteBinding;
import com.evrario.extmse.driver.databinding.HistoryDetailHeaderBinding;
import com.evrario.extmse.driver.databinding.HistoryDetailRouteSiteBinding;
import com.evrario.extmse.driver.databinding.SimpleFrameBinding;
import com.evrario.extmse.driver.databinding.WorkScheduleCitySiteBinding;
import com.evrario.extmse.driver.databinding.WorkScheduleDividerBinding;
import com.evrario.extmse.driver.databinding.WorkScheduleInfoBinding;
import com.evrario.extmse.driver.databinding.WorkSchedulePlaceholderBinding;
import com.evrario.extmse.driver.databinding.WorkScheduleRouteSiteBinding;
import com.evrario.extmse.driver.databinding.WorkScheduleSubTitleBinding;
import com.evrario.extmse.driver.databinding.WorkScheduleTitleBinding;

import java.util.ArrayList;
import java.util.List;

public class ExtMseDataBinderMapper extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean a layout this mapper does not know.
   */
  private static final int LAYOUT_ITEMHISTORYDETAILCITYSITE = 1;

  private static final int LAYOUT_ITEMHISTORYDETAILFOOTER = 2;

  private static final int LAYOUT_ITEMHISTORYDETAILHEADER = 3;

  private static final int LAYOUT_ITEMHISTORYDETAILROUTESITE = 4;

  private static final int LAYOUT_ITEMWORKSCHEDULECITYSITE = 5;

  private static final int LAYOUT_ITEMWORKSCHEDULEINFO = 6;

  private static final int LAYOUT_ITEMWORKSCHEDULEROUTESITE = 7;

  private static final int LAYOUT_ITEMWORKSCHEDULESPLIT1 = 8;

  private static final int LAYOUT_ITEMWORKSCHEDULESPLIT2 = 9;

  private static final int LAYOUT_ITEMWORKSCHEDULESUBTITLE = 10;

  private static final int LAYOUT_ITEMWORKSCHEDULETITLE = 11;

  /**
   * Sized for the eleven entries put in the static block below; the table is filled once when the
   * class loads and only read afterwards.
   */
  private static final SparseIntArray sLayoutCodes = new SparseIntArray(11);

  static {
    sLayoutCodes.put(R.layout.item_history_detail_city_site, LAYOUT_ITEMHISTORYDETAILCITYSITE);
    sLayoutCodes.put(R.layout.item_history_detail_footer, LAYOUT_ITEMHISTORYDETAILFOOTER);
    sLayoutCodes.put(R.layout.item_history_detail_header, LAYOUT_ITEMHISTORYDETAILHEADER);
    sLayoutCodes.put(R.layout.item_history_detail_route_site, LAYOUT_ITEMHISTORYDETAILROUTESITE);
    sLayoutCodes.put(R.layout.item_workschedule_city_site, LAYOUT_ITEMWORKSCHEDULECITYSITE);
    sLayoutCodes.put(R.layout.item_workschedule_info, LAYOUT_ITEMWORKSCHEDULEINFO);
    sLayoutCodes.put(R.layout.item_workschedule_route_site, LAYOUT_ITEMWORKSCHEDULEROUTESITE);
    sLayoutCodes.put(R.layout.item_workschedule_split_1, LAYOUT_ITEMWORKSCHEDULESPLIT1);
    sLayoutCodes.put(R.layout.item_workschedule_split_2, LAYOUT_ITEMWORKSCHEDULESPLIT2);
    sLayoutCodes.put(R.layout.item_workschedule_sub_title, LAYOUT_ITEMWORKSCHEDULESUBTITLE);
    sLayoutCodes.put(R.layout.item_workschedule_title, LAYOUT_ITEMWORKSCHEDULETITLE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // An id not in the table yields 0, which skips every check and ends in the null return below.
    int localizedLayoutId = sLayoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag is an error, not a miss: it throws instead of
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Each case accepts only the exact tag "layout/<layout name>_0"; any other tag throws
        // IllegalArgumentException naming the layout and the tag received.
        case  LAYOUT_ITEMHISTORYDETAILCITYSITE: {
          if("layout/item_history_detail_city_site_0".equals(tag)) {
            return new HistoryDetailCitySiteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_detail_city_site is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYDETAILFOOTER: {
          if("layout/item_history_detail_footer_0".equals(tag)) {
            // The footer layout is bound by SimpleFrameBinding, whose name does not follow the
            // layout's name; likewise split_1 and split_2 below use WorkScheduleDividerBinding and
            // WorkSchedulePlaceholderBinding.
            return new SimpleFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_detail_footer is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYDETAILHEADER: {
          if("layout/item_history_detail_header_0".equals(tag)) {
            return new HistoryDetailHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_detail_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYDETAILROUTESITE: {
          if("layout/item_history_detail_route_site_0".equals(tag)) {
            return new HistoryDetailRouteSiteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_detail_route_site is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKSCHEDULECITYSITE: {
          if("layout/item_workschedule_city_site_0".equals(tag)) {
            return new WorkScheduleCitySiteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_workschedule_city_site is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKSCHEDULEINFO: {
          if("layout/item_workschedule_info_0".equals(tag)) {
            return new WorkScheduleInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_workschedule_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKSCHEDULEROUTESITE: {
          if("layout/item_workschedule_route_site_0".equals(tag)) {
            return new WorkScheduleRouteSiteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_workschedule_route_site is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKSCHEDULESPLIT1: {
          if("layout/item_workschedule_split_1_0".equals(tag)) {
            return new WorkScheduleDividerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_workschedule_split_1 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKSCHEDULESPLIT2: {
          if("layout/item_workschedule_split_2_0".equals(tag)) {
            return new WorkSchedulePlaceholderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_workschedule_split_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKSCHEDULESUBTITLE: {
          if("layout/item_workschedule_sub_title_0".equals(tag)) {
            return new WorkScheduleSubTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_workschedule_sub_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORKSCHEDULETITLE: {
          if("layout/item_workschedule_title_0".equals(tag)) {
            return new WorkScheduleTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_workschedule_title is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids outside the table, since every case in the switch either returns or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // In this multi-root variant, a null or empty array gives null before any lookup, so views[0]
    // below is never read out of range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = sLayoutCodes.get(layoutId);
    // For a known layout the first view's tag is only checked for null; known or not, the method
    // then ends in null unless that check throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The layout id for a root tag such as "layout/item_workschedule_info_0"; 0 for a tag of no
   * layout in the table.
   */
  @Override
  public int getLayoutId(String tag) {
    // Rejects null and any tag lacking the "layout/" prefix or the "_0" suffix before the
    // reflective lookup.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    // Drops the 7-character prefix and the 2-character suffix, so
    // "layout/item_workschedule_info_0" becomes "item_workschedule_info".
    String name = tag.substring("layout/".length(), tag.length() - 2);
    try {
      // Reads the public static int field of that name from R.layout; getInt(null) works because
      // the field is static. An unknown name throws NoSuchFieldException, which is caught below
      // and gives 0.
      int layoutId = R.layout.class.getField(name).getInt(null);
      // A layout that exists in R.layout but is not in sLayoutCodes also gives 0, so only the
      // eleven bound layouts map back to their ids.
      return sLayoutCodes.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  /**
   * Every layout here binds its one variable under id 1, whatever its name; only id 0 has a name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Registers the base-adapters mapper as a dependency, so layouts it handles are resolved by it
    // rather than by this table.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
