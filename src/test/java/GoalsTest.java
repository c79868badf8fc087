/*
 * Plays real boards at chosen levels through the shared emulator and checks the goals that decide
 * when a level is won: any clear at level 1, target counts kept in the static levelTable, and a
 * score threshold. It also checks that progress is saved to the record store and sets how far the
 * level map reaches. The saved level is read before each test and written back after it, because
 * saveLevel changes stored data that every test shares. The clear helper completes a line and
 * waits on lastMatch, and levelUpShown waits for the splash to appear and go.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The level goals that FruitGameCanvas checks after each clear, and the level progress they save (job 6). */
public class GoalsTest {

    GameMidlet midlet;
    /**
     * Stored progress before the test, to be written back in backToMenu.
     */
    int savedLevel;

    @Before
    public void start() throws Exception {
        midlet = Emulator.midlet();
        savedLevel = FruitGameCanvas.loadLevel();
    }

    @After
    public void backToMenu() throws Exception {
        FruitGameCanvas.level = savedLevel;
        FruitGameCanvas.saveLevel();
        FruitGameCanvas.speedFactor = 2;
        Emulator.toMenu();
    }

    /** Completes a line of this animal and waits until the canvas has checked the goals after it
     *  (lastMatch is set once the cleared line has stopped blinking). */
    static void clear(final FruitGameCanvas canvas, int type) throws Exception {
        final int level = FruitGameCanvas.level;
        // Reset so that the wait below sees only this clear's value and not one left by an earlier
        // clear.
        canvas.lastMatch = 0;
        // The line length for the current level is in column 0 of its levelTable row.
        Emulator.completeLine(canvas, type, FruitGameCanvas.levelTable[level - 1][0]);
        assertTrue(Emulator.waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return canvas.lastMatch != 0;
            }
        }));
        // Gives the canvas a moment to act on the goal check before the caller asserts on level or
        // counters.
        Thread.sleep(100);
    }

    /**
     * Passes only if the splash becomes current within 1 second and the board comes back within 4
     * seconds after that.
     */
    static void levelUpShown(final FruitGameCanvas canvas) throws Exception {
        assertTrue(Emulator.waitFor(1000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == canvas.splash;
            }
        }));
        assertTrue(Emulator.waitFor(4000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == canvas;
            }
        }));
    }

    /** The menu showing the level map, with this level chosen. */
    static FarmGameCanvas levelMap(int selectedLevel) throws Exception {
        // Goes back to the menu and sets the map's flags directly instead of pressing keys.
        FarmGameCanvas map = Emulator.toMenu();
        map.showLevelMap = true;
        FarmGameCanvas.selectedLevel = selectedLevel;
        return map;
    }

    @Test
    public void levelOneGoesOnAfterAnyClear() throws Exception {
        FruitGameCanvas canvas = Emulator.board(1, false);
        clear(canvas, 3);
        assertEquals(2, FruitGameCanvas.level);
        levelUpShown(canvas);
    }

    @Test
    public void aNewGameDoesNotGoOnOnTheLastGamesClear() throws Exception {
        // Leaves a stale lastMatch of 3 on the canvas; the level-1 game started next must not
        // count it as its own clear.
        Emulator.board(4, true).lastMatch = 3;
        FruitGameCanvas canvas = Emulator.board(1, false);
        final Board board = Emulator.layLine(canvas, 2, 5);
        // Moves the lone other-type piece one row down, which completes no line: the 6 pieces of
        // layLine plus 3 dropped make 9.
        Emulator.move(canvas, 0, 0, 1, 0);
        assertTrue(Emulator.waitFor(3000, new Emulator.Condition() {
            public boolean holds() {
                return PlayTest.pieces(board) == 6 + 3;
            }
        }));
        // Gives any wrongly counted clear time to advance the level before the check.
        Thread.sleep(400);
        assertEquals(1, FruitGameCanvas.level);
    }

    @Test
    public void targetAnimalsCountDownToTheNextLevel() throws Exception {
        FruitGameCanvas canvas = Emulator.board(2, false);
        clear(canvas, 1);
        // levelTable is static and counts down in place, so the counts seen here carry over into
        // later tests.
        assertEquals(2, FruitGameCanvas.levelTable[1][3]);
        // Clearing type 5 counts down to 1, which is not yet enough to leave level 2.
        clear(canvas, 5);
        assertEquals(1, FruitGameCanvas.levelTable[1][3]);
        assertEquals(2, FruitGameCanvas.level);

        canvas = Emulator.board(3, false);
        // At level 3, clears of types 4 and 2 are enough to reach level 4.
        clear(canvas, 4);
        clear(canvas, 2);
        assertEquals(4, FruitGameCanvas.level);
        levelUpShown(canvas);

        canvas = Emulator.board(8, false);
        clear(canvas, 3);
        assertEquals(1, FruitGameCanvas.levelTable[7][3]);
        assertEquals(8, FruitGameCanvas.level);
    }

    @Test
    public void scoreLevelsGoOnOnlyPastTheirScore() throws Exception {
        FruitGameCanvas canvas = Emulator.board(4, false);
        // Starts at 40 so that one clear, worth 10, reaches exactly 50.
        canvas.score = 40;
        clear(canvas, 1);
        assertEquals(50, canvas.score);
        // A score of 50 is not enough at level 4; the next clear, at 60, moves on to level 5.
        assertEquals(4, FruitGameCanvas.level);
        clear(canvas, 1);
        assertEquals(5, FruitGameCanvas.level);
        levelUpShown(canvas);
    }

    @Test
    public void progressIsSavedAndOpensOnTheMap() throws Exception {
        FruitGameCanvas.level = 1;
        FruitGameCanvas.saveLevel();
        FruitGameCanvas canvas = Emulator.board(5, false);
        // Winning level 5 saves 6 as the furthest level reached.
        canvas.nextLevel();
        assertEquals(6, FruitGameCanvas.loadLevel());
        levelUpShown(canvas);

        levelMap(6);
        // On a map that reaches level 6, RIGHT from 6 wraps to 1 and LEFT from 1 wraps back to 6.
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, FarmGameCanvas.selectedLevel);
        Emulator.press(Emulator.LEFT);
        assertEquals(6, FarmGameCanvas.selectedLevel);
    }

    @Test
    public void finishingLevelNineGoesBackToLevelOneFasterAndKeepsTheMap() throws Exception {
        FruitGameCanvas.level = 9;
        FruitGameCanvas.saveLevel();
        FruitGameCanvas canvas = Emulator.board(9, false);
        // After level 9 play goes back to level 1 at speed factor 1, while the saved level stays
        // 9.
        canvas.nextLevel();
        assertEquals(1, FruitGameCanvas.level);
        assertEquals(1, FruitGameCanvas.speedFactor);
        assertEquals(9, FruitGameCanvas.loadLevel());
        levelUpShown(canvas);

        FruitGameCanvas.levelTable[1][3] = 0;   // as level 2 left it when it was won on the first round
        // At level 1 any clear goes on, this time to level 2.
        clear(canvas, 3);
        assertEquals(2, FruitGameCanvas.level);
        levelUpShown(canvas);
        // With the target count at 0, this clear of type 5 still leaves the level at 2.
        clear(canvas, 5);
        assertEquals(2, FruitGameCanvas.level);

        FarmGameCanvas map = levelMap(9);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, FarmGameCanvas.selectedLevel);
        Image shown = Image.createImage(240, 320);
        // Painting the map with progress 9 and level 1 chosen must not throw.
        map.paint(shown.getGraphics());
    }

    @Test
    public void theFasterClockRunsOutWithNoKeyPressed() throws Exception {
        FruitGameCanvas.speedFactor = 1;
        Emulator.board(1, true);
        // At speed factor 1 a clock 80 seconds in has run out with no key pressed, and the game
        // moves to the lost screen and then back to the menu on its own.
        FruitGameCanvas.startTime = System.currentTimeMillis() - 80000;
        assertTrue(Emulator.waitFor(3000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == midlet.lostScreen;
            }
        }));
        assertTrue(Emulator.waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == midlet.menuScreen;
            }
        }));
    }
}
