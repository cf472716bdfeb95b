/*
 * Slider moves a clipped rectangle sideways and paints frames of an Animation inside it. reset or
 * setAnimation sets its state, update moves the bounds by direction times speed and steps the
 * animation, and paint picks a drawing style by mode. isFinished and isOnScreen test the position
 * against the x range 0 to 176.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A sliding bar.
 */
public final class Slider {

	public Rect bounds = new Rect();

	public int speed, direction;
	public int timeLeft;
	public int mode;
	
	public final static int MODE_NORMAL = 0;
	public final static int MODE_REPEAT = 1;
	public final static int MODE_EFFECT = 2;

	public Animation animation = null;

	/**
	 * The animation must be set through reset or setAnimation first, since the null default would
	 * throw here.
	 */
	public final void update() {
		bounds.x += (direction * speed);
		animation.advance();
	}

	public final void setAnimation(Animation animation) {
		this.animation = animation;
		// Zero-size bounds at x -177 park the slider left of the 0 to 176 range.
		bounds.setBounds(-177, 0, 0, 0);
	}

	public final void reset(
		Rect bounds,
		int dir,
		int speed,
		int mode,
		Animation anim) {
		this.bounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		this.direction = dir;
		this.speed = speed;
		this.timeLeft = 35;
		this.mode = mode;
		this.animation = anim;
	}
	
	public final void paint(Graphics g) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipHeight = g.getClipHeight();
		int oldClipWidth = g.getClipWidth();
		
		g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);

		switch (mode) {
			case MODE_NORMAL :
				paintSingle(g);
				break;

			case MODE_REPEAT :
				paintRepeated(g);
				break;

			default :
				paintEffect(g);
				break;
		};

		// Restoring the saved clip keeps later drawing from being confined to the slider.
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public final void paintSingle(Graphics g) {
		g.setClip(bounds.x, bounds.y, 37, bounds.height);
		g.drawImage(animation.getImage(1), bounds.x, bounds.y, Graphics.TOP|Graphics.LEFT );
	}

	public final void paintRepeated(Graphics g) {
		int maxTiles;

		g.setClip(bounds.x, bounds.y, 37, bounds.height);
		g.drawImage(
			animation.getImage(0),
			bounds.x,
			bounds.y,
			Graphics.TOP|Graphics.LEFT);

		if (bounds.width > 37) {
			// With width 111 there are 3 tiles: i=1 clips x+37 with width 36 and draws at x+36;
			// i=2 clips x+73 with width 35 and draws at x+71.
			maxTiles = bounds.width / 37;
			for (int i = 1; i < maxTiles; i++) {
				int pos = bounds.x + (i*36) + 1;
				int width = 37 - i;
				g.setClip(pos, bounds.y, width, bounds.height);
				g.drawImage(
					animation.getImage(0),
					pos - i,
					bounds.y,
					Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	public final void paintEffect(Graphics g) {
		// Effect modes start at 2, so mode 2 reads MainDisplay.widths[0].
		int index = mode - 2;
		int width = MainDisplay.widths[index];
		int height = 15;

		g.setClip(bounds.x, bounds.y, width, height);
		Point p = new Point();
		p.setPosition(bounds.x, bounds.y);
		if ((direction == 1) && (mode != 2 && mode != 5)) {
			animation.getCurrentFrame();
		} else if ((direction == -1) && (mode != 2 && mode != 5)) {
			animation.getCurrentFrame();
		}
		animation.paint(g, p);
	}

	public final boolean isFinished() {
		if (direction == 0) {
			return true;
		}
		// Moving right ends once the left edge reaches 176; moving left ends once the right edge
		// reaches 0.
		if (direction == 1 && bounds.x >= 176) 
		return true;
		if (direction == -1 && ( bounds.x + bounds.width ) <= 0) 
			return true;
		if (mode == MODE_NORMAL && timeLeft < 0) 
			return true;
		return false;
	}

	public final boolean isOnScreen() {
		// rX is the right edge, used only for left-moving sliders.
		int rX = bounds.x + bounds.width;
		
		if ( direction == 0) return false;
		
        if (direction == 1) {
            if (bounds.x > 0) 
            	return true;
        }
        else if (direction == -1) {
			if ( rX < 176 ) 
            	return true;
        }
		
		return false;
	}
}
