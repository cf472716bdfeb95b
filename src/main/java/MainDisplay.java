/*
 * Runs a lane-crossing game on a 176x208 play field centred on the screen, with the int state
 * choosing what paint, keyPressed, keyReleased and update do. Those states cover the cover frames,
 * the title, the menu, play, the intro and floor scrolls, the win and game-over boxes, and the
 * score table. resetLevel builds each floor's rows, lane directions and speeds, and shuffled box
 * and mover slots from the static level tables. update then alternates between moving projectiles
 * with updateEnemies and running updateGame; both check danger, box pickup, lives and floor exits.
 * High scores are kept in a record store as ten 48-byte records of 4-bit nibbles, read by
 * qualifiesForScore and rewritten by saveScore.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainDisplay extends GameCanvas implements CommandListener {
	private Image backImage;
	/**
	 * Level banner digits, indexed by level % 10.
	 */
	public static final String numerals[] = {"一", "二", "三", "四", "五",
			"六", "七", "八", "九", "十"};

	/**
	 * Spawn width of a projectile on a non-lift row, indexed by that row's type value.
	 */
	public static final int widths[] = {36, 21, 24, 36};
	/**
	 * Lane speed is baseSpeed plus rounds / 4 plus a random 0 or 1.
	 */
	public int baseSpeed = 6;
	/**
	 * Toggles between 0 and 1, so update moves projectiles and runs updateEnemies on every other
	 * call and runs updateGame on the calls in between.
	 */
	public int tickCounter = 0;
	/**
	 * Slot 0 and slot 3 hold the same soldier frames as separate Animation objects, slot 1 holds
	 * axe frames and slot 2 fire frames; updateEnemies picks one by row type.
	 */
	public Animation animations[] = new Animation[4];
	public Animation sparkAnimation = new Animation(0);
	/**
	 * Scratch rectangle refilled before every Slider.reset call in updateEnemies.
	 */
	private Rect spawnBounds = new Rect();
	/**
	 * Per floor and row, the lane direction, +1 or -1, alternating between consecutive active
	 * rows.
	 */
	public int laneDirs[][] = new int[8][9];
	public int laneSpeeds[][] = new int[8][9];
	/**
	 * Pool of three sliders per floor and row; loadResources fills floors 0-7 and rows 0-6 only.
	 */
	private Slider projectiles[][][] = new Slider[9][9][3];
	/**
	 * Index of the last finished slot found in the current updateEnemies pass over a row, or -1
	 * when none is free.
	 */
	private int freeSlot[][] = new int[8][9];
	/**
	 * Ticks counted since the last spawn on a row, compared against spawnWaits for that row.
	 */
	private int spawnTicks[][] = new int[8][9];
	private int spawnWaits[][] = new int[8][9];
	public Sprite boxSprites[] = new Sprite[5];
	/**
	 * Box sprite index for each box on each floor, copied from kinds in left-to-right slot order.
	 */
	public int boxTypes[][] = new int[10][5];
	/**
	 * X position of each box; collectBox parks a taken box at -50, which paint skips through its >
	 * -1 test.
	 */
	public int boxPositions[][] = new int[10][5];
	/**
	 * Boxes still uncollected on each floor.
	 */
	public int boxCounts[] = new int[10];
	/**
	 * X position of the two movers on each floor, starting at their slot index times 20.
	 */
	public int moverX[][] = new int[10][2];
	/**
	 * Per floor and mover, the lowest and highest x the mover may reach, bounded by box slots.
	 */
	public int moverRange[][][] = new int[10][2][2];
	/**
	 * Mover step per update: -1, +1, or 0 when its range is a single slot.
	 */
	public byte moverDir[][] = new byte[10][2];
	public Image wallImage;
	public Image doorImage;
	public Image keyImage;
	public Image endWallImage;
	/**
	 * Key position on each floor; checkKeyPickup moves a taken key to x -100.
	 */
	public short keyX[] = new short[10];
	public short keyY[] = new short[10];

	/**
	 * Eight 20-pixel slots per floor: 5 holds a box, 2 holds a mover and 0 is empty.
	 */
	public int slotTypes[][] = new int[10][8];

	public Image hatImage;
	private Image coverImage;
	public Sprite liftSprite;
	/**
	 * Counts updates up to 50; the level banner shows while it is below 50.
	 */
	public long timer;
	public int level;
	/**
	 * Levels cleared in total; unlike level it does not wrap, so it keeps raising lane speeds.
	 */
	public int rounds;
	private long score;
	public int remaining=0;
	/**
	 * Index of the floor in play; paint draws it at y 0 and the others offset by 208 pixels per
	 * floor of difference.
	 */
	public int floor;
	/**
	 * Boxes the floor still counted at its last exit; while it equals boxCounts no box has been
	 * taken on the current visit.
	 */
	public int floorTotals[]=new int[10];
	/**
	 * Row types of each floor after resetLevel; the row blanked under a 0 row is set to -1 and is
	 * skipped everywhere.
	 */
	public int floorLayout[][] = new int[4][10];
	/**
	 * Y of each row: 168 - 23 * row, so row 0 sits at 168 and row 6 at 30.
	 */
	public int rowY[] = new int[10];
	/**
	 * Number of floors for each level index.
	 */
	public int floorCounts[] = {1, 1, 2, 2, 2, 3, 3, 3, 1};

	// Row types of every floor per level; a 0 row blanks the row below it
	public static final byte layouts[][][] = {
		{ {4, 4, -1, 2, 1, 2, 1}},
		{{4, 4, 1, 2, 4, 4, 1}},
		{ {1, 4, 4, 2, 0, 0, -1}, {0, 0, 4, 4, 2, 1, -1}},
		{ {4, 4, 2, 1, 1, 0, 0}, {2, 1, 0, 0, 4, 4, -1}},
		{ {0, 0, 2, 1, 1, 4, 4}, {4, 4, 1, 0, 0, 1, -1}},
		{ {4, 4, 1, 1, 4, 4, 2}, {1, 0, 0, 0, 0, 0, 0}, {2, 0, 0, 4, 4, 2, -1}},
		{ {0, 0, 1, 0, 0, 0, 0}, {4, 4, 0, 0, 1, 2, -1}, {2, 4, 4, 2, 0, 0, -1}},
		{ {4, 4, 1, 4, 4, 2, 2}, {0, 0, 1, 2, 1, 0, 0}, {4, 4, 1, 2, 4, 4, -1}}
	};
	/**
	 * Box sprite index for each box, by level and floor.
	 */
	public static final byte kinds[][][] = {
			{{0}},
			{{1, 3}},
			{{2}, {4}},
			{{0}, {3}},
			{{0}, {1, 4}},
			{{0}, {0}, {2, 3}},
			{{0}, {2, 3}, {1, 4}},
			{{0}, {0}, {2, 3, 4}}
	};
	/**
	 * Y of each box, by level and floor; collectBox needs the player's y to equal it exactly.
	 */
	public static final short boxY[][][] = {
			{{4}},
			{{4, 4}},
			{{27},			  {27}},
			{{208},			  {27}},
			{{208},			  {27, 27}},
			{{208},			  {208},			{27, 27}},
			{{208},			  {27, 188},			{27, 27}},
			{{208},			  {188},			{27, 27, 27}}
	};

	/**
	 * Key x and y for each floor except the last, which has no key.
	 */
	public static final short keyPositions[][][] =
	{
		{{0, 0}},
		{{0, 0}},
		{{15, 50}, {0, 0}},
		{{140, 73}, {0, 0}},
		{{50, 96}, {0, 0}},
		{{130, 96}, {130, 96}, {0, 0}},
		{{130, 142}, {130, 96}, {0, 0}},
		{{130, 27}, {130, 96}, {0, 0}}
	};
	/**
	 * Number of boxes on each floor, by level.
	 */
	public static final byte counts[][] = {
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
	 * Reseeded with the current time in the constructor.
	 */
	public static Random random = new Random();
	public boolean doorOpened[] = new boolean[10];
	/**
	 * Vertical pixel offset used while floors scroll in states 6 and 7; scrollDir is its
	 * per-update sign.
	 */
	public int scroll = 0;
	public byte scrollDir = 0;
	private Player player;
	/**
	 * Offsets that centre the 176x208 field on the actual canvas size.
	 */
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	/**
	 * commandAction maps the menu and select commands to virtual key 600 and the OK command to
	 * 700; the exit command has no branch there.
	 */
	public Command selectCommand = new Command("选择", Command.BACK, 1);
	public Command okCommand = new Command("确定", Command.OK, 2);
	public Command exitCommand = new Command("退出", Command.OK, 1);
	public Command menuCommand = new Command("菜单", Command.BACK, 2);
	public Image cover1Image;
	public Image cover2Image;
	public Image topBackImage;
	/**
	 * Counts paint calls on the cover screen to time the switch from the cover images to the
	 * title.
	 */
	public short coverFrame = 1;
	public long scores[] = new long[10];
	/**
	 * Row of the score table to blink: -1 when there is none, -6 after a record store failure.
	 */
	private short scoreIndex;
	public long blinkTick = 0L;
	/**
	 * Up to eight characters of name for each score row, padded with spaces.
	 */
	public char names[][] = new char[10][8];

	/**
	 * Each screen change clears all four commands before adding its own, so soft keys from the
	 * previous screen do not remain.
	 */
	public final void clearCommands() {
		removeCommand(selectCommand);
		removeCommand(okCommand);
		removeCommand(exitCommand);
		removeCommand(menuCommand);
	}

	/**
	 * The cover images are loaded here because state 5 paints them before loadResources has run; a
	 * load failure leaves them null. On a 240x320 canvas, offsetX = (240 - 176) / 2 = 32 and
	 * offsetY = (320 - 208) / 2 = 56.
	 */
	public MainDisplay(MYMIDlet midlet, Displayable prev) {
		try {
			this.cover1Image = Image.createImage("/cover1.png");
			this.cover2Image = Image.createImage("/cover2.png");

		} catch (Exception e) {

		}
		this.width = getWidth();
		this.height = getHeight();
		this.offsetX = (this.width - 176) / 2;
		this.offsetY = (this.height - 208) / 2;

		setCommandListener(this);

		GameCanvas.midlet = midlet;
		this.state = 5;
		this.level = 0;
		this.rounds = 0;
		random = new Random(System.currentTimeMillis());

	}

	/**
	 * Everything is drawn in field coordinates after this translate; the letterbox step below
	 * moves back to screen coordinates and then returns.
	 */
	public final void paint(Graphics g) {
		g.translate(this.offsetX, this.offsetY);

		if (this.state == 5) {
			g.setColor(0xFFFFFF);
			g.fillRect(-this.offsetX, -this.offsetY, this.width, this.height);
			// coverFrame rises once per paint: frames 1-30 show cover1, 31-70 show cover2, and the
			// paint at frame 71 moves to the title with only the menu command.
			if ((this.coverFrame >= 1) && (this.coverFrame <= 30)) {
				g.drawImage(this.cover1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if ((this.coverFrame >= 30) && (this.coverFrame <= 70)) {
				g.drawImage(this.cover2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (this.coverFrame >= 70) {
				this.state = 9;

				clearCommands();

				addCommand(this.menuCommand);
			}
			this.coverFrame++;
		} else if (this.state == 9) {
			g.setColor(0);
			g.fillRect(-this.offsetX, -this.offsetY, this.width, this.height);

			g.drawImage(this.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.menu.draw(g);
		} else if (this.state == 8) {
			g.setColor(0);
			g.fillRect(-this.offsetX, -this.offsetY, this.width, this.height);
			g.setColor(0);

			g.setFont(font);
			g.setClip(0, 0, 176, 208);
			g.drawImage(this.topBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < 10; i++) 
			{
				// The just-entered row is drawn only when blinkTick % 5 is 3 or 4, so it shows in
				// two of every five paints; rows are 17 pixels apart starting at y 30.
				if ((this.scoreIndex != i) || (this.blinkTick++ % 5L >= 3L)) 
				{
					g.drawString(String.valueOf(this.scores[i]), 171, 30 + i * 17, Graphics.TOP | Graphics.RIGHT);
					g.drawString(String.valueOf(this.names[i]), 30, 30 + i * 17, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else
		{
			// The scroll shift applies only during the intro scroll (6) and the floor change (7),
			// and only on multi-floor levels.
			if (((this.state == 6) || (this.state == 7)) && (this.floorCounts[this.level] > 1))
				g.translate(0, -1 * this.scroll);
			for (int i = 0; i < this.floorCounts[this.level]; i++) {
				// Floor i is drawn at (floor - i) * 208; with floor 1 of 2, floor 0 lands at y 208
				// and floor 1 at y 0.
				int top = (this.floor - i) * 208;
				g.setClip(0, top, 176, 208);
				g.drawImage(this.backImage, 0, top, Graphics.TOP | Graphics.LEFT);

				// Lift rows come in pairs in the layout tables, so one 58-pixel sprite covers both
				// rows and the extra j-- skips the partner row.
				for (int j = 6; j >= 0; j--) 
				{
					if (this.floorLayout[i][j] == 4) 
					{
						this.liftSprite.draw(g, 0, (short) (163 - j * 23 + top));
						j--;
					}
				}

				// On multi-floor levels the last floor gets the end wall, and every other floor
				// gets a wall, a door until opened, and its key.
				if (this.floorCounts[this.level] > 1)
					if (i == this.floorCounts[this.level] - 1) {
						g.drawImage(this.endWallImage, 0, top, Graphics.TOP | Graphics.LEFT);
					}
					else {
						g.drawImage(this.wallImage, 0, top, Graphics.TOP | Graphics.LEFT);
						if (!this.doorOpened[i]) {
							g.drawImage(this.doorImage, 72, top, Graphics.TOP | Graphics.LEFT);
						}
						g.drawImage(this.keyImage, this.keyX[i], 
								this.keyY[i] + top, Graphics.TOP | Graphics.LEFT);
					}
				for (int j = 0; j < this.counts[this.level][i]; j++)
					if (this.boxPositions[i][j] > -1)
						this.boxSprites[this.boxTypes[i][j]].draw(g, this.boxPositions[i][j], this.boxY[this.level][i][j] + top);
			}
			// Only the current floor's projectiles are drawn, skipping the -1 rows.
			for (int i = 0; i < 7; i++) {
				if (this.floorLayout[this.floor][i] >= 0) {
					for (int j = 0; j < 3; j++)
						if (!this.projectiles[this.floor][i][j].isFinished())
							this.projectiles[this.floor][i][j].paint(g);
				}
			}
			this.player.render(g);
			g.setClip(0, 0, 176, 208);
			g.setFont(font);
			g.setColor(255, 255, 0);
			if (this.player.facing == 1)
				g.drawString("向下走", 3, 190, Graphics.TOP | Graphics.LEFT);
			else {
				g.drawString("向上走", 3, 190, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0, 0, 0);
			// Up to four lives are drawn as hats 8 pixels apart; five or more are drawn as one hat
			// followed by a count.
			if (this.player.lives < 5) {
				for (int i = 0; i < this.player.lives; i++)
					g.drawImage(this.hatImage, i * 8, 0, Graphics.TOP | Graphics.LEFT);
			} else
			{
				g.drawImage(this.hatImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawString("x" + String.valueOf(this.player.lives), 16, 0, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(String.valueOf(this.score), 171, 0, Graphics.TOP | Graphics.RIGHT);

			g.setClip(0, 0, 176, 208);
			// State 0 is set while resetLevel rebuilds the floors, so the overlays and menu are
			// not drawn then.
			if (this.state == 0) {
				return;
			}

			if ((this.timer < 50L) && (this.state != 10)) {
				g.setColor(0x660066);
				g.fillRect(60, 63, 69, 35);
				g.setColor(255, 255, 255);
				g.drawRect(62, 65, 64, 30);
				g.setFont(font);
				g.setColor(255, 255, 255);
				g.drawString("第 " + this.numerals[(this.level % 10)] + " " + "关", 70, 75, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0);
			// Paints black over the four margins outside the field in screen coordinates, hiding
			// whatever scrolled floors drew past the field edges.
			g.translate(-this.offsetX, -this.offsetY);
			g.setClip(0, 0, this.width, this.height);
			g.fillRect(0, 0, this.width, this.offsetY);
			g.fillRect(0, this.height - this.offsetY, this.width, this.offsetY);
			g.fillRect(0, 0, this.offsetX, this.height);
			g.fillRect(this.width - this.offsetX, 0, this.offsetX, this.height);
			g.translate(this.offsetX, this.offsetY);


			switch (this.state) {
			case 4:
				g.setColor(0x660066);
				g.fillRect(54, 90, 70, 32);
				g.setColor(255, 255, 255);
				g.drawRect(56, 93, 64, 26);
				g.setFont(font);
				g.drawString("游戏结束", 65, 99, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.setColor(0x660066);
				g.fillRect(70, 70, 50, 32);
				g.setColor(255, 255, 255);
				g.drawRect(72, 73, 45, 26);
				g.setFont(font);
				g.drawString("  胜利", 75, 79, Graphics.TOP | Graphics.LEFT);

				if (this.level == 7) 
				{
					g.setColor(0x660066);
					g.fillRect(55, 120, 85, 32);
					g.setColor(255, 255, 255);
					g.drawRect(57, 123, 81, 26);
					g.setFont(font);
					g.setColor(255, 255, 255);
					g.drawString("恭喜您通关", 60, 130, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setColor(0x660066);
					g.fillRect(55, 120, 89, 32);
					g.setColor(255, 255, 255);
					g.drawRect(57, 123, 85, 26);
					g.setFont(font);
					g.setColor(255, 255, 255);
					g.drawString(" 第" + this.numerals[(this.level % 10)] + "关结束", 60, 130, Graphics.TOP | Graphics.LEFT);
				}
				break;
			default:
				break;
			}

			// The menu is shown in state 12 and drawn for every play-side state; the cover behind
			// it appears only when no game is running.
			if (this.state == 12) {
				this.menu.show();
				if (!this.inGame) {
					g.drawImage(this.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			this.menu.draw(g);
		}
	}

	/**
	 * Reads the two settings bytes first, then loads every play image. Any exception in the image
	 * block stops the loading there and leaves the later fields null.
	 */
	public final void loadResources() throws IOException {
		this.state = 5;
		try {
			RecordStore aStore = RecordStore.openRecordStore("setting", true);
			// Record IDs start at 1, so the next ID minus 1 is the number of records ever added.
			int count = aStore.getNextRecordID() - 1;

			// With an empty store the store is recreated holding one two-byte record of defaults 1
			// and 1; otherwise record 1 is read into settings.
			if (count == 0) {
				aStore.closeRecordStore();
				RecordStore.deleteRecordStore("setting");
				RecordStore store2 = RecordStore.openRecordStore("setting", true);
				this.settings[0] = 1;
				this.settings[1] = 1;
				store2.addRecord(this.settings, 0, 2);
				store2.closeRecordStore();
			} else
			{
				aStore.getRecord(1, this.settings, 0);
				aStore.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
		try {
			this.topBackImage = Image.createImage("/topback.png");
			this.backImage = Image.createImage("/back.png");

			this.coverImage = Image.createImage("/cover.png");

			this.wallImage = Image.createImage("/wall.png");
			this.endWallImage = Image.createImage("/endwall.png");
			this.doorImage = Image.createImage("/door.png");
			this.keyImage = Image.createImage("/key.png");

			this.player = new Player(this);
			this.player.load();
			this.sparkAnimation.addFrame(Sprite.create(Image.createImage("/sp.png")));

			this.sparkAnimation.addFrame(Sprite.create(Image.createImage("/sp2.png")));
			// Each animation starts empty and gets its frames cut from one horizontal strip per
			// image.
			for (int i = 0; i < 4; i++) {
				this.animations[i] = new Animation(0);
			}

			Image soldiers = Image.createImage("/soldier.png");
			this.animations[0].addFrame(Sprite.createRegion(soldiers, 0, 0, 39, 38));
			this.animations[0].addFrame(Sprite.createRegion(soldiers, 39, 0, 39, 38));
			this.animations[0].addFrame(Sprite.createRegion(soldiers, 78, 0, 39, 38));
			this.animations[3].addFrame(Sprite.createRegion(soldiers, 0, 0, 39, 38));
			this.animations[3].addFrame(Sprite.createRegion(soldiers, 39, 0, 39, 38));
			this.animations[3].addFrame(Sprite.createRegion(soldiers, 78, 0, 39, 38));
			Image axes = Image.createImage("/axe.png");
			this.animations[1].addFrame(Sprite.createRegion(axes, 0, 0, 24, 24));
			this.animations[1].addFrame(Sprite.createRegion(axes, 24, 0, 24, 24));
			this.animations[1].addFrame(Sprite.createRegion(axes, 48, 0, 24, 24));
			this.animations[1].addFrame(Sprite.createRegion(axes, 72, 0, 24, 24));
			Image firesImg = Image.createImage("/fire.png");
			this.animations[2].addFrame(Sprite.createRegion(firesImg, 0, 0, 24, 23));
			this.animations[2].addFrame(Sprite.createRegion(firesImg, 24, 0, 24, 23));
			this.animations[2].addFrame(Sprite.createRegion(firesImg, 48, 0, 24, 23));
			this.animations[2].addFrame(Sprite.createRegion(firesImg, 72, 0, 24, 23));
			this.hatImage = Image.createImage("/hat.png");
			// Rows 0 and 1 of every floor start with the spark animation; other slots have none
			// until updateEnemies resets them with one.
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 7; j++)
					for (int k = 0; k < 3; k++) {
						this.projectiles[i][j][k] = new Slider();
						if (j < 2)
							this.projectiles[i][j][k].setAnimation(this.sparkAnimation);
						else {
							this.projectiles[i][j][k].setAnimation(null);
						}
					}
			}
			this.liftSprite = Sprite.createRegion(Image.createImage("/he.png"), 0, 0, 176, 58);

			// Five 20x23 box frames taken from one strip at 20-pixel steps.
			Image items = Image.createImage("/box.png");
			this.boxSprites[0] = Sprite.createRegion(items, 0, 0, 20, 23);
			this.boxSprites[1] = Sprite.createRegion(items, 20, 0, 20, 23);
			this.boxSprites[2] = Sprite.createRegion(items, 40, 0, 20, 23);
			this.boxSprites[3] = Sprite.createRegion(items, 60, 0, 20, 23);
			this.boxSprites[4] = Sprite.createRegion(items, 80, 0, 20, 23);
			Image.createImage("/sword.png");
		}
		catch (Exception e) {
			System.out.println(e.toString() + "in create of maindisplay");
		}
	}

	/**
	 * Sets state 0 so paint and update skip the half-built floors. The level is rebuilt when
	 * forced or when the current floor has no boxes left; in every case it ends in state 6, which
	 * plays the intro scroll.
	 */
	public final void resetLevel(boolean force) {
		this.state = 0;
		int count = 0;
		int len = 0;
		int dir = 0;
		int j = 0;
		int sideIdx = 0;

		this.player.direction = 0;
		this.player.hasKey = false;
		try {
			// The rebuild resets floor and scroll and starts the intro scroll moving up (scrollDir
			// -1).
			if ((force) || (this.boxCounts[this.floor] == 0)) {
				this.floor = 0;
				this.scroll = 0;
				this.scrollDir = -1;
				for (j = 0; j < this.floorCounts[this.level]; j++) {
					// Rows are copied from top to bottom; a 0 row decrements count an extra time
					// to mark the row below it -1, so that row is not copied.
					for (count = 6; count >= 0; count--) {
						this.floorLayout[j][count] = layouts[this.level][j][count];
						this.rowY[count] = (168 - 23 * count);
						if (this.floorLayout[j][count] == 0) {
							count--;
							this.floorLayout[j][count] = -1;
						}

					}

				}

				for (j = 0; j < this.floorCounts[this.level]; j++) {
					this.doorOpened[j] = false;
					if (this.floorCounts[this.level] > 1) {
						if (j < this.floorCounts[this.level] - 1) {
							this.keyX[j] = this.keyPositions[this.level][j][0];
							this.keyY[j] = this.keyPositions[this.level][j][1];
						}
					}
					// nextInt() % 2 is -1, 0 or 1, so this repeats until dir is +1 or -1.
					for (dir = 0;  dir == 0; dir = this.random.nextInt() % 2);
					
					for (count = 0; count < 7; count++) 
					{
						if (this.floorLayout[j][count] != -1) 
						{
							// Flipping dir on each active row makes neighbouring active rows run
							// in opposite directions.
							this.laneDirs[j][count] = dir;
							dir *= -1;
							for (len = 0; len < 3; len++) 
							{
								// Each slot of an active row is parked off the field with
								// direction 0 before play starts.
								this.projectiles[j][count][len].bounds.setBounds(-177, -90, 1, 1);
								this.projectiles[j][count][len].direction = 0;
							}
							// For example, baseSpeed 6 with rounds 8 gives 8 or 9. Type-0 rows
							// halve this, to 4.
							this.laneSpeeds[j][count] = (Math.abs(this.random.nextInt() % 2) + this.baseSpeed + this.rounds / 4);
							if (this.floorLayout[j][count] == 0)
								this.laneSpeeds[j][count] /= 2;
							this.spawnTicks[j][count] = 0;
							this.spawnWaits[j][count] = 0;
						}
					}

				}

				for (j = 0; j < this.floorCounts[this.level]; j++) {
					this.floorTotals[j] = this.counts[this.level][j];
					// remaining adds up the boxes of every floor in the level.
					this.remaining += this.floorTotals[j];

					// Box slots first, then two moving slots, the rest empty
					for (count = 0; count < this.floorTotals[j]; count++) {
						this.slotTypes[j][count] = 5;
					}

					int moverEnd;
					// The two mover slots follow the box slots, so with 2 boxes the row is
					// [5,5,2,2,0,0,0,0] before the swaps.
					for (moverEnd = count; moverEnd < count + 2; moverEnd++) {
						this.slotTypes[j][moverEnd] = 2;
					}

					for (int rest = moverEnd; rest < 8; rest++) {
						this.slotTypes[j][rest] = 0;
					}
					// Four random swaps of any two of the eight slots; a swap may pick the same
					// slot twice and change nothing.
					for (count = 0; count < 4; count++) {
						int index1 = Math.abs(this.random.nextInt()) % 8;
						int index2 = Math.abs(this.random.nextInt()) % 8;
						int temp = this.slotTypes[j][index1];
						this.slotTypes[j][index1] = this.slotTypes[j][index2];
						this.slotTypes[j][index2] = temp;
					}
					int boxIdx = 0;
					int moverIdx = 0;
					// Boxes take their sprite kinds in left-to-right slot order, and each item's x
					// is its slot index times 20.
					for (count = 0; count < 8; count++) {
						switch (this.slotTypes[j][count]) {
						case 2:
							this.moverX[j][moverIdx] = (count * 20);
							moverIdx++;
							break;
						case 5:
							this.boxTypes[j][boxIdx] = kinds[this.level][j][boxIdx];
							this.boxPositions[j][boxIdx] = (count * 20);
							boxIdx++;
							break;
						default:
							break;
						}
					}
					// Each mover's range grows left and right from its slot until a box slot or
					// the row end. For [0,2,5,0,2,0,5,0], the mover at x 20 gets range [0,20] and
					// the mover at x 80 gets [60,100].
					for (sideIdx = 0; sideIdx < 2; sideIdx++) {
						this.moverRange[j][sideIdx][0] = this.moverX[j][sideIdx];
						this.moverRange[j][sideIdx][1] = this.moverX[j][sideIdx];

						for (count = this.moverX[j][sideIdx] / 20 - 1; count >= 0; count--) {
							if (this.slotTypes[j][count] == 5) {
								break;
							}
							this.moverRange[j][sideIdx][0] = (count * 20);
						}

						for (count = this.moverX[j][sideIdx] / 20 + 1; count < 8; count++) {
							if (this.slotTypes[j][count] == 5) {
								break;
							}
							this.moverRange[j][sideIdx][1] = (count * 20);
						}

						// (|r| + 1) % 2 - 1 is 0 or -1, and 0 becomes 1, so the start direction is
						// +1 or -1; a range of one slot gets direction 0 and the mover stays put.
						this.moverDir[j][sideIdx] = ((byte) ((Math.abs(this
						        .random.nextInt()) + 1) % 2 - 1));

						if (this.moverDir[j][sideIdx] == 0) {
							this.moverDir[j][sideIdx] = 1;
						}

						if (this.moverRange[j][sideIdx][0] == this.moverRange[j][sideIdx][1]) {
							this.moverDir[j][sideIdx] = 0;
						}
					}

					this.boxCounts[j] = this.floorTotals[j];
				}
			}
			this.state = 6;

		} catch (Exception ex) {
		}
	}

	public final void release() {
		this.backImage = null;
	}

	/**
	 * Soft commands are turned into virtual key codes 600 and 700 so keyPressed handles keys and
	 * commands in one place.
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == this.menuCommand)
			keyPressed(600);
		else if (c == this.selectCommand)
			keyPressed(600);
		else if (c == this.okCommand)
			keyPressed(700);
	}

	/**
	 * A key that arrives before the last one has been repainted is dropped, and waitingRepaint
	 * records the drop. Keys are ignored on the cover, game-over and win screens.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.repainted) {
			this.waitingRepaint = true;
			return;
		}

		if (this.state == 5) {
			return;
		}

		if ((this.state == 4) || (this.state == 3)) {
			return;
		}
		int keyAction = 0;
		// Codes 600 and 700 are not device key codes, so only real keys are turned into game
		// actions.
		if ((keyCode != 600) && (keyCode != 700)) {
			keyAction = getGameAction(keyCode);
		}

		if (this.state == 1) 
		{
			// During play, menu opens the in-game menu (menu state 1) and records play as
			// prevState so the menu can return to it.
			if (keyCode == 600) 
			{
				this.prevState = ((byte) this.state);

				this.menu.setState((byte) 1);
				this.prevState = ((byte) this.state);
				this.state = 12;
				clearCommands();
				addCommand(this.selectCommand);

				return;
			}

			// Other keys go straight to the player, and updateGame runs at once so movement is
			// checked without waiting for the next update.
			this.player.onKeyPress(getGameAction(keyCode));

			updateGame();
			repaint(0, 0, 176, 208);
		}

		else if (this.state == 9) 
		{
			// On the title, menu opens the title menu (menu state 0) and OK exits.
			if (keyCode == 600) 
			{
				this.menu.setState((byte) 0);

				this.prevState = ((byte) this.state);
				clearCommands();
				addCommand(this.selectCommand);

				this.state = 12;
			} else if (keyCode == 700)
				exitGame();
		} else if (this.state == 8) 
		{
			// From game over or a win (prevState 4 or 3) the table returns to the title; otherwise
			// it returns to the menu it came from.
			if ((keyAction == FIRE) || (keyCode == 700)) 
			{
				if ((this.prevState == 4) || (this.prevState == 3)) 
				{
					this.state = 9;
					clearCommands();
					addCommand(this.menuCommand);
				} else 
				{
					this.menu.state = this.menu.prevState;
					this.state = this.prevState;
					clearCommands();
					addCommand(this.selectCommand);
				}
			}
			repaint(0, 0, 176, 208);
		}

		else if (this.state == 12) 
		{
			// Virtual 600 acts as FIRE in menu states 0 and 1, which selects the highlighted
			// entry; handleKey returns the action code that the switch below acts on.
			int menuAction = 0;
			if (keyCode == 700) {
				menuAction = 700;
			} else if (keyCode == 600) {
				menuAction = 600;

				if (this.menu.state == 0)
					menuAction = FIRE;
				else if (this.menu.state == 1)
					menuAction = FIRE;
			}
			else {
				menuAction = keyAction;
			}
			menuAction = this.menu.handleKey(menuAction);
			switch (menuAction) {
			// Actions 6 and 7 leave a settings screen. Action 6 saves with true unless the menu is
			// in state 3, action 7 saves with false, and both return to the title menu when the
			// menu was opened from the title or outside a game, or to the in-game menu otherwise.
			case 6:
				if (this.menu.state == 3) 
				{
					if ((this.prevState == 9) || (!this.inGame))
						this.menu.setState((byte) 0);
					else {
						this.menu.setState((byte) 1);
					}
					this.state = 12;
				} else {
					saveSettings(true);
					if ((this.prevState == 9) || (!this.inGame))
						this.menu.setState((byte) 0);
					else {
						this.menu.setState((byte) 1);
					}
					this.state = 12;
				}
				break;
			case 7:
				saveSettings(false);
				if ((this.prevState == 9) || (!this.inGame))
					this.menu.setState((byte) 0);
				else {
					this.menu.setState((byte) 1);
				}
				this.state = 12;
				break;
			case 8:
				break;
			// New game: score 0, level 0, lives 5.
			case 0:
				this.inGame = true;
				this.score = 0L;
				this.player.reset();
				this.level = 0;
				this.rounds = 0;
				this.player.lives = 5;
				this.timer = 0L;
				this.floor = 0;
				resetLevel(true);
				this.menu.hide();

				clearCommands();
				addCommand(this.menuCommand);

				break;
			case 13:
				clearCommands();
				this.inGame = false;
				this.state = 9;
				this.menu.hide();
				addCommand(this.menuCommand);

				break;
			case 100:
				saveSettings(false);
				this.menu.setState((byte) 2);
				break;
			// Actions 1 and 2 pause and show the info form with its flag true or false; the form
			// gets this canvas and the midlet so it can come back here.
			case 1:
				this.paused = true;
				this.form = null;
				this.form = new InfoForm("游戏说明", true);
				this.form.gameScreen = this;
				this.form.midlet = GameCanvas.midlet;
				Display.getDisplay(GameCanvas.midlet).setCurrent(this.form);
				break;
			case 2:
				this.paused = true;
				this.form = null;
				this.form = new InfoForm("游戏说明", false);
				this.form.gameScreen = this;
				this.form.midlet = GameCanvas.midlet;
				Display.getDisplay(GameCanvas.midlet).setCurrent(this.form);
				break;
			case 3:
				exitGame();
				break;
			// Resume: hides the menu and goes back to play with only the menu command.
			case 10:
				this.menu.hide();
				this.inGame = true;
				this.state = 1;
				clearCommands();
				addCommand(this.menuCommand);
			}
		}
	}

	/**
	 * Releases during play go to the player and trigger updateGame. In other states only a FIRE
	 * release does anything, and then only on the game-over and win screens.
	 */
	public final void keyReleased(int keyCode) {
		if (!this.repainted) {
			this.waitingRepaint = true;
			return;
		}

		if (this.state == 5) {
			return;
		}

		if (this.state == 1) {
			this.player.onKeyRelease(getGameAction(keyCode));
			updateGame();
			repaint(0, 0, 176, 208);

			return;
		}

		if (FIRE != getGameAction(keyCode)) {
			return;
		}

		switch (this.state) {
		// After game over, FIRE starts a new game from level 0 with 5 lives and a fresh score.
		case 4:
			this.score = 0L;
			this.player.reset();
			this.player.lives = 5;
			this.level = 0;
			this.rounds = 0;
			resetLevel(true);
			this.timer = 0L;
			break;
		case 3:
			// Level 7 wraps to 0. rounds keeps counting and keeps raising lane speeds through rounds/4.
			if (this.level >= 7) {
				// With level 7: 7 - 8 = -1, and the increment below gives 0.
				this.level -= 8;
			}
			this.level += 1;
			this.rounds += 1;
			this.player.reset();
			resetLevel(true);
			this.inGame = true;
			this.state = 6;
			this.timer = 0L;
			addCommand(this.menuCommand);
			break;
		default:
		}

		// Clearing repainted makes keyPressed drop keys until the flag is set again.
		this.repainted = false;
	}

	/**
	 * The timer runs in every state except 0 and 5, but the play logic runs only outside the win,
	 * game-over and state-8-and-up screens.
	 */
	public final void update() {
		if ((this.state == 0) || (this.state == 5)) {
			return;
		}

		if (this.timer < 50L) {
			this.timer += 1L;
		}

		if ((this.state == 4) || (this.state == 3) || (this.state >= 8))
			return;
		try {
			this.player.tickFall();

			checkKeyPickup();

			// drift is set again by updateEnemies when the player rides a lift slider, so it is
			// cleared here every update.
			this.player.drift = 0;

			// The post-increment makes this alternate: a counter of 0 fails the test and becomes
			// 1, and a counter of 1 passes and is reset to 0.
			if (this.tickCounter++ > 0) {
				this.tickCounter = 0;
				for (int col = 0; col < 7; col++) {
					if (this.player.dead)
						break;
					if (this.floorLayout[this.floor][col] >= 0) {
						for (int slot = 0; slot < 3; slot++) {
							if (!this.projectiles[this.floor][col][slot].isFinished()) {
								this.projectiles[this.floor][col][slot].update();
							}
						}
					}
				}
				try {
					updateEnemies();
				} catch (Exception e) {
				}
			} else {
				try {
					updateGame();
				} catch (Exception e) {
				}
				this.player.drift = 0;
			}
			// Each moving mover turns at its range ends and is not stepped when the step would
			// take it outside x 0-159. A player on y 12 who is 13 to 15 pixels to its left forces
			// it to +1.
			for (int moverIdx = 0; moverIdx < 2; moverIdx++) {
				if (this.moverDir[this.floor][moverIdx] != 0) {
					int dist = this.moverX[this.floor][moverIdx] - this.player.pos.x;
					if ((dist >= 13) && (dist <= 15) && (this.player.pos.y == 12)) {
						this.moverDir[this.floor][moverIdx] = 1;
					}
					if (this.moverX[this.floor][moverIdx] == this.moverRange[this.floor][moverIdx][0]) {
						this.moverDir[this.floor][moverIdx] = 1;
					}
					if (this.moverX[this.floor][moverIdx] == this.moverRange[this.floor][moverIdx][1]) {
						this.moverDir[this.floor][moverIdx] = -1;
					}

					if ((this.moverX[this.floor][moverIdx] + this.moverDir[this.floor][moverIdx] < 0) ||
							(this.moverX[this.floor][moverIdx] + this.moverDir[this.floor][moverIdx] >= 160)) {
						continue;
					}

					this.moverX[this.floor][moverIdx] += this.moverDir[this.floor][moverIdx];
				}
			}

			// Movers closer than 15 pixels are pushed apart: the one with the larger x goes +1 and
			// the other -1. With mover 0 at 60 and mover 1 at 50, mover 0 gets +1 and mover 1 gets
			// -1.
			if (Math.abs(this.moverX[this.floor][0] - this.moverX[this.floor][1]) < 15) {
				if (this.moverX[this.floor][0] > this.moverX[this.floor][1]) {
					this.moverDir[this.floor][0] = 1;
				} else {
					this.moverDir[this.floor][0] = ((byte) -1);
				}

				this.moverDir[this.floor][1] = ((byte) (this.moverDir[this.floor][0] * -1));
			}

			// A floor change scrolls 10 pixels per update. After 208 pixels the floor index moves
			// by -scrollDir and play resumes, with the player put on the bottom row (188) when
			// scrolling up or the top (4) when scrolling down.
			if (this.state == 7) {
				this.scroll += this.scrollDir * 10;
				if (Math.abs(this.scroll) >= 208) {
					this.state = 1;
					this.floor += -1 * this.scrollDir;
					this.scroll = 0;
					// Scrolling up past floor 0 finishes the level.
					if (this.floor < 0) {
						this.state = 3;
						clearCommands();
						return;
					}

					if (this.scrollDir < 0) {
						this.player.pos.y = 188;
						this.player.target.y = 188;
					} else {
						Point localPoint = this.player.pos;
						this.player.target.y = 4;
						localPoint.y = 4;
					}
					this.player.velocity.y = 0;
				}
			}
			// The intro scroll goes up until it passes -(floors - 1) * 208, then back down until
			// it is above 0. With 3 floors it turns at -420 and starts play at +10; with 1 floor
			// it turns at -10.
			if (this.state == 6) {
				this.scroll += this.scrollDir * 10;
				if (this.scrollDir < 0) {
					if (this.scroll < -1 * (this.floorCounts[this.level] - 1) * 208) {
						this.scrollDir = 1;
					} else {
						return;
					}
				} else if ((this.scrollDir > 0) && (this.scroll > 0)) {
					this.scrollDir = 0;
					this.scroll = 0;
					this.state = 1;
					return;
				}
			}
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * The player's feet (pos.y + 3) must equal the slider's top exactly, and the slider must
	 * overlap x from pos.x + 5 to pos.x + 18. For a player at x 40 and a slider at x 30 that is 37
	 * wide, the edges are -10 and 27, so the test passes.
	 */
	public final boolean isOnPlatform(int row, int slot) {
		int fY = this.player.pos.y + 3;
		if (fY != this.projectiles[this.floor][row][slot].bounds.y) {
			return false;
		}

		int leftEdge = this.projectiles[this.floor][row][slot].bounds.x - this.player.pos.x;
		int rightEdge = this.projectiles[this.floor][row][slot].bounds.x + this.projectiles[this.floor][row][slot].bounds.width - this.player.pos.x;
		if ((leftEdge < 18) && (rightEdge > 5)) {
			return true;
		}
		return false;
	}

	/**
	 * There is no danger while the player is moving or during a floor scroll. The hit box covers
	 * offsets from minus two thirds of the slider's size up to 15 pixels; for a 36-wide slider, dX
	 * must lie between -24 and 15 exclusive.
	 */
	public final boolean isInDanger(int row, int slot)
	{
		if ((this.player.moving) || (this.state == 7)) {
			return false;
		}

		int dX = this.projectiles[this.floor][row][slot].bounds.x - this.player.pos.x;
		int dY = this.projectiles[this.floor][row][slot].bounds.y - this.player.pos.y;

		if (
				(dY < 15) && (dY > -this.projectiles[this.floor][row][slot].bounds.height * 2 / 3) &&
				(dX < 15) && (dX > -this.projectiles[this.floor][row][slot].bounds.width * 2 / 3)
				)
		{
			return true;
		}

		// Type-0 rows also use a larger fixed box, 33 pixels up and 30 pixels left of the player.
		if ((this.floorLayout[this.floor][row] == 0) && (dY < 15) && (dY > -33) && (dX < 15) &&
				(dX > -30)) {
			return true;
		}
		return false;
	}

	/**
	 * Works only while no box has been taken on this visit, since floorTotals catches up with
	 * boxCounts only at a floor exit; this allows one box per visit.
	 */
	public final void collectBox() {
		if (this.floorTotals[this.floor] != this.boxCounts[this.floor])
			return;
		int pos = 0;
		// A box matches when the player's y equals its y and its x is within 4 pixels; pos ends at
		// counts when none matches.
		for (pos = 0; pos < this.counts[this.level][this.floor]; pos++) {
			if (this.player.pos.y != this.boxY[this.level][this.floor][pos]) {
				continue;
			}
			int offset = this.boxPositions[this.floor][pos] - this.player.pos.x;

			if ((offset < 5) && (offset > -5)) {
				break;
			}
		}

		if (pos >= this.counts[this.level][this.floor]) {
			return;
		}

		this.boxCounts[this.floor] -= 1;

		this.score += 5000L;

		// Each box is worth 5000, so every second box lands on a multiple of 10000 and adds a
		// life.
		if (this.score % 10000L == 0L) {
			this.player.lives += 1;
		}

		// The player snaps onto the box and stops.
		this.player.pos.x = this.boxPositions[this.floor][pos];
		this.player.target.x = this.boxPositions[this.floor][pos];

		this.player.velocity.x = 0;
		this.player.velocity.y = 0;
		int slot = this.boxPositions[this.floor][pos] / 20;
		// Emptying the slot lets movers pass through it; the recomputed ranges below pick this up.
		this.slotTypes[this.floor][slot] = 0;
		this.boxPositions[this.floor][pos] = -50;

		if (this.floor + 1 == this.floorCounts[this.level]) {
			this.player.direction = 1;
			this.player.facing = 1;
		}

		// Ranges are grown again from each mover's current x so they extend over the freed slot,
		// and each mover gets a fresh +1 or -1, or 0 if its range is still a single slot.
		for (int sideIdx = 0; sideIdx < 2; sideIdx++) {
			for (int count = this.moverX[this.floor][sideIdx] / 20 - 1; count >= 0;
					count--) {
				if (this.slotTypes[this.floor][count] == 5) {
					break;
				}
				this.moverRange[this.floor][sideIdx][0] = (count * 20);
			}

			for (int count = this.moverX[this.floor][sideIdx] / 20 + 1; count < 8;
					count++) {
				if (this.slotTypes[this.floor][count] == 5) {
					break;
				}
				this.moverRange[this.floor][sideIdx][1] = (count * 20);
			}

			this.moverDir[this.floor][sideIdx] = ((byte) ((Math
					.abs(this.random.nextInt()) + 1) % 2 - 1));

			if (this.moverDir[this.floor][sideIdx] == 0) {
				this.moverDir[this.floor][sideIdx] = 1;
			}

			if (this.moverRange[this.floor][sideIdx][0] != this.moverRange[this.floor][sideIdx][1]) {
				continue;
			}
			this.moverDir[this.floor][sideIdx] = 0;
		}
	}

	/**
	 * True only on the top row (y 12) when a mover is 1 to 9 pixels to the left of the player's x.
	 */
	public final boolean isNearHole() {
		if (this.player.pos.y != 12) {
			return false;
		}
		for (int i = 0; i < 2; i++) {
			int delta = this.moverX[this.floor][i] - this.player.pos.x;
			if ((delta < 0) && (delta > -10)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on the alternate ticks after the projectiles have moved. For each active row of the
	 * current floor it finds free slots, lets lift sliders carry the player, marks danger, and
	 * spawns new sliders. It then applies the same death and floor-exit rules as updateGame.
	 */
	public final void updateEnemies() {
		int onPlatform = 0;
		int kind = 0;
		int freeCount = 0;
		int onScreenCount = 0;

		for (int i = 0; i < 7; i++) {
			if (this.player.dead)
				break;
			this.freeSlot[this.floor][i] = -1;
			onScreenCount = 0;
			freeCount = 0;
			if (this.floorLayout[this.floor][i] >= 0) {
				for (int j = 0; j < 3; j++) {
					if (this.projectiles[this.floor][i][j].isFinished()) {
						this.freeSlot[this.floor][i] = j;
						freeCount++;
					}
					else
					{
						if (this.projectiles[this.floor][i][j].isOnScreen())
							onScreenCount++;
						// On lift rows the first slider carrying the player sets drift to its
						// direction times its speed; on other rows the first dangerous slider
						// makes the player fall and ends the row's scan.
						if (this.floorLayout[this.floor][i] == 4) {
							if ((isOnPlatform(i, j)) && 
									(onPlatform == 0)) {
								onPlatform = 1;
								this.player.drift = (this.projectiles[this.floor][i][j].direction *
										this.projectiles[this.floor][i][j].speed);
							}

						}
						else if (isInDanger(i, j)) {
							this.player.falling = true;
							break;
						}
					}
				}
				// A spawn needs a free slot and no unfinished slot off screen, and then the row's
				// tick count must pass its wait; ticks only count while the first two conditions
				// hold.
				if ((this.freeSlot[this.floor][i] >= 0) && (freeCount + onScreenCount == 3) &&
						(this.spawnTicks[this.floor][i]++ > this.spawnWaits[this.floor][i])) {
					this.spawnTicks[this.floor][i] = 0;
					// The new wait is |r % 25| + 10, so 10 to 34. Type-0 rows double it and
					// subtract level / 2 with a floor of 8; a wait of 10 on level 6 becomes 17.
					this.spawnWaits[this.floor][i] = (Math.abs(this.random.nextInt() % 25) + 25 - 15);
					if (this.floorLayout[this.floor][i] == 0) {
						this.spawnWaits[this.floor][i] = (this.spawnWaits[this.floor][i] * 2 - this.level / 2);
						if (this.spawnWaits[this.floor][i] < 8) {
							this.spawnWaits[this.floor][i] = 8;
						}
					}
					this.spawnBounds.y = (168 - i * 23);

					if (this.floorLayout[this.floor][i] == 4) {
						this.spawnBounds.height = 23;
						// Lift widths: a random 1 to 3; 2 gives kind 0 and width 23, while 1 or 3
						// give kind 1 and width 37 or 111.
						this.spawnBounds.width = (Math.abs(this.random.nextInt()) % 3 + 1);
						kind = this.spawnBounds.width % 2;
						if (kind == 0)
							this.spawnBounds.width = 23;
						else {
							this.spawnBounds.width *= 37;
						}
						// Leftward lanes spawn just past the right edge at 176, and rightward
						// lanes spawn one width left of 0.
						if (this.laneDirs[this.floor][i] < 0)
							this.spawnBounds.x = 176;
						else {
							this.spawnBounds.x = (0 - this.spawnBounds.width);
						}
						this.projectiles[this.floor][i][this.freeSlot[this.floor][i]].reset(
								this.spawnBounds,
								this.laneDirs[this.floor][i],
								this.laneSpeeds[this.floor][i],
								kind,
								this.sparkAnimation
								);

						continue;
					}

					this.spawnBounds.y = (168 - i * 23);
					this.spawnBounds.height = 15;
					kind = Math.abs(this.random.nextInt() % 3);
					// Non-lift sliders take their kind from the row type; leftward type-0 rows use
					// animation 3, which has the same frames as animation 0.
					kind = this.floorLayout[this.floor][i];
					this.spawnBounds.width = this.widths[kind];
					if (this.laneDirs[this.floor][i] < 0) {
						this.spawnBounds.x = 176;
						if (kind == 0)
							kind = 3;
					}
					else
					{
						this.spawnBounds.x = (0 - this.spawnBounds.width);
					}
					this.projectiles[this.floor][i][this.freeSlot[this.floor][i]].reset(this.spawnBounds, this.laneDirs[this.floor][i],
							this.laneSpeeds[this.floor][i], kind + 2, this.animations[kind]);

					// Faster lanes animate faster: speed 8 gives delay 10 / 8 = 1.
					this.projectiles[this.floor][i][this.freeSlot[this.floor][i]].animation.delay = (10 / this.laneSpeeds[this.floor][i]);
				}

			}

		}

		// The player falls when not above the target and either standing over a lift row with
		// nothing carrying them or near a mover on the top row.
		if ((!this.player.isAboveTarget()) &&
				(((this.player.drift == 0) && (isOverEmptyLift())) || (isNearHole())) &&
				(!this.player.falling)) {
			this.player.falling = true;
		}
		if ((this.player.dead) && (this.state != 4))
		{
			// A lost life restarts the level, and with no lives left the game ends with either
			// the table or name entry.
			if (this.player.lives-- > 0) {
				this.player.reset();
				resetLevel(true);
			} else {
				this.state = 4;
				this.prevState = ((byte) this.state);
				this.inGame = false;
				// A score that beats no row just loads the table; a qualifying one hands the
				// display to the midlet's name input, which gets the score.
				if (!qualifiesForScore(this.score)) 
				{
					this.state = 8;
					saveScore(0, "");
				} else 
				{
					Display.getDisplay(midlet).setCurrent(midlet.nameInput);
					this.state = 11;
					midlet.nameInput.score = this.score;
				}
				clearCommands();
				addCommand(this.okCommand);
			}
		}
		collectBox();
		// Exits are checked only on the bottom row (y 188), and only once the door is open or a
		// box has been taken on this visit.
		if ((this.player.pos.y != 188) || ((!this.doorOpened[this.floor]) &&
				(this.boxCounts[this.floor] >= this.floorTotals[this.floor]))) {
			return;
		}
		// The boxes taken on this visit are subtracted from remaining, and floorTotals catches up
		// so collectBox works again.
		this.remaining -= Math.abs(this.floorTotals[this.floor] -
				this.boxCounts[this.floor]);
		this.floorTotals[this.floor] = this.boxCounts[this.floor];
		if (this.floorTotals[this.floor] <= 0) {
			// The level is won on floor 0 with its door open, or on any single-floor level;
			// otherwise the player walks to x 76 only on the last floor or when the door is open.
			if (((this.floor == 0) && (this.doorOpened[this.floor])) ||
					(this.floorCounts[this.level] == 1)) {
				this.state = 3;

				clearCommands();

				return;
			}

			if ((this.floor != this.floorCounts[this.level] - 1) &&
					(!this.doorOpened[this.floor])) {
				return;
			}
			this.player.direction = 1;
			this.player.facing = 1;
			this.player.target.x = 76;
			this.player.moving = true;
			if (this.player.target.x > this.player.pos.x) {
				this.player.velocity.x = 1;
			} else if (this.player.target.x < this.player.pos.x) {
				this.player.velocity.x = -1;
			} else {
				this.player.velocity.x = 0;
			}
		}
		else {
			// Boxes remain, so the player is set back to direction and facing 0.
			this.player.direction = 0;
			this.player.facing = 0;
		}
	}

	/**
	 * Same checks as updateGame's counterpart in updateEnemies but without spawning or drift. It
	 * is synchronized on the canvas because key handlers and update both call it. A lost life here
	 * also returns to the intro scroll, and a floor with boxes left also clears hasKey.
	 */
	public final void updateGame()
	{
		synchronized (this) 
		{
			int onPlatform = 0;
			for (int j = 0; j < 7; j++) {
				if (this.player.dead) {
					break;
				}

				if (this.floorLayout[this.floor][j] >= 0) {
					for (int k = 0; k < 3; k++) {
						if (this.floorLayout[this.floor][j] == 4) 
						{
							if ((isOnPlatform(j, k)) && (onPlatform == 0)) 
							{
								onPlatform = 1;
							}
						}
						else 
						{
							if (!isInDanger(j, k)) {
								continue;
							}

							this.player.falling = true;

							break;
						}
					}
				}
			}

			if ((!this.player.isAboveTarget()) &&
					((onPlatform == 0) && (isOverEmptyLift()) || (isNearHole())) &&
					(!this.player.falling)) 
			{
				this.player.falling = true;
			}
			if ((this.player.dead) && (this.state != 4))
			{
				if (this.player.lives-- > 0) {
					this.player.reset();
					resetLevel(true);
					this.state = 6;
				} 
				else 
				{
					this.state = 4;
					this.prevState = ((byte) this.state);
					this.inGame = false;
					if (!qualifiesForScore(this.score)) 
					{
						this.state = 8;
						saveScore(0, "");
					} else 
					{
						Display.getDisplay(midlet).setCurrent(midlet.nameInput);
						this.state = 11;
						midlet.nameInput.score = this.score;
					}
					clearCommands();
					addCommand(this.okCommand);
				}
			}
			collectBox();
			if ((this.player.pos.y != 188) || ((!this.doorOpened[this.floor]) &&
					(this.boxCounts[this.floor] >= this.floorTotals[this.floor]))) {
				return;
			}
			this.remaining -= Math.abs(this.floorTotals[this.floor] -
					this.boxCounts[this.floor]);
			this.floorTotals[this.floor] = this.boxCounts[this.floor];
			if (this.floorTotals[this.floor] <= 0) {
				if (((this.floor == 0) && (this.doorOpened[this.floor])) ||
						(this.floorCounts[this.level] == 1)) {
					this.state = 3;

					clearCommands();
				} else if ((this.floor == this.floorCounts[this.level] - 1) ||
						(this.doorOpened[this.floor])) 
				{
					this.player.direction = 1;
					this.player.facing = 1;
					this.player.target.x = 76;
					this.player.moving = true;
					if (this.player.target.x > this.player.pos.x) {
						this.player.velocity.x = 1;
					} else if (this.player.target.x < this.player.pos.x) {
						this.player.velocity.x = -1;
					} else {
						this.player.velocity.x = 0;
					}
				}
			}
			else {
				this.player.direction = 0;
				this.player.facing = 0;
				this.player.hasKey = false;
			}
		}
	}
	/**
	 * Loads the table and, when score beats a row, inserts it there and rewrites the whole store.
	 * Calling it with 0 and an empty name only loads and shows the table, since decoded scores are
	 * never negative.
	 */
	public final void saveScore(long score, String name) {
		RecordStore aStore = null;

		int recordID = 0;
		int displayOffset = 0;
		this.blinkTick = 0L;
		try {
			aStore = RecordStore.openRecordStore("RobinTop5", true);
			byte[] scoreBytes = new byte[48];

			recordID = aStore.getNextRecordID() - 1;
			for (int z = 0; z < 10; z++) {
				this.scores[z] = 0L;
			}
			this.scoreIndex = -1;
			// Each record holds 16 nibbles of score, lowest first, then 8 characters of 4 nibbles
			// each; 5000 (0x1388) starts with the bytes 8, 8, 3, 1.
			for (int k = 0; (k < recordID) && (k < 10); k++) {
				aStore.getRecord(k + 1, scoreBytes, 0);
				for (int offset = 0; offset < 16; offset++) {
					this.scores[k] |= (long) scoreBytes[offset] << offset * 4;
				}

				for (int offset = 0; offset < 32; offset += 4) {
					this.names[k][(offset / 4)] = '\000';
					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset)];

					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset + 1)] << 4;

					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset + 2)] << 8;

					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset + 3)] << 12;
				}
			}

			// With no nonzero top score, every row is reset to score 0 and a three-character
			// default name padded with spaces.
			if (this.scores[0] == 0L) {
				this.scores[0] = 20000L;
				this.scores[1] = 15000L;
				this.scores[2] = 10000L;
				this.scores[3] = 6000L;
				this.scores[4] = 3000L;

				for (int i = 0; i < 10; i++) {
					this.scores[i] = 0L;

					this.names[i][0] = '李';
					this.names[i][1] = '逍';
					this.names[i][2] = '遥';
					for (int offset = 3; offset < 8; offset++) {
						this.names[i][offset] = ' ';
					}
				}
			}

			// The first row with a lower score takes the new entry, so a tie goes below the
			// existing score. The store is deleted and recreated, rows shift down dropping the
			// tenth, and all ten rows are written again as records 1-10.
			for (displayOffset = 0; displayOffset < 10; displayOffset++) {
				if (this.scores[displayOffset] < score) {
					aStore.closeRecordStore();
					RecordStore.deleteRecordStore("RobinTop5");

					aStore = RecordStore.openRecordStore("RobinTop5", true);

					for (int i = 9; i > displayOffset; i--) {
						this.scores[i] = this.scores[(i - 1)];
						for (int offset = 0; offset < 8; offset++) {
							this.names[i][offset] = this.names[(i - 1)][offset];
						}
					}

					this.scores[displayOffset] = score;

					for (int offset = 0; offset < 8; offset++) {
						if (offset < name.length())
							this.names[displayOffset][offset] = name.charAt(offset);
						else {
							this.names[displayOffset][offset] = ' ';
						}
					}
					// Marks the new row for blinking on the score table.
					this.scoreIndex = (short) displayOffset;

					for (displayOffset = 0; displayOffset < 10; displayOffset++) {
						for (int offset = 0; offset < 16; offset++) {
							scoreBytes[offset] = (byte) (int) (this.scores[displayOffset] >> offset * 4 & 0xF);
						}

						for (int j = 0; j < 32; j += 4) {
							scoreBytes[(16 + j)] = ((byte) (this.names[displayOffset][(j / 4)] & 0xF));

							scoreBytes[(16 + j + 1)] = ((byte) (this.names[displayOffset][(j / 4)] >> 4 & 0xF));

							scoreBytes[(16 + j + 2)] = ((byte) (this.names[displayOffset][(j / 4)] >> 8 & 0xF));

							scoreBytes[(16 + j + 3)] = ((byte) (this.names[displayOffset][(j / 4)] >> 12 & 0xF));
						}

						aStore.addRecord(scoreBytes, 0, scoreBytes.length);
					}
					this.state = 8;

					break;
				}
			}
			// When no row was beaten the store is just closed, scoreIndex stays -1 and state is
			// unchanged.
			if (displayOffset >= 10)
				aStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			this.scoreIndex = -6;
		}
	}

	/**
	 * Decodes the table the same way as saveScore and reports whether score is above any row; with
	 * a lowest row of 3000, a score of 5000 qualifies.
	 */
	public final boolean qualifiesForScore(long score) {
		RecordStore aStore = null;

		int recordID = 0;
		int displayOffset = 0;

		this.blinkTick = 0L;
		try {
			aStore = RecordStore.openRecordStore("RobinTop5", true);
			byte[] scoreBytes = new byte[48];

			recordID = aStore.getNextRecordID() - 1;
			for (int z = 0; z < 10; z++) {
				this.scores[z] = 0L;
			}
			this.scoreIndex = -1;
			for (int k = 0; (k < recordID) && (k < 10); k++) {
				aStore.getRecord(k + 1, scoreBytes, 0);
				for (int offset = 0; offset < 16; offset++) {
					this.scores[k] |= (long) scoreBytes[offset] << offset * 4;
				}

				for (int offset = 0; offset < 32; offset += 4) {
					this.names[k][(offset / 4)] = '\000';
					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset)];

					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset + 1)] << 4;

					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset + 2)] << 8;

					this.names[k][(offset / 4)] |= scoreBytes[(16 + offset + 3)] << 12;
				}
			}

			aStore.closeRecordStore();

			if (this.scores[0] == 0L) {
				this.scores[0] = 2L;
				this.scores[1] = 1L;
				this.scores[2] = 1L;
				this.scores[3] = 0L;
				this.scores[4] = 0L;

				for (int i = 0; i < 10; i++) {
					this.scores[i] = 0L;

					this.names[i][0] = '李';
					this.names[i][1] = '逍';
					this.names[i][2] = '遥';
					for (int offset = 3; offset < 8; offset++) {
						this.names[i][offset] = ' ';
					}
				}
			}

			for (displayOffset = 0; displayOffset < 10; displayOffset++) {
				if (this.scores[displayOffset] < score) {
					return true;
				}

			}

			return false;
		}
		catch (Exception ex)
		{
			this.scoreIndex = -6;
		}

		return false;
	}

	public final void exitGame() {
		stopGame();
		midlet.notifyDestroyed();
	}

	/**
	 * Maps the player's feet y (pos.y + 3) to a row with (168 - y) / 23. The bottom row (feet at
	 * 188 or lower) never counts; feet at 145 give row 1.
	 */
	public final boolean isOverEmptyLift() {
		if (this.player.isAboveTarget()) {
			return false;
		}

		int floorPos = this.player.pos.y + 3;

		if (floorPos >= 188) {
			return false;
		}

		int slot = (168 - floorPos) / 23;

		if ((slot >= 0) && (slot < 7) && (this.floorLayout[this.floor][slot] == 4)) {
			return true;
		}
		return false;
	}

	/**
	 * Overlap test between the player's 23x23 box and the 11x16 key. A hit moves the key to x
	 * -100, so it cannot be taken twice and is drawn outside the clip.
	 */
	public final void checkKeyPickup() {
		if ((this.player.pos.x < this.keyX[this.floor] + 11) &&
				(this.keyX[this.floor] < this.player.pos.x + 23) &&
				(this.player.pos.y < this.keyY[this.floor] + 16) &&
				(this.keyY[this.floor] < this.player.pos.y + 23)) {
			this.player.hasKey = true;
			this.keyX[this.floor] = -100;
		}
	}
}
