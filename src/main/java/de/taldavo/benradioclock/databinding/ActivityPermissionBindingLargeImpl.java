/*
 * Matches ActivityPermissionBindingImpl line for line: the same five-id slot table, the same
 * constructor and the same dirty-flag handling. The views are looked up once and passed to the
 * parent. Then the binding is marked dirty and a rebind is requested. executeBindings only clears
 * dirtyFlags, setVariable returns true for any id, and onFieldChange never reports a change.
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

public class ActivityPermissionBindingLargeImpl extends ActivityPermissionBinding {
    /**
     * View id to slot table; slot 0 is the root, and the five ids take slots 1 to 5.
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

    public ActivityPermissionBindingLargeImpl(DataBindingComponent bindingComponent, View root) {
        // Requests 6 slots, one for the root plus the five ids; null means no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, viewIdToIndex));
    }

    private ActivityPermissionBindingLargeImpl(DataBindingComponent bindingComponent, View root, Object[] mapBindings) {
        // Slot 5 becomes emptyTextView, slot 3 settingsScrollView, and slot 0 the root layout
        // field.
        super(bindingComponent, root, 0, (TextView) mapBindings[5], (ConstraintLayout) mapBindings[0], (LinearLayout) mapBindings[4], (TextView) mapBindings[2], (ScrollView) mapBindings[3], (CardView) mapBindings[1]);
        // -1 sets every bit until invalidateAll narrows it to the single flag.
        this.dirtyFlags = -1;
        // Clears the root's tag before setRootTag records this binding on the root view.
        this.layoutAdvancedPrefsNightclock.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // Queues a later executeBindings call.
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero means a rebind was requested and executeBindings has not yet run.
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
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        synchronized (this) {
            // With nothing to bind, this only clears the pending flag.
            this.dirtyFlags = 0;
        }
    }
}
