/* Stand-in for the Facebook Audience Network SDK (not served here): only the members this app calls.
 * Loads answer "no fill" on the main looper unless a test sets a fill with NativeAdBase.setTestFill. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final String message;

    /**
     * The code is dropped, so unlike the SDK's AdError there is no getErrorCode.
     */
    public AdError(int code, String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
