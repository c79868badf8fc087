/*
 * Stand-in for the Lakoo phone SDK's launcher (its "more games" and exit ad
 * screens), an outside ad service that can't be had here. It shows nothing:
 * launch returns at once and lets its caller go on.
 */
package lakoo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class SdkLauncher {

    /** 0 = "more games" from the menu, 1 = the screen shown on exit. */
    public static int exitMode;

    public static void launch(MIDlet midlet, Canvas returnTo, String gameId, String gameName, String channel,
            int width, int height, int leftSoftKey, int rightSoftKey) {
        System.out.println("lakoo stand-in: launch mode " + exitMode + " for " + gameName + " (" + gameId + ")");
    }
}
