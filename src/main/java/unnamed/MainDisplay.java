/*
 * Runs a lane-crossing game on a 128×128 canvas: the hero climbs through lanes of moving objects
 * and lift platforms, picks up money and keys over one to three stacked screens, and is ranked in
 * a saved top-ten table. The inherited integer state drives everything: init loads the images a
 * state needs, paint draws by state, update advances the world each tick, and
 * keyPressed/keyReleased switch states and pass input to the hero. resetLevel copies the static
 * level tables into per-screen arrays (layout, coins, sliders, lane speed and direction), which
 * update, updateObjects, checkCollisions and paint read at index row. updateObjects spawns objects
 * on alternate ticks while checkCollisions only tests, and both end in the same death, coin and
 * exit logic. isNewTopScore and saveScore read and write the scores as 48-byte records in a record
 * store.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import zl.MYMIDlet;

/**
 * 玩家角色控制、游戏地图生成及碰撞检测 
 *
 */
public final class MainDisplay extends GameCanvas {

	/**
	 * Background of each screen; paint reloads it lazily when null, since onPause, release and the
	 * ranking path of init drop it.
	 */
	private Image backImage;
	//关卡序号用的中文数字
	public static final String[] numerals = {"一","二","三","四","五","六","七","八","九","十"};

	/**
	 * Created at the end of the splash sequence in init.
	 */
	private EmptyHelper helper;
	//各类移动物体的宽度
	public static final int[] widths = {30, 17, 18, 30};
	/**
	 * Lowest lane speed; resetLevel adds 0 or 1 plus rounds/4.
	 */
	public int baseSpeed = 6;
	//隔帧更新移动物体
	public int frameToggle = 0;
	/**
	 * Four object animations indexed by lane type; index 3 holds the mirrored frames of index 0,
	 * used for type 0 objects moving left.
	 */
	public Animation animations[];
	/**
	 * Two-frame animation shared by every lift platform.
	 */
	public Animation platformAnimation;
	/**
	 * Scratch rectangle filled for each spawn and passed to Widget.init.
	 */
	private Piece spawnBounds = new Piece();
	/**
	 * Per screen and lane, the direction +1 or -1, alternating from one used lane to the next.
	 */
	public int[][] laneDirs = new int[8][9];
	/**
	 * Per screen and lane, the pixel speed given to each object spawned there.
	 */
	public int[][] laneSpeeds = new int[8][9];
	/**
	 * Indexed [screen][lane][slot], three reusable moving objects per lane, built by init.
	 */
	private Widget[][][] widgets;
	//每条通道中可重新使用的物体槽位
	private int[][] freeSlot = new int[8][9];
	/**
	 * Ticks since the last spawn in each lane, compared against spawnWaits, the random gap drawn
	 * at each spawn.
	 */
	private int[][] spawnTicks = new int[8][9];
	private int[][] spawnWaits = new int[8][9];

	/**
	 * Five 16×18 frames cut from one image, picked by coinKinds.
	 */
	public Frame coinFrames[];

	/**
	 * Per screen, the frame index of each coin, copied from kinds in left-to-right slot order.
	 */
	public int[][] coinKinds = new int[10][5];
	/**
	 * A coin's x is its slot index times 16; collectCoin sets it to -50, which paint skips.
	 */
	public int[][] coinX = new int[10][5];
	//每屏剩余的金钱数
	public int[] coinsLeft = new int[10];
	/**
	 * x of the two sliders on each screen; they start at a slot's x and then move one pixel per
	 * tick.
	 */
	public int[][] sliderX = new int[10][2];
	/**
	 * Indexed [screen][slider][0 = left end, 1 = right end], both ends on 16-px slot steps.
	 */
	public int[][][] sliderRange = new int[10][2][2];
	/**
	 * Step of each slider: -1, +1, or 0 when its range is a single slot so it stays put.
	 */
	public byte[][] sliderDir = new byte[10][2];

	public Image wallImage;
	public Image doorImage;
	public Image keyImage;
	/**
	 * Drawn on the top screen of a multi-screen level in place of the wall, door and key.
	 */
	public Image endWallImage;
	//奖励物品的坐标
	public short keyX[] = new short[10];
	/**
	 * Offsets inside a screen; paint adds the screen's y, and checkKeyPickup moves keyX to -100
	 * once the key is taken.
	 */
	public short keyY[] = new short[10];

	/**
	 * Eight 16-px slots per screen: 5 holds a coin, 2 a slider, 0 nothing; collectCoin turns a
	 * taken coin's slot to 0.
	 */
	public int[][] slotTypes = new int[10][8];
	//生命图标
	public Image lifeImage;
	//主界面背景
	private Image menuImg;
	/**
	 * One 128×42 image drawn for each pair of lift lanes.
	 */
	public Frame liftSprite;
	/**
	 * Counts up to 10 after a level starts; while it is below 10, paint shows the level banner.
	 */
	public long levelTicks;
	//当前关卡
	public int levelNum;
	/**
	 * Levels cleared since a new game; it keeps growing after levelNum wraps, raising lane speeds
	 * by one every 4.
	 */
	public int rounds;
	//当前所在的屏
	public int row;

	private long score;
	/**
	 * Shared by all random draws; the constructor reseeds it with the clock.
	 */
	public static Random random = new Random();
	/**
	 * Sum of coin counts added by resetLevel and reduced as pickups are settled at y 114.
	 */
	public int coinTotal = 0;
	/**
	 * Per screen, the coin count as of the last settle at y 114; while coinsLeft is lower, a
	 * pickup is pending and collectCoin refuses another.
	 */
	public int[] coinsCounted = new int[10];
	//当前关卡各屏的通道类型
	public int[][] layout = new int[4][10];
	/**
	 * Lane tops from 96 - 18 * lane: lane 0 at 96 up to lane 6 at -12.
	 */
	public int[] laneY = new int[10];
	//每关的屏数
	public int[] rowCount = {1, 1, 2, 2, 2, 3, 3, 3, 1};

	//layouts布局规则
	public static final byte[][][] layouts = {
		{
			//4有升降机，0无平台路（刺球）的设定
			{4, 4, 1, 2, 1, -1, -1}
		},
		{
			{4, 4, 2, 4, 4, -1, -1}
		},
		{
			{4, 4, -1, 0, 0, -1, -1},
			{0, 0,  4, 4, -1, -1, -1}
		},
		{
			{2, 4, 4, 0, 0, -1, -1},
			{0, 0, 0, 0, -1, -1, -1}
		},
		{
			{0, 0, 2, 4, 4, -1, -1},
			{1, 0, 0, 1, -1, -1, -1},
		},
		{
			{1, 2, 4, 4, 2, -1, -1},
			{0,0, 0, 0, 1, -1, -1},
			{1, 4, 4, 2, -1, -1, -1}
		},
		{
			{0, 0, 2, 0, 0, -1, -1},
			{1,4, 4, 2, 1, -1, -1},
			{4, 4, 0, 0, -1, -1, -1}
		},
		{
			{4, 4, 2,4, 4, -1, -1},
			{1, 2, 0, 0, 1, -1, -1},
			{0, 0, 4,4, -1, -1, -1}

		}
	};
	//[levelNum][row][(num)]对应金钱图片的序号
	public static final byte[][][] kinds = {
		{
			{0}
		},
		{
			{1, 3}
		},
		{
			{2},
			{4}
		},
		{
			{0},
			{3}
		},
		{
			{0},
			{1,4}
		},
		{
			{0},
			{0},
			{2, 3}
		},
		{
			{0},
			{2, 3},
			{1, 4}
		},
		{
			{0},
			{0},
			{2, 3, 4}
		}
	};
	//金钱的Y坐标
	public static final short[][][] coinY = {
		{
			{6}
		},
		{
			{6, 6}
		},
		{
			{6},
			{24}
		},
		{
			{114},
			{24}
		},
		{
			{114},
			{24, 24}
		},
		{
			{114},
			{114},
			{24, 24}
		},
		{
			{114},
			{6, 114},
			{24, 24}
		},
		{
			{114},
			{114},
			{24, 24, 24}
		}

	};
	//据刷屏行数确定keyX/keyY
	public static final int[][][] keyPositions = {
		{
			{0, 0}
		},
		{
			{0, 0}
		},
		{
			{15, 42},
			{0, 0},

		},
		{
			{90, 42},
			{0, 0},
		},
		{
			{50, 78},
			{0, 0}
		},
		{
			{100, 78},
			{109, 93},
			{0, 0}
		},
		{
			{105, 96},
			{80, 93},
			{0, 0}
		},
		{
			{97, 60},
			{70, 93},
			{0, 0}
		}
	};
	//每屏金钱数
	public static final byte[][] coinCounts = {
		{1},
		{1},
		{1, 1},
		{0, 1},
		{0, 2},
		{0, 0, 2},
		{0, 2, 2},
		{0, 1, 3}

	};
	/**
	 * paint draws the door of a screen while its flag is false; exit logic ends a level at screen
	 * 0 only when it is true.
	 */
	public boolean[] doorOpened = new boolean[10];

	//游戏页面滚动
	public int scroll = 0;
	/**
	 * Sign of the pan step in states 6 and 7: -1 scrolls up, +1 down, 0 stops.
	 */
	public byte scrollDir = 0;

	/**
	 * Help screen built fresh for each menu request and shown in place of this canvas.
	 */
	public HelpForm helpForm;

	/**
	 * Name entry form used between states 11 and 13; its score field carries the score to
	 * saveScore.
	 */
	public NameInputBox nameForm;

	//角色
	private Hero hero;

	//启动画面
	public Image splash1Image;
	/**
	 * Second splash image, loaded after the first is dropped so only one is held at a time.
	 */
	public Image splash2Image;
	//排行榜背景
	public Image rankBgImg;
	/**
	 * Which splash paint draws in state 5: 1 the first, 2 the second, 0 none while the second
	 * loads.
	 */
	public byte loading = 1;
	/**
	 * True while init runs; paint draws nothing then and a nested init returns at once.
	 */
	public boolean initializing = false;
	/**
	 * Ten scores read from the store, best first; only the first five are shown or competed for.
	 */
	public long[] top5 = new long[10];
	/**
	 * Row of the score just inserted, -1 when none, -6 after a store failure.
	 */
	private short scoreIndex;
	public long blinkTick = 0;

	/**
	 * Ten names of eight chars, parallel to top5.
	 */
	public char[][] name = new char[10][8];

	/**
	 * Stores the midlet in GameCanvas's static field, resets level and rounds, and reseeds random
	 * with the clock; prev is not kept.
	 */
	public MainDisplay(MYMIDlet g, Displayable prev) {
		GameCanvas.midlet = g;
		levelNum = 0;
		rounds = 0;
		random = new Random(System.currentTimeMillis());
	}

	//重载绘画函数
	public final void paint(Graphics g) {
		// Leaving the ranking drops its background so the image can be collected.
		if (state != 8) {
			rankBgImg = null;
		}
		try {
			// States 13 and 11 show only a loading message over a white screen.
			if (state == 13 || 11 == state) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 128, 128);
				g.setColor(0x000000);
				g.setFont(smallfont);
				g.drawString("游戏载入中...请稍后", 64, 60, Graphics.TOP | Graphics.HCENTER);
				return;
			} else if (initializing) {
				// Nothing is drawn while init runs, since it may have released the images paint
				// uses.
				return;
			} else if (state == 5) {
				// loading is 0 while the second splash loads, so nothing is drawn between the two
				// images.
				if (1 == loading) {
					g.drawImage(splash1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
					return;
				} else if (2 == loading) {
					g.drawImage(splash2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				return;
			} else if (state == 9) {
				// loadedState makes init run once per entry into a state rather than on every
				// paint.
				if (state != loadedState) {
					try {
						init();
						loadedState = state;
						System.gc();
					} catch (Exception e) {
					}
				}
				g.drawImage(menuImg, 0, 0, Graphics.TOP | Graphics.LEFT);
				menu.draw(g);
				return;
			} else if (state == 8) {
				if (state != loadedState) {
					try {
						init();
						loadedState = state;
						System.gc();
					} catch (Exception e) {
					}
				}
				g.setColor(0);
				g.setFont(smallfont);
				// Resets the clip that the per-screen drawing below narrows.
				g.setClip(0, 0, 128, 128);
				g.drawImage( rankBgImg, 0, 0, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < 5; ++i) {
					// The row just written blinks. blinkTick advances only when this row is reached,
					// so once per paint, and the row shows only when blinkTick % 5 is 3 or 4. A
					// scoreIndex of -1 or -6 matches no row, so then every row shows.
					if (scoreIndex != i || blinkTick++ % 5 >= 3) {
						g.drawString(String.valueOf(top5[i]), 123, 30 + i * 15, Graphics.TOP | Graphics.RIGHT);
						g.drawString(String.valueOf(name[i]),  30, 30 + i * 15, Graphics.TOP | Graphics.LEFT);
					}
				}
				return;
			} else if (state == 14 && !inGame) {
				// The title-background menu is for when no game runs; during a game state 14 falls
				// through and the menu is drawn over the playfield.
				if (state != loadedState) {
					try {
						init();
						loadedState = state;
						System.gc();
					} catch (Exception e) {
					}
				}
				menu.show();
				g.drawImage(menuImg, 0, 0, Graphics.TOP | Graphics.LEFT);

				try {
					menu.draw(g);
				} catch (Exception e) {
				}

				return;
			} else if ((state == 6 || state == 7) && rowCount[levelNum] > 1) {
				// Only multi-screen levels in the pan states shift the whole picture by scroll;
				// with scroll -128 everything moves down a screen, revealing the one above.
				g.translate(0, -1 * scroll);
			}
			//逐屏绘制背景、桥、奖励和金钱
			for (int i = 0; i < rowCount[levelNum]; ++i) {
				// Screen i sits (row - i) screens below the current one: with row 1, screen 0 is
				// at y 128 and screen 2 at y -128.
				int y = (row - i) * 128;
				g.setClip(0, y, 128, 128);

				if (backImage == null) {
					String path = "/" + "128128/" + "simp";
					backImage = Image.createImage(path + "/4.png");
				}
				g.drawImage(backImage, 0, y, Graphics.TOP | Graphics.LEFT);

				// Walks lanes from the top; each lift lane draws the 42-px lift image at its y and
				// skips the lane below, so a pair of 4s in lanes 1 and 0 draws one image at y 76.
				for (int j = 6; j >= 0; --j) {
					if (layout[i][j] == 4) {
						liftSprite.drawAt(g, 0, 94 - j * 18 + y);
						--j;
					}
				}

				// Single-screen levels have no wall, door or key.
				if (rowCount[levelNum] > 1) {
					// The top screen gets the end wall; every lower screen gets a wall 5 px above
					// its top, the door while closed, and the key, which at x -100 lands off
					// screen.
					if (i == rowCount[levelNum] - 1) {
						g.drawImage(endWallImage, 0, y, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(wallImage, 0, y - 5, Graphics.TOP | Graphics.LEFT);

						if (!doorOpened[i]) {
							g.drawImage(doorImage, 52, y - 5 + 3, Graphics.TOP | Graphics.LEFT);
						}

						g.drawImage(keyImage, keyX[i], keyY[i] + y, Graphics.TOP | Graphics.LEFT);
					}
				}

				// A taken coin has x -50 and fails the test, so it is not drawn.
				for (int j = 0; j < coinCounts[levelNum][i]; ++j) {
					if (coinX[i][j] > -1) {
						coinFrames[coinKinds[i][j]].drawAt(g, coinX[i][j], (coinY[levelNum][i][j]) + y);
					}
				}
			}
			//当前屏的移动物体
			for (int i = 0; i < 7; ++i) 
		{
				// Only the current screen's objects are drawn; lanes marked -1 are skipped.
				if (layout[row][i] >= 0) 
			{
					for (int j = 0; j < 3; ++j) 
				{
						if (!widgets[row][i][j].isDone()) 
					{
							widgets[row][i][j].paint(g);
						}
					}
				}
			}

			hero.render(g);

			g.setClip(0, 0, 128, 128);
			g.setFont(smallfont);
			g.setColor(0xFFFF00);

			// A facing of 1 shows the walk-down hint at the bottom right, otherwise the walk-up
			// hint.
			if (hero.facing == 1) {
				g.drawString("向下走", 128, 113, Graphics.TOP | Graphics.RIGHT);
			} else {
				g.drawString("向上走", 128, 113, Graphics.TOP | Graphics.RIGHT);
			}

			g.setColor(0x000000);
			// Up to four lives are drawn as icons 8 px apart; five or more as one icon with a
			// count.
			if (hero.lives < 5) {
				for (int z = 0; z < hero.lives; ++z) {
					g.drawImage(lifeImage, z * 8, 0, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.drawImage(lifeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawString("x" + hero.lives, 16, 0, Graphics.TOP | Graphics.LEFT);
			}

			g.drawString(score + "", 123, 0, Graphics.TOP | Graphics.RIGHT);
			g.setClip(0, 0, 128, 128);

			// resetLevel sets state 0 while building a level, so only the playfield is drawn then.
			if (state == 0) {
				return;
			}

			// The level banner shows for the first 10 ticks of a level except in state 10;
			// numerals is indexed by levelNum % 10.
			if (levelTicks < 10 && state != 10) {
				g.setColor(0x660066);
				g.fillRect(31, 60, 66, 35);
				g.setColor(0xffffff);
				g.drawRect(33, 62, 61, 30);

				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.setColor(255, 255, 255);
				g.drawString("第 " + numerals[levelNum % 10] + " " + "关", 64, 70, Graphics.TOP | Graphics.HCENTER);
			}

			//过关、失败画面
			switch(state){
			// Victory box; after level 7 a game-complete box replaces the level-ended box below
			// it.
			case 3:
				g.setColor(0x660066);
				g.fillRect(39, 44, 50, 32);
				g.setColor(0xffffff);
				g.drawRect(41, 46, 45, 28);
				g.setFont(Font.getFont(
						Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.drawString("  胜利", 64, 52,
						Graphics.TOP | Graphics.HCENTER);
				if (levelNum == 7) {
					g.setColor(0x660066);
					g.fillRect(24, 80, 82, 32);
					g.setColor(0xffffff);
					g.drawRect(26, 80, 78, 28);
					g.setFont(Font.getFont(
							Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							Font.SIZE_SMALL));
					g.setColor(255, 255, 255);
					g.drawString("恭喜您通关", 64, 90,
							Graphics.TOP | Graphics.HCENTER);
					break;
				}
				g.setColor(0x660066);
				g.fillRect(24, 80, 78, 32);
				g.setColor(0xffffff);
				g.drawRect(26, 82, 74, 28);
				g.setFont(Font.getFont(
						Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.setColor(255, 255, 255);
				g.drawString(" 第" +numerals[levelNum % 10]
						+ "关结束", 64, 90,
						Graphics.TOP | Graphics.HCENTER);
				break;
			// Game-over box.
			case 4:
			g.setColor(0x660066);
			g.setColor(0x660066);
			g.fillRect(29, 64, 70, 32);
			g.setColor(0xffffff);
			g.drawRect(31, 66, 66, 28);
			g.setFont(Font.getFont(
					Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.drawString( "游戏结束", 64, 75,
					Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				break;
			}

			// In state 14 during a game the menu is made visible; menu.draw is called for every
			// game state that reaches here.
			if (state == 14 && inGame) {
				menu.show();
			}
			menu.draw(g);

		} catch (Exception e) {
			System.out.println(e.toString() + " in Paint()");
		}
	}
	//菜单.. 初始化
	public final void init() throws IOException {
		// All images live under one folder and are loaded by single-character names.
		String path = "/" + "128128/" + "simp";
		// Re-entry guard; paint also skips drawing while this flag is set.
		if (initializing) {
			return;
		}

		initializing = true;

		try {
			// Opening the ranking from a running game drops only two images and keeps the level
			// objects; every other state first releases everything, so hero and widgets exist
			// again only after the default branch runs.
			if (state == 8 && inGame) {
				rankBgImg = null;
				backImage = null;
			} else {
				release();
			}

			switch (state) {
			// The splash sequence runs inside init: show the first image, wait 800 ms, swap to the
			// second, wait 600 ms, then move to the title state 9.
			case 5://启动画面
				loading = 0;
				splash1Image = Image.createImage(path + "/1.png");

				loading = 1;
				// Cleared before painting so paint draws the splash instead of returning early.
				initializing = false;
				repaint();
				// serviceRepaints makes the image appear before the wait starts.
				serviceRepaints();

				this.wait(800);

				splash1Image = null;
				System.gc();

				loading = 2;
				splash2Image = Image.createImage(path + "/2.png");

				repaint();
				serviceRepaints();

				this.wait(600);

				helper = new EmptyHelper(this);

				// loadedState 5 differs from 9, so the first paint in state 9 runs init again to
				// load the menu background.
				loadedState = 5;
				state = 9;
				splash2Image = null;
				System.gc();
				break;
			// The ranking, name entry and loading states share one background.
			case 8:
			case 11:
			case 13:
				rankBgImg = Image.createImage(path + "/3.png");
				break;
			case 9:
				menuImg = Image.createImage(path + "/5.png");
				Image.createImage(path + "/6.png");
				break;
			case 14:
				if (!inGame) {
					menuImg = Image.createImage(path + "/5.png");
				}
				break;
			// Any game state loads the playfield: screen images, a new hero, animations, object
			// pools, lift and coin frames.
			default:
				backImage = Image.createImage(path + "/4.png");
				wallImage = Image.createImage(path + "/7.png");
				endWallImage = Image.createImage(path + "/8.png");
				doorImage = Image.createImage(path + "/9.png");
				keyImage = Image.createImage(path + "/0.png");

				hero = new Hero(this);
				hero.loadImages();

				platformAnimation = new Animation(0);
				platformAnimation.addFrame(Frame.createFull(Image.createImage(path + "/a.png")));
				platformAnimation.addFrame(Frame.createFull(Image.createImage(path + "/b.png")));

				animations = new Animation[4];
				for (int k = 0; k < 4; ++k) {
					animations[k] = new Animation(0);
				}

				// Sprite strips are cut into equal frames left to right: this one into three
				// 30×30, d.png into four 17×18 and e.png into four 18×18, matching widths.
				Image img_C = Image.createImage(path + "/c.png");
				animations[0].addFrame(Frame.create(img_C, 0, 0, 30, 30));
				animations[0].addFrame(Frame.create(img_C, 30, 0, 30, 30));
				animations[0].addFrame(Frame.create(img_C, 60, 0, 30, 30));

				// Same three frames as animations[0], then flipped, for type 0 objects moving
				// left.
				animations[3].addFrame(Frame.create(img_C, 0, 0, 30, 30));
				animations[3].addFrame(Frame.create(img_C, 30, 0, 30, 30));
				animations[3].addFrame(Frame.create(img_C, 60, 0, 30, 30));

				//反方向的帧使用翻转绘制
				animations[3].frameAt(0).transform = DirectGraphics.FLIP_HORIZONTAL;
				animations[3].frameAt(1).transform = DirectGraphics.FLIP_HORIZONTAL;
				animations[3].frameAt(2).transform = DirectGraphics.FLIP_HORIZONTAL;

				Image img_D = Image.createImage(path + "/d.png");

				animations[1].addFrame(Frame.create(img_D, 0, 0, 17, 18));
				animations[1].addFrame(Frame.create(img_D, 17, 0, 17, 18));
				animations[1].addFrame(Frame.create(img_D, 34, 0, 17, 18));
				animations[1].addFrame(Frame.create(img_D, 51, 0, 17, 18));

				Image img_E = Image.createImage(path + "/e.png");

				animations[2].addFrame(Frame.create(img_E, 0, 0, 18, 18));
				animations[2].addFrame(Frame.create(img_E, 18, 0, 18, 18));
				animations[2].addFrame(Frame.create(img_E, 36, 0, 18, 18));
				animations[2].addFrame(Frame.create(img_E, 54, 0, 18, 18));

				lifeImage = Image.createImage(path + "/f.png");

				// Filled for 8 screens and 7 lanes, three slots each; slots in the first two lanes
				// start with the platform animation, and updateObjects sets each slot's animation
				// again when it spawns.
				widgets = new Widget[9][9][3];

				for (int i = 0; i < 8; ++i) {
					for (int j = 0; j < 7; ++j) {
						for (int jj = 0; jj < 3; ++jj) {
							widgets[i][j][jj] = new Widget();

							if (j < 2) {
								widgets[i][j][jj].setAnimation(platformAnimation);
							} else {
								widgets[i][j][jj].setAnimation(null);
							}
						}
					}
				}

				liftSprite = Frame.create(Image.createImage(path + "/g.png"), 0, 0, 128, 42);

				Image coinImage = Image.createImage(path + "/h.png");

				coinFrames = new Frame[5];

				coinFrames[0] = Frame.create(coinImage, 0, 0, 16, 18);
				coinFrames[1] = Frame.create(coinImage, 16, 0, 16, 18);
				coinFrames[2] = Frame.create(coinImage, 32, 0, 16, 18);
				coinFrames[3] = Frame.create(coinImage, 48, 0, 16, 18);
				coinFrames[4] = Frame.create(coinImage, 64, 0, 16, 18);

				Image.createImage(path + "/i.png");

				break;
			}

			initializing = false;

		} catch (Exception ex) {
			System.out.println(ex.toString() + "in create of maindisplay");
		}
	}

	//布置关卡：通道、移动物体、金钱与滑块
	public final void resetLevel(boolean force) {
		// State 0 while rebuilding: paint draws only the playfield and update returns early.
		state = 0;

		hero.animIndex = 0;
		hero.hasKey = false;

		try {

			// Rebuilds when forced or when the current screen has no coins left; otherwise the old
			// layout stays and only the state moves on to 6.
			if (force || coinsLeft[row] == 0) {

				// Starting at screen 0 with scrollDir -1 makes the opening pan in update scroll up
				// through the level first.
				row = 0;
				scroll = 0;
				scrollDir = -1;

				for (int j = 0; j < rowCount[levelNum]; ++j) {
					for (int i = 6; i >= 0; --i) {
						layout[j][i] = layouts[levelNum][j][i];
						laneY[i] = 96 - 18 * i;
						// A type 0 lane claims the lane below it, which becomes -1 and is skipped
						// as the loop goes on: in {4,4,-1,0,0,-1,-1} lane 4 stays 0 and lane 3
						// becomes -1.
						if (layout[j][i] == 0) {
							--i;
							layout[j][i] = -1;
						}
					}
				}

				for (int j = 0; j < rowCount[levelNum]; ++j) {
					doorOpened[j] = false;

					// Only screens below the top one have a key.
					if (rowCount[levelNum] > 1 && j < rowCount[levelNum] - 1) {
						keyX[j] = (short) keyPositions[levelNum][j][0];
						keyY[j] = (short) keyPositions[levelNum][j][1];
					}

					int dire = 0;

					// nextInt() % 2 is -1, 0 or 1; redrawing until nonzero picks a random starting
					// direction for each screen's first lane.
					while (dire == 0) {
						dire = random.nextInt() % 2;
					}

					for (int j1 = 0; j1 < 7; ++j1) {
						if (layout[j][j1] != -1) {
							laneDirs[j][j1] = dire;
							// Used lanes on a screen alternate direction.
							dire *= -1;

							for (int mm = 0; mm < 3; ++mm) {
								widgets[j][j1][mm].bounds.set(-177, -90, 1, 1);
								widgets[j][j1][mm].direction = 0;//重置平台
							}

							// The speed is baseSpeed plus 0 or 1, growing by one every 4 levels
							// played. With baseSpeed 6 and rounds 8 it is 8 or 9, and a type 0 lane
							// halves that to 4.
							laneSpeeds[j][j1] = Math.abs(random.nextInt() % 2) + baseSpeed
										+ rounds / 4;

							if (layout[j][j1] == 0) {
								laneSpeeds[j][j1] /= 2;
							}

							// With both at 0, a lane's first spawn comes on its second eligible
							// pass, when the post-incremented count 1 exceeds 0.
							spawnTicks[j][j1] = 0;
							spawnWaits[j][j1] = 0;
						}
					}

				}

				// Declared outside the loops because each slot fill starts where the previous one
				// stopped.
				int j2, p;

				for (int m = 0; m < rowCount[levelNum]; ++m) {
					coinsCounted[m] = coinCounts[levelNum][m];
					coinTotal += coinsCounted[m];

					//5为金钱，2为滑块，0为空
					for (j2 = 0; j2 < coinsCounted[m]; ++j2) {
						slotTypes[m][j2] = 5;
					}

					// Two slider slots follow the coins: 2 coins give 5,5,2,2,0,0,0,0 before
					// shuffling.
					for (p = j2; p < j2 + 2; ++p) {
						slotTypes[m][p] = 2;
					}

					for (int o = p; o < 8; ++o) {
						slotTypes[m][o] = 0;
					}

					// Four random swaps of two slots, possibly the same one, shuffle the eight
					// slots.
					for (int o = 0; o < 4; ++o) {
						int w = (Math.abs(random.nextInt())) % 8;
						int y = (Math.abs(random.nextInt())) % 8;
						int n = slotTypes[m][w];
						slotTypes[m][w] = slotTypes[m][y];
						slotTypes[m][y] = n;
					}

					int coinIdx = 0, sliderIdx = 0;
					// Scanning left to right gives each item x = slot * 16; coins take frames from
					// kinds in the order met.
					for (int o = 0; o < 8; ++o) {
						switch (slotTypes[m][o]) {
						case 2:
							sliderX[m][sliderIdx] = o * 16;
							sliderIdx++;
							break;

						case 5:
							coinKinds[m][coinIdx] = kinds[levelNum][m][coinIdx];
							coinX[m][coinIdx] = o * 16;
							coinIdx++;
							break;

						default:
							break;
						}
					}
					//算出滑块左右范围；定义左右方向
					for (int d = 0; d < 2; ++d) {
						sliderRange[m][d][0] = sliderX[m][d];
						sliderRange[m][d][1] = sliderX[m][d];

						// Each slider's range grows outward from its index until it meets a money
						// slot or the edge. The range ends are kept in 16-px slot steps.
						for (int d2 = sliderX[m][d] / 16 - 1; d2 >= 0
									&& slotTypes[m][d2] != 5; --d2) {
							sliderRange[m][d][0] = d2 * 16;
						}

						for (int d2 = sliderX[m][d] / 16 + 1; d2 < 8
									&& slotTypes[m][d2] != 5; d2++) {
							sliderRange[m][d][1] = d2 * 16;
						}

						// For a nonnegative random value n, (n + 1) % 2 - 1 is -1 or 0, and 0
						// becomes 1, giving a random start of -1 or +1.
						sliderDir[m][d] = (byte) ((Math.abs(random.nextInt()) + 1) % 2 - 1);

						if (sliderDir[m][d] == 0) {
							sliderDir[m][d] = 1;
						}

						// A slider boxed in by coins on both sides has a one-slot range and stays
						// still.
						if (sliderRange[m][d][0] == sliderRange[m][d][1]) {
							sliderDir[m][d] = 0;
						}
					}
					// coinsLeft equal to coinsCounted means no pending pickup, so collectCoin is
					// allowed.
					coinsLeft[m] = coinsCounted[m];

				}

			}

			// Whether rebuilt or not, play resumes through the opening pan.
			inGame = true;
			state = 6;

		} catch (Exception e) {
		}
	}

	public final void onPause() {
		// paint reloads the background on the next frame.
		backImage = null;
	}

	public final void keyPressed(int keyCode) {
		// Keys are ignored while repainted is false, which keyReleased and update clear after
		// switching screens; waitingRepaint records the dropped key.
		if (!repainted) {
			waitingRepaint = true;
			return;
		}
		if (state == 5) {
			return;
		}
		// Key code -11 during play switches to state 2, the same state showSettings sets.
		if (keyCode == -11 && state == 1) {
			state = 2;
		}

		// In the victory and game-over boxes keys act only on release.
		if (state == 4 || state == 3) {
			return;
		}

		int action = 0;

		try {
			// Key codes -6 and -7 are handled raw; the try covers getGameAction, which throws for
			// key codes it does not accept.
			if (keyCode != -6 && keyCode != -7) {
				action = getGameAction(keyCode);
			}
		} catch (Exception e2) {
		}

		// During play -6 opens the in-game menu and remembers state 1; other keys go to the hero,
		// and collisions are checked at once.
		if (state == 1) {
			if (keyCode == -6) {
				prevState = (byte) state;
				menu.setState((byte) 1);
				state = 14;
				return;
			}

			if (keyCode != -6 && keyCode != -7) {
				hero.handleKey(action);
			}

			checkCollisions();
			repaint(0, 0, 128, 128);

		} else if (state == 9) {
			if (keyCode == -6) {
				menu.setState((byte) 0);
				prevState = (byte) state;
				state = 14;
			}

			if (keyCode == -7) {
				exitMIDlet();
			}

			return;
		} else if (state == 8) {
			if (action == FIRE || keyCode == -7) {
				if (prevState != 4
						&& prevState != 3) {
					menu.state = menu.previousState;
					state = prevState;
				} else {
					state = 9;
				}
			}

			repaint(0, 0, 128, 128);

		} else if (state == 14) {
			int menuKey = 0;

			// On menu pages 0 and 1, -6 becomes FIRE and confirms the highlighted entry.
			if (keyCode == -7) {
				menuKey = -7;
			} else if (keyCode == -6) {
				menuKey = -6;

				if (menu.state == 0) {
					menuKey = FIRE;
				} else if (menu.state == 1) {
					menuKey = FIRE;
				}
			} else {
				menuKey = action;
			}

			int choice = menu.handleKey(menuKey);

			switch (choice) {
			// New game: init runs with state 0, reaching its default branch to rebuild the
			// playfield, then score, level, rounds and lives reset before resetLevel(true).
			case 0:
				try {
					state = 0;
					loadedState = 0;

					init();
				} catch (IOException ioe) {
				}

				inGame = true;
				score = 0;

				hero.reset();

				levelNum = 0;
				rounds = 0;
				hero.lives = 5;
				levelTicks = 0;
				row = 0;
				resetLevel(true);

				menu.hide();
				return;

			// Both help choices build a new form and show it in place of this canvas, differing
			// only in the flag passed.
			case 1:
				formShown = true;
				helpForm = null;
				System.gc();

				this.helpForm = new HelpForm("游戏说明", true);
				this.helpForm.gameCanvas = this;
				this.helpForm.midlet = midlet;

				Display.getDisplay(midlet).setCurrent(this.helpForm);
				return;
			case 2:
				formShown = true;
				helpForm = null;

				this.helpForm = new HelpForm("游戏说明", false);
				this.helpForm.gameCanvas = this;
				this.helpForm.midlet = midlet;

				Display.getDisplay(midlet).setCurrent(this.helpForm);
				return;
			case 3:
				exitMIDlet();
				return;

			case 4:
				exitMIDlet();
				return;

			// On menu page 3 this only returns to the menu page matching whether a game runs;
			// otherwise settings are saved with true first.
			case 5:
				if (menu.state == 3) {
					if (prevState != 9 && inGame) {
						menu.setState((byte) 1);
					} else {
						menu.setState((byte) 0);
					}
					state = 14;
					return;
				}

				saveSettings(true);
				if (prevState != 9 && inGame) {
					menu.setState((byte) 1);
				} else {
					menu.setState((byte) 0);
				}
				state = 14;
				return;

			case 6:
				saveSettings(false);
				if (prevState != 9 && inGame) {
					menu.setState((byte) 1);
				} else {
					menu.setState((byte) 0);
				}
				state = 14;
				break;

			case 7:
				return;

			// Resumes play from the in-game menu.
			case 10:
				menu.hide();
				inGame = true;
				state = 1;
				return;

			default:
				break;
			}

			return;
		}
	}

	public final void keyReleased(int keyCode) {
		int action = 0;

		if (!repainted) {
			waitingRepaint = true;
			return;
		}
		if (state == 5) {
			return;
		}

		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
			System.out.println(e.toString()
					+ "in MainDisplay's key Released");
		}

		// During play the release goes to the hero, and collisions are rechecked at once.
		if (state == 1) {
			hero.releaseKey(action);
			checkCollisions();
			repaint(0, 0, 128, 128);
		} else if (FIRE == action) {
			switch (state) {
			case 3:
				if (levelNum >= 7) {
					// After level 7 the level wraps to 0 while rounds keeps growing, so lanes get
					// faster on each lap.
					levelNum -= 8;
				}

				++levelNum;
				++rounds;

				hero.reset();
				resetLevel(true);

				inGame = true;
				state = 6;
				levelTicks = 0;
				break;

			// Game over restarts level 0 with five lives and score 0; resetLevel leaves the state
			// at 6 for the opening pan.
			case 4:
				score = 0;

				hero.reset();
				hero.lives = 5;

				levelNum = 0;
				rounds = 0;

				resetLevel(true);

				inGame = true;
				levelTicks = 0;
				break;

			default:
				break;
			}

			// Cleared after any FIRE release outside play, so further keys are dropped until the
			// flag is set again.
			repainted = false;

		}
	}

	public final void update() {
		// Name entry: everything is released, the form replaces this canvas, and this thread waits
		// on this object until the state is no longer 11.
		if (11 == state) {
			try {
				formShown = true;

				release();

				nameForm = new NameInputBox("输入名字");
				nameForm.owner = this;
				nameForm.midlet = midlet;
				nameForm.score = score;
				Display.getDisplay(midlet).setCurrent(this.nameForm);

				repainted = false;
				synchronized (this) {
					while (state == 11) {
						this.wait();
					}
				}

				loadedState = state;
			} catch (Exception e) {
			}
		}

		// Draws the loading message, switches to the ranking and saves the score under the entered
		// name, or a fixed default when the name is empty.
		if (13 == state) {
			try {
				System.out.println("KKK222");
				repaint();
				serviceRepaints();

				state = 8;

				String newName = nameForm.getString();

				if ("".equals(newName)) {
					newName = "李逍遥     ";
				}

				formShown = false;
				initializing = false;

				saveScore(this.nameForm.score, newName);

				repainted = false;
				nameForm = null;
				System.gc();

			} catch (Exception e) {
			}
			return;
		}

		// Nothing moves while a level is built or the splash shows.
		if (state == 0 || state == 5) {
			return;
		}

		if (levelTicks < 10) {
			levelTicks++;
		}

		// Boxes, ranking, menus and other states from 8 up freeze the world; levelTicks still
		// counts above so the banner times out.
		if (state == 4 || state == 3 || state >= 8) {
			return;
		}

		try {
			// drift set by updateObjects on one tick is used by hero.tick at the start of the next
			// and then cleared.
			hero.tick();
			checkKeyPickup();
			hero.drift = 0;

			//移动物体隔帧移动
			if (frameToggle++ > 0) {
				frameToggle = 0;

				// Objects on the current screen move only while the hero is alive.
				for (int i = 0; i < 7 && !hero.dead; ++i) {
					if (layout[row][i] >= 0) {
						for (int j = 0; j < 3; ++j) {
							if (!widgets[row][i][j].isDone()) {
								widgets[row][i][j].update();
							}
						}
					}
				}

				try {
					updateObjects();
				} catch (Exception e) {
				}
			} else {
				try {
					checkCollisions();
				} catch (Exception e) {
				}
				hero.drift = 0;
			}

			//滑块往返移动
			for (int d = 0; d < 2; ++d) {
				if (sliderDir[row][d] != 0) {
					// A hero at y 12 standing 13 to 15 px left of a slider pushes that slider to
					// the right.
					int t = sliderX[row][d] - hero.position.x;

					if (t >= 13 && t <= 15 && hero.position.y == 12) {
						sliderDir[row][d] = 1;
					}

					// At either end of its range the slider turns around.
					if (sliderX[row][d] == sliderRange[row][d][0]) {
						sliderDir[row][d] = 1;
					}

					if (sliderX[row][d] == sliderRange[row][d][1]) {
						sliderDir[row][d] = -1;
					}

					// One pixel per tick, kept within x 0..159.
					if (sliderX[row][d] + sliderDir[row][d] >= 0 && sliderX[row][d] + sliderDir[row][d] < 160) {
						sliderX[row][d] += sliderDir[row][d];
					}
				}
			}

			//两个滑块相距太近时反向
			if (Math.abs(sliderX[row][0] - sliderX[row][1]) < 15) {
				// Sliders closer than 15 px are sent apart: the one on the right moves right, the
				// other left.
				if (sliderX[row][0] > sliderX[row][1]) {
					sliderDir[row][0] = 1;
				} else {
					sliderDir[row][0] = -1;
				}
				sliderDir[row][1] = (byte) (sliderDir[row][0] * -1);
			}

			//换屏滚动
			if (state == 7) {
				// The view scrolls 10 px a tick. After 128 px the row moves one screen opposite to
				// scrollDir, and passing below row 0 ends the level.
				scroll += scrollDir * 10;

				if (Math.abs(scroll) >= 128) {
					state = 1;
					row += -1 * scrollDir;
					scroll = 0;

					if (row < 0) {
						state = 3;
						return;
					}

					// Moving up (scrollDir -1) puts the hero at the bottom of the new screen, y
					// 114; moving down puts it at the top, y 6.
					if (scrollDir < 0) {
						hero.position.y = 114;
						hero.target.y = 114;
					} else {
						hero.target.y = 6;
						hero.position.y = 6;
					}
					hero.velocity.y = 0;
				}
			}

			//开局时的全景滚动
			if (state == 6) {
				// Opening pan: a scrollDir of -1 scrolls up past the top screen, (rowCount-1)*128
				// px away, then 1 scrolls back to 0 and play starts. With 3 screens it turns once
				// below -256.
				scroll += scrollDir * 10;

				if (scrollDir < 0) {
					if (scroll < -1 * (rowCount[levelNum] - 1) * 128) {
						scrollDir = 1;
					}
					return;
				}

				// The pan ends back at 0 and play starts.
				if (scrollDir > 0 && scroll > 0) {
					scrollDir = 0;
					scroll = 0;
					state = 1;
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	//角色是否站在升降平台上
	public final boolean isOnPlatform(int i, int i2) {
		// The hero must be exactly on the platform's y, and the platform must run from under 8 px
		// right of the hero's x to over 6 px right of it: a 29-px platform at x 0 carries a hero
		// at x -7..22.
		if (hero.position.y != widgets[row][i][i2].bounds.y) {
			return false;
		}

		int d = widgets[row][i][i2].bounds.x - hero.position.x;
		int d2 = widgets[row][i][i2].bounds.x + widgets[row][i][i2].bounds.width - hero.position.x;

		if (d < 8 && d2 > 6) {
			return true;
		}
		return false;
	}

	//角色是否撞上移动物体
	public final boolean isHit(int i, int i2) {
		// No hits while the hero is mid-move or a screen change scrolls.
		if (hero.moving || state == 7) {
			return false;
		}

		// Offsets of the object from the hero: it may start up to 9 px right or below and reach
		// left or above by under two thirds of its size, so a 30×18 object hits with x offset
		// -19..9 and y offset -11..9.
		int d = widgets[row][i][i2].bounds.x - hero.position.x;
		int d2 = widgets[row][i][i2].bounds.y - hero.position.y;

		if (d2 < 10 && d2 > -widgets[row][i][i2].bounds.height * 2 / 3
				&& d < 10 && d > -widgets[row][i][i2].bounds.width * 2 / 3) {
			return true;
		}

		// Type 0 objects also hit within a wider box, both offsets in -29..14.
		if (layout[row][i] == 0 && d2 < 15 && d2 > -30
				&& d < 15 && d > -30) {
			return true;
		}
		return false;
	}



	//吃金钱（获得金钱,分数）
	public final void collectCoin() {
		// Only one coin can be taken per visit. After a pickup, coinsLeft drops below
		// coinsCounted, and pickups stay blocked until the hero reaches y 114 and coinsCounted is
		// synced.
		if (coinsCounted[row] != coinsLeft[row]) {
			return;
		}

		int i;

		// Looks for a coin on the hero's exact y whose x is within 4 px of the hero.
		for (i = 0; i < coinCounts[levelNum][row]; ++i) {
			if (this.hero.position.y == coinY[levelNum][row][i]) {
				int t = coinX[row][i] - this.hero.position.x;
				if (t < 5 && t > -5) {
					break;
				}
			}
		}

		if (i >= coinCounts[levelNum][row]) {
			return;
		}

		coinsLeft[row] = coinsLeft[row] -1;
		// Each coin scores 5000; since score grows only by coins, every second coin reaches a
		// multiple of 10000 and adds a life.
		this.score += 5000;

		if (this.score % 10000 == 0) {
			this.hero.lives += 1;
		}

		// The hero snaps to the coin's x and stops.
		this.hero.position.x = coinX[row][i];
		this.hero.target.x = coinX[row][i];

		this.hero.velocity.x = 0;
		this.hero.velocity.y = 0;

		// Freeing the slot lets sliders extend over it; the coin moves to -50 and is no longer
		// drawn.
		slotTypes[row][coinX[row][i] / 16] = 0;
		coinX[row][i] = -50;

		// On the top screen, taking a coin turns the hero to face down.
		if (row + 1 == rowCount[levelNum]) {
			this.hero.animIndex = 1;
			this.hero.facing = 1;
		}

		// Ranges are grown again from each slider's current slot through the freed slot; old ends
		// are not reset, so ranges only widen, and each slider picks a new direction.
		for (int d = 0; d < 2; ++d) {
			for (int d2 = sliderX[row][d] / 16 - 1; d2 >= 0
					&& slotTypes[row][d2] != 5; --d2) {
				sliderRange[row][d][0] = d2 * 16;
			}

			for (int d2 = sliderX[row][d] / 16 + 1; d2 < 8
					&& slotTypes[row][d2] != 5; d2++) {
				sliderRange[row][d][1] = d2 * 16;
			}

			sliderDir[row][d] = (byte) ((Math.abs(random.nextInt()) + 1) % 2 - 1);

			if (sliderDir[row][d] == 0) {
				sliderDir[row][d] = 1;
			}

			if (sliderRange[row][d][0] == sliderRange[row][d][1]) {
				sliderDir[row][d] = 0;
			}
		}

	}
	//角色在滑块行时是否踩空
	public final boolean isNearHole() {
		// Only on the slider row, y 12: true when a slider starts 1 to 9 px left of the hero.
		if (this.hero.position.y != 12) {
			return false;
		}

		for (int d = 0; d < 2; ++d) {
			int temp = this.sliderX[row][d] - this.hero.position.x;

			if (temp < 0 && temp > -10) {
				return true;
			}
		}

		return false;
	}

	//移动物体生成与碰撞检测
	public final void updateObjects() {
		// Only the first platform found under the hero sets drift.
		int onPlatform = 0;

		for (int i = 0; i < 7 && !this.hero.dead; ++i) {
			this.freeSlot[this.row][i] = -1;

			int visibleCount = 0;
			int doneCount = 0;

			if (layout[row][i] >= 0) 
			{
				for (int j = 0; j < 3; ++j) 
				{
					// Done slots count as free; the last one found is the one reused.
					if (widgets[row][i][j].isDone()) 
					{
						doneCount++;
						this.freeSlot[this.row][i] = j;
						continue;
					}

					if (widgets[row][i][j].isVisible()) 
					{
						visibleCount++;
					}

					// On lift lanes a platform carries the hero and never hits it; drift is its
					// signed speed.
					if (layout[row][i] == 4)
					{
						if (this.isOnPlatform(i, j) && onPlatform == 0) 
						{
							onPlatform = 1;
							//站在平台上随平台移动
							this.hero.drift = widgets[row][i][j].direction * widgets[row][i][j].speed;
						}
					} 
					else if (this.isHit(i, j)) 
					{
						// One hit marks the hero dying and stops scanning that lane.
						this.hero.dying = true;
						break;
					}
				}

				// A spawn needs a free slot, every slot either done or visible, and the lane's
				// post-incremented tick count past its wait.
				if (this.freeSlot[this.row][i] >= 0 && doneCount + visibleCount == 3
						&& (this.spawnTicks[this.row][i]++) > this.spawnWaits[this.row][i]) 
				{
					this.spawnTicks[this.row][i] = 0;
					// The wait is 0..24 ticks. Type 0 lanes double it and subtract levelNum/2, with
					// a floor of 8; a wait of 24 on level 6 gives 48 - 3 = 45.
					this.spawnWaits[this.row][i] = Math.abs(random.nextInt() % 25);

					if (layout[row][i] == 0) 
					{
						this.spawnWaits[this.row][i] = (this.spawnWaits[this.row][i]) * 2
									- this.levelNum / 2;

						if (this.spawnWaits[row][i] < 8) 
						{
							this.spawnWaits[row][i] = 8;
						}
					}

					// Platform width draws 1..3: 2 is even and becomes 29 with type 0, while 1 and
					// 3 are odd and give 29 or 87 with type 1.
					if (layout[row][i] == 4) 
					{
			            this.spawnBounds.y = 96 - i * 18;
			            this.spawnBounds.height = 18;
			            this.spawnBounds.width = Math.abs(random.nextInt()) % 3 + 1;
						int d_type = this.spawnBounds.width % 2;

						if (d_type == 0) {
							this.spawnBounds.width = 29;
						} 
						else
						{
							this.spawnBounds.width *= 29;
						}

						// A negative direction enters from the right edge at x 128, otherwise from
						// fully left of the screen.
						if (this.laneDirs[row][i] < 0) 
						{
							this.spawnBounds.x = 128;
						} 
						else 
						{
							this.spawnBounds.x = 0 - this.spawnBounds.width;

						}

						this.widgets[row][i][this.freeSlot[row][i]].init(
									this.spawnBounds, this.laneDirs[row][i],
									this.laneSpeeds[row][i], d_type,
									platformAnimation);
					}
					else
					{
						this.spawnBounds.y = 96 - i * 18;
						this.spawnBounds.height = 18;

						int slot = this.freeSlot[this.row][i];
						Math.abs(random.nextInt() % 3);
						int typeIdx = layout[row][i];
						this.spawnBounds.width = widths[typeIdx];

						//速度为负时从右侧出现
						if (this.laneDirs[this.row][i] < 0) 
						{
							this.spawnBounds.x = 128;

							// A type 0 object moving left uses the flipped frames of animations[3].
							// The type passed to init is the frame index plus 2.
							if (typeIdx == 0) {
								typeIdx = 3;
							}
						} 
						else 
						{
							this.spawnBounds.x = 0 - this.spawnBounds.width;
						}

						this.widgets[this.row][i][slot].init(
									this.spawnBounds,
									this.laneDirs[this.row][i],
									this.laneSpeeds[this.row][i],
									typeIdx + 2,
									this.animations[typeIdx]);

						// Integer division: a speed of 4 gives a delay of 2, 8 gives 1, and any speed
						// above 10 gives 0.
						this.widgets[this.row][i][slot].animation.frameDelay = 10 / this.laneSpeeds[this.row][i];
					}
				}
			}
		}

		// Once the hero has reached its target, standing on a lift lane with no drift or beside a
		// slider gap starts dying; the non-short-circuit & evaluates both sides.
		if (!this.hero.isOffTarget()
				&& ((this.hero.drift == 0 && this.isOverEmptyLift() || isNearHole()) & (!this.hero.dying))) 
		{
			this.hero.dying = true;
		}

		if (this.hero.dead && this.state != 4) {
			// lives-- tests the old count, so death with 0 lives is game over; prevState 4 sends
			// the ranking exit to the title.
			if (this.hero.lives-- <= 0) {
				state = 4;
				prevState = (byte) state;
				inGame = false;

				// A top-five score goes to name entry; otherwise saveScore(0, ...) reloads the
				// table for the ranking without inserting a row, since no stored score is below 0.
				if (this.isNewTopScore(score)) {
					state = 11;
					return;
				}

				state = 8;
				saveScore(0, "");
				return;
			}

			// Otherwise the hero and the whole level restart.
			this.hero.reset();

			resetLevel(true);
		}

		this.collectCoin();

		// At y 114 with a pending pickup or an open door, the pickup is settled: coinTotal drops
		// by the coins taken and coinsCounted catches up, which lets collectCoin work again.
		if (this.hero.position.y == 114
					&& (doorOpened[row] || coinsLeft[row] < coinsCounted[row])) {
			this.coinTotal -=  Math.abs(this.coinsCounted[this.row] - this.coinsLeft[this.row]);
			this.coinsCounted[this.row] = this.coinsLeft[this.row];

			if (this.coinsCounted[this.row] <= 0) {
				// A cleared screen ends the level on single-screen levels, or at screen 0 once its
				// door is open.
				if ((this.row == 0 && this.doorOpened[this.row])
							|| rowCount[this.levelNum] == 1) {
					this.state = 3;
					return;
				}

				// On the top screen, or with the door open, the hero walks to x 59 facing down at
				// one pixel per step.
				if (this.row == rowCount[this.levelNum] - 1
								|| this.doorOpened[this.row]) {
					this.hero.animIndex = 1;
					this.hero.facing = 1;

					this.hero.target.x = 59;
					this.hero.moving = true;

					if (this.hero.target.x > this.hero.position.x) {
						this.hero.velocity.x = 1;
					} else if (this.hero.target.x < this.hero.position.x) {
						this.hero.velocity.x = -1;
					} else {
						this.hero.velocity.x = 0;
					}
				}
			} else {
				// Coins remain, so the hero turns back up.
				this.hero.animIndex = 0;
				this.hero.facing = 0;
			}

		}

	}

	//只做碰撞检测，不生成新物体
	public final void checkCollisions()
	{
		// Repeats updateObjects' tests without spawning or drift, under this object's lock; it
		// restarts a lost life itself with state 6, and it drops the key when coins remain on the
		// screen.
		synchronized (this) {
			int onPlatform = 0;

			for (int i = 0; i < 7 && !this.hero.dead; ++i) {
				if (layout[row][i] >= 0) {
					for (int j = 0; j < 3; ++j) {
						if (layout[row][i] == 4) {
							if (this.isOnPlatform(i, j) && onPlatform == 0) {
								onPlatform = 1;
							}
						} else if (this.isHit(i, j)) {
							this.hero.dying = true;
							break;
						}
					}
				}
			}

			if (!this.hero.isOffTarget()
					&& (onPlatform == 0 && this.isOverEmptyLift() || isNearHole()) && !this.hero.dying) {
				this.hero.dying = true;
			}

			if (this.hero.dead && this.state != 4) {
				if (this.hero.lives-- > 0) {
					this.hero.reset();
					resetLevel(true);
					state = 6;
				} else {
					state = 4;
					prevState = (byte) state;
					inGame = false;

					if (this.isNewTopScore(score)) {
						state = 11;
					} else {
						state = 8;
						saveScore(0, "");
					}
				}
			}

			this.collectCoin();

			if (this.hero.position.y == 114
						&& (doorOpened[row] || coinsLeft[row] < coinsCounted[row])) {
				this.coinTotal -= Math.abs(this.coinsCounted[this.row] - this.coinsLeft[this.row]);
				this.coinsCounted[this.row] = this.coinsLeft[this.row];

				if (this.coinsCounted[this.row] <= 0) {
					if ((this.row == 0 && this.doorOpened[this.row])
								|| rowCount[this.levelNum] == 1) {
						this.state = 3;
					} else if (this.row == rowCount[this.levelNum] - 1
									|| this.doorOpened[this.row]) {
						this.hero.animIndex = 1;
						this.hero.facing = 1;

						this.hero.target.x = 59;
						this.hero.moving = true;

						if (this.hero.target.x > this.hero.position.x) {
							this.hero.velocity.x = 1;
						} else if (this.hero.target.x < this.hero.position.x) {
							this.hero.velocity.x = -1;
						} else {
							this.hero.velocity.x = 0;
						}
					}
				} else {
					this.hero.animIndex = 0;
					this.hero.facing = 0;
					this.hero.hasKey = false;
				}
			}
		}
	}

	public final void showSettings() {
		// State 2 is the same state reached by key code -11 during play.
		state = 2;
	}

	/**
	 * Loads the top 10 entries. If hi beats one of the first 5, it rewrites the whole store with
	 * hi inserted and marks that row to blink. Any failure sets scoreIndex to -6.
	 */
	public final void saveScore(long hi, String newName) {
		blinkTick = 0;

		try {
			RecordStore record = RecordStore.openRecordStore("RobinTop5", true);

			// A record is 48 bytes: 16 hold the score as 4-bit nibbles, low first, then 32 hold
			// eight chars as four nibbles each.
			byte bArr[] = new byte[48];

			// Records are read by id from 1 up to getNextRecordID() - 1, at most ten.
			int recordCount = record.getNextRecordID() - 1;

			for (int i = 0; i < 10; ++i) {
				top5[i] = 0;
			}

			scoreIndex = -1;

			for (int i = 0; i < recordCount && i < 10; ++i) {
				record.getRecord(i + 1, bArr, 0);

				for (int j = 0; j < 16; ++j) {
					// Each byte holds one nibble, and OR-ing them at 4-bit steps rebuilds the
					// long: 5000 (0x1388) is stored as 8, 8, 3, 1, then zeros.
					top5[i] |= (long) bArr[j] << (j * 4);
				}

				for (int j = 0; j < 32; j += 4) {
					name[i][j / 4] = '\0';
					name[i][j / 4] |= (char) bArr[16 + j];
					name[i][j / 4] |= (char) (bArr[16 + j + 1] << 4);
					name[i][j / 4] |= (char) (bArr[16 + j + 2] << 8);
					name[i][j / 4] |= (char) (bArr[16 + j + 3] << 12);
				}

			}

			// An empty table ends up with every row at score 0 and the same space-padded default
			// name.
			if (top5[0] == 0) {
				this.top5[0] = 20000;
				this.top5[1] = 15000;
				this.top5[2] = 10000;
				this.top5[3] = 6000;
				this.top5[4] = 3000;

				for (int i = 0; i < 10; ++i) {
					top5[i] = 0;

					name[i][0] = '李';
					name[i][1] = '逍';
					name[i][2] = '遥';

					for (int j = 3; j < 8; ++j) {
						name[i][j] = ' ';
					}
				}

			}

			// hi goes into the first of the top five it beats; lower rows shift down one and the
			// tenth is dropped.
			for (int i = 0; i < 5; ++i) {
				if (top5[i] < hi) {
					//重建记录以写入新的排行
					record.closeRecordStore();
					RecordStore.deleteRecordStore("RobinTop5");
					record = RecordStore.openRecordStore("RobinTop5", true);

					for (int k = 9; k > i; --k) {
						top5[k] = top5[k - 1];
						for (int j = 0; j < 8; ++j) {
							name[k][j] = name[k - 1][j];
						}
					}

					top5[i] = hi;

					// Names are cut or padded with spaces to eight chars.
					for (int j = 0; j < 8; ++j) {
						if (j < newName.length()) {
							name[i][j] = newName.charAt(j);
						} else {
							name[i][j] = ' ';
						}
					}

					this.scoreIndex = (short) i;
					for (int k = 0; k < 10; ++k) {
						for (int j = 0; j < 16; ++j) {
							bArr[j] = (byte) ((top5[k] >> (j * 4)) & 0x000fL);
						}

						for (int j = 0; j < 32; j += 4) {
							bArr[16 + j] = (byte) (name[k][j / 4] & 0x000f);
							bArr[16 + j + 1] = (byte) ((name[k][j / 4] >> 4) & 0x000f);
							bArr[16 + j + 2] = (byte) ((name[k][j / 4] >> 8) & 0x000f);
							bArr[16 + j + 3] = (byte) ((name[k][j / 4] >> 12) & 0x000f);
						}

						record.addRecord(bArr, 0, 48);
					}

					// Switches to the ranking to show the new row.
					state = 8;
					break;
				}
			}

			record.closeRecordStore();
		} catch (Exception e) {
			// Any store failure leaves top5 as read so far and marks no row.
			this.scoreIndex = -6;
			return;

		}

	}

	/**
	 * Reads the same store without writing it; true when hi beats any of the first five scores, so
	 * against an empty table any positive score counts.
	 */
	public final boolean isNewTopScore(long hi) {
		blinkTick = 0;

		try {
			RecordStore record = RecordStore.openRecordStore("RobinTop5", true);

			byte bArr[] = new byte[48];

			int recordCount = record.getNextRecordID() - 1;

			for (int i = 0; i < 10; ++i) {
				top5[i] = 0;
			}

			scoreIndex = -1;

			for (int i = 0; i < recordCount && i < 10; ++i) {
				record.getRecord(i + 1, bArr, 0);

				for (int j = 0; j < 16; ++j) {
					top5[i] |= (long) bArr[j] << (j * 4);
				}

				for (int j = 0; j < 32; j += 4) {
					name[i][j / 4] = '\0';
					name[i][j / 4] |= (char) bArr[16 + j];
					name[i][j / 4] |= (char) (bArr[16 + j + 1] << 4);
					name[i][j / 4] |= (char) (bArr[16 + j + 2] << 8);
					name[i][j / 4] |= (char) (bArr[16 + j + 3] << 12);
				}

			}

			record.closeRecordStore();

			if (top5[0] == 0) {
				this.top5[0] = 2;
				this.top5[1] = 1;
				this.top5[2] = 1;
				this.top5[3] = 0;
				this.top5[4] = 0;

				for (int i = 0; i < 10; ++i) {
					top5[i] = 0;

					name[i][0] = '李';
					name[i][1] = '逍';
					name[i][2] = '遥';

					for (int j = 3; j < 8; ++j) {
						name[i][j] = ' ';
					}
				}

			}

			for (int i = 0; i < 5; ++i) {
				if (top5[i] < hi) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			this.scoreIndex = -6;

		}

		return false;
	}

	public final void exitMIDlet() {
		// Stops the game loop before telling the platform the MIDlet is done.
		stopLoop();
		midlet.notifyDestroyed();
	}

	//角色前方是否为没有平台的升降通道
	public final boolean isOverEmptyLift() {
		// True for any lift lane under the hero whatever platforms are there; callers pair it with
		// the platform test.
		if (hero.isOffTarget()) {
			return false;
		}

		int y = hero.position.y;

		if(y >= 114)
		{
			return false;
		}

		// Converts the hero's y to a lane by (96 - y) / 18: y 96 is lane 0, y 78 lane 1, and y 114
		// or more is the walkway below the lanes.
		y = (96 - y) / 18;
		if (y >= 0 && y < 7 && layout[row][y] == 4) {
			return true;
		}

		return false;
	}

	//拾取奖励物品
	public final void checkKeyPickup() {
		// Overlap of the key's 11-px box with the hero's 16-px box; the key then moves to x -100,
		// out of this test and off screen.
		if (hero.position.x < keyX[row] + 11
				&& keyX[row] < hero.position.x + 16
				&& hero.position.y < keyY[row] + 11
				&& keyY[row] < hero.position.y + 16) {
			this.hero.hasKey = true;
			this.keyX[this.row] = -100;
		}
	}

	//释放资源
	public final void release() {
		// Drops every image, the hero, object pools and forms so they can be collected; hero stays
		// null until init runs for a game state.
		menuImg = null;
		splash2Image = null;
		splash1Image = null;
		rankBgImg = null;
		keyImage = null;
		doorImage = null;
		endWallImage = null;
		wallImage = null;
		backImage = null;
		hero = null;
		animations = null;
		platformAnimation = null;
		lifeImage = null;
		widgets = null;
		liftSprite = null;
		coinFrames = null;
		helpForm = null;
		nameForm = null;
		System.gc();
	}

}
