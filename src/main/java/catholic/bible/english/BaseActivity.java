package catholic.bible.english;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's screens: an AppCompat activity with the app's action bar theme. */
public class BaseActivity extends AppCompatActivity {
}
