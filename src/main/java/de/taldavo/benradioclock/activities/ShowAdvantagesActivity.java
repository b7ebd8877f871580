package de.taldavo.benradioclock.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.taldavo.benradioclock.R;
import de.taldavo.benradioclock.helper.Z_HelperClass;

/**
 * Lists what the paid version adds. It only informs: nothing is bought or unlocked here.
 */
public class ShowAdvantagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_advantages);
        Z_HelperClass.setBackgroundResource(this, findViewById(R.id.rlAdvantages));
    }
}
