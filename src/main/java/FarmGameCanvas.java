/*
 * Runs the game's front-end screens on one full-screen canvas: a title menu, a sound toggle, a
 * scrolling story page, a level map, a scrolling mission briefing and an exit prompt. Boolean
 * flags pick the screen. paint checks them in a fixed order, and keyPressed changes them and then
 * repaints. paint wraps the story or mission text into the static textLines, linesPerPage and
 * lineCount. The scrolling keys use those values, so they act on whatever was last painted. Three
 * paths need work off the event thread: the menu purchase for items 0 and 1, item 6, and the
 * confirmed exit. They start a Thread on this object, and run picks the branch from the flags and
 * menuIndex at that moment.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lakoo.SdkLauncher;
import lakoo.UnlockHelper;

public final class FarmGameCanvas extends Canvas implements CommandListener, Runnable {
    GameMidlet midlet;

    /**
     * Screen coordinates of the nine level markers on the map, indexed by level number; slot 0 is
     * never drawn from.
     */
    private int[] xPositions;
    private int[] yPositions;
    /**
     * 1-based level chosen on the map. It indexes xPositions/yPositions directly and the name,
     * goal and mission arrays as selectedLevel - 1.
     */
    static int selectedLevel = 1;

    Image menuImage;
    Image coverImage;
    Image arrowImage;
    Image musicImage;
    private Image levelMarkerImage;
    private Image mapImage;

    /**
     * When several screen flags are set, paint draws the first in this order: sound setting,
     * story, level map, mission, exit prompt. With none set, only the menu shows.
     */
    public static boolean menuActive;
    public boolean showLevelMap;
    public static boolean challengeMode;
    public boolean confirmExit;

    public boolean unlocked;

    public boolean showSoundSetting;
    public boolean showStory;

    public boolean showMission;
    /**
     * First wrapped line shown on the story or mission page. Both pages share it, so entering
     * either page resets it to 0.
     */
    int scrollOffset = 0;
    int menuIndex;
    Thread workerThread;
    /**
     * Holds the wrapping done by the latest paint of the story or mission page. keyPressed scrolls
     * against these values, not against freshly computed ones.
     */
    public static String[] textLines;

    private SoundPlayer bgm;
    public static int linesPerPage;
    public static int lineCount;


    static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public FarmGameCanvas(GameMidlet midlet) {
        this.midlet = midlet;

        setFullScreenMode(true);
        menuIndex = 0;
        FruitGameCanvas.loadLevel();

        // One try block covers all six loads, so if one fails, every image after it stays null and
        // only the stack trace is printed.
        try {
            this.musicImage = Image.createImage("/music.png");
            coverImage = Image.createImage("/cover.png");
            menuImage = Image.createImage("/menu.png");
            arrowImage = Image.createImage("/ma.png");
            mapImage = Image.createImage("/st.png");
            levelMarkerImage = Image.createImage("/sc.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Index i holds the marker position for level i. Since the arrays have ten slots, the
        // level count from FruitGameCanvas.loadLevel must stay at 9 or below for the map loop to
        // stay in bounds.
        this.xPositions = new int[10];
        this.xPositions[0] = 0;
        this.xPositions[1] = 148;
        this.xPositions[2] = 187;
        this.xPositions[3] = 151;
        this.xPositions[4] = 133;
        this.xPositions[5] = 69;
        this.xPositions[6] = 51;
        this.xPositions[7] = 69;
        this.xPositions[8] = 131;
        this.xPositions[9] = 150;
        this.yPositions = new int[10];
        this.yPositions[0] = 0;
        this.yPositions[1] = 80;
        this.yPositions[2] = 110;
        this.yPositions[3] = 120;
        this.yPositions[4] = 122;
        this.yPositions[5] = 120;
        this.yPositions[6] = 143;
        this.yPositions[7] = 165;
        this.yPositions[8] = 187;
        this.yPositions[9] = 190;
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    protected final void paint(Graphics graphics) {
        graphics.setFont(defaultFont);
        graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(74, 276, 91, 29);
        // menu.png is a vertical strip of 29-pixel-high labels, and the clip window shows exactly
        // one. Shifting the image up by menuIndex * 29 selects the label; for example, menuIndex 2
        // draws the strip at y 218, so strip rows 58 to 86 fill the window.
        graphics.drawImage(this.menuImage, 74, 276 - this.menuIndex * 29, Graphics.TOP | Graphics.LEFT);
        // The arrows move 5 pixels outward on odd indices, so they jitter as the selection
        // changes. The left clip shows columns 0 to 20 of ma.png.
        graphics.setClip(53 - this.menuIndex % 2 * 5, 278, 21, 25);
        graphics.drawImage(this.arrowImage, 53 - this.menuIndex % 2 * 5, 278, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(this.menuIndex % 2 * 5 + 165, 278, 21, 25);
        // Drawing the image 21 pixels left of a 21-wide clip exposes columns 21 to 41 of ma.png,
        // the second half of the image, for the right-hand arrow.
        graphics.drawImage(this.arrowImage, this.menuIndex % 2 * 5 + 165 - 21, 278, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
        if (this.showSoundSetting) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("开启音效？", 120, 140, Graphics.TOP | Graphics.HCENTER);
            // The clip covers only the top half of music.png, horizontally centred, because (240 -
            // width) >> 1 evaluates the subtraction first.
            graphics.setClip(240 - this.musicImage.getWidth() >> 1, 160, this.musicImage.getWidth(), this.musicImage.getHeight() >> 1);
            if (this.midlet.musicEnabled) {
                graphics.drawImage(this.musicImage, 240 - this.musicImage.getWidth() >> 1, 160, Graphics.TOP | Graphics.LEFT);
            } else {
                // The y value (320 - height) >> 1 equals 160 - height / 2, so the image sits half
                // a height higher and its bottom half fills the clip, showing the other state.
                graphics.drawImage(this.musicImage, 240 - this.musicImage.getWidth() >> 1, 320 - this.musicImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.showStory) {
            String storyText = " 咖喱农场上生活着一群动物宝宝,它们过着安稳快乐的生活。突然有一天山崩地裂,将它们平静的生活打破。它们慌忙的四散逃窜，一个个迷失了方向，被困在不同地区等待救助。这下可忙坏了我们的营救队员。。。。。。\n\n按左软键进入游戏";
            textLines = wrapText(storyText, 220);
            // Rows are font height plus one pixel apart within 286 pixels of page; with a 15-pixel
            // font that gives 286 / 16 = 17 visible lines.
            linesPerPage = 286 / (defaultFont.getHeight() + 1);
            lineCount = textLines.length;
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("剧情", 120, 8, Graphics.TOP | Graphics.HCENTER);

            // Stops at a full page or at the end of the text, whichever comes first, so a short
            // last page leaves the rest blank.
            for(int i = 0; i < linesPerPage && this.scrollOffset + i < lineCount; ++i) {
                graphics.drawString(textLines[this.scrollOffset + i], 8, 34 + (defaultFont.getHeight() + 1) * i, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.showLevelMap) {
            graphics.drawImage(this.mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Each reached level gets a marker drawn half a width to the left under a half-width
            // clip, which exposes the right half of sc.png.
            for(int i = 1; i <= FruitGameCanvas.loadLevel(); ++i) {
                graphics.setClip(this.xPositions[i], this.yPositions[i], this.levelMarkerImage.getWidth() >> 1, this.levelMarkerImage.getHeight());
                graphics.drawImage(this.levelMarkerImage, this.xPositions[i] - (this.levelMarkerImage.getWidth() >> 1), this.yPositions[i], Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, 240, 320);
            // The selected level is drawn again unshifted under the same clip, exposing the left
            // half of sc.png as the highlight.
            graphics.setClip(this.xPositions[selectedLevel], this.yPositions[selectedLevel], this.levelMarkerImage.getWidth() >> 1, this.levelMarkerImage.getHeight());
            graphics.drawImage(this.levelMarkerImage, this.xPositions[selectedLevel], this.yPositions[selectedLevel], Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 240, 320);
            String[] levelGoals = new String[]{"救任意动物。", "救2次6个相连的牛", "救6个的猪和6个的猫", "救任意动物攒50分", "救任意动物攒150分", "救任意动物攒250分", "救2次7相连个的牛", "救2次8个相连的动物", "救9个相连的牛。"};
            String[] levelNames = new String[]{"第一关", "第二关", "第三关", "第四关", "第五关", "第六关", "第七关", "第八关", "第九关"};
            graphics.setColor(180);
            graphics.setFont(defaultFont);
            // There are nine names, goals and missions, matching selectedLevel values 1 to 9.
            graphics.drawString(levelNames[selectedLevel - 1], 120, 249, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.setFont(defaultFont);
            graphics.drawString(levelNames[selectedLevel - 1], 120, 249, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString(levelGoals[selectedLevel - 1], 48, 259, Graphics.TOP | Graphics.LEFT);
        } else {
            if (this.showMission) {
                String[] missions = new String[]{" 第一关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  前去救助困在迷失森林里的动物吧！ \n胜利条件： 将 5 个相同的动物连在一起。 \n数量：1 次。\n按左软键进入游戏。按右软键回选关。", " 第二关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  将掉落泥浆沼泽里的动物救出． \n胜利条件：将 6 个牛连在一起。 \n数量：２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第三关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  将掉落泥浆沼泽里的动物救出． \n胜利条件：将 6 个小猫或小猪连在一起。 \n数量：共２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第四关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  从山洞里传出求救的声音,去看看吧。 \n胜利条件：救任意动物。攒够５０分 \n\n按左软键进入游戏。按右软键回选关。", " 第五关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  从山洞里传出求救的声音,去看看吧。 \n胜利条件：救任意动物。攒够１５０分 \n\n按左软键进入游戏。按右软键回选关。", " 第六关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n 　从山洞里传出求救的声音,去看看吧。 \n胜利条件：救任意动物。攒够２５０分 \n\n按左软键进入游戏。按右软键回选关。。", " 第七关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  发现了木筏，以及带有大量食物的动物，将他们一起带走好了。 \n胜利条件：将 7 个鸡连在一起。 \n数量：２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第八关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  发现了木筏，以及带有大量食物的动物，将他们一起带走好了。 \n胜利条件：将 ８ 个小鸭子连在一起。 \n数量：２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第九关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  前往遭受大地震的小岛,大家都在等待你去救援。 \n胜利条件：将 ９ 个相同的动物连在一起。 \n数量：５ 次。\n\n按左软键进入游戏。按右软键回选关。"};
                // Wrapped at 220 pixels, the same as the story, and drawn with the same paging
                // rules.
                textLines = wrapText(missions[selectedLevel - 1], 220);
                linesPerPage = 286 / (defaultFont.getHeight() + 1);
                lineCount = textLines.length;
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString("任务", 120, 8, Graphics.TOP | Graphics.HCENTER);

                for(int i = 0; i < linesPerPage && this.scrollOffset + i < lineCount; ++i) {
                    graphics.drawString(textLines[this.scrollOffset + i], 8, 34 + (defaultFont.getHeight() + 1) * i, Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.confirmExit) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.setFont(defaultFont);
                graphics.drawString("确定退出？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString("是", 0, 300, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("否", 220, 300, Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    public final void startMusic() {
        if (this.midlet.musicEnabled) {
            // A player is only created when music is enabled, so bgm can stay null and stopMusic
            // checks for that.
            this.bgm = new SoundPlayer("/menu.mid", "audio/midi", -1);
            this.bgm.start();
        }

    }

    public final void stopMusic() {
        if (this.bgm != null) {
            this.bgm.release();
        }

    }

    /**
     * Each key's effect depends on the active screen. The branch order in each case decides which
     * flag wins when several are set, and every key ends in a repaint.
     */
    public final void keyPressed(int keyCode) {
        switch(keyCode) {
            // Steps back one screen: mission to map, story or map to the menu screen, or cancels
            // the exit prompt.
            case -7:
                if (this.showMission) {
                    this.showMission = false;
                    this.showLevelMap = true;
                } else if (this.showStory || this.showLevelMap) {
                    this.showLevelMap = false;
                    this.showStory = false;
                    this.menuActive = true;
                    this.midlet.switchTo(GameMidlet.SCREEN_MENU);
                } else if (this.confirmExit) {
                    this.confirmExit = false;
                }
                break;
            case -6:
                // When unlocked is set, this key clears every screen flag and returns to the menu
                // before any other screen rule applies.
                if (this.unlocked) {
                    this.showLevelMap = false;
                    this.menuActive = true;
                    this.showMission = false;
                    this.showStory = false;
                    this.unlocked = false;
                    this.confirmExit = false;
                    FruitGameCanvas.loadLevel();
                } else if (this.showLevelMap) {
                    this.menuActive = false;
                    this.showStory = false;
                    this.showLevelMap = false;
                    this.showMission = true;
                    this.scrollOffset = 0;
                } else if (this.showMission) {
                    // Stamps the start time before handing the chosen level to the board screen
                    // and starting the game.
                    FruitGameCanvas.startTime = System.currentTimeMillis();
                    this.menuActive = false;
                    this.showLevelMap = false;
                    this.showMission = false;
                    this.showStory = false;
                    FruitGameCanvas.level = selectedLevel;
                    this.midlet.switchTo(GameMidlet.SCREEN_BOARD);
                    this.midlet.boardScreen.startGame();
                } else if (this.showStory) {
                    this.menuActive = false;
                    this.showMission = false;
                    this.showStory = false;
                    this.showLevelMap = true;
                } else if (this.confirmExit) {
                    // Exit confirmed: run sees confirmExit still set and takes its exit branch.
                    workerThread = new Thread(this);
                    workerThread.start();
                }
                break;
            case -5:
                if (this.showSoundSetting) {
                    this.showSoundSetting = false;
                    this.midlet.switchTo(GameMidlet.SCREEN_MENU);
                } else if (this.menuActive) {
                    // Menu items 0 and 1 need the unlock; otherwise the purchase runs on a worker thread
                    if ((this.menuIndex != 0 && this.menuIndex != 1) || UnlockHelper.isUnlocked("1", 400)) {
                        // Same actions for 0 and 1 as at the end of run, which repeats them after
                        // a successful purchase.
                        switch(this.menuIndex) {
                            case 0:
                                this.showStory = true;
                                this.scrollOffset = 0;
                                this.challengeMode = false;
                                break;
                            case 1:
                                this.challengeMode = true;
                                this.showStory = false;
                                this.menuActive = false;
                                this.midlet.switchTo(GameMidlet.SCREEN_BOARD);
                                this.midlet.boardScreen.startGame();
                                break;
                            case 2:
                                this.menuActive = false;
                                this.midlet.switchTo(GameMidlet.SCREEN_SCORE);
                                break;
                            case 3:
                                this.showSoundSetting = true;
                                break;
                            case 4:
                                this.menuActive = false;
                                this.midlet.switchTo(GameMidlet.SCREEN_HELP);
                                break;
                            case 5:
                                this.confirmExit = true;
                                break;
                            case 6:
                                // Item 6 goes to the thread, where run's menuIndex == 6 branch
                                // launches with exitMode 0.
                                workerThread = new Thread(this);
                                workerThread.start();
                                break;
                            default:
                                this.stopMusic();
                        }
                    } else {
                        // Items 0 or 1 while locked: run asks to buy and, only on success, opens
                        // the chosen item.
                        workerThread = new Thread(this);
                        workerThread.start();
                    }
                } else if (this.showLevelMap) {
                    this.menuActive = false;
                    this.showStory = false;
                    this.showLevelMap = false;
                    this.showMission = true;
                    this.scrollOffset = 0;
                } else if (this.showMission) {
                    this.menuActive = false;
                    this.showStory = false;
                    this.showLevelMap = false;
                    this.showMission = false;
                    FruitGameCanvas.level = selectedLevel;
                    this.midlet.switchTo(GameMidlet.SCREEN_BOARD);
                    this.midlet.boardScreen.startGame();
                } else if (this.showStory) {
                    this.menuActive = false;
                    this.showStory = false;
                    this.showMission = false;
                    this.showLevelMap = true;
                }
                break;
            case -4:
            case -2:
                if (this.showSoundSetting) {
                    // On the sound screen, both directions toggle the same setting.
                    this.midlet.musicEnabled = !this.midlet.musicEnabled;
                } else if (this.showLevelMap) {
                    // Wraps past the last reached level back to level 1, so selection stays within
                    // the markers that are drawn.
                    ++selectedLevel;
                    if (selectedLevel > FruitGameCanvas.loadLevel()) {
                        selectedLevel = 1;
                    }
                } else if (!this.showStory && !this.showMission) {
                    // Seven menu entries, indices 0 to 6, wrapping in both directions.
                    ++this.menuIndex;
                    if (this.menuIndex > 6) {
                        this.menuIndex = 0;
                    }
                } else {
                    // Advances by one line less than a page, so one line stays visible across the
                    // turn. For example, with 20 lines and 17 per page, offset 0 goes to 16, and
                    // the next step would reach 32 ≥ 20, so it is undone and stays at 16.
                    this.scrollOffset += linesPerPage - 1;
                    if (this.scrollOffset >= lineCount) {
                        this.scrollOffset -= linesPerPage - 1;
                    }
                }
                break;
            case -3:
            case -1:
                if (this.showSoundSetting) {
                    this.midlet.musicEnabled = !this.midlet.musicEnabled;
                } else if (this.showLevelMap) {
                    --selectedLevel;
                    if (selectedLevel < 1) {
                        selectedLevel = FruitGameCanvas.loadLevel();
                    }
                } else if (this.showStory || this.showMission) {
                    // Moves back by the same overlap step and clamps at the first line.
                    this.scrollOffset -= linesPerPage - 1;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                } else {
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 6;
                    }
                }
        }

        // Repaints after every key, including unhandled ones.
        this.repaint();
    }

    /**
     * Greedy wrap: adds one character at a time and measures the whole buffer with defaultFont
     * until it exceeds maxWidth. An empty string gives an empty array.
     */
    public static final String[] wrapText(String text, int maxWidth) {
        int lineTotal = 0;
        Vector lines = new Vector();
        int index = 0;
        StringBuffer buffer = new StringBuffer();

        while (index < text.length()) {
            // Each newline closes the current line even if it is empty, so "\n\n" yields a blank
            // line between paragraphs.
            if (text.charAt(index) == '\n') {
                lines.addElement(buffer.toString());
                buffer = new StringBuffer();
                ++index;
                ++lineTotal;
            } else {
                buffer.append(text.charAt(index));
                int width = defaultFont.stringWidth(buffer.toString());
                ++index;
                // The character that overflowed is removed and index steps back, so that character
                // starts the next line. For example, if three characters fit, "abcd" gives "abc"
                // and then "d".
                if (width > maxWidth) {
                    buffer.setLength(buffer.length() - 1);
                    --index;
                    lines.addElement(buffer.toString());
                    buffer = new StringBuffer();
                    ++lineTotal;
                }

                // Flushes the last partial line when the text ends without a newline. A trailing
                // newline already flushed it.
                if (index == text.length() && buffer.length() > 0) {
                    lines.addElement(buffer.toString());
                    ++lineTotal;
                }
            }
        }

        // lineTotal is incremented exactly where a line is added, so it equals the Vector's size.
        String[] result = new String[lineTotal];

        for(int i = 0; i < lineTotal; ++i) {
            result[i] = (String)lines.elementAt(i);
        }

        return result;
    }

    /**
     * Runs on the worker thread started from keyPressed. The confirmExit flag is checked before
     * menuIndex, so a confirmed exit wins whatever item is selected.
     */
    public final void run() {
        if (this.confirmExit) {
            SdkLauncher.exitMode = 1;
            // After the launcher call returns with exitMode 1, the MIDlet tells the platform it is
            // finished.
            SdkLauncher.launch(this.midlet, this, "0305", "农场物语", "10", 240, 320, -6, -7);
            this.midlet.notifyDestroyed();
        } else if (this.menuIndex == 6) {
            SdkLauncher.exitMode = 0;
            SdkLauncher.launch(this.midlet, this, "0305", "农场物语", "10", 240, 320, -6, -7);
        } else {
            if (this.menuIndex == 0 || this.menuIndex == 1) {
                // Blocks this thread rather than the key handler. If it returns false, nothing
                // changes and the menu stays as it was.
                boolean purchased = UnlockHelper.purchase(this.midlet, this, "永久开启全部关卡，畅爽游戏", "0305", "1", "1", 400, false);
                if (!purchased) {
                    return;
                }
            }

            // Only items 0 and 1 reach this switch, since item 6 and the exit were handled above.
            // The actions mirror keyPressed, and the caller's later repaints show the result.
            switch(this.menuIndex) {
                case 0:
                    this.showStory = true;
                    this.scrollOffset = 0;
                    this.challengeMode = false;
                    break;
                case 1:
                    this.challengeMode = true;
                    this.showStory = false;
                    this.menuActive = false;
                    this.midlet.switchTo(GameMidlet.SCREEN_BOARD);
                    this.midlet.boardScreen.startGame();
            }
        }

    }
}
