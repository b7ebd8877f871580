/*
 * Forwards a click to the holder with the station's id. Index 0 to 4 goes to onClick and any other
 * index, negatives included, goes to onLongClick, whatever gesture actually happened.
 */
package de.taldavo.benradioclock.helper

import android.view.View

class StationClickListener(
    val holder: StationViewHolder,
    val station: RadioStation,
    val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> holder.onClick(station.id)
            1 -> holder.onClick(station.id)
            2 -> holder.onClick(station.id)
            3 -> holder.onClick(station.id)
            4 -> holder.onClick(station.id)
            else -> holder.onLongClick(station.id)
        }
    }
}
