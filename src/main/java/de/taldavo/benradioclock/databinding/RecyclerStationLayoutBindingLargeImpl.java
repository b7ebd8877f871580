/*
 * Binds the views of the large recycler station layout. The constructor gathers the root and eight
 * id-mapped children into a nine-slot array, hands them to the base class in its parameter order,
 * then marks the binding dirty. The layout has no variables or observed fields, so the only state
 * is mDirtyFlags, which invalidateAll sets and executeBindings clears.
 */
package de.taldavo.benradioclock.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RecyclerStationLayoutBindingLargeImpl extends RecyclerStationLayoutBinding  {

    /**
     * Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so these
     * entries fill slots 1 to 8.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131231399, 1);
        sViewsWithIds.put(2131231070, 2);
        sViewsWithIds.put(2131231329, 3);
        sViewsWithIds.put(2131231328, 4);
        sViewsWithIds.put(2131231332, 5);
        sViewsWithIds.put(2131231331, 6);
        sViewsWithIds.put(2131231333, 7);
        sViewsWithIds.put(2131231330, 8);
    }

    public RecyclerStationLayoutBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 is the array size: the root plus the eight mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private RecyclerStationLayoutBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 local field count means nothing is observed, and the null argument leaves that
        // base-class view reference empty for this layout.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[7]
            , null
            , (androidx.cardview.widget.CardView) bindings[1]
            );
        ((android.widget.RelativeLayout) bindings[0]).setTag(null);
        // Stores this binding on the root view so later lookups on that view find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with a single dirty bit before
                // requestRebind schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
                return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind, since no bound expressions exist to push into
            // the views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
