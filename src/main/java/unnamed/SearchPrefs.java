/*
 * Reads and writes search settings in the default shared preferences and turns the stored gender
 * words into one-letter codes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Search settings in the default preferences. Genders go to the server as "m", "f" or "u" (any).
 */
public class SearchPrefs {

    public static String getGender(Context context) {
        // An unset key defaults to "none", which codes to "u".
        return code(prefs(context).getString("gender", "none"));
    }

    public static String getSearchGender(Context context) {
        return code(prefs(context).getString("search_gender", "none"));
    }

    public static void setSearchGender(Context context, String gender) {
        // Stores the value as given, without coding it; apply writes in the background.
        prefs(context).edit().putString("search_gender", gender).apply();
    }

    public static void setSearchAgeRange(Context context, int start, int end) {
        prefs(context).edit().putInt("search_age_start", start).putInt("search_age_end", end).apply();
    }

    public static String code(String gender) {
        // Only an exact "male" or "female" maps to a letter; "none", null or any other string
        // gives "u".
        return "male".equals(gender) ? "m" : "female".equals(gender) ? "f" : "u";
    }

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
