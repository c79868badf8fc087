/*
 * Splash sequence started from the constructor's own thread. run steps the stage to 1, then 2,
 * repainting and waiting 1.5 s at each, then marks the menu active and switches to it. Stage 1
 * shows the startup image and stage 2 the logo, each centred on a white 240x320 background.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

 private Image startupImage = null;
 private Image logoImage = null;
 private int stage = 0;
 GameMidlet game;

 public SplashCanvas(GameMidlet game) {
  setFullScreenMode(true);
  this.game = game;
  try {
   startupImage = Image.createImage("/startup.png");
   logoImage = Image.createImage("/logo1.png");
  } catch (Exception e) {
   System.out.println(e.toString());
  }
  new Thread(this).start();
 }

 public final void paint(Graphics g) {
  g.setColor(0xFFFFFF);
  g.fillRect(0, 0, 240, 320);
  if (stage == 1)
   g.drawImage(startupImage, 240 - startupImage.getWidth() >> 1, 320 - startupImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
  else if (stage == 2) {
   g.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 320 - logoImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
  }
 }
 public final void run() {
  // The loop ends once stage reaches 2, after two 1.5 s waits.
  while (stage != 2) {
   try {
    stage++;
    repaint();
    Thread.sleep(1500);
   } catch (Exception e) {
    System.out.println(e.toString());
   }
   repaint();
  }
  FarmGameCanvas.menuActive = true;
  game.switchTo(GameMidlet.SCREEN_MENU);
 }
}
