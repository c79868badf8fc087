/*
 * Game-over screen shown for a fixed time. switchTo starts run on a new thread each time. run
 * plays the lost tune once if music is enabled, waits 3 s, releases the player and goes back to
 * the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LostCanvas extends Canvas implements Runnable {

 GameMidlet game;
 Image lostImage;
 SoundPlayer music;

 public LostCanvas(GameMidlet game) {
  this.game = game;
  setFullScreenMode(true);
  try {
   lostImage = Image.createImage("/lost.png");
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 protected final void paint(Graphics g) {
  // Only the lower half of the image shows: the clip covers 160 - h/2 to 160 and the image spans
  // 160 - h to 160; with h = 100, image rows 50 to 99 are visible.
  g.setClip(240 - lostImage.getWidth() >> 1, 320 - lostImage.getHeight() >> 1, lostImage.getWidth(), lostImage.getHeight() >> 1);
  g.drawImage(lostImage, 240 - lostImage.getWidth() >> 1, 320 - 2 * lostImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
 }

 public final void run() {
  playMusic("/lost.mid", 1);
  try {
   Thread.sleep(3000);
  } catch (Exception e) {
   e.printStackTrace();
  }
  if (music != null) {
   music.release();
  }
  game.switchTo(GameMidlet.SCREEN_MENU);
 }

 private void playMusic(String res, int loop) {
  if (music != null) {
   music.release();
  }
  if (game.musicEnabled) {
   music = new SoundPlayer(res, "audio/midi", loop);
   music.setVolume(100);
   music.start();
  }
 }
}
