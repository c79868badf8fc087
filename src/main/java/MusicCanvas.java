/*
 * Music on/off setting screen. Any arrow key flips the pending choice, and fire or OK stores it in
 * the midlet's musicEnabled before leaving. Back leaves without storing. When the game is paused
 * (gameState 1), fire leaves through dispatchCommand to returnScreen; otherwise it goes to the
 * main menu. Paint crops its title from the menu screen's image.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicCanvas extends Canvas implements CommandListener {

 /**
  * Reference to the owning game midlet.
  */
 GameMidlet game;
 /**
  * Music toggle image holding both the on and the off state.
  */
 Image musicIcon;
 /**
  * Cached screen width.
  */
 int width;
 /**
  * Cached screen height.
  */
 int height;
 Command backCommand;
 Command okCommand;
 /**
  * Pending choice; it reaches the midlet only on OK or fire.
  */
 boolean musicOn;
 /**
  * Screen identifier to return to when dismissing music settings.
  */
 int returnScreen;

 public MusicCanvas(GameMidlet game) {
  this.game = game;
  setFullScreenMode(true);
  width = getWidth();
  height = getHeight();
  backCommand = new Command("BACK", Command.BACK, 2);
  okCommand = new Command("OK", Command.OK, 2);
  addCommand(backCommand);
  addCommand(okCommand);
  musicOn = true;
  setCommandListener(this);
  try {
   musicIcon = Image.createImage("/music.png");
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 public final void commandAction(Command command, Displayable displayable) {
  if (command == backCommand) {
   game.switchTo(GameMidlet.SCREEN_MENU);
  }
  if (command == okCommand) {
   game.musicEnabled = musicOn;
   game.switchTo(GameMidlet.SCREEN_MENU);
  }
 }

 public final void dispatchCommand(Command command, Displayable displayable) {
  if (command == backCommand) {
   game.switchTo(returnScreen);
  }
  if (command == okCommand) {
   game.musicEnabled = musicOn;
   game.switchTo(returnScreen);
  }
 }

 public final void keyPressed(int key) {
  if ((getGameAction(key) == UP) || (getGameAction(key) == DOWN) || (getGameAction(key) == LEFT) || (getGameAction(key) == RIGHT)) {
   musicOn = !musicOn;
  }
  if (getGameAction(key) == FIRE) {
   if (FruitGameCanvas.gameState == 1) {
    dispatchCommand(okCommand, this);
   } else {
    commandAction(okCommand, this);
   }
  }
  repaint();
 }

 protected final void paint(Graphics g) {
  if (game.menuScreen.menuImage != null) {
   // Crops a 91x29 region starting 82 pixels down the menu image as the title.
   g.setClip((width - 91) / 2, 5, 91, 29);
   g.drawImage(game.menuScreen.menuImage, ((width - 91) / 2), -82, Graphics.LEFT | Graphics.TOP);
  }
  // The icon holds two 26-pixel-high states stacked vertically; the clip shows one, and shifting
  // the draw up by 26 shows the lower, off state.
  g.setClip((width - 61) / 2, (height - 52) / 2, 61, 26);
  if (musicOn) g.drawImage(musicIcon, ((width - 61) / 2), ((height - 52) / 2), Graphics.LEFT | Graphics.TOP);
  else g.drawImage(musicIcon, ((width - 61) / 2), ((height - 52) / 2) - 26, Graphics.LEFT | Graphics.TOP);
 }
}
