package servicecallbacks;

import android.media.AudioManager;
import android.os.Handler;

import de.taldavo.benradioclock.helper.Z_HelperClass;
import de.taldavo.benradioclock.services.StreamService;

/**
 * One step of the alarm's volume ramp: raises STREAM_MUSIC by one and posts itself again after
 * waitMs until the service's alarmVolume is reached. It ends at once when
 * StreamService.volumeIncStopped is set.
 */
public class VolumeIncreaseTask implements Runnable {
    private final StreamService service;
    private final int waitMs;
    private final int increaseSeconds;
    private final Handler handler;

    public VolumeIncreaseTask(StreamService service, int waitMs, int increaseSeconds, Handler handler) {
        this.service = service;
        this.waitMs = waitMs;
        this.increaseSeconds = increaseSeconds;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (StreamService.volumeIncStopped || service.audioManager == null) {
            return;
        }
        int volume = service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume < service.alarmVolume) {
            volume++;
            service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            Z_HelperClass.logd("volume increase " + volume + "/" + service.alarmVolume + " over " + increaseSeconds + "s");
        }
        if (volume < service.alarmVolume) {
            handler.postDelayed(this, waitMs);
        }
    }
}
