/*
 * Maps this app's data-binding layouts to their binding classes for DataBindingUtil. getDataBinder
 * takes a layout id plus the root view's tag and returns the Impl or LargeImpl binding for that
 * layout. getLayoutId goes the other way, from a tag string to the layout id. The tag strings in
 * both methods must stay in step: a tag that getLayoutId accepts but getDataBinder lacks fails
 * with IllegalArgumentException. The mapper chains no other mappers and names only binding id 0.
 */
package androidx.databinding;

import android.view.View;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.databinding.ActivityFindStationBindingImpl;
import de.taldavo.benradioclock.databinding.ActivityFindStationBindingLargeImpl;
import de.taldavo.benradioclock.databinding.ActivityPermissionBindingImpl;
import de.taldavo.benradioclock.databinding.ActivityPermissionBindingLargeImpl;
import de.taldavo.benradioclock.databinding.RecyclerStationLayoutBindingImpl;
import de.taldavo.benradioclock.databinding.RecyclerStationLayoutBindingLargeImpl;
import de.taldavo.benradioclock.databinding.ViewPermissionItemBindingImpl;
import de.taldavo.benradioclock.databinding.ViewPermissionItemBindingLargeImpl;

import java.util.Collections;
import java.util.List;

/**
 * The mapper DataBindingUtil loads. The root view of each data-binding layout carries the tag
 * "layout/NAME_0" or "layout-large/NAME_0", which picks the Impl class for that layout variant.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Holds no state; every lookup depends on its arguments alone.
     */
    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is compared with equals, so it must be exactly one of the listed strings; any
        // other suffix or prefix falls through to the exception.
        Object tag = view.getTag();
        // A root without a tag can't tell which layout variant it is, so it fails at once instead
        // of returning null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each branch checks the layout id first, then the tag picks the variant. For example,
        // activity_find_station with the tag layout-large/activity_find_station_0 gives
        // ActivityFindStationBindingLargeImpl.
        if (layoutId == R.layout.activity_find_station) {
            if ("layout/activity_find_station_0".equals(tag)) {
                return new ActivityFindStationBindingImpl(component, view);
            }
            if ("layout-large/activity_find_station_0".equals(tag)) {
                return new ActivityFindStationBindingLargeImpl(component, view);
            }
        } else if (layoutId == R.layout.recycler_station_layout) {
            if ("layout/recycler_station_layout_0".equals(tag)) {
                return new RecyclerStationLayoutBindingImpl(component, view);
            }
            if ("layout-large/recycler_station_layout_0".equals(tag)) {
                return new RecyclerStationLayoutBindingLargeImpl(component, view);
            }
        } else if (layoutId == R.layout.activity_permission) {
            if ("layout/activity_permission_0".equals(tag)) {
                return new ActivityPermissionBindingImpl(component, view);
            }
            if ("layout-large/activity_permission_0".equals(tag)) {
                return new ActivityPermissionBindingLargeImpl(component, view);
            }
        } else if (layoutId == R.layout.view_permission_item) {
            if ("layout/view_permission_item_0".equals(tag)) {
                return new ViewPermissionItemBindingImpl(component, view);
            }
            if ("layout-large/view_permission_item_0".equals(tag)) {
                return new ViewPermissionItemBindingLargeImpl(component, view);
            }
        } else {
            // Only an unknown layout id returns null. A known id with an unmatched tag leaves its
            // branch and reaches the throw below.
            return null;
        }
        // Reached when the layout id matched a branch but neither tag of that branch did; the
        // message carries both values.
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has a <merge> root.
        return null;
    }

    /**
     * The inverse of getDataBinder's tag checks: the default and the large tag of a layout both
     * give the same layout id.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0 instead of throwing, the same result as an unknown tag.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_find_station_0":
            case "layout-large/activity_find_station_0":
                return R.layout.activity_find_station;
            case "layout/recycler_station_layout_0":
            case "layout-large/recycler_station_layout_0":
                return R.layout.recycler_station_layout;
            case "layout/activity_permission_0":
            case "layout-large/activity_permission_0":
                return R.layout.activity_permission;
            case "layout/view_permission_item_0":
            case "layout-large/view_permission_item_0":
                return R.layout.view_permission_item;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The layouts declare no variables; id 0 is BR._all.
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // No other mappers are chained, so only the four layouts above are resolved through this
        // mapper.
        return Collections.emptyList();
    }
}
