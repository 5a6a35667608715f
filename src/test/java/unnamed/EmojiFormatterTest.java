/*
 * Checks that EmojiFormatter.apply, run once with the main replacements and once with the extra
 * set, rewrites every smiley in place inside a SpannableStringBuilder. Smileys with no spaces
 * around them are replaced too, and other text is left alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiFormatterTest {

    @Test
    public void everySmileyOfBothSetsBecomesItsEmojiAndOtherTextStays() {
        SpannableStringBuilder builder = new SpannableStringBuilder(":) a:-) b :):( c");
        EmojiFormatter.apply(null, builder, EmojiFormatter.replacements.entrySet());
        EmojiFormatter.apply(null, builder, EmojiFormatter.extraReplacements.entrySet());
        // ":)" and ":-)" give the same emoji, and the adjacent ":):(" becomes two separate emoji.
        assertEquals("\uD83D\uDE0A a\uD83D\uDE0A b \uD83D\uDE0A\uD83D\uDE1E c", builder.toString());
    }
}
