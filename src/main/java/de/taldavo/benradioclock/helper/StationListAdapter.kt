/*
 * Feeds the station list to a RecyclerView through ListAdapter, which runs StationDiffCallback
 * whenever a new list is submitted. The play, store and openDetails callbacks are held here for
 * StationViewHolder, which gets the adapter itself and calls them on taps.
 */
package de.taldavo.benradioclock.helper

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import de.taldavo.benradioclock.databinding.RecyclerStationLayoutBinding

/**
 * Rows of the find-station list. The playing state lives on the RadioStation itself, so a change
 * of it is shown through notifyDataSetChanged, not through the diff.
 */
class StationListAdapter(
    val play: (RadioStation) -> Unit,
    val store: (RadioStation) -> Unit,
    val openDetails: () -> Unit
) : ListAdapter<RadioStation, StationViewHolder>(StationDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        // Not attached to parent: RecyclerView adds the row itself, and parent only supplies
        // layout params.
        val binding = RecyclerStationLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return StationViewHolder(binding, this)
    }

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class StationDiffCallback : DiffUtil.ItemCallback<RadioStation>() {
        override fun areItemsTheSame(oldItem: RadioStation, newItem: RadioStation): Boolean = oldItem.id == newItem.id

        /**
         * A station with the same id but a new name counts as changed and is rebound in place; a
         * change only in fields left out here is not seen by the diff.
         */
        override fun areContentsTheSame(oldItem: RadioStation, newItem: RadioStation): Boolean =
            oldItem.name == newItem.name && oldItem.url == newItem.url && oldItem.country == newItem.country &&
                oldItem.genres == newItem.genres && oldItem.bitrate == newItem.bitrate
    }
}
