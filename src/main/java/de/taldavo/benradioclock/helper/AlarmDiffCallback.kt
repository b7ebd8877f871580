package de.taldavo.benradioclock.helper

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same alarm when their ids match; their contents are the same when every shown
 * field matches.
 */
class AlarmDiffCallback : DiffUtil.ItemCallback<Alarm>() {
    override fun areItemsTheSame(oldItem: Alarm, newItem: Alarm): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Alarm, newItem: Alarm): Boolean =
        oldItem.name == newItem.name && oldItem.hrs == newItem.hrs && oldItem.mins == newItem.mins &&
            oldItem.streamName == newItem.streamName && oldItem.weekly == newItem.weekly &&
            oldItem.active == newItem.active && oldItem.days.contentEquals(newItem.days) &&
            oldItem.date.timeInMillis == newItem.date.timeInMillis
}
