// Stand-in for the AndroidX ActivityResultContracts.StartActivityForResult (obfuscated as "y1").
package unnamed;

public class y1 extends ResultContract {
}
