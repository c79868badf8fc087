/*
 * Drives story mode and the in-game menu by key presses, asserting the flags and static game state
 * that each press should change. The @Before method starts on the menu and remembers the saved
 * level. The @After method writes that level back and returns to the menu, because these tests
 * overwrite static level and saved progress that later tests read.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lakoo.UnlockHelper;

/** Story mode from the menu to the board, and the in-game menu (jobs 4 and 8). */
public class StoryTest {

    GameMidlet midlet;
    FarmGameCanvas menu;
    int savedLevel;

    @Before
    public void onMenu() throws Exception {
        midlet = Emulator.midlet();
        menu = Emulator.toMenu();
        savedLevel = FruitGameCanvas.loadLevel();
    }

    @After
    public void backToMenu() throws Exception {
        FruitGameCanvas.level = savedLevel;
        FruitGameCanvas.saveLevel();
        Emulator.toMenu();
    }

    @Test
    public void storyTextLevelMapMissionThenBoard() throws Exception {
        // Saved progress 3, a starting selection of 1 and the unlock flag set the map state that
        // the later LEFT, RIGHT, RIGHT presses are expected to turn into level 2.
        FruitGameCanvas.level = 3;
        FruitGameCanvas.saveLevel();
        FarmGameCanvas.selectedLevel = 1;
        UnlockHelper.setUnlocked(true);

        Emulator.press(Emulator.SELECT);
        assertTrue(menu.showStory);
        // RIGHT_SOFT closes the story text but keeps the menu canvas current.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertSame(menu, Emulator.current());
        assertFalse(menu.showStory);

        Emulator.press(Emulator.SELECT);
        Emulator.screen();
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(menu.showLevelMap);
        Emulator.press(Emulator.LEFT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(2, FarmGameCanvas.selectedLevel);
        Emulator.screen();
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(menu.showMission);
        Emulator.screen();
        Emulator.press(Emulator.LEFT_SOFT);

        // After the mission screen, the chosen level should start on the board in story rather
        // than challenge mode.
        assertSame(midlet.boardScreen, Emulator.current());
        assertEquals(2, FruitGameCanvas.level);
        assertFalse(FarmGameCanvas.challengeMode);
    }

    @Test
    public void inGameMenuContinuesRestartsTogglesSoundAndLeaves() throws Exception {
        FruitGameCanvas canvas = Emulator.board(1, false);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(canvas.inHelpScreen);
        Emulator.screen();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(canvas.inHelpScreen);

        // The test expects gameState 1 while the in-game menu is open, and 0 once its first entry
        // continues play.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(1, FruitGameCanvas.gameState);
        Emulator.screen();
        Emulator.press(Emulator.SELECT);
        assertEquals(0, FruitGameCanvas.gameState);

        canvas.score = 7;
        // The second entry is expected to restart, which the test shows by resetting score 7 to 0.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.DOWN, Emulator.SELECT);
        assertEquals(0, canvas.score);
        assertEquals(0, FruitGameCanvas.gameState);

        // The third entry toggles music. Pushing startTime back by 80 s means the board would end
        // if time in the menu were counted.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.DOWN);
        FruitGameCanvas.startTime -= 80000;   // 80 s spent in the menu
        final long pressed = System.currentTimeMillis();
        Emulator.press(Emulator.SELECT);
        assertFalse(midlet.musicEnabled);
        // Waits until currentTime passes the moment of the press, so the check on over follows a
        // fresh time update.
        assertTrue(Emulator.waitFor(1000, new Emulator.Condition() {
            public boolean holds() {
                return FruitGameCanvas.currentTime > pressed;
            }
        }));
        Emulator.screen();
        Thread.sleep(300);
        assertFalse("the time spent in the menu does not count", canvas.over);

        // The fourth entry should return to the menu and drop the board screen.
        Emulator.press(Emulator.RIGHT_SOFT, Emulator.DOWN, Emulator.SELECT);
        assertSame(menu, Emulator.current());
        assertNull(midlet.boardScreen);
    }
}
