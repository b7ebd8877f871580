package util

import de.taldavo.benradioclock.helper.Alarm
import java.util.Collections

/**
 * Sorts alarms in place by Alarm.compareTo, so the current static sort switches of Alarm decide
 * the order.
 */
object Sorter {
    @JvmStatic
    fun sort(alarms: ArrayList<Alarm>) {
        Collections.sort(alarms)
    }
}
