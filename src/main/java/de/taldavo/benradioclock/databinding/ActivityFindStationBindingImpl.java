/*
 * Concrete find-station binding with no bound variables: it maps thirteen view ids to slots, looks
 * the views up once and passes them to the parent constructor. Its only state is dirtyFlags. The
 * constructor marks it dirty and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is non-zero. With no variables or observed fields,
 * setVariable returns true for any id and onFieldChange never reports a change.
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

public class ActivityFindStationBindingImpl extends ActivityFindStationBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 is held for the
     * root view.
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

    public ActivityFindStationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 14 slots are the root plus the 13 ids above; null means there are no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIdToIndex));
    }

    private ActivityFindStationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] mapBindings) {
        // Slots follow the table above: slot 9 becomes clearSearchButton, slot 1 topCard, and slot
        // 0, the root, becomes layoutFindStation.
        super(bindingComponent, root, 0, (Button) mapBindings[9], (Button) mapBindings[6], (ConstraintLayout) mapBindings[2], (ImageView) mapBindings[3], (TextView) mapBindings[5], (TextView) mapBindings[4], (ConstraintLayout) mapBindings[0], (TextView) mapBindings[13], (EditText) mapBindings[8], (ConstraintLayout) mapBindings[7], (RecyclerView) mapBindings[11], (LinearLayout) mapBindings[12], (SwipeRefreshLayout) mapBindings[10], (CardView) mapBindings[1]);
        // -1 sets every bit; invalidateAll then narrows it to the single flag in use.
        this.dirtyFlags = -1;
        // Clears the root's tag, then setRootTag records this binding on the root view.
        this.layoutFindStation.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag, because there are no variables to track separately.
            this.dirtyFlags = 1;
        }
        // Schedules a later executeBindings call instead of binding right away.
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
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
        // No observable fields, so no field change ever schedules a rebind.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        synchronized (this) {
            // There is nothing to bind; clearing the flags makes hasPendingBindings return false
            // until the next invalidateAll.
            this.dirtyFlags = 0;
        }
    }
}
