/*
 * Handles a tap on an alarm, given its id, in one of two ways chosen by kind. Kind 0 stores the
 * alarm's list position in AlarmListNew_new_Entry_Activity.alarmListPos and opens that editor. Any
 * other kind switches the alarm on or off, then sorts, saves and resubmits the list with a
 * scroll-to-top callback. An inactive one-time alarm whose time has passed opens the editor
 * instead.
 */
package app.alarmlist

import android.content.Intent
import de.taldavo.benradioclock.activities.AlarmListNewActivity
import de.taldavo.benradioclock.activities.AlarmListNew_new_Entry_Activity
import de.taldavo.benradioclock.helper.Z_HelperClass
import java.util.Calendar

class AlarmItemClickHandler(private val activity: AlarmListNewActivity, private val kind: Int) : (Int) -> Unit {
    override fun invoke(alarmID: Int) {
        when (kind) {
            0 -> {
                // indexOfFirst gives -1 when no alarm has this id, and the elvis gives -1 when
                // alarms is null. The editor therefore opens in every case, possibly with -1 as
                // its position.
                AlarmListNew_new_Entry_Activity.alarmListPos = activity.alarms?.indexOfFirst { it.id == alarmID } ?: -1
                activity.startActivity(
                    Intent(activity, AlarmListNew_new_Entry_Activity::class.java)
                )
            }
            else -> {
                if (activity.alarmsAdapter?.currentList != null) {
                    // alarms is rebuilt as a copy of what the adapter shows, so the lookup and the
                    // later indexOf follow the displayed order. The copy holds the same Alarm
                    // objects, so toggling isActive also changes the items already on screen.
                    activity.alarms = ArrayList()
                    activity.alarms?.addAll(activity.alarmsAdapter?.currentList!!)
                    val alarmChange = activity.alarms!!.firstOrNull { it.id == alarmID }
                    if (alarmChange != null) {
                        if (!alarmChange.isActive && !alarmChange.isWeekly()) {
                            val now = Calendar.getInstance()
                            // Only year, month, day, hour and minute are copied below. Seconds and
                            // milliseconds keep the values getInstance gave, which are close to
                            // those of now.
                            val fixedDate = Calendar.getInstance()
                            fixedDate[Calendar.YEAR] = alarmChange.date[Calendar.YEAR]
                            fixedDate[Calendar.MONTH] = alarmChange.date[Calendar.MONTH]
                            fixedDate[Calendar.DAY_OF_MONTH] = alarmChange.date[Calendar.DAY_OF_MONTH]
                            fixedDate[Calendar.HOUR_OF_DAY] = alarmChange.date[Calendar.HOUR_OF_DAY]
                            fixedDate[Calendar.MINUTE] = alarmChange.date[Calendar.MINUTE]
                            // now holds the current time, so distance is the alarm time
                            // minus now. For example, an alarm at 07:30 today with now at 08:00
                            // gives -1800000 ms, and the editor opens.
                            val distance = fixedDate.timeInMillis - now.timeInMillis
                            // a one-time alarm in the past is opened for editing instead of being switched on
                            if (distance <= 0) {
                                AlarmListNew_new_Entry_Activity.alarmListPos = activity.alarms!!.indexOf(alarmChange)
                                activity.startActivity(
                                    Intent(activity, AlarmListNew_new_Entry_Activity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            } else {
                                alarmChange.isActive = !alarmChange.isActive
                                activity.alarms?.also {
                                    // sort orders the list by Alarm's own comparison, so the
                                    // toggled alarm may move to a new position.
                                    it.sort()
                                }
                                Z_HelperClass.saveAlarmsToFile(activity, activity.alarms, true)
                                activity.alarmsAdapter?.submitList(activity.alarms, AlarmListScrollRunnable(activity, 2))
                                // Redraws every row whatever the diff finds, because the shown
                                // Alarm objects were changed in place.
                                activity.alarmsAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            // Active alarms and weekly ones are toggled without any date check.
                            alarmChange.isActive = !alarmChange.isActive
                            activity.alarms?.also { it.sort() }
                            Z_HelperClass.saveAlarmsToFile(activity, activity.alarms, true)
                            activity.alarmsAdapter?.submitList(activity.alarms, AlarmListScrollRunnable(activity, 3))
                            activity.alarmsAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
