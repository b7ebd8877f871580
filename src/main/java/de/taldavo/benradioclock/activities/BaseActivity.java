package de.taldavo.benradioclock.activities;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities; lets an activity replace what back does.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * From now on back runs the given Runnable instead of the default back handling.
     */
    public void setCustomOnBackPressed(final Runnable runnable) {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                runnable.run();
            }
        });
    }
}
