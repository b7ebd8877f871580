/*
 * Concrete permission-screen binding: it maps five view ids to slots, looks the views up once and
 * passes them to the parent constructor. dirtyFlags is the only state; the constructor sets it and
 * requests a rebind, and executeBindings clears it. With no variables, setVariable returns true
 * for any id and onFieldChange never reports a change.
 */
package de.taldavo.benradioclock.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.taldavo.benradioclock.R;

public class ActivityPermissionBindingImpl extends ActivityPermissionBinding {
    /**
     * View id to slot table; slot 0 is kept for the root, so the five ids take slots 1 to 5.
     */
    public static final SparseIntArray viewIdToIndex = new SparseIntArray();
    public long dirtyFlags;

    static {
        viewIdToIndex.put(R.id.top_card, 1);
        viewIdToIndex.put(R.id.permissions_header_text_view, 2);
        viewIdToIndex.put(R.id.settings_scroll_view, 3);
        viewIdToIndex.put(R.id.permissionContainer, 4);
        viewIdToIndex.put(R.id.empty_text_view, 5);
    }

    public ActivityPermissionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 slots: the root plus the five mapped ids, with no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdToIndex));
    }

    private ActivityPermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] mapBindings) {
        // Slot 4 becomes permissionContainer and slot 0, the root, becomes
        // layoutAdvancedPrefsNightclock.
        super(bindingComponent, root, 0, (TextView) mapBindings[5], (ConstraintLayout) mapBindings[0], (LinearLayout) mapBindings[4], (TextView) mapBindings[2], (ScrollView) mapBindings[3], (CardView) mapBindings[1]);
        // Starts with every bit set until invalidateAll narrows it to 1.
        this.dirtyFlags = -1;
        // Clears the root's tag before setRootTag records this binding on it.
        this.layoutAdvancedPrefsNightclock.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // Schedules executeBindings to run later rather than now.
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
        // No observable fields, so a rebind is never triggered from here.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        synchronized (this) {
            // Nothing to bind; only the pending state is reset.
            this.dirtyFlags = 0;
        }
    }
}
