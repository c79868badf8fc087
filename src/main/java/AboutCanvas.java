/*
 * Shows a single about image full screen, centred, and hands control back to the midlet's main
 * menu when the Back command fires.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas implements CommandListener {

 GameMidlet game;
 Command backCommand;
 Image image;

 public AboutCanvas(GameMidlet game) {
  this.game = game;
  setFullScreenMode(true);
  try {
   image = Image.createImage("/about.png");
  } catch (Exception e) {
   e.printStackTrace();
  }
  backCommand = new Command("Back", Command.BACK, 2);
  addCommand(backCommand);
  setCommandListener(this);
 }

 public final void commandAction(Command c, Displayable d) {
  if (c == backCommand) {
   game.switchTo(GameMidlet.SCREEN_MENU);
  }
 }

 protected final void paint(Graphics g) {
  // Subtraction binds tighter than the shift, so each coordinate is (240 - size) / 2; a
  // 200-pixel-wide image starts at x 20.
  g.drawImage(image, 240 - image.getWidth() >> 1, 320 - image.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
 }
}
