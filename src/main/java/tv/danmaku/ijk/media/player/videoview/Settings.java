package tv.danmaku.ijk.media.player.videoview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player's settings, kept in the app's default preferences.
 */
public class Settings {
    /**
     * Holds an int; storing another type under this key makes getInt throw.
     */
    public static final String KEY_USING_MEDIA_CODEC = "pref.using_media_codec";

    private final SharedPreferences mSharedPreferences;

    public Settings(Context context) {
        // The application context keeps the preferences from holding on to an activity.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The decoder, a {@link MediaCodecType} value; SOFT unless set.
     */
    public int getUsingMediaCodec() {
        return mSharedPreferences.getInt(KEY_USING_MEDIA_CODEC, MediaCodecType.SOFT);
    }
}
