/*
 * Scrolls the alarm list back to its first item and is passed to submitList as the callback. Every
 * kind value, listed or not, does the same scroll.
 */
package app.alarmlist

import de.taldavo.benradioclock.activities.AlarmListNewActivity

class AlarmListScrollRunnable(
    private val activity: AlarmListNewActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.binding.alarmsView.scrollToPosition(0)
            }
            1 -> {
                activity.binding.alarmsView.scrollToPosition(0)
            }
            2 -> {
                activity.binding.alarmsView.scrollToPosition(0)
            }
            else -> activity.binding.alarmsView.scrollToPosition(0)
        }
    }
}
