/*
 * Stand-in for the Vitamio video engine (not served): the app only asks whether it is set up.
 * Playback goes through android.media.MediaPlayer, which needs no setting up.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
