/*
 * Checks that level progress and the high-score table are written to and read back from the
 * emulator's record stores. After each test the table is reset and saved, so that later tests find
 * it empty, and the MIDlet goes back to the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Level progress and the high-score table, kept in the emulator's in-memory record stores. */
public class SavedDataTest {

    @After
    public void clean() throws Exception {
        HighScoreCanvas.resetData();
        HighScoreCanvas.saveScores();
        Emulator.toMenu();
    }

    @Test
    public void levelProgressIsSavedAndReadBack() throws Exception {
        // Starts the shared MIDlet, and with it the emulator's record stores, before the first
        // read.
        Emulator.midlet();
        int saved = FruitGameCanvas.loadLevel();
        // With the store deleted, loadLevel falls back to level 1.
        RecordStore.deleteRecordStore("FarmLanguage");
        assertEquals(1, FruitGameCanvas.loadLevel());
        FruitGameCanvas.level = 7;
        FruitGameCanvas.saveLevel();
        FruitGameCanvas.level = 1;
        assertEquals(7, FruitGameCanvas.loadLevel());
        FruitGameCanvas.level = saved;
        FruitGameCanvas.saveLevel();
    }

    @Test
    public void highScoresStaySortedAndSurviveASave() throws Exception {
        HighScoreCanvas scores = new HighScoreCanvas(Emulator.midlet());
        HighScoreCanvas.resetData();
        // insertScore returns the row the score takes: 30 takes row 0, 50 goes above it to row 0,
        // and 40 takes row 1; a score of 0 gets -1 and is not entered.
        assertEquals(0, scores.insertScore(30));
        assertEquals(0, scores.insertScore(50));
        assertEquals(1, scores.insertScore(40));
        assertEquals(-1, scores.insertScore(0));
        HighScoreCanvas.setName(1, "ZHU");
        HighScoreCanvas.saveScores();

        HighScoreCanvas.resetData();
        assertTrue(HighScoreCanvas.loadScores());
        assertEquals(50, HighScoreCanvas.getScore(0));
        assertEquals(40, HighScoreCanvas.getScore(1));
        assertEquals(30, HighScoreCanvas.getScore(2));
        assertEquals("ZHU", HighScoreCanvas.getName(1));

        // 45 takes row 1, and the name ZHU moves down to row 2 with its score of 40.
        assertTrue(scores.showNameEntry(45));
        assertEquals(1, scores.selectedRow);
        assertEquals("ZHU", HighScoreCanvas.getName(2));
        scores.insertScore(20);
        scores.insertScore(10);
        // After 20 and 10 are entered, a score of 5 ranks sixth and no name is asked for.
        assertFalse("sixth place asks for no name", scores.showNameEntry(5));
    }
}
