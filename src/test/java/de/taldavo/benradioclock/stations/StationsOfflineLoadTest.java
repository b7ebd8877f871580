/*
 * Tests load the bundled offline station list into the Room database and the shared view model's
 * station LiveData. setUp closes the static database and clears the LiveData so each test starts
 * without either. Loading runs asynchronously, so tests poll with waitUntil, which also pumps the
 * main looper, and read the database through offMain because Room rejects blocking queries on the
 * main thread.
 */
package de.taldavo.benradioclock.stations;

import static de.taldavo.benradioclock.stations.StationsTestSupport.offMain;
import static de.taldavo.benradioclock.stations.StationsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.taldavo.benradioclock.activities.MainActivity;
import de.taldavo.benradioclock.helper.KotlinHelpersKt;
import de.taldavo.benradioclock.helper.OfflineStationsLoaderKt;
import de.taldavo.benradioclock.helper.RadioStation;
import de.taldavo.benradioclock.viewModel.GlobalViewModelProvider;
import de.taldavo.benradioclock.viewModel.SharedViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationsOfflineLoadTest {
    private Context context;
    private SharedViewModel viewModel;

    @Before
    public void setUp() {
        StationsTestSupport.dropDatabase();
        context = RuntimeEnvironment.getApplication();
        viewModel = GlobalViewModelProvider.INSTANCE.getSharedViewModel();
        viewModel.setAllStations(null);
    }

    @After
    public void tearDown() {
        StationsTestSupport.dropDatabase();
    }

    @Test
    public void freshMainActivityStartFillsDatabaseAndLiveDataAndStoresTags() throws Exception {
        // Clearing the loader's done flag and tag list forces the MainActivity start below to load
        // the tags again.
        OfflineStationsLoaderKt.setVariableValue("isFirstOfflineStationTagsListLoadDone", false, "test", 0);
        OfflineStationsLoaderKt.setVariableValue("offlineStationsTags", null, "test", 0);

        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the tags", () -> Boolean.TRUE.equals(OfflineStationsLoaderKt.getVariableValue("isFirstOfflineStationTagsListLoadDone")));
        waitUntil("the LiveData", () -> viewModel.getAllStations().getValue() != null);

        // The bundled list holds 30 stations, and all of them reach both the database and the
        // LiveData.
        assertEquals(30, (int) offMain(context, dao -> dao.getRadioStationsCount()));
        List<RadioStation> stations = viewModel.getAllStations().getValue();
        assertEquals(30, stations.size());
        // Looked up by id, since the test does not rely on the list's order.
        RadioStation first = stations.stream().filter(s -> "de-nordwelle-01".equals(s.getId())).findFirst().get();
        assertEquals("Radio Nordwelle", first.getName());
        assertEquals("http://stream.nordwelle.example/live.mp3", first.getUrl());
        assertEquals("pop,news", first.getGenres());
        assertEquals("hamburg,north", first.getKeywords());
        List<?> tags = (List<?>) OfflineStationsLoaderKt.getVariableValue("offlineStationsTags");
        assertTrue(tags.contains("jazz") && tags.contains("news") && tags.contains("classic rock"));
    }

    @Test
    public void databaseWithStationsKeepsThem() throws Exception {
        // Full seven-field row, so the database is not empty before loading.
        RadioStation kept = new RadioStation("kept-1", "Germany", "Kept Radio", "http://kept.example/live.mp3", "pop", "128", "kept");
        offMain(context, dao -> {
            dao.insertAllStations(Collections.singletonList(kept));
            return null;
        });

        // Called directly instead of through MainActivity; with a row already present the loader
        // must leave the table alone, so the count stays 1 rather than 30.
        KotlinHelpersKt.addOfflineStationsToDbAndPrepareLiveData(context, viewModel);
        waitUntil("the LiveData", () -> viewModel.getAllStations().getValue() != null);

        assertEquals(1, (int) offMain(context, dao -> dao.getRadioStationsCount()));
        assertEquals("kept-1", viewModel.getAllStations().getValue().get(0).getId());
    }
}
