/*
 * Full-screen help page that wraps a fixed text to 210 pixels and shows one page of lines at a
 * time. Arrow keys page through the text with one line of overlap, and fire or either soft key
 * returns to the menu. The wrapped lines and page size are recomputed on each paint, and
 * keyPressed uses those values.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas extends Canvas {

 int linesPerPage;
 int lineCount;
 int scrollOffset = 0;
 String[] lines;
 static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
 /**
  * Reference to the owning game midlet.
  */
 GameMidlet game;

 static {
  font.getHeight();
 }

 public HelpCanvas(GameMidlet game) {
  setFullScreenMode(true);
  this.game = game;
 }

 public final void keyPressed(int key) {
  if ((getGameAction(key) == UP) || (getGameAction(key) == LEFT)) {
   // Paging moves by linesPerPage - 1, so the last line of one page is the first line of the next.
   scrollOffset -= linesPerPage - 1;
   if (scrollOffset < 0) {
    scrollOffset = 0;
   }
  }
  if ((getGameAction(key) == DOWN) || (getGameAction(key) == RIGHT)) {
   scrollOffset += linesPerPage - 1;
   // A step that would start past the last line is undone, so the final page stays put.
   if (scrollOffset >= lineCount) {
    scrollOffset -= linesPerPage - 1;
   }
  }
  // -6 and -7 are raw key codes, checked alongside the fire action.
  if ((getGameAction(key) == FIRE) || (key == -6) || (key == -7)) {
   FarmGameCanvas.menuActive = true;
   game.switchTo(GameMidlet.SCREEN_MENU);
  }
  repaint();
 }

 /**
  * Greedy wrap by measured pixel width, adding one character at a time. When a character
  * overflows, it is dropped and i is stepped back, so it starts the next line. A newline ends the
  * line at once, so two newlines in a row yield an empty line. The last partial line is flushed
  * when i reaches the end.
  */
 public final static String[] wrapText(String text, int lineWidth) {
  int i = 0;
  String[] wrapped = null;
  Vector vector = new Vector();
  int numWrapped = 0;
  StringBuffer temp = new StringBuffer();
  int tempWidth = 0;
  while (i < text.length()) {
   if (text.charAt(i) == '\n') {
    vector.addElement(temp.toString());
    temp = new StringBuffer();
    tempWidth = 0;
    i++;
    numWrapped++;
    continue;
   }
   temp.append(text.charAt(i));
   tempWidth = font.stringWidth(temp.toString());
   i++;
   if (tempWidth > lineWidth) {
    temp.setLength(temp.length() - 1);
    i--;
    vector.addElement(temp.toString());
    temp = new StringBuffer();
    tempWidth = 0;
    numWrapped++;
   }
   if (i == text.length() && temp.length() > 0) {
    vector.addElement(temp.toString());
    numWrapped++;
   }
  }
  wrapped = new String[numWrapped];
  for (int j = 0; j < numWrapped; j++) {
   wrapped[j] = (String) vector.elementAt(j);
  }
  return wrapped;
 }

 protected final void paint(Graphics g) {
  g.setFont(font);
  lines = wrapText(" 鞋子(道具)：可以踢掉任意物体(包括自己),并缩短时间条。\n故事模式 \n　　选关：只能选胜利过的关。  \n1  .胜利条件：在规定的时间内达成每关胜利条件。 \n  2.失败条件：棋盘中布满动物或时间满。\n  挑战模式\n  1.失败条件：棋盘中布满动物。 \n操作\n 按方向键：移动光标；按 5键：点击目标/确定   \n玩法 \n移动-次会出现 3个动物。玩家将相同的五只动物或更多的动物排列成横向、纵向或斜角方向，动物便可以消除，当棋盘中布满动物或时间满就算失败。\n\n客服信息:示例游戏工作室\n客服邮箱:support@studio.example\n客服电话:000-0000-0000\n中键退回菜单选项。", 210);
  // 286 pixels sit below the title; with a 15-pixel font, 286 / 16 gives 17 lines per page.
  linesPerPage = 286 / (font.getHeight() + 1);
  lineCount = lines.length;
  g.fillRect(0, 0, 240, 320);
  g.setColor(0xffffff);
  g.drawString("帮助信息", 120, 8, Graphics.HCENTER | Graphics.TOP);
  for (int i = 0; i < linesPerPage; i++) {
   if (scrollOffset + i >= lineCount) {
    return;
   }
   g.drawString(lines[scrollOffset + i], 8, 34 + (font.getHeight() + 1) * i, Graphics.LEFT | Graphics.TOP);
  }
 }
}
