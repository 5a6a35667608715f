package unnamed;

/**
 * Contract of a launcher that starts an activity for a result: an Intent in, (resultCode, data) out.
 */
public class ResultContract {
}
