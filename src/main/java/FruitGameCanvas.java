/*
 * Runs the play screen of a nine-by-nine fruit-matching game on a MIDP Canvas. The constructor
 * loads images and the per-level goal table, then starts a background thread. Its run loop
 * advances a clock held in static fields, repaints, lets resolveMove finish each move animation
 * and ends the round when the board is full, empty or the timer passes 38 ticks. keyPressed moves
 * a wrapping cursor, opens the pause menu and help text, and passes FIRE to the Board, which can
 * start an animated move; resolveMove then scores it, runs the clearMatched blink and calls
 * nextLevel once a goal is met. The reached level is kept in a record store, and SplashCanvas
 * shows a picture for three seconds between levels.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏主画布，负责管理棋盘、RMS存档、多线程动画以及与 MIDP Canvas 的交互。
public final class FruitGameCanvas extends Canvas implements Runnable
{
	// 当前游戏状态：0=正常进行，1=暂停/菜单，2=结果动画等特殊状态。
	public static int gameState = 0;
	static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Pause-menu layout: items are drawn itemHeight pixels apart starting at y = menuTop, so item
	 * 3 sits at 120 + 3 * 20 = 180.
	 */
	int itemHeight = 20;
	int menuTop = 120;
	/**
	 * One displayed tick lasts 1000 * speedFactor ms, so at 2 the 38-tick limit in run is passed
	 * after 39 * 2000 = 78000 ms of play; nextLevel lowers it by one after level 9 but never below
	 * 1.
	 */
	public static int speedFactor = 2;  //可改变时间走快走慢
	private GameMidlet midlet;
	private Image fruitImage;   
	private Image remainingFruitImage;  
	private Image boardTileImage;
	private Image digitImage;
	private Image topBarImage;
	private Image scorebgImage;
	private Image timeBarImage1, timeBarImage2, timeBarImage3;
	private Image usedTimeImage1, usedTimeImage2, usedTimeImage3;
	private Image fenceImage;
	private Image elderlyImage;
	private Image failImage;
	private Image shoeImage;
	private Image kickImage;
	private Board board;
	/**
	 * Index of the highlighted pause-menu item, 0 to 3, wrapped by UP and DOWN and acted on by
	 * FIRE.
	 */
	int menuSelection;
	private int margin;
	private int gap;
	/**
	 * smallGap, edgeMargin and topBarHeight are static and set in the constructor; paint and the
	 * layout sums below depend on them.
	 */
	public static int smallGap;
	public static int edgeMargin;
	public static int topBarHeight;
	private int boardX;			// 画面上的网格X坐标
	private int boardY;			// 画面上的网格Y坐标
	private int boardRows;				// 网格行数
	private int boardCols;				// 网格列数
	private int screenWidth;				// 屏幕的宽度(像素)
	private int screenHeight;				// 屏幕的高度(像素)
	private int cellWidth;				// 网格列宽(像素)
	private int cellHeight;				// 网格行高(像素)
	/**
	 * elapsedSeconds is derived in paint as (currentTime - startTime) / (1000 * speedFactor); the
	 * clock is paused by freezing currentTime and resumed by back-dating startTime, not by storing
	 * a separate counter.
	 */
	public static long elapsedSeconds;
	public static long startTime;
	public static long currentTime;
	/**
	 * Set elsewhere when the shoe kick begins; drawKickAnimation measures its four phases from
	 * this value.
	 */
	public static long kickStartTime;
	/**
	 * x holds the row and y the column, matching the order drawCell takes them; every reset puts
	 * the cursor at the centre cell (4, 4).
	 */
	private Point cursor;				// 游标位置
	private boolean animating;				// 是否处于动画中
	/**
	 * One point of board.visited at a time during resolveMove, drawn by drawMovingCell with the
	 * same row/column order as the cursor.
	 */
	private Point movingCell;				// 移动的方块
	/**
	 * Sprite type used for the moving piece; for a marked piece it is the cell value plus (mark -
	 * 1) * 8, see keyPressed.
	 */
	private int movingFruitType;				// 移动的方块编号
	private SoundPlayer music;				// 音效播放器
	/**
	 * Holds the values of the cells in board.chain while clearMatched blinks them; 81 slots cover
	 * every cell of the 9x9 board.
	 */
	private int[] cellBackup;				// 暂存数据数据
	/**
	 * 76800 = 240 * 320 ints, each set to the same translucent colour, so any window of it drawn
	 * by drawPixels gives a uniform bar.
	 */
	private int[] frameBuffer;
	/**
	 * over stops the per-frame work in run; pendingExit asks run to switch to the score screen
	 * once and is then cleared.
	 */
	public boolean over;
	boolean pendingExit;
	public boolean inHelpScreen;
	public static boolean suspended;
	public static boolean shoeSelected;
	public static boolean kicked;
	public int score;			// 得分
	/**
	 * Indexed 0 when music is off and 1 when on, in the pause menu's sound item.
	 */
	static final String[] soundLabels = { "\u5173", "\u5f00" };
	public static int level = 1;
	/**
	 * Fruit type of the latest clear, compared by resolveMove with the level's target; 0 means
	 * nothing cleared yet and -1 is set after a goal has been counted so it is not counted twice.
	 */
	public int lastMatch = 0;
	public int helpScroll;
	/**
	 * One row per level, indexed level - 1: column 0 chain length, column 1 target fruit type (or
	 * -1 for any, or a score threshold in levels 4-6), column 2 goal icons shown, column 3
	 * remaining clears.
	 */
	public static int[][] levelTable;      //目标配置，记录每一关胜利条件与限制
	/**
	 * Second acceptable fruit type for level 3; resolveMove and drawCounters treat it like
	 * levelTable[2][1].
	 */
	public static int specialTarget;
	public SplashCanvas splash;

	// 构造主游戏画布，加载棋盘图像等资源并初始化计时器、棋盘数据。
	public FruitGameCanvas(GameMidlet midlet)
	{
		// Set the full screen mode
		this.setFullScreenMode(true);
		this.midlet = midlet;
		// The Board owns cells, marks, selection, path and chain data that this canvas reads and
		// draws.
		board = new Board();   //新建一个棋盘
		suspended = false;
		loadLevel();

		try
		{
			// 初始化界面用的图片/遮罩层。
			fruitImage = Image.createImage("/fruit.png");
			// Second sprite sheet with the same frame layout as fruit.png, drawn over goal icons
			// for goals still to be done.
			remainingFruitImage = Image.createImage("/fruit2.png");
			loadBoardTile();

			// Horizontal strip of digit frames 21 pixels wide, read by drawScoreDigit.
			digitImage = Image.createImage("/gn.png");
			topBarImage = Image.createImage("/yingjiu.png");
			scorebgImage = Image.createImage("/fenshu.png");
			timeBarImage1 = Image.createImage("/lanshijian1.png");     //时间条
			timeBarImage2 = Image.createImage("/lanshijian2.png");
			timeBarImage3 = Image.createImage("/lanshijian3.png");
			usedTimeImage1 = Image.createImage("/huangshijian1.png");  //已用时间条
			usedTimeImage2 = Image.createImage("/huangshijian2.png");
			usedTimeImage3 = Image.createImage("/huangshijian3.png");
			// The remaining images are decoration for the status bar, the bottom of the screen,
			// the splash and the kick animation.
			fenceImage = Image.createImage("/zhalan.png");
			elderlyImage = Image.createImage("/renwu.png");
			failImage = Image.createImage("/lost.png");
			shoeImage = Image.createImage("/xie.png");
			kickImage = Image.createImage("/peng.png");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	// Getting the width and height
		screenWidth = getWidth();
		screenHeight = getHeight();

	// Setting up the game
		boardCols = 9;
		boardRows = 9;
		cellHeight = 25;
		cellWidth = 25;
		smallGap = 1;
		edgeMargin = 2;
		// Depends on topBarImage having loaded above.
		topBarHeight = topBarImage.getHeight() + smallGap;
		margin = 3;
		gap = 2; 
		// With these values boardX = 3 + 2 + 2 = 7 pixels and boardY = topBarHeight + 3 + 2 + 1,
		// the top-left corner of cell (0, 0).
		boardX = margin + gap + edgeMargin;
		boardY = topBarHeight + margin + gap + smallGap;
		cursor = new Point(4, 4);
		animating = false;
		over = false;
		suspended = false;
		score = 0;
		// Fills the new board with its first random pieces before the first paint.
		board.nextTurn();   //表示棋盘已有随机元素出现
		
		// 半透明白色，用于菜单高亮条
		int fillColor = 1728053247;

		if (this.frameBuffer == null) {
			this.frameBuffer = new int[76800];
		}

		// Every entry gets the same value, so the offset passed to drawRGB does not change the
		// result.
		for (int index = this.frameBuffer.length - 1; index >= 0; --index) {
			this.frameBuffer[index] = fillColor;
		}
		startTime = System.currentTimeMillis();   //游戏开始时的当前时间值
		// levelTable is static, so it is allocated once per class load and shared by every
		// instance; restart rewrites the same values.
		if (levelTable == null) {     //每关的相关信息
			levelTable = new int[9][4];
		}

		levelTable[0][0] = 5;  //第1关需连成的数目
		levelTable[1][0] = 6;   //第2关需连成的数目
		levelTable[2][0] = 6;   //第3关需连成的数目
		levelTable[3][0] = 5;   //第4关需连成的数目
		levelTable[4][0] = 5;   //第5关需连成的数目
		levelTable[5][0] = 5;   //第6关需连成的数目
		levelTable[6][0] = 7;   //第7关需连成的数目
		levelTable[7][0] = 8;   //第8关需连成的数目
		levelTable[8][0] = 9;   //第9关需连成的数目
		//***************第1关*******************
		levelTable[0][1] = -1;  //目标水果：任意
		levelTable[0][2] = 1;  //目标图标显示数目
		levelTable[0][3] = 1;  //剩余需完成次数
		//***************第2关***********************
		levelTable[1][1] = 5;  //需消除配对水果数字
		levelTable[1][2] = 2;  //目标图标显示数目
		levelTable[1][3] = 2;  //剩余需完成次数
		//***************第3关************************
		levelTable[2][1] = 2;  //需消除配对水果数字
		levelTable[2][2] = 2;  //目标图标显示数目
		levelTable[2][3] = 2;  //剩余需完成次数
		specialTarget = 4;  //第3关的另一种目标水果
		//***************第4关************************
		levelTable[3][1] = 50;  //需消除分数累计
		levelTable[3][2] = 1;  //目标图标显示数目
		levelTable[3][3] = 1;  //剩余需完成次数
		//***************第5关************************
		levelTable[4][1] = 150;  //需消除分数累计
		levelTable[4][2] = 2;  //目标图标显示数目
		levelTable[4][3] = 2;  //剩余需完成次数
		//***************第6关************************
		levelTable[5][1] = 250;  //需消除分数累计
		levelTable[5][2] = 3;  //目标图标显示数目
		levelTable[5][3] = 3;  //剩余需完成次数
		//***************第7关************************
		levelTable[6][1] = 1;  //需消除配对水果数字
		levelTable[6][2] = 2;  //目标图标显示数目
		levelTable[6][3] = 2;  //剩余需完成次数
		//***************第8关************************
		levelTable[7][1] = 3;  //需消除配对水果数字
		levelTable[7][2] = 2;  //目标图标显示数目
		levelTable[7][3] = 2;  //剩余需完成次数
		//***************第9关************************
		levelTable[8][1] = 5;  //需消除配对水果数字
		levelTable[8][2] = 5;  //目标图标显示数目
		levelTable[8][3] = 5;  //剩余需完成次数


		// Index i matches board.chain.points[i], so a chain can hold at most 81 cells here.
		this.cellBackup = new int[81];  //81个格子所拥有数据（数字）
		
		// Created once and reused; nextLevel starts it on a new thread each time a level is
		// passed.
		splash = new SplashCanvas(midlet.display, this);
		
		// The loop in run keeps going only while the midlet's boardScreen is this instance.
		new Thread(this).start();   //启动游戏主循环线程
	}

	// 按当前关卡选择棋盘背景方块。
	private void loadBoardTile() throws IOException
	{
		// Levels 1-3 and any value outside 4-9 fall to the last branch.
		if (level >= 4 && level <= 6) {
			boardTileImage = Image.createImage("/fangkuai1.png");   //第四关以上背景变化
		} else if (level == 7 || level == 8) {
			boardTileImage = Image.createImage("/fangkuai2.png");   //第七关以上背景变化
		} else if ( level == 9) {
			boardTileImage = Image.createImage("/fangkuai3.png");   //第九关以上背景变化
		}else {
			boardTileImage = Image.createImage("/fangkuai0.png");    //其他关卡时背景
		}
	}

	// 开始一局新游戏（故事模式的所选关卡或挑战模式）：重置棋盘、目标与分数，从现在开始计时。
	public final void startGame()
	{
		// restart resets startTime only in challenge mode, so it is set again here for story mode;
		// lastMatch is cleared after restart so an old clear cannot satisfy the new goal.
		this.restart();
		this.lastMatch = 0;   //上一局的消除记录不带入新游戏
		startTime = System.currentTimeMillis();
		try
		{
			// A failed image load is printed and the previous tile stays in use.
			this.loadBoardTile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected final void showNotify()
	{
	}

	protected final void hideNotify()
	{
		// Marks the other screen's menu as active whenever this canvas stops being shown.
		FarmGameCanvas.menuActive = true;
	}

	// 从记录存储中读取最新关卡信息，缺省返回第一关。
	public static final int loadLevel()
	{
		// Returned when the store has no records or any step throws.
		int savedLevel = 1;

		try
		{
			// The second argument creates the store if it does not exist yet.
			RecordStore store = RecordStore.openRecordStore("FarmLanguage", true);
			if (store.getNumRecords() > 0)
			{
				// Record ID 1 is the first record ever added, which is the one saveLevel writes;
				// only its leading int is read.
				ByteArrayInputStream input = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream dataInput = new DataInputStream(input);
				savedLevel = dataInput.readInt();
				dataInput.close();
				input.close();
			}

			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("Can't load SQ RMS");
		}

		return savedLevel;
	}

	// 将当前关卡写入存档槽位。
	public static final void saveLevel()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("FarmLanguage", true);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(output);
			// Stores the static level as a single 4-byte int.
			dataOutput.writeInt(level);
			byte[] data = output.toByteArray();

			// The first save adds the record and later saves overwrite ID 1, keeping one record in
			// the store.
			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}

			output.close();
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("Can't save SQ RMS");
		}
	}

	// 自绘整屏 UI：包含背景、鞋样格、结果动画及菜单/帮助等全部视觉元素。
	protected final void paint(Graphics canvas)
	{
		canvas.setFont(smallFont);
		// The help screen replaces the whole game view; it is shown after -6 and closed by -7.
		if (inHelpScreen)
		{
			canvas.setColor(0);
			canvas.fillRect(0, 0, 240, 320);
			// One text per level, chosen with level - 1, so level must be between 1 and 9.
			String[] stageHelpSource = { " 第一关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  前去救助困在迷失森林里的动物吧！ \n胜利条件： 将 5 个相同的动物连在一起。 \n数量：1 次。\n按左软键进入游戏。按右软键回选关。", " 第二关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  将掉落泥浆沼泽里的动物救出． \n胜利条件：将 6 个牛连在一起。 \n数量：２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第三关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  将掉落泥浆沼泽里的动物救出． \n胜利条件：将 6 个小猫或小猪连在一起。 \n数量：共２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第四关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  从山洞里传出求救的声音,去看看吧。 \n胜利条件：救任意动物。攒够５０分 \n\n按左软键进入游戏。按右软键回选关。", " 第五关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  从山洞里传出求救的声音,去看看吧。 \n胜利条件：救任意动物。攒够１５０分 \n\n按左软键进入游戏。按右软键回选关。", " 第六关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n 　从山洞里传出求救的声音,去看看吧。 \n胜利条件：救任意动物。攒够２５０分 \n\n按左软键进入游戏。按右软键回选关。。", " 第七关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  发现了木筏，以及带有大量食物的动物，将他们一起带走好了。 \n胜利条件：将 7 个鸡连在一起。 \n数量：２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第八关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  发现了木筏，以及带有大量食物的动物，将他们一起带走好了。 \n胜利条件：将 ８ 个小鸭子连在一起。 \n数量：２ 次。\n\n按左软键进入游戏。按右软键回选关。", " 第九关\n 道具 鞋子：可以把一个物体踢出棋盘,并可以让时间减半。\n任务说明：\n  前往遭受大地震的小岛,大家都在等待你去救援。 \n胜利条件：将 ９ 个相同的动物连在一起。 \n数量：５ 次。\n\n按左软键进入游戏。按右软键回选关。" };

			// Wrapped to 220 pixels; the results are stored in static fields of FarmGameCanvas
			// that keyPressed reads for paging.
			FarmGameCanvas.textLines = FarmGameCanvas.wrapText(stageHelpSource[level - 1], 220);
			// A page fits 286 / (font height + 1) lines; with a 12-pixel font that is 286 / 13 =
			// 22 lines.
			FarmGameCanvas.linesPerPage = 286 / (FarmGameCanvas.defaultFont.getHeight() + 1);
			FarmGameCanvas.lineCount = FarmGameCanvas.textLines.length;
			canvas.fillRect(0, 0, 240, 320);
			canvas.setColor(16777215);
			canvas.drawString("任务", 120, 8, Graphics.TOP | Graphics.HCENTER);

			for (int line = 0; line < FarmGameCanvas.linesPerPage; ++line)
			{
				// Stops at the last line when the remaining text is shorter than a page.
				if (helpScroll + line >= FarmGameCanvas.lineCount)
				{
					break;
				}

				// Lines start at y = 34, one font height plus one pixel apart.
				canvas.drawString(FarmGameCanvas.textLines[helpScroll + line], 8, 34 + (FarmGameCanvas.defaultFont.getHeight() + 1) * line, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			canvas.setColor(4453363);
			canvas.fillRect(0, 0, 240, 320);
			canvas.drawImage(topBarImage, edgeMargin, smallGap, Graphics.TOP | Graphics.LEFT);

			// The score background is shown in the same cases in which drawCounters draws a number
			// instead of goal icons.
			if ((level > 3 && level < 7) || FarmGameCanvas.challengeMode)
			{
				canvas.drawImage(scorebgImage, edgeMargin, smallGap, Graphics.TOP | Graphics.LEFT);
			}

			// The time bar sits under the board at y = 3*2 + 2*2 + 25*9 + 1*4 + top-bar height =
			// 239 + top-bar height.
			canvas.drawImage(timeBarImage1, 3, margin * 2 + gap * 2 + cellWidth * 9 + smallGap * 4 + topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			// Number of middle pieces that fit between two end caps; e.g. a 240-pixel screen with
			// 10-pixel caps and 5-pixel pieces gives (240 - 24) / 5 = 43.
			int segmentCount = (screenWidth - (edgeMargin + timeBarImage1.getWidth()) * 2) / timeBarImage2.getWidth();

			for (int segment = 0; segment < segmentCount; ++segment)
			{
				canvas.drawImage(timeBarImage2, 3 + timeBarImage1.getWidth() + segment * timeBarImage2.getWidth(), margin * 2 + gap * 2 + cellWidth * 9 + smallGap * 4 + topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			}

			canvas.drawImage(timeBarImage3, 3 + timeBarImage1.getWidth() + segmentCount * timeBarImage2.getWidth(), margin * 2 + gap * 2 + cellWidth * 9 + smallGap * 4 + topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);

			// The tick count is only recomputed while playing and not suspended, so pauses, the
			// help screen and the kick animation (state 2) freeze the bar.
			if (gameState == 0 && !suspended)
			{
				elapsedSeconds = (currentTime - startTime) / (1000 * speedFactor);
			}

			canvas.drawImage(usedTimeImage1, 3, margin * 2 + gap * 2 + cellWidth * 9 + smallGap * 4 + topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);

			// Draws one used-time piece per elapsed tick, at most 39 (ticks 0 to 38), matching the
			// limit checked in run.
			for (int second = 0; second <= elapsedSeconds && second < 39; ++second)
			{
				if (second > 0)
				{
					canvas.drawImage(usedTimeImage3, 3 + second * timeBarImage3.getWidth(), margin * 2 + gap * 2 + cellWidth * 9 + smallGap * 4 + topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}

				if (second > 1)
				{
					canvas.drawImage(usedTimeImage2, -3 + second * timeBarImage2.getWidth(), margin * 2 + gap * 2 + cellWidth * 9 + smallGap * 4 + topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			}

			if (FarmGameCanvas.challengeMode)
			{
				canvas.drawImage(fenceImage, -75, 320 - fenceImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
			}

			// Centres the fence: the shift applies to the whole difference, giving (screenWidth -
			// width) / 2.
			canvas.drawImage(fenceImage, screenWidth - fenceImage.getWidth() >> 1, 320 - fenceImage.getHeight() - smallGap, Graphics.TOP | Graphics.LEFT);

			if (!FarmGameCanvas.challengeMode)
			{
				// The 52x29 clip shows only that part of the character image.
				canvas.setClip(edgeMargin, 320 - elderlyImage.getHeight() / 2 - smallGap, 52, 29);
				canvas.drawImage(elderlyImage, edgeMargin, 320 - elderlyImage.getHeight() / 2 - smallGap, Graphics.TOP | Graphics.LEFT);
			}

			canvas.setClip(screenWidth - edgeMargin - elderlyImage.getWidth(), 320 - elderlyImage.getHeight() / 2 - smallGap, 52, 29);
			canvas.drawImage(elderlyImage, screenWidth - edgeMargin - elderlyImage.getWidth(), 320 - elderlyImage.getHeight() - smallGap, Graphics.TOP | Graphics.LEFT);
			canvas.setClip(0, 0, 240, 320);

			// Frame colour per level group: 1-3, 4-6, 7-8 and 9; the fill below uses the same
			// grouping.
			if (level <= 3)
			{
				canvas.setColor(629552);
			}
			else if (level >= 4 && level <= 6)
			{
				canvas.setColor(6961414);
			}
			else if (level == 7 || level == 8)
			{
				canvas.setColor(16776960);
			}
			else if(level == 9)
			{
				canvas.setColor(10747995);      //第9关边框颜色
			}

			// The frame is 3*2 + 2*2 + 25*9 = 235 pixels high, surrounding the board area.
			canvas.fillRoundRect(edgeMargin, smallGap + topBarHeight, screenWidth - edgeMargin - smallGap, margin * 2 + gap * 2 + cellWidth * 9, margin * 2, margin * 2);

			if (level <= 3)
			{
				canvas.setColor(29729);
			}
			else if (level >= 4 && level <= 6)
			{
				canvas.setColor(8474908);        //第4关以上背景发生变化
			}
			else if (level == 7 || level == 8)
			{
				canvas.setColor(16773376);        //第7关以上背景发生变化
			}
			else if(level == 9)
			{
				canvas.setColor(8192034);      //第9关背景内部颜色
			}

			canvas.fillRect(margin + edgeMargin, margin + smallGap + topBarHeight, screenWidth - margin * 2 - edgeMargin * 2, cellWidth * 9 + margin + gap);

			// Each pass clips to one cell and draws the tile sheet, which holds two cell patterns
			// side by side.
			for (int column = 0; column < 9; ++column)
			{
				for (int row = 0; row < 9; ++row)
				{
					canvas.setClip(boardX + column * cellWidth, boardY + row * cellHeight, cellWidth, cellHeight);
					// When row and column parities differ the sheet is shifted left by one cell to
					// show its second pattern, giving a checkerboard; e.g. (column 0, row 1) is
					// shifted, (0, 0) is not.
					canvas.drawImage(boardTileImage, boardX + column * cellWidth - ((column % 2 == 0 ^ row % 2 == 0) ? 1 : 0) * cellWidth, boardY + row * cellHeight, Graphics.TOP | Graphics.LEFT);
				}
			}

			// Order matters: pieces, cursor, selection mark and moving piece go over the tiles,
			// and the kick animation is drawn last on top of everything.
			this.drawBoard(canvas);
			this.drawCursor(canvas);
			this.drawSelection(canvas);
			this.drawMovingCell(canvas);
			this.drawCounters(canvas);
			this.drawKickAnimation(canvas);
			canvas.setClip(0, 0, screenWidth, screenHeight);

			// Pause menu overlay drawn over the frozen board.
			if (gameState == 1)
			{
				canvas.setColor(4436915);
				canvas.fillRect(60, 80, 120, 160);
				this.drawFrame(canvas, 71, 105, 98, 110, 16776960);
				// Highlight bar placed 2 pixels above the selected item's text.
				this.drawPixels(canvas, 72, this.menuTop + this.itemHeight * this.menuSelection - 2, 96, 20);
				canvas.setColor(0);
				canvas.drawString("继续游戏", 120, this.menuTop, Graphics.TOP | Graphics.HCENTER);
				canvas.drawString("重新开始", 120, this.itemHeight + this.menuTop, Graphics.TOP | Graphics.HCENTER);

				if (this.midlet.musicEnabled)
				{
					canvas.drawString("\u58f0\u97f3：" + soundLabels[1], 120, this.itemHeight * 2 + this.menuTop, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					canvas.drawString("\u58f0\u97f3：" + soundLabels[0], 120, this.itemHeight * 2 + this.menuTop, Graphics.TOP | Graphics.HCENTER);
				}

				canvas.drawString("返回菜单", 120, this.itemHeight * 3 + this.menuTop, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	// 用半透明像素缓冲绘制菜单高亮条。
	private void drawPixels(Graphics graphics, int x, int y, int width, int height)
	{
		// Offset 0 with scanline 240 reads the buffer as 240-pixel rows; processAlpha true lets
		// the translucent colour blend with the menu behind it.
		graphics.drawRGB(this.frameBuffer, 0, 240, x, y, width, height, true);
	}

	// 绘制圆角矩形边框。
	public final void drawFrame(Graphics graphics, int x, int y, int width, int height, int color)
	{
		graphics.setColor(color);
		// Edges stop 3 pixels short of each corner, and the four short diagonals below close the
		// corners to give rounded ones.
		graphics.drawLine(x + 3, y, x + width - 4, y);
		graphics.drawLine(x + 3, y + height - 1, x + width - 4, y + height - 1);
		graphics.drawLine(x, y + 3, x, y + height - 4);
		graphics.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 4);
		graphics.drawLine(x + 2, y + 1, x + 1, y + 2);
		graphics.drawLine(x + width - 3, y + 1, x + width - 2, y + 2);
		graphics.drawLine(x + 2, y + height - 2, x + 1, y + height - 3);
		graphics.drawLine(x + width - 3, y + height - 2, x + width - 2, y + height - 3);
	}

	// 将棋盘中的每个格子逐格绘制到画布。
	protected final void drawBoard(Graphics graphics)
	{
		for (int row = 0; row < this.boardRows; ++row)
		{
			for (int column = 0; column < this.boardCols; ++column)
			{
				// Cells with value 0 or below are left empty.
				if (this.board.cells[row][column] > 0)
				{
					this.drawCell(graphics, this.board.cells[row][column], row, column);
				}
			}
		}
	}

	// 根据水果类型计算图片偏移量并绘制单个格子。
	protected final void drawCell(Graphics graphics, int type, int row, int column)
	{
		// Clips to one cell so only one 25-pixel frame of the sprite strip shows.
		graphics.setClip(this.boardX + column * this.cellWidth, this.boardY + this.cellHeight * row, this.cellWidth, this.cellHeight);
		// Frame (type - 1) % 8 is moved under the clip; e.g. type 7 shifts the strip 150 pixels
		// left, and type 11 uses the same frame as type 3.
		graphics.drawImage(this.fruitImage, this.boardX + column * this.cellWidth - (type - 1) % 8 * this.cellWidth, this.boardY + this.cellHeight * row, Graphics.TOP | Graphics.LEFT);
		// Restores the full clip for the next draw.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	// 播放消除/碰撞动画。
	protected final void drawKickAnimation(Graphics graphics)
	{
		// Runs only while both flags are set; gameState 2 stops the clock in paint and makes
		// keyPressed ignore FIRE.
		if (shoeSelected && kicked)
		{
			gameState = 2;
			
			// Each phase is chosen by time since kickStartTime: shoe until 800 ms, second shoe
			// frame until 1500 ms, kick image until 2500 ms, then end.
			if (System.currentTimeMillis() - kickStartTime < 800L) 			//第一阶段
			{
				// y = (320 - height) / 2 centres vertically; a half-width clip shows the left half
				// of the shoe image.
				graphics.setClip(120, 320 - this.shoeImage.getHeight() >> 1, this.shoeImage.getWidth() >> 1, this.shoeImage.getHeight());
				graphics.drawImage(this.shoeImage, 120, 320 - this.shoeImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
				// Requesting another repaint keeps the animation running until the final phase.
				repaint();
			}
			else if (System.currentTimeMillis() - kickStartTime >= 800L && System.currentTimeMillis() - kickStartTime < 1500L)   //第二阶段
			{
				// The image is drawn about half its width left of the clip, so the right half of
				// the shoe image shows roughly centred on the screen.
				graphics.setClip(240 - (this.shoeImage.getWidth() >> 1) >> 1, 320 - this.shoeImage.getHeight() >> 1, this.shoeImage.getWidth() >> 1, this.shoeImage.getHeight());
				graphics.drawImage(this.shoeImage, 240 - (this.shoeImage.getWidth() >> 1) - this.shoeImage.getWidth() >> 1, 320 - this.shoeImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
				repaint();
			}
			else if (System.currentTimeMillis() - kickStartTime >= 1500L && System.currentTimeMillis() - kickStartTime < 2500L)   //第三阶段
			{
				graphics.setClip(120 - this.kickImage.getWidth(), 320 - this.kickImage.getHeight() >> 1, this.kickImage.getWidth(), this.kickImage.getHeight());
				graphics.drawImage(this.kickImage, 120 - this.kickImage.getWidth(), 320 - this.kickImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
				repaint();
			}
			else if (System.currentTimeMillis() - kickStartTime >= 2500L)   //第四阶段
			{
				// Halves the used time: if 20000 ms have passed, startTime moves 10000 ms later,
				// so the bar shows half as many ticks.
				startTime += currentTime - startTime >> 1;
				gameState = 0;
				kicked = false;
				shoeSelected = false;
				repaint();
			}
		}
	}

	protected final void drawMovingCell(Graphics graphics)
	{
		if (this.animating && this.movingCell != null)
		{
			// movingCell.x is the row and .y the column, as for the cursor.
			this.drawCell(graphics, this.movingFruitType, this.movingCell.x, this.movingCell.y);
		}
	}

	// 绘制当前选择框图标。
	protected final void drawCursor(Graphics graphics)
	{
		// Sprite type 7 is used as the cursor frame.
		this.drawCell(graphics, 7, this.cursor.x, this.cursor.y);
	}

	// 绘制已选中格子的标记。
	protected final void drawSelection(Graphics graphics)
	{
		if (this.board.dragging)
		{
			// Sprite type 8 marks the cell picked while board.dragging is set.
			this.drawCell(graphics, 8, this.board.selected.x, this.board.selected.y);
		}
	}

	// 绘制得分或关卡目标提示。
	protected final void drawCounters(Graphics graphics)
	{
		int x = 73;
		int remaining = this.score;
		int temp = this.score;
		int digitCount = 0;

		// Score levels 4-6 and challenge mode show the score; other levels show goal icons below.
		if ((level >= 4 && level <= 6) || FarmGameCanvas.challengeMode)
		{

			if (remaining < 10)
			{
				// Scores under 10, including 0, draw one digit at x = 73.
				this.drawScoreDigit(graphics, 73, 8, remaining);
			}
			else
			{

				// Counts digits after the first: for 345 temp goes 34, 3, 0, giving digitCount =
				// 2.
				while ((temp /= 10) > 0)
				{
					++digitCount;
				}

				// Writes digits from the right: 345 puts 5 at 73 + 42 = 115, 4 at 94 and 3 at 73.
				for (; remaining > 0; remaining /= 10)
				{
					this.drawScoreDigit(graphics, digitCount * 21 + x, 8, remaining % 10);
					x -= 21;
				}
			}

			return;
		}

		// Draws the goal icon column 2 times, each using the target fruit's frame from levelTable
		// column 1.
		for (int icon = 0; icon < levelTable[level - 1][2]; ++icon)
		{
			graphics.setClip(73 + icon * this.cellWidth, 8, this.cellWidth, this.cellHeight);
			graphics.drawImage(this.fruitImage, 73 + icon * this.cellWidth - (levelTable[level - 1][1] - 1) * this.cellWidth, 8, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		}

		// Overlays the first column-3 icons with the fruit2 sheet, so icons still to be earned
		// look different from those already done.
		for (int icon = 0; icon < levelTable[level - 1][3]; ++icon)
		{
			graphics.setClip(73 + icon * this.cellWidth, 8, this.cellWidth, this.cellHeight);
			graphics.drawImage(this.remainingFruitImage, 73 + icon * this.cellWidth - (levelTable[level - 1][1] - 1) * this.cellWidth, 8, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		}

		if (level == 3)
		{
			// Level 3's second target fruit is shown in slots 2 and up, after the first target's
			// icons.
			for (int icon = 2; icon < levelTable[level - 1][2] + 2; ++icon)
			{
				graphics.setClip(73 + icon * this.cellWidth, 8, this.cellWidth, this.cellHeight);
				graphics.drawImage(this.fruitImage, 73 + icon * this.cellWidth - (specialTarget - 1) * this.cellWidth, 8, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			}

			for (int icon = 2; icon < levelTable[level - 1][3] + 2; ++icon)
			{
				graphics.setClip(73 + icon * this.cellWidth, 8, this.cellWidth, this.cellHeight);
				graphics.drawImage(this.remainingFruitImage, 73 + icon * this.cellWidth - (specialTarget - 1) * this.cellWidth, 8, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			}
		}

	}

	// 绘制单个数字精灵。
	private void drawScoreDigit(Graphics graphics, int x, int y, int scoreDigit)
	{
		// Digit frames are 21x22; the clip is left set and paint resets it afterwards.
		graphics.setClip(x, y, 21, 22);
		graphics.drawImage(this.digitImage, x - scoreDigit * 21, y, Graphics.TOP | Graphics.LEFT);
	}

	// 处理方向键移动、菜单切换、滚动帮助以及软键盘确认操作，并触发消除逻辑。
	protected final void keyPressed(int index)
	{
		// All keys are ignored while a move or blink animation runs.
		if (this.animating)
		{
			return;
		}
		
		int gameAction;
		
		// Raw key codes are handled first; both switches run for every key, so a code handled here
		// is also looked up as a game action below.
		switch (index)
		{
		case -7:
			if (this.inHelpScreen)
			{
				this.inHelpScreen = false;
				suspended = false;
				// Resumes so the next paint shows elapsedSeconds + 1; e.g. at 10 ticks and factor
				// 2, startTime = now - 22000 gives 11.
				FruitGameCanvas.startTime = System.currentTimeMillis() - (elapsedSeconds + 1L) * 1000L * speedFactor;
			}
			else if (gameState == 1)
			{
				gameState = 0;
				suspended = false;
				FruitGameCanvas.startTime = System.currentTimeMillis() - (elapsedSeconds + 1L) * 1000L * speedFactor;
			}
			else
			{
				// currentTime stops updating while suspended, so the clock holds while the menu is
				// open.
				gameState = 1;   //暂停
				suspended = true;   //暂停
			}

			this.repaint();
			break;   //返回方块界面

		case -6:
			// The help text is not opened in challenge mode, but the repaint still happens.
			if (!FarmGameCanvas.challengeMode)
			{
				this.inHelpScreen = true;
				suspended = true;
			}
			this.repaint();   //显示提示界面

			break;

		// Number keys move diagonally; each axis wraps on its own, so KEY_NUM7 from row 8, column
		// 0 gives row 0, column 8.
		case Canvas.KEY_NUM7:
			this.cursor.y -= 1;   //往左
			if (this.cursor.y < 0)
			{
				this.cursor.y = boardRows - 1;//越界回绕
			}

			this.cursor.x++;   //往下
			if (this.cursor.x > this.boardRows - 1)
			{
				this.cursor.x = 0;//越界回绕
			}

			break;
			
		case Canvas.KEY_NUM9:
			this.cursor.y += 1;   //往右
			if (this.cursor.y > this.boardCols - 1)
			{
				this.cursor.y = 0;//越界回绕
			}

			this.cursor.x++;   //往下
			if (this.cursor.x > this.boardRows - 1)
			{
				this.cursor.x = 0;//越界回绕
			}

			break;
			
		case Canvas.KEY_NUM1:
			this.cursor.x -= 1;   //往上
			if (this.cursor.x < 0)
			{
				this.cursor.x = boardCols - 1;//越界回绕
			} 

			this.cursor.y--;   //往左
			if (this.cursor.y < 0)
			{
				this.cursor.y = boardRows - 1;//越界回绕
			}

			break;
			
		case Canvas.KEY_NUM3:
			this.cursor.x -= 1;   //往上
			if (this.cursor.x < 0)
			{
				this.cursor.x = boardCols - 1;//越界回绕
			}

			this.cursor.y++;   //往右
			if (this.cursor.y > this.boardCols - 1)
			{
				this.cursor.y = 0;//越界回绕
			}

			break;
			
		default:
		}
		
		switch (gameAction = this.getGameAction(index))
		{
		case Canvas.UP:
			if (gameState == 1)
			{
				this.menuSelection -= 1;
				if (this.menuSelection < 0)
				{
					this.menuSelection = 3;
				}
			}
			else if (this.inHelpScreen)
			{
				// Pages back by one line less than a page so one line stays in view, stopping at
				// 0.
				this.helpScroll -= FarmGameCanvas.linesPerPage - 1;
				if (this.helpScroll < 0)
				{
					this.helpScroll = 0;
				}
			}
			else
			{ 
				this.cursor.x -= 1;   //往上
				if (this.cursor.x < 0)
				{
					this.cursor.x = boardCols - 1;//越界回绕
				}
			} 

			break;
			
		// LEFT and RIGHT do nothing while the menu is open.
		case Canvas.LEFT:

			if (gameState == 1)
			{
				break;
			}
			else
			{
				this.cursor.y -= 1;   //往左
				if (this.cursor.y < 0)
				{
					this.cursor.y = boardRows - 1;//越界回绕
				}
			}

			break;
	
		case Canvas.RIGHT:

			if (gameState == 1)
			{
				break;
			}
			else
			{
				this.cursor.y += 1;   //往右
				if (this.cursor.y > this.boardCols - 1)
				{
					this.cursor.y = 0;//越界回绕
				}

			}

			break;
		
		case Canvas.DOWN:

			if (gameState == 1) //in menu?
			{
				this.menuSelection++;
				if (this.menuSelection > 3)
				{
					this.menuSelection = 0;
				}
			}
			else
			{ 
				if (this.inHelpScreen)
				{
					// Pages forward with one line of overlap; a step past the last line is undone,
					// so the scroll stays on the last page.
					this.helpScroll += FarmGameCanvas.linesPerPage - 1;
					if (this.helpScroll >= FarmGameCanvas.lineCount)
					{
						this.helpScroll -= FarmGameCanvas.linesPerPage - 1;
					}
				}
				else
				{
					this.cursor.x++;   //往下
					if (this.cursor.x > this.boardRows - 1)
					{
						this.cursor.x = 0;//越界回绕
					}
				}
			}
			break;
			
		case Canvas.FIRE:
			if (gameState == 1)
			{
				switch (this.menuSelection)
				{
				case 0:
					gameState = 0;
					suspended = false;
					// Continue: resumes the clock the same way as the -7 key.
					FruitGameCanvas.startTime = System.currentTimeMillis() - (elapsedSeconds + 1L) * 1000L * speedFactor;
					break;

				case 1:
					FruitGameCanvas.startTime = System.currentTimeMillis();
					// Restarts through the midlet's current board screen.
					this.midlet.boardScreen.restart();
					gameState = 0;
					suspended = false;
					break;

				case 2:
					// Toggling sound also closes the menu and resumes the clock.
					this.midlet.musicEnabled = !this.midlet.musicEnabled;

					if (Canvas.FIRE == gameAction)
					{
						gameState = 0;
						FruitGameCanvas.startTime = System.currentTimeMillis() - (elapsedSeconds + 1L) * 1000L * speedFactor;
					}
					break;

				case 3:				
					// Ends the session by switching screens through the exit screen to the main
					// menu and resetting state.
					FarmGameCanvas.menuActive = true;
					suspended = false;
					this.midlet.switchTo(GameMidlet.SCREEN_EXIT);   //switch to a new canvas
					this.midlet.switchTo(GameMidlet.SCREEN_MENU);
					FruitGameCanvas.startTime = System.currentTimeMillis();
					gameState = 0;
					break;
				}
			}
			else if (gameState != 2)
			{
				// Mark of the previously selected cell, read before tapCell can change the
				// selection.
				int mark = this.board.cellMarks[this.board.selected.x][this.board.selected.y];

				// tapCell returns 1 when the selection changed and 2 when a move was accepted,
				// after which board.visited holds the path and board.target the destination.
				switch (this.board.tapCell(this.cursor))
				{
				case 1:
					this.animating = false;   //在选中另外一个方格时
					break;
					
				case 2:
					this.playMusic("/move.mid", 1);
					if (mark == 0)
					{
						this.movingFruitType = this.board.cells[this.board.target.x][this.board.target.y];   //移动动画中显示的水果编号
					}
					else
					{
						// Marked pieces use frames further along the strip, 8 per mark; e.g. type
						// 3 with mark 2 becomes 11.
						this.movingFruitType = this.board.cells[this.board.target.x][this.board.target.y] + (mark - 1) * 8;
					}
					this.animating = true;  //移动中
					break;
					
				case 0:
				default:
					break;
				}
			}

			break;
			
		}
		// Every key that reaches here triggers a repaint.
		this.repaint();
	}

	// 游戏主循环线程：负责计时、逐帧动画、关卡推进以及结算判定。
	public final void run()
	{
		do
		{
			if (!this.over)
			{
				if (!suspended)
				{
					// currentTime is not updated while suspended, which is how every pause freezes
					// the clock.
					currentTime = System.currentTimeMillis();   //记录当前时间
				}

				// Repaints only in the last 100 * speedFactor ms of each tick; at factor 2 that is
				// when (now - start) % 2000 >= 1800.
				if ((currentTime - startTime) % (1000 * speedFactor) >= 900L * speedFactor && gameState == 0)   //游戏中
				{
					this.repaint();   //重画
				}

				// Blocks this thread for the whole move and clear animation when one is pending.
				this.resolveMove(); //处理移动动画与消除

				try
				{
					Thread.sleep(10L);
				}
				catch (Exception e)
				{
				}

				// && binds tighter than ||: the round ends when the board is full, or empty once
				// at least one tick has passed.
				if (this.board.isFull() || this.board.isEmpty() && elapsedSeconds > 0L)
				{
					FarmGameCanvas.menuActive = true;
					over = true;
					this.pendingExit = true;
				}

				// More than 38 ticks ends the round and zeroes the shared timing fields for the
				// next one.
				if (elapsedSeconds > 38L)
				{
					FarmGameCanvas.menuActive = true;
					this.pendingExit = true;
					over = true;
					elapsedSeconds = 0L;
					FruitGameCanvas.startTime = 0L;
					currentTime = 0L;    //时间
				}

			}

			// Switches to the score screen once; if showNameEntry returns false the lost screen is
			// shown instead.
			if (this.pendingExit)
			{
				this.midlet.switchTo(GameMidlet.SCREEN_SCORE);   //游戏结束,转向分数界面
				if (!midlet.scoreScreen.showNameEntry(this.score))
				{
					midlet.switchTo(GameMidlet.SCREEN_LOST);
				}

				this.pendingExit = false;
			}

			try
			{
				// The loop wakes about every 110 ms including the sleep above, also after the
				// round is over, until boardScreen no longer points here.
				Thread.sleep(100L);
			}
			catch (Exception e)
			{
			}
		}
		while (this.midlet.boardScreen == this);   //棋盘被释放后结束线程
	}

	// 每帧判断是否在执行某一步玩家操作动画。
	public final void resolveMove()
	{
		// Sets suspended for the whole call so currentTime stays frozen while this thread sleeps
		// through animations; it is cleared again at the end.
		suspended = true;   //暂停
		if (this.animating)
		{
			// Walks the move path one cell per 50 ms, repainting the moving piece at each point.
			for (int step = 0; step < this.board.visited.count; ++step)
			{
				this.movingCell = this.board.visited.points[step];
				this.repaint();
				try
				{
					Thread.sleep(50L);
				}
				catch (Exception e)
				{

				}
			}
			this.board.visited.clear();
			this.movingCell = null;
			this.animating = false;

			// A positive result means the moved piece completed a line.
			int points = this.board.scoreCell(this.board.target, false);    //以目标点计算消除得分
			// Resumes the clock after the animation, with elapsedSeconds + 1 ticks counted as
			// used.
			startTime = System.currentTimeMillis() - (elapsedSeconds + 1L) * 1000L * speedFactor;    //改变剩余时间计数

			if (points > 0)   //整体计分将在这里完成
			{
				this.clearMatched();
				lastMatch = this.movingFruitType;

				if (level == 4 || level == 5 || level == 6 || FarmGameCanvas.challengeMode)   //第4关以后计分加和最终结果
				{
					score += points;  
					// The score must exceed the threshold; challenge mode keeps adding points
					// without advancing.
					if(score > levelTable[level - 1][1] && !FarmGameCanvas.challengeMode) {
						nextLevel();
						lastMatch = -1;
					}
				}
			}
			else if (this.board.placeNextPieces())
			{
				this.repaint();
				try
				{
					Thread.sleep(300L);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				int markedPoints;

				if ((markedPoints = this.board.scoreMarked()) > 0)
				{
					this.clearMatched();	
					if (level == 4 || level == 5 || level == 6 || FarmGameCanvas.challengeMode)    //第4关以后计分加和最终结果
					{
						score += markedPoints;
					}

					lastMatch = this.movingFruitType;
				}
			}

			// Level 1 is passed by any clear.
			if (level == 1 && lastMatch > 0)
			{
				nextLevel();
				lastMatch = -1;
			}
			else if ((level == 2 || level == 3 || level == 7 || level == 8 || level == 9) && (levelTable[level - 1][1] == lastMatch || (level == 3 && specialTarget == lastMatch)))
			{
				if (levelTable[level - 1][3] > 0)
				{
					levelTable[level - 1][3] -= 1;   //2,3,7,8,9关的剩余次数不断减小
				}

				FruitGameCanvas.suspended = false;
				// Each counted clear restarts the clock from zero.
				FruitGameCanvas.startTime = System.currentTimeMillis();
				lastMatch = -1;
				// The level is passed when its remaining count reaches zero.
				if (levelTable[level - 1][3] == 0)
				{
					nextLevel();
					lastMatch = -1;
				}
			}
		}
		FruitGameCanvas.suspended = false;
	}

	// 在完成消除后闪烁被清除的格子，营造爆炸效果。
	public final synchronized void clearMatched()
	{
		// animating blocks keyPressed during the blink; the method is synchronized so two blinks
		// cannot interleave.
		this.animating = true;

		this.playMusic("/clearfruit.mid", 1);  //消除声音

		// Saves the chain's values first, since the blink below sets those cells to 0.
		for (int index = 0; index < this.board.chain.count; ++index)
		{
			this.cellBackup[index] = this.board.cells[this.board.chain.points[index].x][this.board.chain.points[index].y];  //记录下起始数据
		}

		// Six passes each swap a chain cell between 0 and its saved value, an even count, so cells
		// end on their saved values before removeMarked runs, about 1.8 s in total.
		for (int blink = 0; blink < 6; ++blink)
		{
			for (int index = 0; index < this.board.chain.count; ++index)
			{
				this.board.cells[this.board.chain.points[index].x][this.board.chain.points[index].y] = this.board.cells[this.board.chain.points[index].x][this.board.chain.points[index].y] == 0 ? this.cellBackup[index] : 0;   //设置为0/退回始值
			}

			this.repaint();   //重画
			
			try
			{
				Thread.sleep(300L);
			}
			catch (Exception e)
			{
			} 
		}

		this.board.removeMarked();
		// Resumes the clock after the blink, as resolveMove does after a move.
		startTime = System.currentTimeMillis() - (elapsedSeconds + 1L) * 1000L * speedFactor;    //改变剩余时间计数
		this.repaint(); 
		this.animating = false;
	}

	// 通过 SoundPlayer 播放 MIDI 音效。
	private void playMusic(String songName, int loopCount)
	{     //背景音乐与音效
		// Releases the previous player first so at most one sound plays; no new player is made
		// while music is off.
		if (this.music != null)
		{
			this.music.release();
		}

		if (this.midlet.musicEnabled)
		{
			this.music = new SoundPlayer(songName, "audio/midi", loopCount);
			this.music.start();
		}
	}

	public final void stopMusic()
	{
		if (this.music != null)
		{
			this.music.release();
		}
	}

	// 重置棋盘、时间、目标计数，用于重新开始或切换关卡前的准备工作。
	public final void restart()
	{
		// Also rewrites the goal table, so remaining counts return to their starting values on
		// every restart.
		this.board.restart();
		gameState = 0;   //游戏中
		this.cursor = new Point(4, 4);
		this.animating = false;
		levelTable[0][0] = 5;  //第1关需连成的数目
		levelTable[1][0] = 6;   //第2关需连成的数目
		levelTable[2][0] = 6;   //第3关需连成的数目
		levelTable[3][0] = 5;   //第4关需连成的数目
		levelTable[4][0] = 5;   //第5关需连成的数目
	    levelTable[5][0] = 5;   //第6关需连成的数目
		levelTable[6][0] = 7;   //第7关需连成的数目
		levelTable[7][0] = 8;   //第8关需连成的数目
		levelTable[8][0] = 9;   //第9关需连成的数目
		//***************第1关*******************
		levelTable[0][1] = -1;  //目标水果：任意
		levelTable[0][2] = 1;  //目标图标显示数目
		levelTable[0][3] = 1;  //剩余需完成次数
		//***************第2关***********************
		levelTable[1][1] = 5;  //需消除配对水果数字
		levelTable[1][2] = 2;  //目标图标显示数目
		levelTable[1][3] = 2;  //剩余需完成次数
		//***************第3关************************
		levelTable[2][1] = 2;  //需消除配对水果数字
		levelTable[2][2] = 2;  //目标图标显示数目
		levelTable[2][3] = 2;  //剩余需完成次数
		specialTarget = 4;  //第3关的另一种目标水果
		//***************第4关************************
		levelTable[3][1] = 50;  //需消除分数累计
		levelTable[3][2] = 1;  //目标图标显示数目
		levelTable[3][3] = 1;  //剩余需完成次数
		//***************第5关************************
		levelTable[4][1] = 150;  //需消除分数累计
		levelTable[4][2] = 2;  //目标图标显示数目
		levelTable[4][3] = 2;  //剩余需完成次数
		//***************第6关************************
		levelTable[5][1] = 250;  //需消除分数累计
		levelTable[5][2] = 3;  //目标图标显示数目
		levelTable[5][3] = 3;  //剩余需完成次数
		//***************第7关************************
		levelTable[6][1] = 1;  //需消除配对水果数字
		levelTable[6][2] = 2;  //目标图标显示数目
		levelTable[6][3] = 2;  //剩余需完成次数
		//***************第8关************************
		levelTable[7][1] = 3;  //需消除配对水果数字
		levelTable[7][2] = 2;  //目标图标显示数目
		levelTable[7][3] = 2;  //剩余需完成次数
		//***************第9关************************
		levelTable[8][1] = 5;  //需消除配对水果数字
		levelTable[8][2] = 5;  //目标图标显示数目
		levelTable[8][3] = 5;  //剩余需完成次数

		this.score = 0;    //分数归零
		suspended = false;
		// startTime is reset here only in challenge mode; startGame and the menu restart set it
		// themselves.
		if (FarmGameCanvas.challengeMode)
		{
			startTime = System.currentTimeMillis();
		}

		// Sets currentTime at once so the next tick count starts from fresh values.
		currentTime = System.currentTimeMillis();
		this.over = false;
		this.board.nextTurn();
		this.repaint();
	}

	// 读取下一关数据，刷新背景素材并限制最大关卡以循环难度。
	public final void nextLevel()
	{	
		// Challenge mode never changes level.
		if (FarmGameCanvas.challengeMode)
		{
			return;
		}
		
		// One second ahead: during the first second (now - start) is negative and integer division
		// gives 0 ticks, e.g. -1000 / 2000 = 0.
		FruitGameCanvas.startTime = System.currentTimeMillis() + 1000L; //计时起点推后一秒

		// Shows the splash on its own thread for three seconds while the board is reset here.
		new Thread(this.splash).start();

		this.board.restart();   //重置方格数据
		this.score= 0;    //分数归零
		this.lastMatch = 0;   
		gameState = 0;   //游戏中
		this.cursor = new Point(4, 4);
		suspended = false;
		this.animating = false;
		this.over = false;   //游戏进行中
		this.board.nextTurn();  //有随机值出现

		// After level 9 play returns to level 1 and speedFactor drops by one, from 2 to 1 and then
		// staying at 1.
		level += 1;

		if (level > 9)   //9关完，回到第1关并加快计时
		{
			level = 1;   
			if(FruitGameCanvas.speedFactor > 1){
				FruitGameCanvas.speedFactor --;
			}
		}
		// The new level's remaining count starts at its icon count.
		levelTable[level - 1][3] = levelTable[level - 1][2];   //新一关的剩余需完成次数从头计

		// Saves when the new level is 2 or higher than the stored one; loadLevel opens the store
		// again to compare.
		if (level == 2 || level > loadLevel())
		{
			saveLevel();
		} 

		try
		{
			// Tile choice per level group, as in loadBoardTile except that levels 1-3 have no
			// branch here.
			if (level >= 4 && level <= 6)
			{
				this.boardTileImage = Image.createImage("/fangkuai1.png");   //第四关以上背景变化
			}
			else if (level == 7 || level == 8)
			{
				this.boardTileImage = Image.createImage("/fangkuai2.png");   //第七关以上背景变化
			}
			else if (level == 9)
			{
				this.boardTileImage = Image.createImage("/fangkuai3.png");   //第九关以上背景变化
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Resets the Board's move count for the new level.
		this.board.moves = 0;   //重置步数
		this.repaint();
	}

	// 关卡切换时显示提示图片的全屏画布。
	final class SplashCanvas extends Canvas implements Runnable
	{
		/**
		 * owner is the screen restored after the delay; the constructor is given the enclosing
		 * game canvas, the same object as outerGame.
		 */
		Font font;
		Display display;
		FruitGameCanvas owner;
		private final FruitGameCanvas outerGame;

		public SplashCanvas(Display display, FruitGameCanvas owner)
		{
			this.outerGame = FruitGameCanvas.this;
			this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			this.setFullScreenMode(true);
			this.display = display;
			this.owner = owner;
		}

		public final void paint(Graphics graph)
		{
			graph.setFont(this.font);
			// Clip and image are centred on a 240x320 screen; the clip shows only the top half of
			// the image.
			graph.setClip(240 - this.outerGame.failImage.getWidth() >> 1, 320 - this.outerGame.failImage.getHeight() >> 1, this.outerGame.failImage.getWidth(), this.outerGame.failImage.getHeight() >> 1);
			graph.drawImage(this.outerGame.failImage, 240 - this.outerGame.failImage.getWidth() >> 1, 320 - this.outerGame.failImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
			// Sets the shared state back to normal play whenever the splash paints.
			FruitGameCanvas.gameState = 0;
		}

		public final void run()
		{
			// Shows the splash, plays the success tune, waits 3000 ms, returns to the game screen
			// and releases the player.
			this.display.setCurrent(this); 
			this.outerGame.playMusic("/success.mid", 1);   //胜利音乐，等级发生变化
			try
			{
				Thread.sleep(3000L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			this.display.setCurrent(this.owner);
			if (this.outerGame.music != null)
			{
				this.outerGame.music.release();
			}
		}
	}
}
