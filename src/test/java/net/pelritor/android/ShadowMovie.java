/*
 * Tests enable this shadow with @Config(shadows = ...). setTime writes to the static time field,
 * so a test can read back the frame position a view asked for. Every decoded movie reports the
 * same duration, and draw paints nothing.
 */
package net.pelritor.android;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric decodes no Movie: a GIF gives a movie of 1200 ms that records its frame time. */
@Implements(Movie.class)
public class ShadowMovie {

    /**
     * Static and shared by every movie; -1 means setTime has not been called since the class
     * loaded, and nothing resets it between tests.
     */
    public static int time = -1;

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        // Reads four bytes from offset, so data shorter than offset + 4 throws. Any other header
        // gives null, and a match builds the Movie by reflection on its long constructor.
        return new String(data, offset, 4).equals("GIF8")
                ? ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L)) : null;
    }

    @Implementation
    protected int duration() {
        return 1200;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        time = relativeMilliseconds;
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
    }
}
