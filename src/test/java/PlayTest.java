/*
 * Plays boards through key presses and checks moving the cursor, clearing a line with its score
 * and sounds, challenge mode, and the two ways a game ends. A clock run out with a top score asks
 * for a name, and a full board with a low score shows the lost screen and then the menu. Each test
 * ends back on the menu. pieces counts the non-empty cells and is also used by BoardTest and
 * GoalsTest.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lakoo.UnlockHelper;

/** Board play, challenge mode and game over (jobs 5, 7 and 9). */
public class PlayTest {

    GameMidlet midlet;

    @Before
    public void start() throws Exception {
        midlet = Emulator.midlet();
    }

    @After
    public void backToMenu() throws Exception {
        Emulator.toMenu();
    }

    /**
     * Counts every cell that is not 0, whatever its type.
     */
    static int pieces(Board board) {
        int count = 0;
        for (int[] row : board.cells) {
            for (int cell : row) {
                count += cell == 0 ? 0 : 1;
            }
        }
        return count;
    }

    @Test
    public void cursorMovesAPieceAndALineClears() throws Exception {
        final FruitGameCanvas canvas = Emulator.board(4, false);
        // layLine puts type 2 in row 8 from column 0 to column 3 and at (0, 4), and a lone type 3
        // at (0, 0).
        final Board board = Emulator.layLine(canvas, 2, 5);
        // The Point is read once and checked after later presses, so the test relies on the canvas
        // changing this object rather than replacing it.
        Point cursor = (Point) Emulator.get(canvas, "cursor");
        Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
        assertEquals(8, cursor.x);
        // These key codes must leave the cursor where it is, at (8, 4).
        Emulator.press(51, 55, 49, 57);
        assertEquals(8, cursor.x);
        assertEquals(4, cursor.y);

        Emulator.press(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
        // Selects the piece at (0, 4), takes the cursor eight rows down to (8, 4) and moves it
        // there, completing row 8 from column 0 to column 4.
        Emulator.press(Emulator.SELECT, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.SELECT);
        assertTrue(Emulator.waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                // The clear scores 10 and drops nothing new, leaving only the type-3 piece.
                return canvas.score == 10 && pieces(board) == 1;
            }
        }));

        Object sound = Emulator.get(canvas, "music");
        assertNotNull("move and clear sounds made with sound on", sound);
        midlet.musicEnabled = false;
        Emulator.press(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.DOWN);
        // From (8, 4) these keys reach (0, 0) and move the type-3 piece to (0, 1); a move with no
        // clear drops 3 pieces, so 1 + 3 are on the board.
        Emulator.press(Emulator.SELECT, Emulator.RIGHT, Emulator.SELECT);
        assertTrue(Emulator.waitFor(3000, new Emulator.Condition() {
            public boolean holds() {
                return board.cells[0][1] == 3 && pieces(board) == 1 + 3;
            }
        }));
        // The music field holds the same object as before, so the move made no sound.
        assertSame("no move sound made with sound off", sound, Emulator.get(canvas, "music"));
    }

    @Test
    public void challengeCountsEveryClearAndKeepsTheLevel() throws Exception {
        Emulator.toMenu().menuIndex = 1;
        UnlockHelper.setUnlocked(true);
        Emulator.press(Emulator.SELECT);
        final FruitGameCanvas canvas = midlet.boardScreen;
        assertSame(canvas, Emulator.current());
        // Set after the board opens; at level 1 a normal game would go on after the first clear.
        FruitGameCanvas.level = 1;
        for (int clears = 1; clears <= 2; clears++) {
            Emulator.completeLine(canvas, 3, 5);
            // Each clear adds 10, so the score is 10 after the first and 20 after the second.
            final int score = clears * 10;
            assertTrue(Emulator.waitFor(5000, new Emulator.Condition() {
                public boolean holds() {
                    return canvas.score == score;
                }
            }));
        }
        assertEquals(1, FruitGameCanvas.level);
    }

    @Test
    public void timeOutWithATopScoreAsksForAName() throws Exception {
        FruitGameCanvas canvas = Emulator.board(1, true);
        // High enough to take first place in the table.
        canvas.score = 100000;
        // 80 seconds used, which at the default speed factor ends the game.
        FruitGameCanvas.startTime = System.currentTimeMillis() - 80000;
        Emulator.screen();
        assertTrue(Emulator.waitFor(3000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof Form;
            }
        }));
        HighScoreCanvas scores = midlet.scoreScreen;
        scores.nameField.setString("FARM");
        // Fires the form's OK command just as a player's press would.
        Emulator.display().commandAction(scores.okCommand, scores.nameForm);
        Emulator.settle();
        assertSame(scores, Emulator.current());
        assertEquals("FARM", HighScoreCanvas.getName(0));
        assertEquals(100000, HighScoreCanvas.getScore(0));
    }

    @Test
    public void fullBoardWithALowScoreShowsTheLostScreen() throws Exception {
        FruitGameCanvas canvas = Emulator.board(1, true);
        if (midlet.lostScreen != null) {
            // Cleared so that the wait below sees music made after the lost screen opens.
            midlet.lostScreen.music = null;
        }
        int[][] full = new int[9][9];
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // (row + 2 * col) % 5 + 1 gives each cell a type different from all eight
                // neighbours, so no line clears and the board stays full.
                full[row][col] = (row + 2 * col) % 5 + 1;
            }
        }
        Emulator.board(canvas).cells = full;
        assertTrue(Emulator.waitFor(3000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == midlet.lostScreen;
            }
        }));
        assertTrue("lost.mid is played", Emulator.waitFor(1000, new Emulator.Condition() {
            public boolean holds() {
                return midlet.lostScreen.music != null;
            }
        }));
        assertTrue(Emulator.waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() == midlet.menuScreen;
            }
        }));
    }
}
