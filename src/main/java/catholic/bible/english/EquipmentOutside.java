package catholic.bible.english;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Entry point from a notification. It applies the stored modType (default 1) and then launches
 * SettingsActivity.
 */
public class EquipmentOutside extends BaseActivity {

    int modType;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        modType = prefs.getInt("modType", 1);
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);
        Analytics.INSTANCE.trackEvent(this, "Settings", "Open", "From notification");
        Intent openApp = new Intent(this, SettingsActivity.class);

        startActivity(openApp);
        // This entry screen is not kept in the back stack once it has opened settings.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
