/*
 * Puts SettingsFragment in the content area and makes the action bar's up arrow simply close the
 * screen.
 */
package catholic.bible.english;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/** Hosts SettingsFragment under an action bar with an up arrow. */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // only on a fresh start avoids stacking two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
