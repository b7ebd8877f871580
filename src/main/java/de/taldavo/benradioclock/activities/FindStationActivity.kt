/*
 * Shows a searchable list of radio stations taken from the shared view model, where the user can
 * preview a station's stream or toggle it in the favourites file. Typing in the search field is
 * cleaned and debounced. After that, searchStations joins the text with the language, country and
 * custom filter tags and filters all stations on an IO coroutine. It hands the matches to the
 * adapter on Main, and commitCallback then refreshes the result count. A broadcast receiver ends
 * the loading state after a database update and reruns the search when filters are applied.
 * Swipe-to-refresh and the query "updb" start StationUpdater, and the loading state stays on until
 * the observed station list is non-empty.
 */
package de.taldavo.benradioclock.activities

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.media3.exoplayer.ExoPlayer
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.databinding.ActivityFindStationBinding
import de.taldavo.benradioclock.helper.RadioStation
import de.taldavo.benradioclock.helper.StationFilterDialog
import de.taldavo.benradioclock.helper.StationListAdapter
import de.taldavo.benradioclock.helper.StationUpdateHelper
import de.taldavo.benradioclock.helper.takeFocusAndShowKeyboard
import de.taldavo.benradioclock.helper.Z_HelperClass
import de.taldavo.benradioclock.helper.gone
import de.taldavo.benradioclock.helper.visible
import de.taldavo.benradioclock.helper.lockOrientation
import de.taldavo.benradioclock.helper.unLockOrientation
import de.taldavo.benradioclock.helper.tryToKillAlertDialog
import de.taldavo.benradioclock.helper.registerReceiverSafely
import de.taldavo.benradioclock.services.StationUpdater
import de.taldavo.benradioclock.viewModel.GlobalViewModelProvider
import de.taldavo.benradioclock.viewModel.SharedViewModel

import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Preview playback keeps at most one ExoPlayer in player: playMe and stopPlayback release the
 * previous instance before doing anything else.
 */
class FindStationActivity : BaseActivity() {

    private lateinit var binding: ActivityFindStationBinding

    /**
     * Registered in onCreate for both UPDATE_COMPLETE and APPLY_FILTER and unregistered in
     * onDestroy.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Shake hint on the search field; it repeats until the first tap or focus, which also stores
     * findStationVisited.
     */
    private var objectAnimator: ObjectAnimator? = null
    /**
     * Gates the text watcher. While it is false, the next text change only sets it back to true
     * instead of scheduling a search, which swallows the setText("") in onResume.
     */
    private var isUserSearching: Boolean = false
    /**
     * Keeps the last dialog opened so onPause can dismiss it.
     */
    private var stationFilterDialog: StationFilterDialog? = null

    companion object {
        /**
         * Set to the cleaned query only after typing has paused for 5 seconds.
         */
        var searchText: String = ""

        /**
         * Index into the language table in searchStations; 0, or any value outside 1..7, adds no
         * language tag.
         */
        var filterLanguage: Int = 0
        /**
         * Index into the country table in searchStations; 0, or any value outside 1..13, adds no
         * country tag.
         */
        var filterCountry: Int = 0
        /**
         * Space-separated words, and each non-empty word becomes its own tag.
         */
        var filterCustom: String = ""

        /**
         * Volatile, so a write made on another thread is seen when the receiver reads it on the
         * main thread.
         */
        @Volatile
        var showUpdatedToast: Boolean = false
    }

    /**
     * Created once in onCreate and set to null in onDestroy, so every use goes through a safe
     * call.
     */
    private var stationAdapter: StationListAdapter? = null
    /**
     * The running filter coroutine, cancelled before each new search starts.
     */
    private var searchJob: Job? = null

    private var player: ExoPlayer? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var toast: Toast? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private lateinit var _sharedViewModel: SharedViewModel

    /**
     * Resets the shared filter values and the tag views. onDestroy passes false so no search is
     * started while the activity is going away.
     */
    fun clearFilters(updateList: Boolean) {
        filterLanguage = 0
        filterCountry = 0
        filterCustom = ""
        binding.filterTags.text = ""
        binding.clearTagsButton.visibility = View.GONE
        if (updateList) {
            searchStations(binding.searchField.text.toString())
        }
    }

    private val pendingList = ArrayList<RadioStation>()
    private val handler = Handler(Looper.getMainLooper())
    private val handlerForNewList = Handler(Looper.getMainLooper())
    private val handlerLong = Handler(Looper.getMainLooper())
    private val handlerShort = Handler(Looper.getMainLooper())
    private val resetSearchHandler = Handler(Looper.getMainLooper())
    /**
     * Reloaded from the file on each favourite toggle, so it is only as fresh as the last toggle.
     */
    var favList: ArrayList<RadioStation> = ArrayList()

    /**
     * Forced and unforced requests differ only in the action text handed to StationUpdater.
     */
    fun downloadList(forceDownload: Boolean) {
        val intent = Intent(this, StationUpdater::class.java)
        if (forceDownload) {
            intent.action = "(from " + FindStationActivity::class.simpleName + " downloadList() FORCE_UPDATE)"
        } else {
            intent.action = "(from " + FindStationActivity::class.simpleName + " downloadList() UNFORCED)"
        }
        startService(intent)
    }

    /**
     * Releases the player, clears isPlaying on every listed station, redraws the list and gives up
     * audio focus; any exception from abandoning focus is ignored.
     */
    fun stopPlayback(){
        player?.release()
        stationAdapter?.currentList?.forEach { it.isPlaying = false } // isPlaying reset
        stationAdapter?.notifyDataSetChanged()
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            audioManager.abandonAudioFocus(audioFocusListener)
        } catch (e: Exception) {
        }
    }

    /**
     * Toggles the station in the favourites file. An entry with the same id is removed, otherwise
     * the item is appended, and the whole list is then written back.
     */
    private val storeCallback: (RadioStation) -> Unit = { item ->
        // The favourites file is the list the favourites player reads; stations match by id.
        favList = Z_HelperClass.readFavsFromFile(this)
        val stored = favList.firstOrNull { it.id == item.id }
        if (stored != null) {
            favList.remove(stored)
        } else {
            favList.add(item)
        }
        Z_HelperClass.saveFavsToFile(this, favList)
        tryToKillAlertDialog()
    }
    /**
     * Tapping the playing station only stops it. Tapping another one first stops and clears all
     * flags, then marks and starts the new one; for example, with A playing, a tap on B leaves
     * only B flagged.
     */
    private val playCallback: (RadioStation) -> Unit = { item ->
        if (item.isPlaying == true) {
            stopPlayback()
        } else {
            stopPlayback()
            item.isPlaying = true
            stationAdapter?.notifyDataSetChanged()
            playMe(item.url)
        }
    }

    private val openDetailsCallback: () -> Unit = {
        showToast()
    }

    // runs once the adapter has applied a new result list
    private val commitCallback: () -> Unit = {
        setupResultTextView()
    }

    /**
     * Characters the pattern does not allow turn into spaces, runs of spaces collapse and the text
     * is lowercased. For example, "Rock & Roll!" becomes "Rock   Roll " and then "rock roll ".
     */
    private fun cleanupStringInputAndSearchDelayed(input: String) {
        var cleanText = input.replace("[^\\w\\s-.]".toRegex(), " ")
        cleanText = cleanText.replace(" +".toRegex(), " ")
        cleanText = cleanText.lowercase()

        // Each keystroke restarts this 5 second timer, so searchText is written only once typing
        // pauses.
        handlerLong.removeCallbacksAndMessages(null)
        handlerLong.postDelayed({ searchText = cleanText }, 5000L)

        // Each keystroke restarts the 800 ms timer, so typing "jazz" quickly runs one search
        // instead of four.
        handlerShort.removeCallbacksAndMessages(null)
        handlerShort.postDelayed({ searchStations(cleanText) }, 800L)
    }

    /**
     * Requests transient, duckable focus and creates the player only if focus is granted; the
     * toast is shown either way.
     */
    private fun playMe(url: String) {
        player?.release()
        if (binding.root.context != null) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.requestAudioFocus(
                    audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            ) {
                player = Z_HelperClass.createExoPlayer(binding.root.context, url)
            }
            if (binding.root.context != null) {
                Z_HelperClass.centerToast(binding.root.context, getText(2131624328).toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Refreshes the result line after the adapter has applied a list. It scrolls the list to the
     * top and colours the status bar by whether there are results.
     */
    private fun setupResultTextView() {
        val itemCount = stationAdapter?.itemCount
        // Formats the count for the default locale, so 1234 shows as "1,234" in an English locale.
        val formattedCount = NumberFormat.getInstance().format(stationAdapter?.itemCount ?: 0)
        val resultText = getString(2131624243) + " " + formattedCount + " " + getString(2131624295)
        binding.stationsView.scrollToPosition(0)
        binding.resultTextView.text = resultText
        // itemCount is nullable: with no adapter it is null rather than 0, so the non-empty colour
        // is used while the text shows 0.
        if (itemCount == 0) {
            binding.statusAndRequestLayout.setBackgroundColor(ContextCompat.getColor(binding.root.context, 2131034145))
        } else {
            binding.statusAndRequestLayout.setBackgroundColor(ContextCompat.getColor(binding.root.context, 2131034174))
        }
    }

    private fun showToast() {
    }

    /**
     * While loading, the spinner is on and the search and filter rows are hidden. UPDATE_COMPLETE
     * or the arrival of a non-empty station list turns it off.
     */
    fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            swipeRefresh?.isRefreshing = true
            binding.searchFieldLayout.gone()
            binding.filterButtonLayout.gone()
        } else {
            swipeRefresh?.isRefreshing = false
            binding.searchFieldLayout.visible()
            binding.filterButtonLayout.visible()
        }
    }

    /**
     * Any search first stops the preview, so typing or changing filters ends playback.
     */
    fun searchStations(text: String) {
        var fixedText = text
        stopPlayback()

        // typing "updb" forces a download of the station database
        if (fixedText == "updb") {
            downloadList(true)
            isUserSearching = true
            binding.searchField.setText("")
            return
        }

        // Filled by the coroutine and passed to the adapter once filtering is done.
        val list = ArrayList<RadioStation>()
        var queryText = fixedText

        val tagArray: ArrayList<String> = ArrayList()
        var selectedLang = ""
        // The tag text is matched as a substring of each station's text, so it must be written the
        // way the station data writes it.
        when (filterLanguage) {
            1 -> {
                selectedLang = "German"
            }
            2 -> {
                selectedLang = "English"
            }
            3 -> {
                selectedLang = "French"
            }
            4 -> {
                selectedLang = "русский"
            }
            5 -> {
                selectedLang = "Dutch"
            }
            6 -> {
                selectedLang = "Spanish"
            }
            7 -> {
                selectedLang = "Italian"
            }
        }
        var selectedCountry = ""
        when (filterCountry) {
            1 -> {
                selectedCountry = "Germany"
            }
            2 -> {
                selectedCountry = "United States"
            }
            3 -> {
                selectedCountry = "United Kingdom"
            }
            4 -> {
                selectedCountry = "France"
            }
            5 -> {
                selectedCountry = "Netherlands"
            }
            6 -> {
                selectedCountry = "Россия"
            }
            7 -> {
                selectedCountry = "Spain"
            }
            8 -> {
                selectedCountry = "Austria"
            }
            9 -> {
                selectedCountry = "Italy"
            }
            10 -> {
                selectedCountry = "Switzerland"
            }
            11 -> {
                selectedCountry = "Belgium"
            }
            12 -> {
                selectedCountry = "Canada"
            }
            13 -> {
                selectedCountry = "Ukraine"
            }
        }
        // Empty pieces are dropped, so "  rock  pop" yields the tags rock and pop.
        val customWords = filterCustom.split(" ").filter { it.isNotEmpty() }.toTypedArray()
        var displayTags = ""
        if (selectedLang.length > 0) {
            tagArray.add(selectedLang)
        }
        if (selectedCountry.length > 0) {
            tagArray.add(selectedCountry)
        }
        if (customWords.isNotEmpty()) {
            tagArray.addAll(customWords)
        }

        // Tags are appended to the query with spaces and shown joined by commas. For example,
        // field text "jazz" with language 1 and country 1 gives the query "jazz German Germany"
        // and the display "German, Germany". Extra spaces do no harm because empty words are
        // dropped later.
        if (tagArray.isNotEmpty()) {
            binding.clearTagsButton.visibility = View.VISIBLE
            // This checks the field itself rather than the text parameter, so with an empty field
            // no leading space is added.
            if (binding.searchField.text.length > 0) {
                queryText = "$queryText "
            }
            for (i in tagArray.indices) {
                val tag = tagArray[i]
                if (tag.length > 0) {
                    if (i > 0 && i < tagArray.size) {
                        displayTags = "$displayTags, "
                        queryText = "$queryText "
                    }
                    displayTags = "$displayTags$tag"
                    queryText = "$queryText$tag"
                }
            }
        }
        binding.filterTags.text = displayTags

        fixedText = queryText.lowercase(Locale.getDefault())

        // Filtering runs off the main thread. The result reaches the adapter only on Main. A new
        // search cancels the one before, so an older result never replaces a newer one.
        searchJob?.cancel()
        // A station matches only if every query word is a substring of its joined name, genres,
        // country and keywords. For example, "jazz germany" matches a station named "Jazz Radio"
        // whose country is Germany. Null entries are skipped, and a null station list yields an
        // empty result.
        searchJob = CoroutineScope(Dispatchers.IO).launch {
            val words = fixedText.split(" ").filter { it.isNotEmpty() }
            for (station in _sharedViewModel.allStations.value ?: emptyList()) {
                if (station == null) continue
                val stationText = "${station.name} ${station.genres} ${station.country} ${station.keywords ?: ""}".lowercase()
                if (words.all { stationText.contains(it) }) {
                    list.add(station)
                }
            }
            withContext(Dispatchers.Main) {
                // commitCallback runs only after the adapter has applied the new list, so the
                // count line reflects it.
                stationAdapter?.submitList(list) { commitCallback() }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_find_station)

        _sharedViewModel = GlobalViewModelProvider.getSharedViewModel()
        // Only a permanent loss of focus stops playback; transient losses are not handled here.
        audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stopPlayback()
            }
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "de.taldavo.benradioclock.UPDATE_COMPLETE" -> {
                        // The toast appears only when the flag is set, but the loading state ends
                        // on every UPDATE_COMPLETE.
                        if (showUpdatedToast) {
                            Z_HelperClass.centerToast(this@FindStationActivity, getString(R.string.database_updated), Toast.LENGTH_SHORT).show()
                        }
                        setLoadingState(false)
                    }
                    "APPLY_FILTER" -> {
                        searchStations(binding.searchField.text.toString())
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("de.taldavo.benradioclock.UPDATE_COMPLETE")
        val filterIntent = IntentFilter()
        filterIntent.addAction("APPLY_FILTER")

        // Both filters go to the same receiver, so a filter change and a finished update share one
        // handler.
        registerReceiverSafely(broadcastReceiver ?: return, intentFilter, false)
        registerReceiverSafely(broadcastReceiver ?: return, filterIntent, false)

        // The five keyframes split the 1.5 s cycle into four 375 ms steps. The field stays still
        // for 750 ms, moves 30 px left by 1125 ms and is back by 1500 ms.
        objectAnimator = ObjectAnimator.ofFloat(binding.searchField, View.TRANSLATION_X, 0f, -0f, 0f, -30f, 0f)
        objectAnimator?.setDuration(1500)
        objectAnimator?.repeatCount = ObjectAnimator.INFINITE

        // Created only when there is none; onDestroy sets it back to null.
        if (stationAdapter == null) {
            stationAdapter = StationListAdapter(playCallback, storeCallback, openDetailsCallback)
        }

        swipeRefresh = binding.swipeRefreshLayout
        // If the crash flag is set, a pull only clears it. Otherwise a forced download starts, but
        // only once a station list already exists. The spinner is turned on in every branch.
        swipeRefresh?.setOnRefreshListener {
            if (prefs.getBoolean("alarmList_StationCrash", false)) {
                editor.putBoolean("alarmList_StationCrash", false)
                editor.apply()
            } else {
                if (GlobalViewModelProvider.getSharedViewModel().allStations.value != null) {
                    Toast.makeText(this, resources.getString(R.string.station_update_started), Toast.LENGTH_SHORT).show()
                    downloadList(true)
                }
            }
            setLoadingState(true)
        }

        // Loading shows until the first non-empty station list arrives. Each later non-empty list
        // reruns the search with the current field text.
        setLoadingState(true)
        _sharedViewModel.allStations.observe(this) { stations ->
            if (!stations.isNullOrEmpty()) {
                setLoadingState(false)
                searchStations(binding.searchField.text.toString())
            }
        }

        binding.stationsView.layoutManager = LinearLayoutManager(this)
        binding.stationsView.adapter = stationAdapter
        val stationUpdateHelper = StationUpdateHelper(this)
        stationUpdateHelper.checkAndTriggerIfNeeded("(from " + FindStationActivity::class.simpleName + " onCreate())")

        // The hint animation starts only until the first interaction with the field has been
        // recorded.
        val wasVisited = prefs.getBoolean("findStationVisited", false)
        if (!wasVisited) {
            objectAnimator?.start()
        }

        // Ten seconds after the first visit, the swipe hint toast is shown and a timestamp is
        // stored so it is not shown again. The check is repeated inside the runnable, and onPause
        // removes the pending post, so leaving early defers the hint to a later onCreate.
        val firstTimeVisitedList: Long = prefs.getLong("firstTimeStationList", 0)
        if (firstTimeVisitedList < 1) {
            handler.postDelayed({
                if (prefs.getLong("firstTimeStationList", 0) < 1) {
                    toast?.show()
                    editor.putLong("firstTimeStationList", System.currentTimeMillis())
                    editor.apply()
                }
            }, 10000L)
        }
        // Assigned after the delayed post but long before it runs, so the runnable finds it set.
        toast = Z_HelperClass.centerToast(applicationContext, getText(R.string.use_swip_down).toString(), Toast.LENGTH_LONG)

        // The image, the title and the tags all open the same dialog, seeded with the current
        // shared filter values.
        binding.filterImage.setOnClickListener {
            stationFilterDialog = StationFilterDialog()
            val instance = stationFilterDialog
            instance?.setItemsState(filterLanguage, filterCountry, filterCustom)
            instance?.show(supportFragmentManager, "StationFilter")
        }

        binding.filterTitle.setOnClickListener {
            stationFilterDialog = StationFilterDialog()
            val instance = stationFilterDialog
            instance?.setItemsState(filterLanguage, filterCountry, filterCustom)
            instance?.show(supportFragmentManager, "StationFilter")
        }

        binding.filterTags.setOnClickListener {
            stationFilterDialog = StationFilterDialog()
            val instance = stationFilterDialog
            instance?.setItemsState(filterLanguage, filterCountry, filterCustom)
            instance?.show(supportFragmentManager, "StationFilter")
        }

        binding.clearTagsButton.setOnClickListener {
            clearFilters(true)
        }

        // The text watcher sees this change, so the search reruns with only the filter tags.
        binding.clearSearchButton.setOnClickListener {
            binding.searchField.setText("")
        }

        // The field starts non-focusable. A tap switches focusability on and takes focus; it goes
        // off again when focus leaves.
        binding.searchField.isFocusable = false
        binding.searchField.isFocusableInTouchMode = false

        // The first tap focuses the field, brings up the keyboard and ends the hint animation for
        // good by storing findStationVisited.
        binding.searchField.setOnClickListener {
            takeFocusAndShowKeyboard(this, binding.searchField)
            if (objectAnimator!!.isRunning) {
                objectAnimator?.end()
                objectAnimator?.cancel()
                editor.putBoolean("findStationVisited", true)
                editor.apply()
            }
        }
        // Gaining focus also marks the user as searching and shows the clear button. Losing focus
        // makes the field non-focusable again, so only another tap can refocus it.
        binding.searchField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                isUserSearching = true
                binding.searchField.isFocusableInTouchMode = true
                binding.searchField.isFocusable = true
                binding.clearSearchButton.visibility = View.VISIBLE
                if (objectAnimator!!.isRunning) {
                    objectAnimator?.end()
                    objectAnimator?.cancel()
                    editor.putBoolean("findStationVisited", true)
                    editor.apply()
                }
            } else {
                binding.searchField.isFocusableInTouchMode = false
                binding.searchField.isFocusable = false
                binding.clearSearchButton.visibility = View.GONE
            }
        }

        // The search key only hides the keyboard, because the text watcher already runs the
        // search; returning true consumes the action.
        binding.searchField.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                return@setOnEditorActionListener true
            }
            false
        }

        // Text changed check
        binding.searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            // Reads the whole field text rather than the changed span, so each scheduled search
            // uses the latest text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isUserSearching) {
                    cleanupStringInputAndSearchDelayed(binding.searchField.text.toString())
                } else {
                    isUserSearching = true
                }
            }

            override fun afterTextChanged(s: Editable?) { }
        })
    }

    /**
     * Releases playback and audio focus and clears the shared filters without searching, so the
     * next opening starts with no tags. It then drops the adapter and unregisters the receiver.
     */
    override fun onDestroy() {
        player?.release()
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        try {
            audioManager.abandonAudioFocus(audioFocusListener)
        } catch (e: java.lang.Exception) {
        }

        clearFilters(false)
        stationAdapter = null

        broadcastReceiver?.let { unregisterReceiver(it) }

        super.onDestroy()
    }

    /**
     * Removes all pending handler work, so no debounced search, searchText write or first-visit
     * toast fires while paused.
     */
    override fun onPause() {
        unLockOrientation(this)
        toast?.cancel()
        tryToKillAlertDialog()
        handler.removeCallbacksAndMessages(null)
        handlerForNewList.removeCallbacksAndMessages(null)
        handlerLong.removeCallbacksAndMessages(null)
        handlerShort.removeCallbacksAndMessages(null)
        resetSearchHandler.removeCallbacksAndMessages(null)
        stationFilterDialog?.dismissOnly()
        super.onPause()
    }

    /**
     * Resets the field on every return. isUserSearching is set to false first so that this reset
     * does not schedule a search.
     */
    override fun onResume() {
        Z_HelperClass.setBackgroundResource(this, binding.layoutFindStation)
        lockOrientation(this)
        isUserSearching = false
        binding.searchField.setText("")
        super.onResume()
    }
}
