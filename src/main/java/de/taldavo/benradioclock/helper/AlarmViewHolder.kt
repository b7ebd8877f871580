/*
 * Fills one list row from an Alarm: the label, time, day text and stream name. An inactive alarm
 * gets a different background and a struck-through time and day line, and the repeat icon depends
 * on whether the alarm is weekly. Every clickable view is wired to the edit, delete or toggle
 * callback with the alarm's id. Rows are reused, so every visual state is set in both branches.
 */
package de.taldavo.benradioclock.helper

import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.databinding.AlarmListEntryLayoutBinding
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class AlarmViewHolder(
    private val binding: AlarmListEntryLayoutBinding,
    private val alarmEditCallback: (id: Int) -> Unit,
    private val alarmDeleteCallback: (id: Int) -> Unit,
    private val toggleAlarmActiveCallback: (id: Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(alarm: Alarm) {
        binding.alarmLabel.text = alarm.name

        val daysText: String
        // A one-off alarm shows its full date in the device locale instead of the weekday text.
        if (!alarm.isWeekly){
            val format = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())
            // Only year, month and day are copied over the current time. The date-only formatter
            // does not print the time of day left in c.
            val c = Calendar.getInstance()
            c[Calendar.YEAR] = alarm.date[Calendar.YEAR]
            c[Calendar.MONTH] = alarm.date[Calendar.MONTH]
            c[Calendar.DAY_OF_MONTH] = alarm.date[Calendar.DAY_OF_MONTH]
            daysText = format.format(c.time)
        }
        else
            daysText = alarm.daysAsText

        binding.alarmTime.text = alarm.timeAsText
        binding.days.text = daysText
        binding.streamLabel.text = alarm.streamName

        if (alarm.isActive){
            binding.alarmActive.setBackgroundResource(R.drawable.alarm_entry_active)
            // The flag is cleared with an inverted mask because a reused row may still be struck
            // through from an inactive alarm. The other paint flags stay unchanged.
            binding.alarmTime.paint.flags = binding.alarmTime.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            binding.days.paintFlags = binding.days.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
        else{
            binding.alarmActive.setBackgroundResource(R.drawable.alarm_entry_inactive)
            // OR adds the strike-through and keeps the other paint flags.
            binding.alarmTime.paintFlags = binding.alarmTime.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.days.paintFlags = binding.days.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        if (alarm.isWeekly)
            binding.repeatPicture.setBackgroundResource(R.drawable.repeat)
        else
            binding.repeatPicture.setBackgroundResource(R.drawable.repeat_once)

        //handle click events
        binding.alarmRemove.setOnClickListener { alarmDeleteCallback(alarm.id) }
        binding.alarmActive.setOnClickListener { toggleAlarmActiveCallback(alarm.id) }

        binding.alarmLabel.setOnClickListener { alarmEditCallback(alarm.id) }
        binding.alarmTime.setOnClickListener { alarmEditCallback(alarm.id) }
        binding.days.setOnClickListener { alarmEditCallback(alarm.id) }
        binding.repeatPicture.setOnClickListener { alarmEditCallback(alarm.id) }
        binding.streamLabel.setOnClickListener { alarmEditCallback(alarm.id) }
        binding.musicPicture.setOnClickListener { alarmEditCallback(alarm.id) }
    }

    companion object {
        private const val INITIAL_VALUE = 0
    }
}
