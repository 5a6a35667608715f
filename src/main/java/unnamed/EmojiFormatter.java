/*
 * Two insertion-ordered tables map text smileys to emoji strings. apply rewrites a
 * SpannableStringBuilder in place using whichever entries it is given. Entries are processed one
 * at a time in iteration order, and every occurrence of one key is replaced before the next key is
 * searched.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Text smileys shown as emoji in the chat rows; SmileDialog offers the base set.
 */
public final class EmojiFormatter {
    /**
     * LinkedHashMap keeps insertion order, and apply follows that order when it is given
     * entrySet().
     */
    public static final Map<String, String> replacements = new LinkedHashMap<>();
    public static final Map<String, String> extraReplacements = new LinkedHashMap<>();

    static {
        replacements.put(":)", "\uD83D\uDE0A");
        replacements.put(":D", "\uD83D\uDE03");
        replacements.put(";)", "\uD83D\uDE09");
        replacements.put(":P", "\uD83D\uDE1B");
        replacements.put(":*", "\uD83D\uDE18");
        replacements.put(":(", "\uD83D\uDE1E");
        replacements.put(":'(", "\uD83D\uDE22");
        replacements.put("<3", "\u2764");
        extraReplacements.put(":-)", "\uD83D\uDE0A");
        extraReplacements.put(":-D", "\uD83D\uDE03");
        extraReplacements.put(";-)", "\uD83D\uDE09");
        extraReplacements.put(":-P", "\uD83D\uDE1B");
        extraReplacements.put(":-*", "\uD83D\uDE18");
        extraReplacements.put(":-(", "\uD83D\uDE1E");
    }

    /**
     * Replaces every occurrence of each key in the builder with its emoji.
     */
    public static void apply(Context context, SpannableStringBuilder builder, Set<Map.Entry<String, String>> entries) {
        // Each entry is applied over the whole builder before the next one starts.
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            int start = TextUtils.indexOf(builder, key);
            // Searching resumes just past the inserted emoji, so inserted text is never searched
            // again. For example, in "a:)b:)" the first ":)" is replaced at index 1, and the
            // search resumes at 1 plus the emoji's char length.
            while (start >= 0) {
                builder.replace(start, start + key.length(), entry.getValue());
                start = TextUtils.indexOf(builder, key, start + entry.getValue().length());
            }
        }
    }
}
