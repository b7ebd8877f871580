/*
 * Holds the views of one alarm row, found once by id: the label, time, days and stream texts, the
 * active, repeat and music images and the remove button. inflate builds the row and hands its
 * LinearLayout root to the private constructor, which does every lookup, so the fields are ready
 * as soon as inflate returns.
 */
package de.taldavo.benradioclock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import de.taldavo.benradioclock.R;

/**
 * Plain view binding for alarm_list_entry_layout: the views are looked up once by id.
 */
public final class AlarmListEntryLayoutBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView alarmLabel;
    public final TextView alarmTime;
    public final TextView days;
    public final TextView streamLabel;
    public final ImageView alarmActive;
    public final ImageView repeatPicture;
    public final Button alarmRemove;
    public final ImageView musicPicture;

    private AlarmListEntryLayoutBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.alarmLabel = rootView.findViewById(R.id.alarm_label);
        this.alarmTime = rootView.findViewById(R.id.alarm_time);
        this.days = rootView.findViewById(R.id.days);
        this.streamLabel = rootView.findViewById(R.id.stream_label);
        this.alarmActive = rootView.findViewById(R.id.alarm_active);
        this.repeatPicture = rootView.findViewById(R.id.repeat_picture);
        this.alarmRemove = rootView.findViewById(R.id.alarm_remove);
        this.musicPicture = rootView.findViewById(R.id.music_picture);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AlarmListEntryLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.alarm_list_entry_layout, parent, attachToParent);
        // With attachToParent true, LayoutInflater returns the parent, not the row, so the row is
        // taken back as the parent's last child: a parent with three children gets the row as its
        // fourth, read at index 3. With false, parent only supplies layout params and the inflated
        // row is returned directly.
        if (attachToParent) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return new AlarmListEntryLayoutBinding((LinearLayout) root);
    }
}
