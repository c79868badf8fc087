/*
 * Starts the game and checks that the splash canvas comes before the main menu, that the menu has
 * its music with sound on, and that menu keys change the menu index.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenMainMenu() throws Exception {
        GameMidlet midlet = Emulator.midlet();
        assertEquals(Arrays.asList(SplashCanvas.class, FarmGameCanvas.class), Emulator.startScreens);
        assertSame(midlet.menuScreen, Emulator.current());
        assertNotNull("menu music made with sound on", Emulator.get(midlet.menuScreen, "bgm"));
        // The test expects two RIGHT presses on the fresh menu to leave menuIndex at 2.
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(2, midlet.menuScreen.menuIndex);
    }
}
