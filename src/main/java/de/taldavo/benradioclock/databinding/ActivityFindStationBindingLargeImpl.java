/*
 * Matches ActivityFindStationBindingImpl line for line: the same thirteen-id slot table, the same
 * constructor and the same dirty-flag handling. The constructor looks the views up once through
 * mapBindings, passes them to the parent, marks the binding dirty and requests a rebind.
 * executeBindings only clears dirtyFlags, and hasPendingBindings reports whether it is non-zero.
 * setVariable returns true for any id, and onFieldChange never reports a change.
 */
package de.taldavo.benradioclock.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.taldavo.benradioclock.R;

public class ActivityFindStationBindingLargeImpl extends ActivityFindStationBinding {
    /**
     * View id to slot table; slot 0 is kept for the root view, so the ids take slots 1 through 13.
     */
    public static final SparseIntArray viewIdToIndex = new SparseIntArray();
    public long dirtyFlags;

    static {
        viewIdToIndex.put(R.id.top_card, 1);
        viewIdToIndex.put(R.id.filter_button_layout, 2);
        viewIdToIndex.put(R.id.filter_image, 3);
        viewIdToIndex.put(R.id.filter_title, 4);
        viewIdToIndex.put(R.id.filter_tags, 5);
        viewIdToIndex.put(R.id.clear_tags_button, 6);
        viewIdToIndex.put(R.id.search_field_layout, 7);
        viewIdToIndex.put(R.id.search_field, 8);
        viewIdToIndex.put(R.id.clear_search_button, 9);
        viewIdToIndex.put(R.id.swipe_refresh_layout, 10);
        viewIdToIndex.put(R.id.stations_view, 11);
        viewIdToIndex.put(R.id.status_and_request_layout, 12);
        viewIdToIndex.put(R.id.result_text_view, 13);
    }

    public ActivityFindStationBindingLargeImpl(DataBindingComponent bindingComponent, View root) {
        // Requests 14 slots, one for the root plus one for each of the 13 mapped ids; no included
        // layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIdToIndex));
    }

    private ActivityFindStationBindingLargeImpl(DataBindingComponent bindingComponent, View root, Object[] mapBindings) {
        // Slot 0, the root, becomes layoutFindStation; slot 8 becomes searchField and slot 11
        // stationsView.
        super(bindingComponent, root, 0, (Button) mapBindings[9], (Button) mapBindings[6], (ConstraintLayout) mapBindings[2], (ImageView) mapBindings[3], (TextView) mapBindings[5], (TextView) mapBindings[4], (ConstraintLayout) mapBindings[0], (TextView) mapBindings[13], (EditText) mapBindings[8], (ConstraintLayout) mapBindings[7], (RecyclerView) mapBindings[11], (LinearLayout) mapBindings[12], (SwipeRefreshLayout) mapBindings[10], (CardView) mapBindings[1]);
        // Starts with every bit set until invalidateAll below narrows it to 1.
        this.dirtyFlags = -1;
        // Clears the root's tag before setRootTag stores this binding on the root view.
        this.layoutFindStation.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Flag value 1 is the only bit this binding ever sets.
            this.dirtyFlags = 1;
        }
        // Queues executeBindings to run later.
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                // Non-zero means a rebind has been requested but executeBindings has not yet run.
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so returning false never triggers a rebind.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        synchronized (this) {
            // With nothing to bind, this only resets the pending state.
            this.dirtyFlags = 0;
        }
    }
}
