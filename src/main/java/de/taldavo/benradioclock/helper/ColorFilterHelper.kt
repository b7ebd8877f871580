/*
 * Tints an ImageView's background drawable with a color resource. One form is a Kotlin extension
 * and the other a plain function for Java callers, and both build the same SRC_IN filter.
 */
package de.taldavo.benradioclock.helper

import android.graphics.ColorFilter
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

fun ImageView.colorize(@ColorRes colorRes: Int) {
    // SRC_IN keeps the drawable's alpha shape and replaces its colors with the given one.
    val colorFilter: ColorFilter? = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
        ContextCompat.getColor(context, colorRes),
        BlendModeCompat.SRC_IN
    )

    // background is used without a null check, so the view must have a background drawable.
    // Clearing first lets the new filter replace any earlier one.
    background.clearColorFilter()
    background.colorFilter = colorFilter
}

fun colorizeViewJava(imageView: ImageView, @ColorRes colorRes: Int) {
    val colorFilter: ColorFilter? = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
        ContextCompat.getColor(imageView.context, colorRes),
        BlendModeCompat.SRC_IN
    )

    imageView.background.clearColorFilter()
    imageView.background.colorFilter = colorFilter
}
