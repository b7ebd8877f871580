/*
 * Holds the alarm-list screen's views, found once by id from a LinearLayout root, so callers reach
 * the battery info row and button, the new-alarm and delete-all buttons and the alarm RecyclerView
 * through fields instead of repeated lookups. inflate builds the view tree and the binding
 * together, and getRoot hands back that tree, for example to setContentView.
 */
package de.taldavo.benradioclock.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import de.taldavo.benradioclock.R;

/**
 * Plain view binding for activity_alarm_list_new: the views are looked up once by id.
 */
public final class ActivityAlarmListNewBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout batteryInfoLayout;
    public final Button batteryInfoButton;
    public final Button newAlarmButton;
    public final Button deleteAllButton;
    public final RecyclerView alarmsView;

    private ActivityAlarmListNewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.batteryInfoLayout = rootView.findViewById(R.id.battery_info_layout);
        this.batteryInfoButton = rootView.findViewById(R.id.battery_info_button);
        this.newAlarmButton = rootView.findViewById(R.id.new_alarm_button);
        this.deleteAllButton = rootView.findViewById(R.id.delete_all_button);
        this.alarmsView = rootView.findViewById(R.id.alarms_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflated with no parent, so the root's layout_ attributes get no parent params here; the
     * cast needs the layout's root element to be a LinearLayout.
     */
    public static ActivityAlarmListNewBinding inflate(LayoutInflater inflater) {
        return new ActivityAlarmListNewBinding((LinearLayout) inflater.inflate(R.layout.activity_alarm_list_new, null, false));
    }
}
