package g.optional.rn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rn debug flag, kept in the app's preferences.
 */
public class RnDebugSettings {

    /**
     * If the file name or key changes, a flag already stored is no longer found.
     */
    private static final String PREFERENCES = "gsdk_rn";
    private static final String KEY_DEBUG = "rn_debug";

    public static void setEnabled(Context context, boolean enabled) {
        // apply() writes in the background, but a read right after still sees the new value.
        preferences(context).edit().putBoolean(KEY_DEBUG, enabled).apply();
    }

    public static boolean isEnabled(Context context) {
        // Reads false until the flag has been set.
        return preferences(context).getBoolean(KEY_DEBUG, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
