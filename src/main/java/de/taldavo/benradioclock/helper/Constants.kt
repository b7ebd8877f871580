/*
 * Shared-preference keys, time spans in milliseconds, and the launch counts that control when the
 * in-app review prompt appears.
 */
package de.taldavo.benradioclock.helper

// Keys for shared prefs
const val LAST_STATIONS_FORCED_UPDATE = "LAST_STATIONS_FORCED_UPDATE"
const val LAST_STATIONS_FORCED_UPDATE_MANUAL = "LAST_STATIONS_FORCED_UPDATE_MANUAL"
const val UPDATE_DIALOG_HAS_BEEN_SHOWN = "UPDATE_DIALOG_HAS_BEEN_SHOWN"
const val FAVS_CONVERTED_TO_USE_ID = "FAVS_CONVERTED_TO_USE_ID"
const val DO_NOT_SHOW_BATTERY_WARNING = "DO_NOT_SHOW_BATTERY_WARNING"
/**
 * The stored key is the string value, not the constant name; changing the string would leave
 * counts already saved unreachable.
 */
const val APP_LAUNCHES_AT_LAST_REVIEW_PROMPT = "APP_LAUNCHES_AT_FIRST_REVIEW_PROMPT"
const val REVIEW_PROMPT_DONE_ONCE = "REVIEW_PROMPT_DONE_ONCE"
const val NUMBER_OF_APP_LAUNCHES = "NUMBER_OF_APP_LAUNCHES"

// Times in milliseconds
private const val ONE_SECOND: Long = 1000
/**
 * With ONE_SECOND at 1000, ONE_MINUTE is 60000, ONE_HOUR is 3600000 and ONE_DAY is 86400000, all
 * as Long.
 */
const val FIVE_SECONDS: Long = 5 * ONE_SECOND
const val TWENTY_SECONDS: Long = 20 * ONE_SECOND
const val ONE_MINUTE: Long = 60 * ONE_SECOND
const val THIRTY_MINUTES: Long = 30 * ONE_MINUTE
const val FIVE_MINUTES: Long = 5 * ONE_MINUTE
const val ONE_HOUR: Long = 60 * ONE_MINUTE
const val TWENTY_HOURS: Long = 20 * ONE_HOUR
const val ONE_DAY: Long = 24 * ONE_HOUR
const val ONE_WEEK: Long = 7 * ONE_DAY
const val TEN_DAYS: Long = 10 * ONE_DAY
/**
 * 864000000 minus 14400000 gives 849600000 ms; the type is inferred as Long.
 */
const val TEN_DAYS_MINUS_FOUR_HOURS = TEN_DAYS - (4 * ONE_HOUR)
const val THIRTY_DAYS: Long = 30 * ONE_DAY
/**
 * handleShowRatingSheet uses these counts. It needs 15 launches before the first prompt; once
 * REVIEW_PROMPT_DONE_ONCE is true, it needs 25 past the count stored under
 * APP_LAUNCHES_AT_LAST_REVIEW_PROMPT.
 */
const val MINIMUM_APP_LAUNCHES_BEFORE_FIRST_REVIEW_PROMPT = 15
const val MINIMUM_APP_LAUNCHES_BEFORE_FOLLOW_UP_REVIEW_PROMPT = 25
const val APP_LOG_TAG = "DEBUG_ONLY"
