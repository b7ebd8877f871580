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
/**
 * Keys in the default shared preferences for the base URLs of the two station servers.
 */
const val PRIMARY_STATION_SERVER = "primaryStationServer"
const val SECONDARY_STATION_SERVER = "secondaryStationServer"
