/*
 * Starts control, waits for its game screen, presses the 退出 soft key and checks that the MIDlet
 * context is then gone.
 */
package games;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitCommandEndsTheMidlet() throws Exception {
        control midlet = Phone.start();
        Phone.awaitGame(midlet);
        Phone.softKey("退出");
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
