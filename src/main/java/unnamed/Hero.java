package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// player-controlled character
public final class Hero {

	/**
	 * Index 0 plays while moving up, 1 while moving down. Delay 0 advances a frame on every render
	 * while moving.
	 */
	private Animation[] animations; // animation strips
	public byte animIndex;          // current animation (0=up, 1=down)
	public Point position;          // current pixel position
	public Point target;            // target position
	public Point velocity;          // current movement vector (-1,0,1)
	private int speedStep;          // pixels moved per tick
	public boolean moving;          // currently sliding to a row
	public boolean hasKey;          // currently holding the key
	public int lives;
	public byte facing;
	public int frameCount;          // movement frame counter
	public boolean dying;           // death countdown active
	public boolean dead;            // set once the death countdown ends; disables blinking
	public int timer;               // death countdown / blink timer
	public int drift;               // sideways drift added on each move
	public MainDisplay game;

	public Hero(MainDisplay game) {
		this.game = game;
	}

	public final void loadImages() {
		final String LOC = "/" + "128128/" + "simp";
		try {
			animations = new Animation[2];
			animations[0] = new Animation(0);
			animations[1] = new Animation(0);
			Image sur = Image.createImage(LOC + "/k.png");
			this.animations[0].addFrame(Frame.create(sur, 0, 0, 14, 15));
			this.animations[0].addFrame(Frame.create(sur, 14, 0, 15, 15));
			this.animations[0].addFrame(Frame.create(sur, 29, 0, 15, 15));
			sur = Image.createImage(LOC + "/j.png");
			this.animations[1].addFrame(Frame.create(sur, 0, 0, 14, 15));
			this.animations[1].addFrame(Frame.create(sur, 14, 0, 15, 15));
			this.animations[1].addFrame(Frame.create(sur, 29, 0, 15, 15));
			// initialize position vectors
			position = new Point();
			// These points are created only after both images load. An IOException skips them and
			// reset().
			velocity = new Point();
			target = new Point();
			this.lives = 5;
			this.reset();
		} catch (IOException e) {
		}
	}

	// reset to starting position for new level
	public final void reset() {
		// This is (80, 114). 114 is the lowest row, the same 123 - 9 floor that move() clamps to.
		position.set(6 * 13 + 2, 9 * 12 + 6);
		velocity.set(0, 0);
		speedStep = 5;
		timer = 0;
		dying = false;
		dead = false;
		moving = false;
		animIndex = 0;
		facing = 0;
		frameCount = 0;
		this.target.x = this.position.x;
		this.target.y = this.position.y;
	}

	// draw hero, skipping some frames while blinking
	public final void render(Graphics g) {
		// While not dead, the hero is hidden when timer % 5 is 4, e.g. at timer 4 or 9.
		if ((timer % 5 > 3) && !dead)
			return;
		if (isMoving())
			animations[animIndex].advance();
		animations[animIndex].draw(g, position);
	}

	// handle joystick input
	public final void handleKey(int key) {
		if (dying || moving)
			return;
		// move() sets this value when a row slide ends, and keys are ignored while it holds.
		if (game.state == 7)
			return;
		switch (key) {
		case Canvas.UP:
			if (velocity.y != 0)
				break;
			if ((game.row + 1 == game.rowCount[game.levelNum])
					&& (target.y <= 24) && (game.row + 1 > 1))
				break;
			// Rows are 18 pixels apart: 114, 96, ... 24, 6.
			int ty = target.y - 18;
			animIndex = 0;
			// On the top row, leaving needs the screen's coins taken, the key held and x within
			// 37..72. Otherwise up does nothing.
			if ((target.y <= 6) && (game.rowCount[game.levelNum] > 1)) {
				if (game.row + 1 == game.rowCount[game.levelNum])
					break;
				if (!game.doorOpened[game.row]) {
					if ((game.coinsLeft[game.row] <= 0)
							&& (this.hasKey) && (this.position.x >= 37)
							&& (this.position.x <= 72)) {
						// Target x equals position x, so the move() call at the end finishes the
						// slide at once and starts the row scroll.
						target.x = position.x;
						game.doorOpened[game.row] = true;
						hasKey = false;
						moving = true;
						if (target.x > position.x)
							velocity.x = 1;
						else if (target.x < position.x)
							velocity.x = -1;
						else
							velocity.x = 0;
					}
					break;
				}
			}
			if (moving) {
				if (ty < 18) {
					target.y = position.y;
					animIndex = 0;
					velocity.y = 0;
					return;
				}
			}
			if (ty > 0) {
				target.y = ty;
				// Six pixels per tick covers one 18-pixel row in three ticks.
				velocity.y = -6;
				frameCount = 0;
				animIndex = 0;
			}
			target.x = position.x;
			velocity.x = 0;
			break;
		case Canvas.DOWN:
			if (velocity.y != 0)
				break;
			int y = target.y + 18;
			target.x = position.x;
			velocity.x = 0;
			// From 114 the next row, 132, is rejected, so the hero stops at 114.
			if (y < 123) {
				target.y = y;
				frameCount = 0;
				velocity.y = 6;
				animIndex = 1;
			}
			break;
		case Canvas.LEFT:
			frameCount = 0;
			velocity.x = -1;
			if (position.y > 0) {
				int x = target.x - 5;
				if (x > 0)
					target.x = x;
				else
					target.x = 0;
			}
			break;
		case Canvas.RIGHT:
			frameCount = 0;
			velocity.x = 1;
			if (position.y > 0) {
				int x1 = position.x + 5;
				if (x1 <= 128)
					target.x = x1;
				else
					target.x = 128;
			}
			break;
		}
		move();
	}

	// handle joystick release
	public final void releaseKey(int key) {
		if (dying)
			return;
		switch (key) {
		case Canvas.UP:
		case Canvas.DOWN:
			frameCount = 3;
			animations[animIndex].setIndex(0);
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			frameCount = 3;
			if (position.y > 0) {
				velocity.x = 0;
				target.x = position.x;
			}
			animations[animIndex].setIndex(0);
			break;
		default:
			break;
		}
	}

	// frame tick
	public final void tick() {
		if (dying) {
			timer++;
			// The countdown ends once timer passes 5, and blinking stops.
			if (timer > 5) {
				dying = false;
				dead = true;
			}
			return;
		}
		this.move();
		// Drift applies to one move only, so it must be set again before each tick.
		drift = 0;
	}

	// move toward target with row snapping
	public final void move() {
		// Drift shifts the target as well, so the hero keeps the offset instead of pulling back.
		target.x += drift;
		if (moving) {
			// The slide steps speedStep per call until within one step. It then snaps and starts a
			// one-row scroll whose direction follows animIndex.
			if (Math.abs(position.x - target.x) >= speedStep) {
				position.x += velocity.x * speedStep + drift;
				return;
			} else {
				moving = false;
				position.x = target.x;
				velocity.x = 0;
				if (animIndex == 0) {
					game.state = 7;
					game.scroll = 0;
					game.scrollDir = -1;
					target.y = target.y - 18;
					velocity.y = -1;
				} else {
					game.state = 7;
					game.scroll = 0;
					game.scrollDir = 1;
					target.y = target.y + 18;
					velocity.y = 1;
				}
			}
		}
		if (isMoving()) {
			int x = position.x + velocity.x * speedStep + drift;
			// 15 is the frame width, so x stays within 0..112.
			if ((x >= 0) && (x + 15 < 128))
				position.x = x;
			int tx = target.x + velocity.x * speedStep;
			if ((tx >= 0) && (tx + 15 < 128))
				target.x += velocity.x * speedStep;
			// On a finished top row, x snaps to 66 when moving right, else 52.
			if ((position.y < 6) && game.doorOpened[game.row]) {
				if (velocity.x > 0) {
					target.x = 66;
				} else {
					target.x = 52;
				}
			}
			if ((position.y < 6) && game.doorOpened[game.row]) {
				if (velocity.x > 0) {
					position.x = 66;
				} else {
					position.x = 52;
				}
			}
			frameCount++;
			int yy = position.y + velocity.y;
			// Direction comes from animIndex, not from the sign of velocity.y. Overshoot snaps to
			// the target, e.g. 96 becomes 102, 108, then 114.
			if (animIndex == 1) {
				if ((yy < target.y))
					position.y = yy;
				else {
					position.y = target.y;
					velocity.y = 0;
				}
			} else {
				if ((yy > target.y))
					position.y = yy;
				else {
					position.y = target.y;
					velocity.y = 0;
				}
			}
		} else {
			animations[animIndex].setIndex(0);
		}
		// Except while state is 6 or 7, y is clamped to 114.
		if ((game.state != 6)
				&& (game.state != 7)
				&& (position.y > 123 - 9)) {
			this.position.y = this.target.y = 123 - 9;
		}
	}

	// check if hero is moving
	public final boolean isMoving() {
		if ((position.x == target.x) && (position.y == target.y))
			return false;
		return true;
	}

	// check if hero has not yet reached its target row
	public final boolean isOffTarget() {
		if (position.y == target.y)
			return false;
		return true;
	}
}
