/*
 * Mirrors one boolean AppSettings flag, whether template DPI is shown, in a spinner: position 1
 * stands for true and any other position for false. The flag is read into the spinner in onCreate
 * and written back in onPause, so it is saved every time the screen leaves the foreground,
 * including through the return button.
 */
package com.bratatix.editprint.scalelabel.mylabel.Options;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;

public class MoreOptionsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton buttonReturn;
    private Spinner spinnerTemplateDPIListShowOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);

        buttonReturn = (ImageButton) findViewById(R.id.buttonReturn);
        spinnerTemplateDPIListShowOptions = findViewById(R.id.spinnerTemplateDPIListShowOptions);

        buttonReturn.setOnClickListener(this);

        loadSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();

        saveSettings();
    }

    private void loadSettings() {
        // true selects position 1 and false selects position 0, so the spinner must hold at least
        // two entries.
        spinnerTemplateDPIListShowOptions.setSelection(AppSettings.getOptionUiShowTemplateDPI(this)?1:0);
    }

    private void saveSettings() {
        AppSettings.setOptionUiShowTemplateDPI(this, spinnerTemplateDPIListShowOptions.getSelectedItemPosition() == 1 ? true: false);
    }

    @Override
    public void onClick(View view) {
        if (view == buttonReturn) {
            finish();
        }
    }
}
