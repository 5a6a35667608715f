/*
 * Reads InstallationId.cachedId on each call and does no loading of its own.
 */
package unnamed;

// The device id sent to the mediator: the installation id of the chat handshake.
public class DeviceId {

    public static String get() {
        return InstallationId.cachedId;
    }
}
