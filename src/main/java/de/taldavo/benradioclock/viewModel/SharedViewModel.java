package de.taldavo.benradioclock.viewModel;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import de.taldavo.benradioclock.helper.RadioStation;

import java.util.List;

/**
 * Holds the station list for the whole app. Once the database's LiveData is served, every change
 * of the table reaches allStations while it is observed.
 */
public class SharedViewModel extends ViewModel {
    private final MediatorLiveData<List<RadioStation>> allStations = new MediatorLiveData<>();
    private LiveData<List<RadioStation>> databaseStations;

    public LiveData<List<RadioStation>> getAllStations() {
        return allStations;
    }

    /**
     * Set at once on the main thread; from any other thread the list is posted to it.
     */
    public void setAllStations(List<RadioStation> stations) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            allStations.setValue(stations);
        } else {
            allStations.postValue(stations);
        }
    }

    /**
     * Main thread only. The LiveData handed in replaces the one served before.
     */
    public void serveDatabaseStations(LiveData<List<RadioStation>> stations) {
        if (databaseStations != null) {
            allStations.removeSource(databaseStations);
        }
        databaseStations = stations;
        allStations.addSource(stations, allStations::setValue);
    }
}
