/*
 * Selects which PendingIntent factory getCorrectPendingIntent calls for an intent.
 */
package de.taldavo.benradioclock.helper

enum class PendingIntentCategory {
    ACTIVITY, BROADCAST, SERVICE
}
