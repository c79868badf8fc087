import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMidlet once in the headless emulator (shared by all test classes) and presses its keys. */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The classes of the screens shown while the MIDlet started, in order. */
    static final List<Class<?>> startScreens = new ArrayList<Class<?>>();

    private static GameMidlet midlet;

    static synchronized GameMidlet midlet() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--quiet",
                    "--device", "org/microemu/device/large/device.xml", "GameMidlet"});
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            long end = System.currentTimeMillis() + 15000;
            while (!(current() instanceof FarmGameCanvas) && System.currentTimeMillis() < end) {
                Displayable shown = current();
                if (shown != null && (startScreens.isEmpty() || startScreens.get(startScreens.size() - 1) != shown.getClass())) {
                    startScreens.add(shown.getClass());
                }
                Thread.sleep(10);
            }
            startScreens.add(current().getClass());
        }
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases each key as a player does, then waits until the emulator has handled them. */
    static void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            display().keyPressed(keyCode);
            display().keyReleased(keyCode);
        }
        settle();
    }

    /** Waits until the events queued so far, paints included, have run. */
    static void settle() throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static boolean waitFor(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
