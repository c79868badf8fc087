/*
 * Stand-in for the Lakoo phone SDK's billing (unlock all levels for a price),
 * an outside payment service that can't be had here. It always answers unpaid:
 * nothing is unlocked and no purchase goes through. Only a test's own call to
 * setUnlocked opens the gate, so that tests can begin behind it.
 */
package lakoo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class UnlockHelper {

    private static boolean unlocked;

    /** For tests only: nothing in the game calls it. */
    public static void setUnlocked(boolean value) {
        unlocked = value;
    }

    public static boolean isUnlocked(String itemId, int price) {
        return unlocked;
    }

    public static boolean purchase(MIDlet midlet, Canvas returnTo, String description, String gameId,
            String itemId, String channel, int price, boolean confirmed) {
        System.out.println("lakoo stand-in: purchase of " + itemId + " for " + price + " answered unpaid");
        return false;
    }
}
