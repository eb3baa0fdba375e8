/*
 * Resolves Android data-binding requests for this module's five bound layouts by turning a
 * resource layout id, plus the tag on the root view, into the matching binding class. A resource
 * id is first reduced to a local constant from 1 to 5 through INTERNAL_LAYOUT_ID_LOOKUP, and a
 * switch on that constant checks the tag before building the binding. The reverse tables map tag
 * strings back to resource ids and binding variable ids back to names. The two nested holder
 * classes are only initialised on first access, so their tables are built only when a lookup needs
 * them.
 */
package com.valdelix.gxszxc;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valdelix.gxszxc.databinding.CommentAdapterBindingImpl;
import com.valdelix.gxszxc.databinding.RelatedCommodityAdapterBindingImpl;
import com.valdelix.gxszxc.databinding.RelatedCommodityBindingImpl;
import com.valdelix.gxszxc.databinding.RelatedGoodsAdapterBindingImpl;
import com.valdelix.gxszxc.databinding.RoadConditionBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYRELATEDCOMMODITY = 1;

  private static final int LAYOUT_ACTIVITYROADCONDITION = 2;

  private static final int LAYOUT_ADAPTERCOMMENT = 3;

  private static final int LAYOUT_ITEMRELATEDCOMMODITY = 4;

  private static final int LAYOUT_ITEMRELATEDGOODS = 5;

  /**
   * Keys are R.layout resource ids and values are the local constants above; a missing key reads
   * as 0, which no layout uses, so 0 means "not ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_related_commodity, LAYOUT_ACTIVITYRELATEDCOMMODITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_road_condition, LAYOUT_ACTIVITYROADCONDITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_comment, LAYOUT_ADAPTERCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_related_commodity, LAYOUT_ITEMRELATEDCOMMODITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_related_goods, LAYOUT_ITEMRELATEDGOODS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: passing R.layout.adapter_comment gives 3, so the root view's tag must be exactly
    // "layout/adapter_comment_0" to get a CommentAdapterBindingImpl.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts not listed here fall through and return null rather than throwing.
    if(localizedLayoutId > 0) {
      // The tag names the layout file and its variant, and is the only thing used to pick and
      // check the binding class.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYRELATEDCOMMODITY: {
          if ("layout/activity_related_commodity_0".equals(tag)) {
            return new RelatedCommodityBindingImpl(component, view);
          }
          // A known layout whose root carries a different tag fails loudly instead of returning
          // null.
          throw new IllegalArgumentException("The tag for activity_related_commodity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYROADCONDITION: {
          if ("layout/activity_road_condition_0".equals(tag)) {
            return new RoadConditionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_road_condition is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCOMMENT: {
          if ("layout/adapter_comment_0".equals(tag)) {
            return new CommentAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRELATEDCOMMODITY: {
          if ("layout/item_related_commodity_0".equals(tag)) {
            return new RelatedCommodityAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_related_commodity is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRELATEDGOODS: {
          if ("layout/item_related_goods_0".equals(tag)) {
            return new RelatedGoodsAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_related_goods is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is only read when at
    // least one view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0, matching the "not found" value of the layout lookup
    // above.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 2 return "_all", "adapterData" and "vMode"; any other id gives null from the
    // SparseArray.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adding the base adapters mapper lets data binding also resolve layouts and variable ids that
    // this mapper does not know.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "adapterData");
      sKeys.put(2, "vMode");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings that getDataBinder
     * checks, so the two tables must list the same five layouts.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_related_commodity_0", com.valdelix.gxszxc.R.layout.activity_related_commodity);
      sKeys.put("layout/activity_road_condition_0", com.valdelix.gxszxc.R.layout.activity_road_condition);
      sKeys.put("layout/adapter_comment_0", com.valdelix.gxszxc.R.layout.adapter_comment);
      sKeys.put("layout/item_related_commodity_0", com.valdelix.gxszxc.R.layout.item_related_commodity);
      sKeys.put("layout/item_related_goods_0", com.valdelix.gxszxc.R.layout.item_related_goods);
    }
  }
}
