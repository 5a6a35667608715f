/*
 * The only ad format; AdRequestListener receives it as a constructor argument.
 */
package unnamed;

// The ad format: BANNER is the 320x50 dp banner that AdView reserves and requests.
public enum AdType {
    BANNER
}
