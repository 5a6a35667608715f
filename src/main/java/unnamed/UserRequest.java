/*
 * Declares no members beyond those it inherits from FromUserAware.
 */
package unnamed;

public interface UserRequest extends FromUserAware {
}
