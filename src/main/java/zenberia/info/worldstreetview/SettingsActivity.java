/*
 * Shows three radio buttons for map layers 0, 1 and 2 and stores the chosen one as a string under
 * CURRENT_MAP_LAYER in PrefsStore. Each choice sets RESULT_OK, and closing the screen leads
 * MainEarthActivity to reload the layer.
 */
package zenberia.info.worldstreetview;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import zenberia.info.worldstreetview.config.PrefsStore;

public class SettingsActivity extends AppCompatActivity {

    RadioButton layer0Button;
    RadioButton layer1Button;
    RadioButton layer2Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        layer0Button = findViewById(R.id.layer0);
        layer1Button = findViewById(R.id.layer1);
        layer2Button = findViewById(R.id.layer2);

        // A missing preference falls back to layer "0".
        String currentLayer = PrefsStore.getPref(this,"CURRENT_MAP_LAYER");
        if (currentLayer == null) {
            currentLayer = "0";
        }
        // A stored value other than "0", "1" or "2" leaves no button checked, though it is still
        // written back below.
        if ("0".equals(currentLayer)) {
            layer0Button.setChecked(true);
        }

        if ("1".equals(currentLayer)) {
            layer1Button.setChecked(true);
        }

        if ("2".equals(currentLayer)) {
            layer2Button.setChecked(true);
        }

        // Writing the value back means the key exists after the first visit, holding "0" if it was
        // missing.
        PrefsStore.putPref(this,"CURRENT_MAP_LAYER",currentLayer);

        // The listeners are attached after the first setChecked calls, so showing the stored layer
        // neither writes prefs nor sets a result. Only the checked change writes, so a button
        // losing its check never overwrites the new value.
        layer0Button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsStore.putPref(SettingsActivity.this,"CURRENT_MAP_LAYER","0");
                    setResult(RESULT_OK);
                }
            }
        });

        layer1Button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsStore.putPref(SettingsActivity.this,"CURRENT_MAP_LAYER","1");
                    setResult(RESULT_OK);
                }
            }
        });

        layer2Button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsStore.putPref(SettingsActivity.this,"CURRENT_MAP_LAYER","2");
                    setResult(RESULT_OK);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing through the home button keeps any result already set by a layer choice.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
