package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// individual animation frame — a region of a source image
public final class Frame {

	public Image image;  // source image
	private Piece bounds; // region within source image
	public int transform = 0; // DirectGraphics transform constant

	// create frame from image at source coordinates
	public static final Frame create(Image sur, int x, int y, int w, int h) {
		Frame f = new Frame();
		f.setRegion(sur, x, y, w, h);
		return f;
	}

	// set frame region
	public final void setRegion(Image sur, int x, int y, int w, int h) {
		image = sur;
		bounds = new Piece();
		bounds.set(x, y, w, h);
	}

	// create frame for full image
	public static final Frame createFull(Image sur) {
		Frame f = new Frame();
		f.setRegion(sur, 0, 0, sur.getWidth(), sur.getHeight());
		return f;
	}

	// draw frame at position with DirectGraphics transform
	public final void draw(Graphics g, Point pos) {
		// The caller's clip is saved and restored around the draw.
		int saveX = g.getClipX();
		int saveY = g.getClipY();
		int saveH = g.getClipHeight();
		int saveW = g.getClipWidth();
		// The clip matches the region size at pos, and the image is shifted by -bounds.x,
		// -bounds.y so only the region shows. Region (14,0,15,15) drawn at (80,114) puts the image
		// at (66,114).
		g.setClip(pos.x, pos.y, bounds.width, bounds.height);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, pos.x - bounds.x, pos.y - bounds.y, Graphics.TOP | Graphics.LEFT, transform);
		g.setClip(saveX, saveY, saveW, saveH);
	}

	// draw at custom position
	public final void drawAt(Graphics g, int x, int y) {
		int saveX = g.getClipX();
		int saveY = g.getClipY();
		int saveH = g.getClipHeight();
		int saveW = g.getClipWidth();
		g.setClip(x, y, bounds.width, bounds.height);
		// This uses plain Graphics, so transform is ignored here.
		g.drawImage(image, x - bounds.x, y - bounds.y, Graphics.TOP | Graphics.LEFT);
		g.setClip(saveX, saveY, saveW, saveH);
	}
}
