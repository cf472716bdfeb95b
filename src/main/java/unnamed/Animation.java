package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// frame-based animation player
public final class Animation {

	private Vector frames;  // animation frames
	private int index;      // current frame index
	private int tickCount;  // ticks since last frame advance
	public int frameDelay = 10; // ticks per frame

	/**
	 * The argument is the frame delay, and 0 advances on every call.
	 */
	public Animation(int delay) {
		frames = new Vector();
		index = 0;
		tickCount = 0;
		frameDelay = delay;
	}

	// set current frame index
	public final void setIndex(int newIndex) {
		// Indexes at or past the frame count are ignored.
		if (newIndex < frames.size())
			index = newIndex;
	}

	// add a frame to this animation
	public final void addFrame(Frame frame) {
		frames.addElement(frame);
	}

	// draw the current frame
	public final void draw(Graphics g, Point pos) {
		// An empty animation draws nothing because the failed lookup is caught.
		try {
			Frame frame = (Frame) (frames.elementAt(index));
			if (frame == null)
				return;
			frame.draw(g, pos);
		} catch (Exception e) {
		}
	}

	// get the current frame
	public final Frame currentFrame() {
		return (Frame) (frames.elementAt(index));
	}

	// tick — advance to next frame if delay elapsed
	public final void advance() {
		// Advances on every (frameDelay+1)th call, e.g. with delay 2 on calls 3, 6, 9. The modulo
		// needs at least one frame.
		if (tickCount++ >= frameDelay) {
			tickCount = 0;
			index++;
			index %= frames.size();
		}
	}

	public final Frame frameAt(int i) {
		if (i < frames.size())
			return (Frame) (frames.elementAt(i));
		return null;
	}

	public final Image imageAt(int i) {
		if (i < frames.size())
			return frameAt(i).image;
		return null;
	}
}
