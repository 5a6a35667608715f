/*
 * AdRequestTask maps codes with values()[code], so reordering these constants changes what each
 * code means.
 */
package unnamed;

// The image kind of an ad answer; the wire code is the ordinal: PNG and JPEG are still, GIF is animated.
public enum AdImageType {
    PNG, JPEG, GIF
}
