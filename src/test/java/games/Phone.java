/*
 * Wraps MicroEmulator's Headless phone for the tests. start launches control and returns it,
 * current and awaitGame read which screen its Display shows, and softKey presses a command by its
 * label. Everything goes through the emulator's one current MIDlet and device, so start must run
 * before the other methods.
 */
package games;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The host for the tests: MicroEmulator's windowless phone starts control and presses its soft keys.
 */
final class Phone {
    static control start() {
        // The MIDlet is loaded with the system class loader, so the cast to control below matches
        // the test's own class.
        Headless.main(new String[] {"--appclassloader", "system", "games.control"});
        return (control) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current(control midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits for the splash to give way to the game screen. */
    static MineCanvas awaitGame(control midlet) throws InterruptedException {
        // Polls every 100 ms for at most 100 rounds, about ten seconds; if the game never appears,
        // the cast below fails.
        for (int n = 0; n < 100 && !(current(midlet) instanceof MineCanvas); n++) {
            Thread.sleep(100);
        }
        return (MineCanvas) current(midlet);
    }

    /** Presses the soft key that shows the command with this label. */
    static void softKey(String label) {
        Device device = DeviceFactory.getDevice();
        for (Object button : device.getSoftButtons()) {
            Command command = ((SoftButton) button).getCommand();
            if (command != null && command.getLabel().equals(label)) {
                ((J2SEInputMethod) device.getInputMethod()).buttonPressed((J2SEButton) button, '\0');
                return;
            }
        }
        // A label that no soft key shows fails the test rather than letting it pass with nothing
        // pressed.
        throw new AssertionError("no soft key shows " + label);
    }
}
