/*
 * Opens, through GameMidlet.switchTo, the screens that the menu tests never reach, and checks
 * their keys and what they paint by reading pixels from Emulator.screen. It also calls the host's
 * pauseApp and startApp. Each test starts and ends on the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The screens that only GameMidlet.switchTo opens, and the host's pause and resume (jobs 15 and 16). */
public class ScreensTest {

    GameMidlet midlet;
    FarmGameCanvas menu;

    @Before
    public void onMenu() throws Exception {
        midlet = Emulator.midlet();
        menu = Emulator.toMenu();
    }

    @After
    public void backToMenu() throws Exception {
        Emulator.toMenu();
    }

    @Test
    public void musicScreenTogglesAndConfirms() throws Exception {
        midlet.switchTo(GameMidlet.SCREEN_MUSIC);
        Emulator.settle();
        Emulator.screen();
        Emulator.press(Emulator.RIGHT);
        assertFalse(midlet.musicScreen.musicOn);
        Emulator.press(Emulator.SELECT);
        assertFalse(midlet.musicEnabled);
        assertSame(menu, Emulator.current());
        // musicScreen is shared by later tests, so its toggle is set back on.
        midlet.musicScreen.musicOn = true;
    }

    @Test
    public void aboutScreenDrawsItsImageAndGoesBack() throws Exception {
        midlet.switchTo(GameMidlet.SCREEN_ABOUT);
        Emulator.settle();
        Image about = Image.createImage("/about.png");
        // The image's top-left pixel is drawn at the screen centre, (120, 160).
        assertEquals(Emulator.pixel(about, 0, 0), Emulator.pixel(Emulator.screen(), 120, 160));
        Emulator.display().commandAction(midlet.aboutScreen.backCommand, midlet.aboutScreen);
        Emulator.settle();
        assertSame(menu, Emulator.current());
    }

    @Test
    public void levelSelectShowsThreeSaveSlotsAndMoves() throws Exception {
        midlet.switchTo(GameMidlet.SCREEN_LEVEL_SELECT);
        Emulator.settle();
        assertSame(midlet.levelSelectScreen, Emulator.current());
        // -1 for slot 0, which holds no save.
        assertEquals(-1, LevelSelectCanvas.getShort(0));
        // LEFT from slot 0 wraps to slot 2, one of the three slots 0 to 2.
        Emulator.press(Emulator.LEFT);
        assertEquals(2, midlet.levelSelectScreen.selected);
        Image shown = Emulator.screen();
        assertEquals(0xff0000, Emulator.pixel(shown, 23, 140));
        // DOWN from 2 wraps to 0 and then moves on to 1, and the red mark moves up from y 140 to y
        // 90.
        Emulator.press(Emulator.DOWN, Emulator.DOWN);
        assertEquals(1, midlet.levelSelectScreen.selected);
        Emulator.display().paint(shown.getGraphics());   // drawn over the last frame, as a phone's screen is
        assertEquals(0xff0000, Emulator.pixel(shown, 23, 90));
        assertEquals(0xffffff, Emulator.pixel(shown, 23, 140));
    }

    @Test
    public void pauseScreenOpensHelpMenuAndTheBoard() throws Exception {
        midlet.switchTo(GameMidlet.SCREEN_PAUSE);
        Emulator.settle();
        midlet.pauseScreen.selected = 0;
        Emulator.screen();
        // Three DOWNs from item 0 reach item 3, which opens help.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.SELECT);
        assertSame(midlet.helpScreen, Emulator.current());

        midlet.switchTo(GameMidlet.SCREEN_PAUSE);
        Emulator.press(Emulator.DOWN);
        Image highlight = Image.createImage("/pauseMenu.png");
        // Checks one pixel at x offset 151 + 75 and y offset 4 * 15 + 7 = 67 in pauseMenu.png
        // against the screen at x 120 and y (320 - 75) / 2 + 67 = 122 + 67 = 189.
        assertEquals(Emulator.pixel(highlight, 151 + 75, 4 * 15 + 7), Emulator.pixel(Emulator.screen(), 120, (320 - 75) / 2 + 4 * 15 + 7));
        Emulator.press(Emulator.SELECT);
        assertSame(menu, Emulator.current());

        Emulator.board(1, true);
        FruitGameCanvas.startTime = System.currentTimeMillis() - 20000;
        // elapsedSeconds is read after a paint of the board both before and after the pause.
        Emulator.screen();
        long used = FruitGameCanvas.elapsedSeconds;
        midlet.switchTo(GameMidlet.SCREEN_PAUSE);
        Emulator.press(Emulator.RIGHT, Emulator.SELECT);
        assertSame(midlet.boardScreen, Emulator.current());
        Emulator.screen();
        // The time spent paused adds at most 1 second to the time used.
        assertEquals(used, FruitGameCanvas.elapsedSeconds, 1);
    }

    @Test
    public void hostPauseShowsTheBoardMenuAndResumeClosesIt() throws Exception {
        FruitGameCanvas canvas = Emulator.board(1, true);
        // The host's pause sets gameState to 1, and the host's resume sets it back to 0 with the
        // same board showing.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(1, FruitGameCanvas.gameState);
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(0, FruitGameCanvas.gameState);
        assertSame(canvas, Emulator.current());
    }
}
