/*
 * Chooses between the intro and the home screen from two private preference flags. The intro pages
 * a ViewPager through six PermissionPageFragment slides, each given its position and the slide
 * count. The button moves forward one slide at a time and shows the finish label on the last one,
 * where it stores "introShown" and opens home. Home always starts with a "Ref" extra naming the
 * route taken, and this activity finishes so that back does not return to it.
 */
package catholic.bible.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher. On the first run it shows the six permission slides and then opens the home
 * screen with Ref "IntroActivity"; once the intro was shown, or "neverPermissions" is set, it
 * opens the home at once with Ref "Splash".
 */
public class IntroActivity extends BaseActivity {

    private static final int SLIDES = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either flag skips the intro before any layout is set, so the launcher shows no screen of
        // its own.
        if (AppHelper.INSTANCE.getPreferences(this).getBoolean("introShown", false)
                || AppHelper.INSTANCE.getPreferences(this).getBoolean("neverPermissions", false)) {
            openHome("Splash");
            return;
        }
        setContentView(R.layout.intro);
        ViewPager pager = findViewById(R.id.introPager);
        Button next = findViewById(R.id.introNext);
        // This adapter's default behaviour delivers setUserVisibleHint to the slides.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PermissionPageFragment.newInstance(position, SLIDES);
            }

            @Override
            public int getCount() {
                return SLIDES;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the label correct when the user swipes instead of pressing the button.
                next.setText(position == SLIDES - 1 ? R.string.finish : R.string.next);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pager.getCurrentItem() < SLIDES - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    AppHelper.INSTANCE.getPreferences(IntroActivity.this).edit()
                            .putBoolean("introShown", true).apply();
                    openHome("IntroActivity");
                }
            }
        });
    }

    private void openHome(String ref) {
        startActivity(new Intent(this, HoneycombBrothers.class).putExtra("Ref", ref));
        finish();
    }
}
