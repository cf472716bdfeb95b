package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

// sliding screen element drawn from an animation
public final class Widget {

	public Piece bounds = new Piece();            // screen bounds of this widget
	public Animation animation = null;     // content animation
	public int direction;                  // direction: 0=static, 1=right, -1=left
	public int speed;                      // pixels per tick movement speed
	public int lifetime;                   // remaining lifetime for timed widgets
	public int kind;                       // widget kind:
	                                    //   0 = static frame
	                                    //   1 = tiled strip
	                                    //   other = single frame, width from MainDisplay.widths

	// advance widget position and animation
	public final void update() {
		bounds.x += direction * speed;
		animation.advance();
	}

	// set the animation for this widget
	public final void setAnimation(Animation anim) {
		animation = anim;
		// With zero width and height nothing is drawn until init() sets real bounds.
		bounds.set(-177, 0, 0, 0);
	}

	// initialize widget with piece bounds, direction, speed, kind, and animation
	public final void init(Piece src, int dir, int spd, int wkind, Animation anim) {
		bounds.set(src.x, src.y, src.width, src.height);
		direction = dir;
		speed = spd;
		// isDone() checks lifetime only for kind 0.
		lifetime = 35;
		kind = wkind;
		animation = anim;
	}

	// draw widget within its bounds
	public final void paint(Graphics g) {
		int saveX = g.getClipX();
		int saveY = g.getClipY();
		int saveH = g.getClipHeight();
		int saveW = g.getClipWidth();
		// The sub-painters set narrower clips, and the caller's clip is restored afterwards.
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
		switch (kind) {
		case 0: // static frame
			paintStatic(g);
			break;
		case 1: // tiled strip
			paintTiled(g);
			break;
		default: // single frame
			paintBar(g);
			break;
		}
		g.setClip(saveX, saveY, saveW, saveH);
	}

	// draw static widget frame
	public final void paintStatic(Graphics g) {
		g.setClip(bounds.x, bounds.y, 29, bounds.height);
		g.drawImage(animation.imageAt(1), bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
	}

	// draw tiled piece — repeats the same frame across its width
	public final void paintTiled(Graphics g) {
		g.setClip(bounds.x, bounds.y, 29, bounds.height);
		g.drawImage(animation.imageAt(0), bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
		if (bounds.width > 29) {
			// Each later tile starts one pixel sooner and is one pixel narrower. For width 87
			// there are 3 tiles, and the third is clipped at x+57, width 27, with the image at
			// x+55.
			int cols = bounds.width / 29;
			for (int i = 1; i < cols; i++) {
				int ox = (bounds.x + i * 28 + 1);
				g.setClip(ox, bounds.y, 29 - i, bounds.height);
				g.drawImage(animation.imageAt(0), ox - i, bounds.y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// draw current frame, mirrored when moving right (except kinds 2 and 5)
	public final void paintBar(Graphics g) {
		// Kind 2 reads widths[0], so kind must be at least 2 and within the table.
		int wi = this.kind - 2;
		g.setClip(bounds.x, bounds.y, MainDisplay.widths[wi], 18);
		Point pt = new Point();
		pt.set(bounds.x, bounds.y);
		if ((direction == 1) && (kind != 2) && (kind != 5)) {
			Frame f = this.animation.currentFrame();
			// The flip is stored on the shared Frame and stays set until changed, and kinds 2 and
			// 5 keep whatever is there.
			f.transform = DirectGraphics.FLIP_HORIZONTAL;
		} else if ((direction == -1) && (kind != 2) && (kind != 5)) {
			Frame f = this.animation.currentFrame();
			f.transform = 0;
		}
		animation.draw(g, pt);
	}

	// check if widget has left the screen or expired
	public final boolean isDone() {
		// A static widget counts as done at once and is never visible.
		if (direction == 0)
			return true;
		if ((direction == 1) && (bounds.x >= 128))
			return true;
		if ((direction == -1) && (bounds.x + bounds.width <= 0))
			return true;
		if ((kind == 0) && (lifetime < 0))
			return true;
		return false;
	}

	// check if widget is visible on screen
	public final boolean isVisible() {
		int edge = bounds.x + bounds.width;
		if (direction == 0)
			return false;
		else if (direction == 1) {
			if (bounds.x > 0)
				return true;
		} else if (direction == -1) {
			if (edge < 128)
				return true;
		}
		return false;
	}
}
