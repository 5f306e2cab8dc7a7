/*
 * A plain AppCompatTextView subclass with only the XML inflation constructor, so layouts can
 * declare it by name.
 */
package catholic.bible.english;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The verse title of the verse image screen. */
public class MessengerBehold extends AppCompatTextView {
    public MessengerBehold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
