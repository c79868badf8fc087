/*
 * Tests Board's rules on a fresh Board whose cells each test sets by hand: paths for a move, which
 * taps select or move, when a line clears and what it scores, how many pieces drop, and full and
 * empty. Before each test the shared headless MIDlet begins a level-1 board and returns to the
 * menu, and then a new Board is made. After each test the static level and speed factor are set
 * back. The last test plays through the running canvas with Emulator's helpers instead.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Board's rules: free paths, lines of the level's length, scoring, drops, the shoe, full and empty. */
public class BoardTest {

    /**
     * Replaced before each test, and again on each loop pass where a test needs a clean grid.
     */
    Board board;

    @Before
    public void emptyBoard() throws Exception {
        // Sets the MIDlet's shared state as a real game start does, then leaves for the menu so no
        // board canvas is shown while the tests work on their own Board.
        Emulator.board(1, false);
        Emulator.toMenu();
        board = new Board();
    }

    @After
    public void levelOne() {
        // These statics outlive the test, and tests here set level 2 and speed factor 1, so they
        // are put back for the next test.
        FruitGameCanvas.level = 1;
        FruitGameCanvas.speedFactor = 2;
    }

    /**
     * Writes count pieces of one type from (row, col), stepping (dRow, dCol) each time, with no
     * bounds check; for example put(2, 0, 4, 1, 0, 8) fills column 4 from row 0 to row 7.
     */
    void put(int type, int row, int col, int dRow, int dCol, int count) {
        for (int i = 0; i < count; i++) {
            board.cells[row + i * dRow][col + i * dCol] = type;
        }
    }

    @Test
    public void pieceMovesAlongAFreePathAroundAWall() {
        // The wall in column 4 leaves only row 8 open, so the piece at (0, 0) can reach (0, 8)
        // only by going down, through (8, 4), and back up.
        board.cells[0][0] = 1;
        put(2, 0, 4, 1, 0, 8);
        // Tapping a piece returns 1 and selects it; tapping a reachable cell after that returns 2
        // and moves the piece.
        assertEquals(1, board.tapCell(new Point(0, 0)));
        assertEquals(2, board.tapCell(new Point(0, 8)));
        assertEquals(0, board.cells[0][0]);
        assertEquals(1, board.cells[0][8]);

        // The path must pass the gap at (8, 4), take one orthogonal step at a time and cross only
        // empty cells; the start passes because the move has already emptied (0, 0).
        PointStack path = board.visited;
        assertTrue(path.contains(8, 4));
        for (int step = 1; step < path.count; step++) {
            Point a = path.points[step - 1], b = path.points[step];
            assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
            assertTrue(b.x == 0 && b.y == 8 || board.cells[b.x][b.y] == 0);
        }
    }

    @Test
    public void noMoveWhenTheCellIsWalledOffOrTaken() {
        // (0, 7) and (1, 8) are the only neighbours of the corner (0, 8), so the corner is sealed
        // off from (8, 0).
        board.cells[8][0] = 1;
        board.cells[0][7] = 2;
        board.cells[1][8] = 2;
        board.tapCell(new Point(8, 0));
        // A tap on an unreachable cell returns 0 and leaves both cells as they were.
        assertEquals(0, board.tapCell(new Point(0, 8)));
        assertEquals(1, board.cells[8][0]);
        assertEquals(0, board.cells[0][8]);

        // Tapping another piece while one is selected returns 1 again and moves the selection to
        // that piece.
        assertEquals(1, board.tapCell(new Point(0, 7)));
        assertEquals(1, board.cells[8][0]);
        assertEquals(2, board.cells[0][7]);
        assertEquals(7, board.selected.y);
    }

    @Test
    public void aLineClearsAtTheLevelsLengthInEachDirection() {
        // Right, down, down-right and down-left; a down-left run starts in column 8 so that it
        // stays on the grid.
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            board = new Board();
            int col = d[1] < 0 ? 8 : 0;
            put(3, 0, col, d[0], d[1], 4);
            // The point is the run's last cell, (3 * dRow, col + 3 * dCol); four pieces score 0 at
            // level 1, and the put after it writes a fifth over the same four.
            assertEquals(0, board.scoreCell(new Point(3 * d[0], col + 3 * d[1]), true));
            put(3, 0, col, d[0], d[1], 5);
            assertTrue(board.scoreCell(new Point(4 * d[0], col + 4 * d[1]), true) > 0);
            assertTrue(board.isEmpty());
        }

        // The board is empty here because the last loop pass cleared its line, so no new Board is
        // needed.
        FruitGameCanvas.level = 2;
        put(3, 4, 0, 0, 1, 5);
        assertEquals(0, board.scoreCell(new Point(4, 4), true));
        put(3, 4, 0, 0, 1, 6);
        assertTrue(board.scoreCell(new Point(4, 5), true) > 0);
    }

    @Test
    public void scoreDependsOnDirectionLengthAndSpeed() {
        // A line of five scored on one of its cells; each scored line is cleared, so every put
        // here starts on an empty board.
        put(1, 0, 0, 0, 1, 5);
        assertEquals(10, board.scoreCell(new Point(0, 0), true));
        put(1, 0, 0, 1, 1, 5);
        // The same five on a diagonal score 15 rather than 10.
        assertEquals(15, board.scoreCell(new Point(0, 0), true));
        put(1, 0, 0, 0, 1, 7);
        // Seven in a row score 14: the 10 for five and 2 for each of the 2 extra pieces.
        assertEquals(10 + 4, board.scoreCell(new Point(0, 0), true));
        put(1, 0, 0, 0, 1, 5);
        put(1, 0, 0, 1, 0, 5);
        // A row and a column that cross at (0, 0) both score from one call, 10 + 10.
        assertEquals(10 + 10, board.scoreCell(new Point(0, 0), true));
        // At speed factor 1 the same row of five scores 20, twice its score at the default factor
        // of 2.
        FruitGameCanvas.speedFactor = 1;
        put(1, 0, 0, 0, 1, 5);
        assertEquals(20, board.scoreCell(new Point(0, 0), true));
    }

    @Test
    public void dropsThreeThenTwoPast25ThenOnePast50UntilFull() {
        assertTrue(board.isEmpty());
        // Pairs by index: starting from 0, 26 or 51 pieces, one call drops 3, 2 and 1 pieces; from
        // 80 it drops 1 and fills the 81st cell.
        int[] filled = {0, 26, 51, 80};
        int[] dropped = {3, 2, 1, 1};
        for (int i = 0; i < filled.length; i++) {
            board = new Board();
            for (int cell = 0; cell < filled[i]; cell++) {
                // Fills cells in row order and cycles the types 1 to 5, so neighbours in a row
                // never share a type.
                board.cells[cell / 9][cell % 9] = cell % 5 + 1;
            }
            assertTrue(board.placeNextPieces());
            assertEquals(filled[i] + dropped[i], PlayTest.pieces(board));
        }
        // The board from the last pass holds all 81 cells, so a further drop is refused.
        assertTrue(board.isFull());
        assertFalse(board.placeNextPieces());
    }

    @Test
    public void theShoeKicksOutTheNextPieceAndHalvesTheTimeUsed() throws Exception {
        // A challenge board; this test's own Board is the canvas's one, not the field.
        final FruitGameCanvas canvas = Emulator.board(1, true);
        Board board = Emulator.layLine(canvas, 2, 5);
        // Type 6, beyond the five types used elsewhere, is the piece this test moves as the shoe.
        board.cells[5][5] = 6;
        // Makes 20 seconds look used so that the halving can be measured.
        FruitGameCanvas.startTime = System.currentTimeMillis() - 20000;
        // Moves the shoe onto the top piece that layLine placed at (0, 4); both cells end empty,
        // while the unmoved bottom-row piece stays.
        Emulator.move(canvas, 5, 5, 0, 4);
        assertEquals(0, board.cells[5][5]);
        assertEquals(0, board.cells[0][4]);
        assertEquals(2, board.cells[8][0]);
        assertTrue(FruitGameCanvas.kicked);
        assertTrue(Emulator.waitFor(4000, new Emulator.Condition() {
            public boolean holds() {
                return !FruitGameCanvas.shoeSelected;
            }
        }));
        // 20 seconds used, halved to about 10, plus up to the 4-second wait above: the window of 9
        // to 15 seconds allows for both.
        long used = System.currentTimeMillis() - FruitGameCanvas.startTime;
        assertTrue("time used " + used, used > 9000 && used < 15000);
    }
}
