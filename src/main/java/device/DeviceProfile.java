/*
 * Gives one shared profile, CURRENT, whose type is always 0. Because the constructor is private
 * and no other instance is made, the kind-15 path is never taken.
 */
package device;

/**
 * The kind of device the game runs on. Kind 15 skips the GameManager probe at start; no kind is told
 * apart here, so every device is kind 0.
 */
public final class DeviceProfile {
    public static final DeviceProfile CURRENT = new DeviceProfile(0);

    public final int type;

    private DeviceProfile(int type) {
        this.type = type;
    }
}
