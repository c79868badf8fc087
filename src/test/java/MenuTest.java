/*
 * Drives the main menu's seven items with key presses on the shared MIDlet, starting every test
 * from Emulator.toMenu: item 0 chosen, purchase gate closed and sound on. It ends each test on the
 * menu too. open chooses an item, waits for the menu's worker thread if one was started and lets
 * the screens it queued appear. The exit test puts a recording proxy in place of the emulator
 * host, so the shared MIDlet survives for later tests.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import lakoo.SdkLauncher;
import lakoo.UnlockHelper;

/** The main menu and the items it opens (jobs 2, 3, 10 to 14). */
public class MenuTest {

    GameMidlet midlet;
    FarmGameCanvas menu;

    @Before
    public void onMenu() throws Exception {
        midlet = Emulator.midlet();
        menu = Emulator.toMenu();
    }

    @After
    public void lockAgain() throws Exception {
        Emulator.toMenu();
    }

    /**
     * Sets the index directly rather than arrowing to it.
     */
    void open(int item) throws Exception {
        menu.menuIndex = item;
        Emulator.press(Emulator.SELECT);
        // The thread is null when no item has started one; a join of up to 5 seconds stops the
        // test waiting for ever.
        if (menu.workerThread != null) {
            menu.workerThread.join(5000);
        }
        // A second settle runs any screen change that the worker queued before finishing.
        Emulator.settle();
    }

    @Test
    public void arrowsCycleTheSevenItems() throws Exception {
        // LEFT from item 0 wraps to item 6, the last of items 0 to 6.
        Emulator.press(Emulator.LEFT);
        assertEquals(6, menu.menuIndex);
        // RIGHT from 6 wraps to 0, and DOWN then moves on to 1.
        Emulator.press(Emulator.RIGHT, Emulator.DOWN);
        assertEquals(1, menu.menuIndex);
        // UP goes back to 0, and seven RIGHTs go once round all seven items and land on 0 again.
        Emulator.press(Emulator.UP, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(0, menu.menuIndex);
    }

    @Test
    public void storyAndChallengeOpenOnlyWhenPaid() throws Exception {
        // With the gate closed neither item opens: no story, and the menu stays current.
        open(0);
        open(1);
        assertFalse(menu.showStory);
        assertSame(menu, Emulator.current());

        UnlockHelper.setUnlocked(true);
        open(1);
        assertSame(midlet.boardScreen, Emulator.current());
        assertTrue(FarmGameCanvas.challengeMode);
    }

    @Test
    public void highScoresAndBack() throws Exception {
        open(2);
        assertSame(midlet.scoreScreen, Emulator.current());
        // Paints the score screen, so that its paint code runs at least once.
        Emulator.screen();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertSame(menu, Emulator.current());
    }

    @Test
    public void soundSettingDecidesTheMenuMusic() throws Exception {
        open(3);
        assertTrue(menu.showSoundSetting);
        // RIGHT turns music off at once, before SELECT confirms the choice.
        Emulator.press(Emulator.RIGHT);
        assertFalse(midlet.musicEnabled);
        Object before = Emulator.get(menu, "bgm");
        Emulator.press(Emulator.SELECT);
        assertFalse(menu.showSoundSetting);
        // The menu's bgm object is the same before and after, so closing the setting with sound
        // off made no new one.
        assertSame("no menu music made when sound is off", before, Emulator.get(menu, "bgm"));

        open(3);
        // LEFT turns sound back on, and SELECT confirms, which this time makes a new bgm object.
        Emulator.press(Emulator.LEFT, Emulator.SELECT);
        assertTrue(midlet.musicEnabled);
        assertNotSame("menu music made again when sound is on", before, Emulator.get(menu, "bgm"));
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        open(4);
        assertSame(midlet.helpScreen, Emulator.current());
        Emulator.screen();
        // How many lines the text wraps into depends on the machine's fonts: a page of half the text
        // makes it longer than a page everywhere.
        midlet.helpScreen.linesPerPage = midlet.helpScreen.lineCount / 2;
        Emulator.press(Emulator.DOWN);
        assertTrue(midlet.helpScreen.scrollOffset > 0);
        Emulator.press(Emulator.SELECT);
        assertSame(menu, Emulator.current());
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        // Item 5 first asks for confirmation; RIGHT_SOFT declines and the menu stays.
        open(5);
        assertTrue(menu.confirmExit);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(menu.confirmExit);

        final List<String> calls = new ArrayList<String>();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        // Destroy calls are recorded and not passed on, so the shared MIDlet keeps running for
        // later tests; every other call goes to the real host.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().endsWith("Destroyed") || method.getName().equals("destroyMIDletContext")) {
                            calls.add(method.getName());
                            return null;
                        }
                        return method.invoke(host, args);
                    }
                }));
        try {
            open(5);
            // A press with no release, sent straight to the display rather than through press,
            // because press would settle on a MIDlet that is exiting.
            Emulator.display().keyPressed(Emulator.LEFT_SOFT);
            assertTrue(Emulator.waitFor(5000, new Emulator.Condition() {
                public boolean holds() {
                    return calls.contains("destroyMIDletContext");
                }
            }));
            menu.workerThread.join(5000);
        } finally {
            // Puts the real host and the MIDlet's context back even when an assert fails, so that
            // later tests keep working.
            MIDletBridge.setMicroEmulator(host);
            MIDletBridge.registerMIDletContext(context);
            menu.confirmExit = false;
        }
        assertEquals(1, SdkLauncher.exitMode);
        // notifyDestroyed is the first destroy call the proxy saw.
        assertEquals("notifyDestroyed", calls.get(0));
    }

    @Test
    public void moreGamesStaysOnTheMenu() throws Exception {
        // Set to -1 first, so the 0 read afterwards must have been written by item 6.
        SdkLauncher.exitMode = -1;
        open(6);
        assertEquals(0, SdkLauncher.exitMode);
        assertSame(menu, Emulator.current());
    }
}
