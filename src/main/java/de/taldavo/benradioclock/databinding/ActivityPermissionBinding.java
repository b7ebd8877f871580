/*
 * Holds typed references to the six views of the activity_permission layout and gives static
 * factories that inflate that layout or bind an already inflated view. Each field is final and is
 * set once by the constructor from views the subclass looks up. The overloads without a component
 * argument forward DataBindingUtil's default component to the deprecated overloads. Those
 * overloads call ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_permission.
 */
package de.taldavo.benradioclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.taldavo.benradioclock.R;

public abstract class ActivityPermissionBinding extends ViewDataBinding {

    public final TextView emptyTextView;
    /**
     * Filled from slot 0 of the mapped views in the subclasses shown, which is the layout's root
     * view.
     */
    public final ConstraintLayout layoutAdvancedPrefsNightclock;
    public final LinearLayout permissionContainer;
    public final TextView permissionsHeaderTextView;
    public final ScrollView settingsScrollView;
    public final CardView topCard;

    /**
     * Both subclasses shown pass 0 for _localFieldCount, since they observe no fields.
     */
    public ActivityPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView emptyTextView, ConstraintLayout layoutAdvancedPrefsNightclock, LinearLayout permissionContainer, TextView permissionsHeaderTextView, ScrollView settingsScrollView, CardView topCard) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyTextView = emptyTextView;
        this.layoutAdvancedPrefsNightclock = layoutAdvancedPrefsNightclock;
        this.permissionContainer = permissionContainer;
        this.permissionsHeaderTextView = permissionsHeaderTextView;
        this.settingsScrollView = settingsScrollView;
        this.topCard = topCard;
    }

    /**
     * attachToRoot is passed through as the attach-to-parent flag for viewGroup.
     */
    public static ActivityPermissionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        // The default component may be null if none was ever set, and it is passed on as is.
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPermissionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object component) {
        // viewGroup supplies the root's layout params even when attachToRoot is false.
        return ViewDataBinding.<ActivityPermissionBinding>inflateInternal(layoutInflater, R.layout.activity_permission, viewGroup, attachToRoot, component);
    }

    public static ActivityPermissionBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root is detached and gets no parent layout params.
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPermissionBinding inflate(LayoutInflater layoutInflater, Object component) {
        return ViewDataBinding.<ActivityPermissionBinding>inflateInternal(layoutInflater, R.layout.activity_permission, null, false, component);
    }

    public static ActivityPermissionBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityPermissionBinding bind(View view, Object component) {
        // The layout id lets the lookup match the view to activity_permission before the result is
        // cast.
        return (ActivityPermissionBinding) ViewDataBinding.bind(component, view, R.layout.activity_permission);
    }
}
