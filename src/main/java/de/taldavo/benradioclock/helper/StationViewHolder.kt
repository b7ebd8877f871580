/*
 * Shows one RadioStation in a station row and turns taps into the adapter's callbacks. bind writes
 * the texts and installs a StationClickListener per view with the station and an index; onClick
 * and onLongClick take a station id, look the station up again in the adapter's current list and
 * pass it to play or store.
 */
package de.taldavo.benradioclock.helper

import androidx.recyclerview.widget.RecyclerView
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.databinding.RecyclerStationLayoutBinding

class StationViewHolder(
    private val binding: RecyclerStationLayoutBinding,
    private val adapter: StationListAdapter
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Holders are recycled across stations, so texts and listeners are set on every bind. A row
     * tap (indexes 0 to 4) previews the station, the favourite button (index 5) stores it.
     */
    fun bind(station: RadioStation) {
        binding.stationName.text = station.name
        binding.stationCountry.text = station.country
        binding.stationGenres.text = station.genres
        binding.stationBitrate.text = station.bitrate
        // stationUrl is absent in the large layout, hence the safe call.
        binding.stationUrl?.text = station.url
        // A null isPlaying shows the play label.
        binding.stationPlayButton.setText(if (station.isPlaying == true) R.string.station_stop else R.string.station_play)

        binding.stationPlayButton.setOnClickListener(StationClickListener(this, station, 0))
        binding.stationName.setOnClickListener(StationClickListener(this, station, 1))
        binding.stationCountry.setOnClickListener(StationClickListener(this, station, 2))
        binding.stationGenres.setOnClickListener(StationClickListener(this, station, 3))
        binding.stationBitrate.setOnClickListener(StationClickListener(this, station, 4))
        binding.stationFavButton.setOnClickListener(StationClickListener(this, station, 5))
        binding.topCard.setOnLongClickListener {
            adapter.openDetails()
            true
        }
    }

    fun onClick(id: String?) {
        // Nothing happens when the id is no longer in the current list, for example after a new
        // list was submitted.
        findStation(id)?.let { adapter.play(it) }
    }

    fun onLongClick(id: String?) {
        findStation(id)?.let { adapter.store(it) }
    }

    private fun findStation(id: String?): RadioStation? = adapter.currentList.firstOrNull { it.id == id }
}
