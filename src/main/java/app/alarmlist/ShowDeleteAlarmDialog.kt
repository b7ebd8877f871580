/*
 * Asks for confirmation before deleting the alarm with the given id. It first refreshes
 * activity.alarms as a copy of the adapter's current list and finds the alarm there. Nothing
 * happens if currentList is null or no alarm matches.
 */
package app.alarmlist

import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.activities.AlarmListNewActivity
import de.taldavo.benradioclock.helper.Alarm
import de.taldavo.benradioclock.helper.createAlertDialog

class ShowDeleteAlarmDialog(
    private val activity: AlarmListNewActivity
) : (Int) -> Unit {
    override fun invoke(alarmId: Int) {
        if (activity.alarmsAdapter?.currentList != null) {
            activity.alarms = ArrayList<Alarm>()
            activity.alarms?.addAll(activity.alarmsAdapter?.currentList!!)
            val alarmRemove = activity.alarms!!.firstOrNull { it.id == alarmId }
            if (alarmRemove != null) {
                // The dialog can be cancelled, and reallyDeleteNow runs only from its OK callback,
                // with the alarm found here.
                createAlertDialog(
                    activity,
                    msg = activity.getString(R.string._do_you_want_to_delete) + alarmRemove.name + activity.getString(R.string._now_),
                    cancelable = true,
                    onOkayClickCallback = {
                        activity.reallyDeleteNow(
                            alarmRemove
                        )
                    }
                )
            }

        }
    }
}
