/*
 * Fills the station-row fields for the default-size variant of the layout. The static table maps
 * view ids to slots, mapBindings collects the views into a ten-slot array by that table, and the
 * private constructor hands each slot to the base class. The row binds no variables, so the
 * dirty-flag methods only track whether a rebind is pending, and executeBindings just clears that.
 */
package de.taldavo.benradioclock.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding for the default-size recycler_station_layout. Same slots as the large variant, plus the
 * URL line in slot 9.
 */
public class RecyclerStationLayoutBindingImpl extends RecyclerStationLayoutBinding  {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Key is a view id, value its slot in the bindings array; slot 0 is the root, so these
        // slots run 1 to 9.
        sViewsWithIds.put(2131231399, 1);
        sViewsWithIds.put(2131231070, 2);
        sViewsWithIds.put(2131231329, 3);
        sViewsWithIds.put(2131231328, 4);
        sViewsWithIds.put(2131231332, 5);
        sViewsWithIds.put(2131231331, 6);
        sViewsWithIds.put(2131231333, 7);
        sViewsWithIds.put(2131231330, 8);
        sViewsWithIds.put(2131231334, 9);
    }

    public RecyclerStationLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private RecyclerStationLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[1]
            );
        ((android.widget.RelativeLayout) bindings[0]).setTag(null);
        // Tags the root with this binding so the library can find it from the view later; the
        // root's own layout tag was cleared just before.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set to 1 so hasPendingBindings reports true until executeBindings clears it; the
                // field starts as all ones for the same reason.
                mDirtyFlags = 0x1L;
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
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
