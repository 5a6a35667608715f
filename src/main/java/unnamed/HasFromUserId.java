/*
 * Subtype of FromUserAware that adds no methods.
 */
package unnamed;

public interface HasFromUserId extends FromUserAware {
}
