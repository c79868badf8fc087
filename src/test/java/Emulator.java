import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMidlet once in the headless emulator (shared by all test classes) and presses its keys. */
final class Emulator {

    /**
     * Key codes as passed to the display's keyPressed. PlayTest also presses digit codes directly.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The classes of the screens shown while the MIDlet started, in order. */
    static final List<Class<?>> startScreens = new ArrayList<Class<?>>();

    /**
     * Set once by midlet() and kept for the whole run, so every test shares one MIDlet and its
     * static state.
     */
    private static GameMidlet midlet;

    /**
     * Synchronized so the emulator is started only once. Waits up to 15 s for the menu canvas,
     * noting each new screen class once while it polls, then adds the last one.
     */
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
        // Each key is pressed and released before the next one. settle runs once, after all of
        // them.
        for (int keyCode : keyCodes) {
            display().keyPressed(keyCode);
            display().keyReleased(keyCode);
        }
        settle();
    }

    /** Waits until the events queued so far, and those they queue in turn (a screen shown), have run. */
    static void settle() throws Exception {
        // The first drain waits for events already queued. Anything those events queue with
        // callSerially lands behind that marker, so a second drain waits for it. A third link in
        // such a chain is not waited for.
        drain();
        drain();
    }

    private static void drain() throws Exception {
        // The lock is taken before the runnable is queued, so it cannot notify before wait starts.
        // The one-element array lets the inner class set the flag.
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
            // After 5 s the wait gives up without an error, and the caller's asserts then fail
            // instead.
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                // Waits are short so the deadline is checked even when no notify comes.
                done.wait(100);
            }
        }
    }

    /** Back on the main menu with nothing open on it, the purchase gate closed and sound on. */
    static FarmGameCanvas toMenu() throws Exception {
        // Clears the shared state any test may leave behind: the purchase gate, sound, gameState
        // and every panel open on the menu.
        GameMidlet midlet = midlet();
        lakoo.UnlockHelper.setUnlocked(false);
        midlet.musicEnabled = true;
        FruitGameCanvas.gameState = 0;
        FarmGameCanvas.menuActive = true;
        midlet.switchTo(GameMidlet.SCREEN_MENU);
        FarmGameCanvas menu = midlet.menuScreen;
        menu.showStory = menu.showLevelMap = menu.showMission = menu.showSoundSetting = menu.confirmExit = false;
        menu.menuIndex = 0;
        settle();
        return menu;
    }

    /** A board at this level, begun as the menu begins it (challenge: FarmGameCanvas.challengeMode). */
    static FruitGameCanvas board(int level, boolean challenge) throws Exception {
        // Mode and level are set before the board is shown and started, so the new game begins
        // with them.
        GameMidlet midlet = midlet();
        FarmGameCanvas.challengeMode = challenge;
        FruitGameCanvas.level = level;
        midlet.switchTo(GameMidlet.SCREEN_BOARD);
        midlet.boardScreen.startGame();
        settle();
        return midlet.boardScreen;
    }

    static Board board(FruitGameCanvas canvas) throws Exception {
        return (Board) get(canvas, "board");
    }

    /** Lays out a line of length - 1 pieces of this type in the bottom row and one more at the top of the
     *  next column, and a piece of another type that no move touches (the board never goes empty). */
    static Board layLine(FruitGameCanvas canvas, int type, int length) throws Exception {
        // For type 2 and length 5, row 8 columns 0 to 3 and (0,4) get 2, and (0,0) gets 3. For
        // types 1 to 5, type % 5 + 1 never equals type.
        int[][] cells = new int[9][9];
        for (int col = 0; col < length - 1; col++) {
            cells[8][col] = type;
        }
        cells[0][length - 1] = type;
        cells[0][0] = type % 5 + 1;
        Board board = board(canvas);
        // A fresh mark grid goes with the fresh cells.
        board.cellMarks = new int[9][9];
        board.cells = cells;
        return board;
    }

    /** Selects the piece at one cell and then the cell it goes to, as the select key does under the cursor. */
    static void move(FruitGameCanvas canvas, int fromRow, int fromCol, int toRow, int toCol) throws Exception {
        set(canvas, "cursor", new Point(fromRow, fromCol));
        press(SELECT);
        set(canvas, "cursor", new Point(toRow, toCol));
        press(SELECT);
    }

    /** Moves the top piece of layLine into the bottom row, completing the line. */
    static Board completeLine(FruitGameCanvas canvas, int type, int length) throws Exception {
        Board board = layLine(canvas, type, length);
        move(canvas, 0, length - 1, 8, length - 1);
        return board;
    }

    /** What the screen shows now: the current screen painted by the emulator. */
    static Image screen() throws Exception {
        // 240x320 is the size every pixel check here reads.
        Image image = Image.createImage(240, 320);
        display().paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Checks the condition at least once, then polls every 20 ms. On timeout it prints the game's
     * state and returns false for the caller's assert.
     */
    static boolean waitFor(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                FruitGameCanvas board = midlet.boardScreen;
                System.out.println("waited in vain: screen " + current() + ", gameState " + FruitGameCanvas.gameState
                        + (board == null ? "" : ", over " + board.over + ", animating " + get(board, "animating") + ", level " + FruitGameCanvas.level));
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
