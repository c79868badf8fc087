/*
 * Owns every screen and switches the display between them. Each screen is built lazily on first
 * use and then reused, except the board, which is released on exit or level select. switchTo first
 * stops the music of the screen being left, records the new id and then shows the target. The app
 * lifecycle callbacks toggle FruitGameCanvas's static pause flags.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
 Display display = Display.getDisplay(this);

 FarmGameCanvas menuScreen;
 FruitGameCanvas boardScreen;
 HighScoreCanvas scoreScreen;
 MusicCanvas musicScreen;
 LostCanvas lostScreen;
 HelpCanvas helpScreen;
 PauseCanvas pauseScreen;
 AboutCanvas aboutScreen;
 SplashCanvas splashScreen;

 LevelSelectCanvas levelSelectScreen;


 /**
  * Starts at SCREEN_SPLASH, so only the very first startApp shows the splash; a resume after
  * pauseApp keeps the current screen.
  */
 int screenId = SCREEN_SPLASH;
 boolean musicEnabled = true;

 /* Screen identifiers */
 public final static int SCREEN_MENU = 1; // main menu
 public final static int SCREEN_BOARD = 2; // game board
 public final static int SCREEN_MUSIC = 3; // music on/off setting
 public final static int SCREEN_HELP = 4; // help text
 public final static int SCREEN_ABOUT = 5; // about screen
 public final static int SCREEN_SCORE = 6; // high scores
 public final static int SCREEN_EXIT = 7; // leaves the board and releases it
 public final static int SCREEN_LOST = 8; // game-over screen
 public final static int SCREEN_SPLASH = 9; // splash screen
 public final static int SCREEN_LEVEL_SELECT = 10; // level select screen
 public final static int SCREEN_PAUSE = 11;

 protected final void startApp() throws MIDletStateChangeException {
  if (screenId == SCREEN_SPLASH) {
   switchTo(SCREEN_SPLASH);
  }
  FruitGameCanvas.gameState = 0;
  FruitGameCanvas.suspended = false;
 }

 protected final void pauseApp() {
  // State 1 also makes MusicCanvas return through dispatchCommand instead of commandAction.
  FruitGameCanvas.gameState = 1;
  FruitGameCanvas.suspended = true;
 }

 protected final void destroyApp(boolean forced) throws MIDletStateChangeException {
 }

 /**
  * Only the menu and board screens have their music stopped when they are left.
  */
 public final void switchTo(int target) {
  switch (screenId) {
   case SCREEN_MENU:
    if (menuScreen != null) menuScreen.stopMusic();
    break;
   case SCREEN_BOARD:
    if (boardScreen != null) boardScreen.stopMusic();
    break;
  }
  System.gc();
  // Set before the switch, so SCREEN_EXIT becomes current even though the display does not change.
  screenId = target;

  switch (target) {
   case SCREEN_SPLASH:
    if (splashScreen == null) splashScreen = new SplashCanvas(this);
    display.setCurrent(splashScreen);
    break;

   case SCREEN_MENU:
    if (menuScreen == null) menuScreen = new FarmGameCanvas(this);
    menuScreen.startMusic();
    display.setCurrent(menuScreen);
    break;

   case SCREEN_BOARD:
    if (boardScreen == null) boardScreen = new FruitGameCanvas(this);
    display.setCurrent(boardScreen);
    break;

   // No break here: after showing level select, control runs into the exit case and drops the
   // board, so the next board visit builds a fresh one.
   case SCREEN_LEVEL_SELECT:
    if (levelSelectScreen == null) levelSelectScreen = new LevelSelectCanvas(this);
    display.setCurrent(levelSelectScreen);
    // falls through: the board screen is released as well

   case SCREEN_EXIT:
    if (boardScreen != null) {
     boardScreen.stopMusic();
     boardScreen = null;
     System.gc();
    }
    break;

   case SCREEN_PAUSE:
    if (pauseScreen == null) pauseScreen = new PauseCanvas(this);
    display.setCurrent(pauseScreen);
    break;

   case SCREEN_HELP:
    if (helpScreen == null) helpScreen = new HelpCanvas(this);
    display.setCurrent(helpScreen);
    break;

   case SCREEN_ABOUT:
    if (aboutScreen == null) aboutScreen = new AboutCanvas(this);
    display.setCurrent(aboutScreen);
    break;

   case SCREEN_SCORE:
    if (scoreScreen == null) scoreScreen = new HighScoreCanvas(this);
    display.setCurrent(scoreScreen);
    break;
   case SCREEN_MUSIC:
    if (musicScreen == null) musicScreen = new MusicCanvas(this);
    display.setCurrent(musicScreen);
    break;

   case SCREEN_LOST:
    if (lostScreen == null) lostScreen = new LostCanvas(this);
    // A new thread is started on every visit, which replays the game-over sequence and then
    // returns to the menu.
    new Thread(lostScreen).start();
    display.setCurrent(lostScreen);
    break;
  }
 }
}
