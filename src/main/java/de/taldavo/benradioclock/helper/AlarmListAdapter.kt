/*
 * RecyclerView adapter for Alarm items. ListAdapter and AlarmDiffCallback work out row changes
 * when a new list is submitted, and each created view holder receives the same three id callbacks.
 */
package de.taldavo.benradioclock.helper

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import de.taldavo.benradioclock.databinding.AlarmListEntryLayoutBinding

class AlarmListAdapter(
    private val alarmEditCallback: (id: Int) -> Unit,
    private val alarmDeleteCallback: (id: Int) -> Unit,
    private val toggleAlarmActiveCallback: (id: Int) -> Unit
) : ListAdapter<Alarm, AlarmViewHolder>(AlarmDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val binding = AlarmListEntryLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return AlarmViewHolder(binding, alarmEditCallback, alarmDeleteCallback, toggleAlarmActiveCallback)
    }

    override fun onBindViewHolder(holder: AlarmViewHolder, position: Int) {
        // Each bind sets every listener again, so a recycled holder acts on the id of the alarm it
        // now shows.
        holder.bind(getItem(position))
    }
}
