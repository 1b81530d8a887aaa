/*
 * Settings screen with two switches, dark mode and contact colors, saved in the settingsInfo
 * preferences as "true" or "false" strings. On creation it reads both values, sets the color
 * switch and applies dark mode, and applying dark mode also saves that value and updates its
 * switch. goBack returns RESULT_OK, which makes ArtiFun reapply the saved settings.
 */
package artificial.artifun;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

public class ArtifunSettings extends AppCompatActivity {

    private mainFunctions mFunc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artifun_settings);

        mFunc = new mainFunctions();
        SharedPreferences sharedPref = getSharedPreferences("settingsInfo", Context.MODE_PRIVATE);
        String darkMode = mFunc.returnSavedInfo(sharedPref, "darkMode", "false");
        // Contact colors default to on, dark mode to off.
        String contactColors = mFunc.returnSavedInfo(sharedPref, "contactColors", "true");

        boolean darkModeB = darkMode.equals("true");
        ((Switch) findViewById(R.id.contactsWithColors)).setChecked(contactColors.equals("true"));
        activateDarkMode(darkModeB);
    }

    public void goBack(View view){
        // The system back key leaves the default RESULT_CANCELED, so only this button makes the
        // caller refresh.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Recolors the screen, saves the status and syncs the switch, so calling it from onCreate
     * saves the loaded value again.
     */
    private void activateDarkMode(boolean status) {
        RelativeLayout main = findViewById(R.id.settingsmainLayout);
        Switch contactColors = findViewById(R.id.contactsWithColors);
        Switch darkmode = findViewById(R.id.darkmode);

        if(status){
            main.setBackgroundColor(getResources().getColor(R.color.darkmodeONMainBackColor));
            darkmode.setTextColor(Color.parseColor("#ffffff"));
            contactColors.setTextColor(Color.parseColor("#ffffff"));
        }
        else{
            main.setBackgroundColor(getResources().getColor(R.color.darkmodeOFFMainBackColor));
            darkmode.setTextColor(getResources().getColor(R.color.settingsTextColor));
            contactColors.setTextColor(getResources().getColor(R.color.settingsTextColor));
        }

        SharedPreferences sharedPref = getSharedPreferences("settingsInfo", Context.MODE_PRIVATE);
        mFunc.saveInfo(sharedPref, "darkMode", String.valueOf(status));
        darkmode.setChecked(status);
    }

    public void darkMode(View view) {
        // The switch's new checked state drives both the colors and the saved preference.
        activateDarkMode(((Switch) view).isChecked());
    }

    public void contactColors(View view) {
        SharedPreferences sharedPref = getSharedPreferences("settingsInfo", Context.MODE_PRIVATE);
        // Saves only the new value; nothing on this screen is redrawn.
        mFunc.saveInfo(sharedPref, "contactColors", String.valueOf(((Switch) view).isChecked()));
    }
}
