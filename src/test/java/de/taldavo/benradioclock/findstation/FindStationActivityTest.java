/*
 * Drives FindStationActivity over five stations that are written to the Room database and handed
 * to the shared view model before the screen starts. Each station's URL points at a local
 * StreamServer, and one test downloads from a local StationServer. The steps are a debounced text
 * search, the filter dialog, preview playback, favourite toggling and pull-to-refresh. The tests
 * reach the screen through its data-binding object and read the list from
 * StationListAdapter.getCurrentList. The list fills in asynchronously, so every check waits until
 * the sorted names and the "Found: N stations" text match.
 */
package de.taldavo.benradioclock.findstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.activities.FavPlayerActivity;
import de.taldavo.benradioclock.activities.FindStationActivity;
import de.taldavo.benradioclock.database.AppDao;
import de.taldavo.benradioclock.database.AppDbProvider;
import de.taldavo.benradioclock.databinding.ActivityFindStationBinding;
import de.taldavo.benradioclock.databinding.ActivityFindStationBindingLargeImpl;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.StationListAdapter;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StationUpdater;
import de.taldavo.benradioclock.viewModel.GlobalViewModelProvider;
import stubs.StationServer;
import stubs.StreamServer;

/** The find-station screen over stations in the database, with the stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FindStationActivityTest {
    /**
     * Filled in setUp for each test. stationServer is set only by the pull-down test, so tearDown
     * stops it only when it is non-null.
     */
    private Application app;
    private SharedPreferences prefs;
    private StreamServer streamServer;
    private StationServer stationServer;
    private ActivityController<FindStationActivity> controller;
    private FindStationActivity activity;
    /**
     * The data binding of the activity's root layout. Its class depends on the screen-size
     * qualifier, as the large-screen test checks.
     */
    private ActivityFindStationBinding binding;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Port 0 picks a free port. Every station URL below is built from this server's base URL.
        streamServer = new StreamServer(0);
        String base = streamServer.getBaseUrl();
        // The database provider is a static singleton, and tearDown closed the previous test's
        // database, so it is cleared here to open a new one for this application.
        AppDbProvider.INSTANCE = null;
        AppDao dao = AppDbProvider.getDatabase(app).appDao();
        // Five rows whose countries, genres and keywords are picked so each search below matches a
        // known subset. The ids t1 to t5 are what favourites store.
        List<RadioStation> stations = Arrays.asList(
                new RadioStation("t1", "Germany", "Nordlicht Jazz", base + "/t1", "jazz", "128", "German,hamburg"),
                new RadioStation("t2", "Germany", "Rock Welle", base + "/t2", "rock", "128", "German"),
                new RadioStation("t3", "United Kingdom", "London Jazz", base + "/t3", "jazz,blues", "96", "English"),
                new RadioStation("t4", "France", "Jazz Paris", base + "/t4", "jazz", "128", "French"),
                new RadioStation("t5", "Austria", "Wiener Rock", base + "/t5", "rock", "64", "German,vienna"));
        // Room refuses queries on the main thread, which the test thread is.
        Thread insert = new Thread(() -> dao.deleteThenInsertAllStations(stations));
        // Waits for the insert before the stations are read back and served.
        insert.start();
        insert.join();
        // The shared view model holds the stations before the activity is built, so its first list
        // shows all five.
        GlobalViewModelProvider.INSTANCE.getSharedViewModel().serveDatabaseStations(dao.getRadioStationsFromDb());

        // setup() takes the activity through create, start and resume, so the search and list are
        // live.
        controller = Robolectric.buildActivity(FindStationActivity.class).setup();
        activity = controller.get();
        binding = (ActivityFindStationBinding) androidx.databinding.DataBindingUtil.getBinding(
                activity.findViewById(R.id.layout_find_station));
        assertNotNull(binding);
        // Every test starts only after the full sorted list and the count of five are shown.
        waitForNames("the first list", "Jazz Paris", "London Jazz", "Nordlicht Jazz", "Rock Welle", "Wiener Rock");
    }

    @After
    public void tearDown() {
        // The activity goes first, while the database it reads is still open, then the database,
        // then the servers.
        controller.pause().stop().destroy();
        AppDbProvider.INSTANCE.close();
        streamServer.stop();
        if (stationServer != null) {
            stationServer.stop();
        }
    }

    @Test
    public void twoWordsListOnlyStationsMatchingBothWithTheCount() throws Exception {
        // Clicking the field gives it focus, which the next line checks.
        binding.searchField.performClick();
        assertTrue(binding.searchField.hasFocus());
        // Both words must match the same station: Rock Welle and Wiener Rock are rock and German,
        // while Nordlicht Jazz is German but not rock.
        binding.searchField.setText("rock german");
        waitForNames("the search", "Rock Welle", "Wiener Rock");
        assertEquals("Found: 2 stations", binding.resultTextView.getText().toString());
        // A non-empty result gives the status bar the results colour.
        assertEquals(ContextCompat.getColor(app, R.color.results_background), background(binding.statusAndRequestLayout));
    }

    @Test
    public void searchCleansTheTextAndMatchesGenresCountryAndKeywords() throws Exception {
        // Upper case and punctuation are dropped; "vienna" is only in the keywords, "austria" only
        // in the country.
        binding.searchField.setText("ROCK, Vienna!");
        waitForNames("the cleaned search", "Wiener Rock");
        binding.searchField.setText("blues kingdom");
        waitForNames("genres and country", "London Jazz");
        binding.searchField.setText("jazz rock");
        // No station is both jazz and rock, so the list empties and the bar takes the no-results
        // colour.
        waitForNames("no station with both");
        assertEquals("Found: 0 stations", binding.resultTextView.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.no_results_background), background(binding.statusAndRequestLayout));
    }

    @Test
    public void typingUpdbForcesADownloadAndClearsTheField() {
        // Drains the starts recorded so far, so startedUpdater can only find a start caused by
        // typing "updb".
        while (shadowOf(app).getNextStartedService() != null) { }
        binding.searchField.setText("updb");
        // Moves simulated time on 900 ms so the delayed handling of the typed text runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // The command must start the station updater with an action containing the forced-download
        // text.
        assertTrue(startedUpdater("downloadList() FORCE_UPDATE") != null);
        assertEquals("", binding.searchField.getText().toString());
    }

    @Test
    public void languageAndCountryFiltersNarrowAndClearingRestores() throws Exception {
        // "German" matches t1, t2 and t5 by their language words, and "Germany" then keeps only
        // the two whose country is Germany.
        pickInFilterDialog("German");
        waitForNames("the language filter", "Nordlicht Jazz", "Rock Welle", "Wiener Rock");
        assertEquals(1, FindStationActivity.Companion.getFilterLanguage());
        pickInFilterDialog("Germany");
        waitForNames("language and country", "Nordlicht Jazz", "Rock Welle");
        // Active filters are shown joined by ", ", language first.
        assertEquals("German, Germany", binding.filterTags.getText().toString());
        assertEquals(View.VISIBLE, binding.clearTagsButton.getVisibility());

        // Clearing resets the stored filters and brings back all five stations.
        binding.clearTagsButton.performClick();
        waitForNames("cleared filters", "Jazz Paris", "London Jazz", "Nordlicht Jazz", "Rock Welle", "Wiener Rock");
        assertEquals("", binding.filterTags.getText().toString());
        assertEquals(0, FindStationActivity.Companion.getFilterCountry());
    }

    @Test
    public void customFilterWordsAddToTheSearchText() throws Exception {
        binding.searchField.setText("jazz");
        waitForNames("the search", "Jazz Paris", "London Jazz", "Nordlicht Jazz");
        // Set directly with surrounding spaces, and the shown tag comes out trimmed as "hamburg".
        FindStationActivity.Companion.setFilterCustom("  hamburg  ");
        // The package is set so the implicit broadcast reaches the activity's receiver in this
        // app.
        app.sendBroadcast(new Intent("APPLY_FILTER").setPackage(app.getPackageName()));
        // Only Nordlicht Jazz has both "jazz" and the keyword "hamburg".
        waitForNames("search and custom words", "Nordlicht Jazz");
        assertEquals("hamburg", binding.filterTags.getText().toString());
    }

    @Test
    public void previewPlaysFromTheStreamStandInAndASecondTapStops() throws Exception {
        View row = row("Rock Welle");
        // The first tap shows a loading toast and plays the row's URL in the activity's own
        // player, which is read by reflection.
        row.findViewById(R.id.station_play_button).performClick();
        assertEquals("Loading preview…", ShadowToast.getTextOfLatestToast());
        waitUntil("the preview to play", () -> player() != null && player().isPlaying());
        assertEquals(streamServer.getBaseUrl() + "/t2",
                player().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Stop", playButtonText("Rock Welle"));

        // The row is looked up again because the view holder can be rebound after the button text
        // changed.
        row("Rock Welle").findViewById(R.id.station_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player().isPlaying());
        assertEquals("Play", playButtonText("Rock Welle"));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenUsesTheLargeLayoutsThroughTheirBindings() throws Exception {
        assertTrue(binding instanceof ActivityFindStationBindingLargeImpl);
        View row = row("Jazz Paris");
        // The large row layout has no URL view, but the name and country still bind.
        assertNull(row.findViewById(R.id.station_url));
        assertEquals("Jazz Paris", ((TextView) row.findViewById(R.id.station_name)).getText().toString());
        assertEquals("France", ((TextView) row.findViewById(R.id.station_country)).getText().toString());
    }

    @Test
    public void favouriteButtonAddsToTheFavouritesPlayerAndSecondTapRemoves() throws Exception {
        // The button writes the station, with its id and URL, to the same favourites file the
        // favourites player reads.
        row("Wiener Rock").findViewById(R.id.station_fav_button).performClick();
        List<RadioStation> favs = Z_HelperClass.readFavsFromFile(app);
        assertEquals(1, favs.size());
        assertEquals("t5", favs.get(0).id);
        assertEquals(streamServer.getBaseUrl() + "/t5", favs.get(0).url);

        // Builds the favourites screen fresh, so it reads the file as it is now.
        FavPlayerActivity player = Robolectric.buildActivity(FavPlayerActivity.class).setup().get();
        ListView favList = player.favList;
        assertEquals(1, favList.getAdapter().getCount());
        assertEquals("Wiener Rock", favList.getAdapter().getItem(0));

        // A second tap on the same station removes it, which leaves the file empty.
        row("Wiener Rock").findViewById(R.id.station_fav_button).performClick();
        assertTrue(Z_HelperClass.readFavsFromFile(app).isEmpty());
    }

    @Test
    public void favouriteSavedEarlierIsFoundByIdAndRemovedKeepingTheOthers() throws Exception {
        ArrayList<RadioStation> saved = new ArrayList<>();
        // The port-9 URL is never contacted. The entry only has to survive the removal of t1.
        saved.add(new RadioStation("other", "Other Radio", "http://127.0.0.1:9/other"));
        saved.add(new RadioStation("t1", "Nordlicht Jazz", streamServer.getBaseUrl() + "/t1"));
        Z_HelperClass.saveFavsToFile(app, saved);

        // The saved t1 entry is matched by id and removed, and the unrelated entry stays.
        row("Nordlicht Jazz").findViewById(R.id.station_fav_button).performClick();
        List<RadioStation> favs = Z_HelperClass.readFavsFromFile(app);
        assertEquals(1, favs.size());
        assertEquals("other", favs.get(0).id);
    }

    @Test
    public void pullingDownDownloadsFromTheStationServerAndShowsTheToast() throws Exception {
        // The CSV path is relative to the working directory the tests run in. The preference
        // points the updater at this server.
        stationServer = new StationServer(new File("stubs/stations.csv"), 0);
        prefs.edit().putString("primaryStationServer", stationServer.getBaseUrl()).commit();
        // Drains earlier starts so the updater start found below comes from the pull.
        while (shadowOf(app).getNextStartedService() != null) { }

        pullDown(binding.swipeRefreshLayout);
        assertEquals(app.getString(R.string.station_update_started), ShadowToast.getTextOfLatestToast());
        assertTrue(binding.swipeRefreshLayout.isRefreshing());
        Intent started = startedUpdater("downloadList() FORCE_UPDATE");
        assertNotNull(started);

        // Robolectric only records the start, so the updater is run by hand with the recorded
        // intent.
        Robolectric.buildService(StationUpdater.class, started).create().startCommand(0, 1);
        waitUntil("the toast", () -> app.getString(R.string.database_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(binding.swipeRefreshLayout.isRefreshing());
        // After the download the list holds the server's stations, and the rows inserted in setUp
        // are gone.
        waitUntil("the server's stations", () -> names().contains("Radio Nordwelle"));
        assertFalse(names().contains("Rock Welle"));
    }

    private Intent startedUpdater(String actionPart) {
        // Consumes recorded starts until a StationUpdater start whose action contains the given
        // text. Returns null once the record is empty.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (StationUpdater.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getAction().contains(actionPart)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * What the widget does when a pull passes the refresh distance: it calls the listener the
     * activity set (the widget's own spinner animation never ends without drawn frames).
     */
    private static void pullDown(SwipeRefreshLayout view) throws ReflectiveOperationException {
        // The widget keeps the listener in a private field, read by reflection because there is no
        // getter.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        // Runs what the listener posted, such as the toast and the service start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickInFilterDialog(String label) {
        // The filter button shows a dialog fragment tagged "StationFilter". Idling the looper
        // commits the fragment so its view exists.
        binding.filterImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StationFilter");
        View root = dialog.requireView();
        // Picks the option whose text equals the label, then confirms with Apply.
        findByText(root, label).performClick();
        findByText(root, "Apply").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findByText(View view, String text) {
        // Depth-first search that returns the first view whose text equals the given text exactly,
        // or null if none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View row(String name) throws Exception {
        RecyclerView list = binding.stationsView;
        int position = -1;
        List<RadioStation> current = ((StationListAdapter) list.getAdapter()).getCurrentList();
        // The loop does not stop early, so with duplicate names the last match wins.
        for (int i = 0; i < current.size(); i++) {
            if (current.get(i).name.equals(name)) {
                position = i;
            }
        }
        int at = position;
        assertTrue(name + " listed", position >= 0);
        // Without a window the RecyclerView is never laid out, so each attempt measures and lays
        // it out by hand. The 4000-pixel height is enough to bind all five rows.
        waitUntil("row " + name, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.findViewHolderForAdapterPosition(at) != null;
        });
        // The view holder is looked up again after the wait, so the returned row belongs to the
        // current layout.
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private String playButtonText(String name) throws Exception {
        // Runs pending main-looper work first, so a button text update that was posted is already
        // applied.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) row(name).findViewById(R.id.station_play_button)).getText().toString();
    }

    private List<String> names() {
        StationListAdapter adapter = (StationListAdapter) binding.stationsView.getAdapter();
        List<String> names = new ArrayList<>();
        for (RadioStation station : adapter.getCurrentList()) {
            names.add(station.name);
        }
        // Sorted by natural order, so comparisons ignore the adapter's order.
        names.sort(null);
        return names;
    }

    /** Waits for the debounced search and the list diff until exactly these names are listed. */
    private void waitForNames(String what, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        // Both must hold, so a list that updated before its count text, or the other way round,
        // keeps the wait going.
        waitUntil(what + " " + want, () -> names().equals(want)
                && binding.resultTextView.getText().toString().equals("Found: " + want.size() + " stations"));
    }

    private ExoPlayer player() {
        try {
            // The preview player is a private field of the activity, so it is read by reflection.
            // A failed lookup becomes a test failure.
            Field field = FindStationActivity.class.getDeclaredField("player");
            field.setAccessible(true);
            return (ExoPlayer) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int background(View view) {
        // Expects a plain colour background, and reads its colour for comparison with the colour
        // resources.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Lets the worker threads and the main looper run (simulated time moves on) until cond holds. */
    private static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
        // The same 30-second real-time limit as elsewhere, but with 50 ms looper steps to get past
        // the search delay in fewer rounds.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
