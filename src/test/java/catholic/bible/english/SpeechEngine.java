/*
 * Robolectric shadow of TextToSpeech whose speak returns ERROR for null text without reaching the
 * parent shadow, and otherwise passes every argument through to ShadowTextToSpeech.
 */
package catholic.bible.english;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Robolectric's engine, answering an utterance with no text as Android's engine does: an error. */
@Implements(TextToSpeech.class)
public class SpeechEngine extends ShadowTextToSpeech {
    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
    }
}
