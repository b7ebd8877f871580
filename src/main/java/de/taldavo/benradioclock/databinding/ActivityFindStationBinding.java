/*
 * Holds typed references to the views of the activity_find_station layout and gives static
 * factories that inflate that layout or bind a view already inflated from it. Each view field is
 * final and is set once by the constructor, which subclasses call with the views they look up. The
 * overloads without a component argument pass DataBindingUtil's default component to their
 * deprecated counterparts. Those counterparts call ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.activity_find_station. The result is cast to this type, so
 * the view passed to bind must come from this layout.
 */
package de.taldavo.benradioclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.taldavo.benradioclock.R;

public abstract class ActivityFindStationBinding extends ViewDataBinding {

    /**
     * Each field is one view of the layout; which view lands in which field is set by the index
     * mapping in the subclass constructors.
     */
    public final Button clearSearchButton;
    public final Button clearTagsButton;
    public final ConstraintLayout filterButtonLayout;
    public final ImageView filterImage;
    public final TextView filterTags;
    public final TextView filterTitle;
    /**
     * Filled from slot 0 of the mapped views in the subclasses shown, which is the root view
     * passed to them.
     */
    public final ConstraintLayout layoutFindStation;
    public final TextView resultTextView;
    public final EditText searchField;
    public final ConstraintLayout searchFieldLayout;
    public final RecyclerView stationsView;
    public final LinearLayout statusAndRequestLayout;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final CardView topCard;

    /**
     * _localFieldCount goes to ViewDataBinding as the number of observed local fields; both
     * subclasses shown pass 0.
     */
    public ActivityFindStationBinding(Object _bindingComponent, View _root, int _localFieldCount, Button clearSearchButton, Button clearTagsButton, ConstraintLayout filterButtonLayout, ImageView filterImage, TextView filterTags, TextView filterTitle, ConstraintLayout layoutFindStation, TextView resultTextView, EditText searchField, ConstraintLayout searchFieldLayout, RecyclerView stationsView, LinearLayout statusAndRequestLayout, SwipeRefreshLayout swipeRefreshLayout, CardView topCard) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clearSearchButton = clearSearchButton;
        this.clearTagsButton = clearTagsButton;
        this.filterButtonLayout = filterButtonLayout;
        this.filterImage = filterImage;
        this.filterTags = filterTags;
        this.filterTitle = filterTitle;
        this.layoutFindStation = layoutFindStation;
        this.resultTextView = resultTextView;
        this.searchField = searchField;
        this.searchFieldLayout = searchFieldLayout;
        this.stationsView = stationsView;
        this.statusAndRequestLayout = statusAndRequestLayout;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.topCard = topCard;
    }

    /**
     * attachToRoot is passed through as the attach-to-parent flag. When true, the inflated root
     * is added to viewGroup.
     */
    public static ActivityFindStationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        // getDefaultComponent returns null when no default component was set, and the call goes
        // ahead with that null.
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFindStationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object component) {
        // When attachToRoot is false, viewGroup still supplies the layout params for the inflated
        // root; the binding is returned either way.
        return ViewDataBinding.<ActivityFindStationBinding>inflateInternal(layoutInflater, R.layout.activity_find_station, viewGroup, attachToRoot, component);
    }

    public static ActivityFindStationBinding inflate(LayoutInflater layoutInflater) {
        // Has no parent, so the root is neither attached nor given parent layout params.
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFindStationBinding inflate(LayoutInflater layoutInflater, Object component) {
        // A null parent with false inflates the layout on its own, detached.
        return ViewDataBinding.<ActivityFindStationBinding>inflateInternal(layoutInflater, R.layout.activity_find_station, null, false, component);
    }

    public static ActivityFindStationBinding bind(View view) {
        // Wraps a view that already exists instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFindStationBinding bind(View view, Object component) {
        // Passing the layout id lets the lookup check the view against activity_find_station
        // before the result is cast to this type.
        return (ActivityFindStationBinding) ViewDataBinding.bind(component, view, R.layout.activity_find_station);
    }
}
