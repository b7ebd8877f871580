@file:JvmName("StationUpdaterKt")

package de.taldavo.benradioclock.services

/**
 * Sent with setPackage, so only this app's receivers get it.
 */
const val UPDATE_COMPLETE = "de.taldavo.benradioclock.UPDATE_COMPLETE"
/**
 * Matched with contains() against the start action.
 */
const val FORCE_UPDATE = "FORCE_UPDATE"
