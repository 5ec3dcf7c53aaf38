package com.valrera.android.xsbusi.utils;

import android.app.Activity;
import android.media.MediaPlayer;

public class MediaHelper {
    /**
     * Plays the sound of the app's raw resources with this name; an unknown name plays nothing.
     */
    public static void play(Activity activity, String mediaName) {
        int id = activity.getResources().getIdentifier(mediaName, "raw", activity.getPackageName());
        // getIdentifier gives 0 for unknown names; create may also return null on failure.
        MediaPlayer player = id == 0 ? null : MediaPlayer.create(activity, id);
        if (player != null) {
            // Releases itself on completion, since no reference to the player is kept.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
