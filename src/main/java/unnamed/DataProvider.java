/*
 * Generic source interface whose single method returns a DataPage; the type parameter T is not
 * used by it.
 */
package unnamed;

public interface DataProvider<T> {

  DataPage getData();
}
