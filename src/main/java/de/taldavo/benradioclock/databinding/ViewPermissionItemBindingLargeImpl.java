/*
 * Binds the large variant of the permission item layout with the same slot table and casts as the
 * regular one. The root and six mapped views go into a seven-slot array, the base class receives
 * them in its parameter order, and mDirtyFlags is the only state, set by invalidateAll and cleared
 * by executeBindings.
 */
package de.taldavo.benradioclock.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewPermissionItemBindingLargeImpl extends ViewPermissionItemBinding  {

    /**
     * Slot 0 is the root ConstraintLayout; the six ids fill slots 1 to 6, the first one becoming
     * permissionCard.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131231144, 1);
        sViewsWithIds.put(2131231149, 2);
        sViewsWithIds.put(2131231147, 3);
        sViewsWithIds.put(2131231439, 4);
        sViewsWithIds.put(2131231148, 5);
        sViewsWithIds.put(2131231145, 6);
    }

    public ViewPermissionItemBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private ViewPermissionItemBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the slot table, e.g. slot 3 is the permission icon and slot 4 the
        // warning icon, both AppCompatImageView.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.Button) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            );
        // Removes the root's existing tag so setRootTag can store this binding on it.
        this.permissionViewRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One dirty bit replaces the starting value, so a rebind stays pending until
                // executeBindings.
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
            // Resetting the flag completes the rebind; no view is touched.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
