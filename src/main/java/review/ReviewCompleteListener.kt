package review

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import de.taldavo.benradioclock.helper.APP_LAUNCHES_AT_LAST_REVIEW_PROMPT
import de.taldavo.benradioclock.helper.REVIEW_PROMPT_DONE_ONCE
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.helper.saveToPrefs

/**
 * On a successful review request launches the review flow and stores the launch count of this
 * prompt, so the next one is due only after more launches.
 */
class ReviewCompleteListener(
    private val launches: Long,
    private val reviewManager: ReviewManager,
    private val activity: Activity
) : OnCompleteListener<ReviewInfo> {

    override fun onComplete(task: Task<ReviewInfo>) {
        if (!task.isSuccessful) {
            Z_HelperClass.logd("In-App-rating request failed: ${task.exception?.message}")
            return
        }
        reviewManager.launchReviewFlow(activity, task.result)
        saveToPrefs(activity, APP_LAUNCHES_AT_LAST_REVIEW_PROMPT, launches)
        saveToPrefs(activity, REVIEW_PROMPT_DONE_ONCE, true)
    }
}
