/*
 * Holds a fixed-size list of six language codes; Arrays.asList rejects add and remove. The context
 * is only stored.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The languages a search can ask for, as language codes.
 */
public class LanguageList {

    public static final List<String> languages = Arrays.asList("en", "ru", "de", "fr", "es", "pt");

    public final Context context;

    public LanguageList(Context context) {
        this.context = context;
    }
}
