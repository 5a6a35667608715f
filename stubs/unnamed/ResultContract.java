// Stand-in for the AndroidX ActivityResultContract that a fragment registers with.
package unnamed;

/**
 * Contract of a launcher that starts an activity for a result: an Intent in, (resultCode, data) out.
 */
public class ResultContract {
}
