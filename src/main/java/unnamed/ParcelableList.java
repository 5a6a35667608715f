/*
 * Wraps a mutable ArrayList of items; toString prints the list's own string form.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A list of data objects sent as one pack field.
 */
public final class ParcelableList<T> {

    public final ArrayList<T> items = new ArrayList<>();

    @Override
    public String toString()
    {
        return items.toString();
    }
}
