/*
 * Counts app launches in shared prefs. Once enough launches have passed since the last stored
 * prompt count, it requests a Play in-app review flow and passes the outcome to
 * ReviewCompleteListener with the current count.
 */
package de.taldavo.benradioclock.helper

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory
import review.ReviewCompleteListener

fun Activity.countAppLaunchForRating(wasFinishing: Boolean){
    // A launch is counted only when wasFinishing is true. The value is stored as Long, so the 0L
    // default keeps the cast valid.
    if (wasFinishing) {
        val appLaunches = getFromPrefs(this, NUMBER_OF_APP_LAUNCHES, 0L) as Long
        saveToPrefs(this, NUMBER_OF_APP_LAUNCHES, appLaunches+1)
        Z_HelperClass.logd("COUNTING APP LAUNCH: $appLaunches -> ${appLaunches+1}")
    }
}

fun Activity.handleInAppRating(wasFinishing: Boolean){
    handleShowRatingSheet()
}

fun Activity.handleShowRatingSheet()
{
    val currentAppLaunches = getFromPrefs(this, NUMBER_OF_APP_LAUNCHES, 0L) as Long
    val lastAppLaunches = getFromPrefs(this, APP_LAUNCHES_AT_LAST_REVIEW_PROMPT, 0L) as Long
    val isDoneOnce = getFromPrefs(this, REVIEW_PROMPT_DONE_ONCE, false)
    // Example: with no prompt yet, last is 0, so min is 15, and 15 launches make the prompt due.
    // With last stored as 15 and the done flag true, min becomes 40.
    val min = lastAppLaunches + if (isDoneOnce == true) MINIMUM_APP_LAUNCHES_BEFORE_FOLLOW_UP_REVIEW_PROMPT else MINIMUM_APP_LAUNCHES_BEFORE_FIRST_REVIEW_PROMPT
    val isDue = currentAppLaunches >= min



    Z_HelperClass.logd("In-App-rating is due?\nTotal launches = $currentAppLaunches\nlaunches on last request = $lastAppLaunches\nIsDue = $isDue")

    if (!isDue) return

    val reviewManager = ReviewManagerFactory.create(this)
    // The request is asynchronous. The listener receives its result, so nothing here shows the
    // sheet directly.
    val request = reviewManager.requestReviewFlow()
    request.addOnCompleteListener(ReviewCompleteListener(currentAppLaunches, reviewManager, this))
}
