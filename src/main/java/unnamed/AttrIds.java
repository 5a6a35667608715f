/*
 * Fixed integer identifiers, one public int constant per attribute name. Every one except
 * drawerLayoutStyle is a compile-time constant written inline.
 */
package unnamed;

public final class AttrIds {
	public static final int drawerLayoutStyle;
	public static final int alpha = 2130968625;
	public static final int elevation = 2130969012;
	public static final int font = 2130969115;
	public static final int fontProviderAuthority = 2130969117;
	public static final int fontProviderCerts = 2130969118;
	public static final int fontProviderFetchStrategy = 2130969119;
	public static final int fontProviderFetchTimeout = 2130969120;
	public static final int fontProviderPackage = 2130969121;
	public static final int fontProviderQuery = 2130969122;
	public static final int fontStyle = 2130969124;
	public static final int fontVariationSettings = 2130969125;
	public static final int fontWeight = 2130969126;
	public static final int ttcIndex = 2130969837;

	static {
		// drawerLayoutStyle is set here, not inline, so it is not a compile-time constant and is
		// not inlined into other classes; they read it when this class loads.
		drawerLayoutStyle = 2130969002;
	}
}
