/*
 * Tests the StationUpdater service against a local StationServer that serves stubs/stations.csv.
 * setUp seeds the database with two stations and one favourite at OLD_URL and registers a receiver
 * that counts UPDATE_COMPLETE broadcasts. runUpdater starts the service and waits for exactly one
 * more broadcast. Each test points the primary and secondary server prefs at the stub or at a
 * closed port, then checks stored ids, favourites and prefs: two stored ids mean the seed list was
 * kept, eight that the server's list replaced it.
 */
package de.taldavo.benradioclock.stations;

import static de.taldavo.benradioclock.stations.StationsTestSupport.offMain;
import static de.taldavo.benradioclock.stations.StationsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import de.taldavo.benradioclock.activities.FindStationActivity;
import de.taldavo.benradioclock.helper.PrefsExtKt;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StationUpdater;
import de.taldavo.benradioclock.services.StreamService;
import de.taldavo.benradioclock.services.StationUpdaterKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class StationsUpdaterTest {
    /**
     * The last-modified value the tests expect the stub server's list to report; it must be stored
     * after a download.
     */
    private static final long SERVER_LAST_MODIFIED = 1767225600000L;
    private static final String OLD_URL = "http://stream.nordwelle.example/live.mp3";
    private static final String NEW_URL = "http://stream2.nordwelle.example/live.mp3";
    private static final String GONE_URL = "http://stream.gone.example/live.mp3";

    private Context context;
    private SharedPreferences prefs;
    private StationServer server;
    /**
     * Incremented on each UPDATE_COMPLETE; it spans several runs, so runUpdater compares it with
     * its own starting value.
     */
    private final AtomicInteger completions = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        StationsTestSupport.dropDatabase();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        server = new StationServer(new File("stubs/stations.csv"), 0);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                completions.incrementAndGet();
            }
        }, new IntentFilter(StationUpdaterKt.UPDATE_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
        // The database holds an older list, with the favourite's old URL.
        offMain(context, dao -> {
            dao.insertAllStations(Arrays.asList(
                    new RadioStation("de-nordwelle-01", "Germany", "Radio Nordwelle", OLD_URL, "pop,news", "128", "hamburg,north"),
                    new RadioStation("de-jazzkeller-05", "Germany", "Jazzkeller Radio", "http://stream.jazzkeller.example/jazz.mp3", "jazz", "192", "jazz,lounge")));
            return null;
        });
        ArrayList<RadioStation> favs = new ArrayList<>();
        favs.add(new RadioStation("de-nordwelle-01", "Radio Nordwelle", OLD_URL));
        Z_HelperClass.saveFavsToFile(context, favs);
    }

    @After
    public void tearDown() {
        // alarmUrl is static, so it is reset to keep one test's value from reaching the next.
        StreamService.alarmUrl = null;
        server.stop();
        StationsTestSupport.dropDatabase();
    }

    private void pointAt(String primary, String secondary) {
        prefs.edit().putString(StationUpdaterKt.PRIMARY_STATION_SERVER, primary)
                .putString(StationUpdaterKt.SECONDARY_STATION_SERVER, secondary).commit();
    }

    private void runUpdater(String action) throws InterruptedException {
        int before = completions.get();
        Robolectric.buildService(StationUpdater.class, new Intent(context, StationUpdater.class).setAction(action))
                .create().startCommand(0, 1);
        // The assertion after the wait makes sure a run sends exactly one completion broadcast,
        // not several.
        waitUntil("UPDATE_COMPLETE", () -> completions.get() > before);
        assertEquals(before + 1, completions.get());
    }

    private List<String> storedIds() throws Exception {
        List<String> ids = new ArrayList<>();
        // getRadioStationsDirect is a suspend function, so it is run with runBlocking and called
        // off the main thread through offMain.
        List<? extends RadioStation> stations = offMain(context, dao ->
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> dao.getRadioStationsDirect(continuation)));
        for (RadioStation station : stations) {
            ids.add(station.getId());
        }
        return ids;
    }

    private static String closedPortUrl() throws Exception {
        // Binding port 0 picks a free loopback port; the socket closes when the try block ends, so
        // the returned URL points at a port nothing listens on and a connection to it fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void newerListReplacesStationsAndRepairsFavourite() throws Exception {
        pointAt(server.getBaseUrl(), closedPortUrl());
        // 1000 is older than the server's value, so the server list counts as newer.
        prefs.edit().putLong("lastModifiedTimestamp", 1000L).commit();
        // a favourite missing from the new list keeps the alarm and powernap that play it
        ArrayList<RadioStation> favs = Z_HelperClass.readFavsFromFile(context);
        favs.add(new RadioStation("xx-gone-99", "Gone Radio", GONE_URL));
        Z_HelperClass.saveFavsToFile(context, favs);
        StreamService.alarmUrl = GONE_URL;
        prefs.edit().putString("timerStream", GONE_URL).commit();

        runUpdater("(from MainActivity onCreate())");
        // The missing favourite's URL stays in place for both the alarm and the powernap.
        assertEquals(GONE_URL, StreamService.alarmUrl);
        assertEquals(GONE_URL, prefs.getString("timerStream", null));

        List<String> ids = storedIds();
        // The eight stations from the stub file replace the two seeded ones, including ids the
        // seed never had.
        assertEquals(8, ids.size());
        assertTrue(ids.contains("de-mainstrom-31"));
        // The favourite keeps its id and takes the new list's URL for that id.
        assertEquals(NEW_URL, Z_HelperClass.readFavsFromFile(context).get(0).getUrl());
        assertEquals(SERVER_LAST_MODIFIED, prefs.getLong("lastModifiedTimestamp", -1));
        assertEquals(8, prefs.getInt("stationsInList", -1));
        assertTrue(PrefsExtKt.prefsContains(context, "LAST_STATIONS_FORCED_UPDATE"));
    }

    @Test
    public void secondServerIsUsedWhenFirstIsDownAndNoneLeavesTheList() throws Exception {
        // Both servers unreachable: the run still broadcasts completion and the two seeded
        // stations remain.
        pointAt(closedPortUrl(), closedPortUrl());
        runUpdater("(from MainActivity onCreate())");
        assertEquals(2, storedIds().size());

        // The first server is down, so the list comes from the second.
        pointAt(closedPortUrl(), server.getBaseUrl());
        runUpdater("(from MainActivity onCreate())");
        assertEquals(8, storedIds().size());
    }

    @Test
    public void emptyListFromTheServerIsNotReportedAsAnUpdate() throws Exception {
        File data = File.createTempFile("stations", ".csv");
        // A list file with only a lastModified line and no stations; FORCE_UPDATE in the action
        // keeps the timestamp check from skipping the download.
        Files.write(data.toPath(), "lastModified=5\n".getBytes());
        StationServer empty = new StationServer(data, 0);
        try {
            pointAt(empty.getBaseUrl(), closedPortUrl());
            runUpdater("(from FindStationActivity downloadList() " + StationUpdaterKt.FORCE_UPDATE + ")");
            assertFalse(FindStationActivity.Companion.getShowUpdatedToast());
            // No updated toast is flagged and the seeded list survives the empty response.
            assertEquals(2, storedIds().size());
        } finally {
            empty.stop();
            data.delete();
        }
    }

    @Test
    public void unchangedListIsNotDownloadedUnlessForced() throws Exception {
        pointAt(server.getBaseUrl(), closedPortUrl());
        // Storing the server's own timestamp makes the list look unchanged.
        prefs.edit().putLong("lastModifiedTimestamp", SERVER_LAST_MODIFIED).commit();

        runUpdater("(from MainActivity onCreate())");
        assertEquals(2, storedIds().size());
        assertEquals(OLD_URL, Z_HelperClass.readFavsFromFile(context).get(0).getUrl());
        // The missing stationsInList key shows that no list was processed on the unforced run.
        assertFalse(prefs.contains("stationsInList"));

        // FORCE_UPDATE downloads despite the matching timestamp.
        runUpdater("(from FindStationActivity downloadList() " + StationUpdaterKt.FORCE_UPDATE + ")");
        assertEquals(8, storedIds().size());
    }
}
