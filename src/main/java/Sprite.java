import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite class that draws a rectangular region of an image.
 */
public final class Sprite
{
    public Image image;
    private Rect bounds;

    public static final Sprite create(Image image)
    {
        Sprite sprite = new Sprite();
        sprite.init(image, 0, 0, image.getWidth(), image.getHeight());
        return sprite;
    }

    public static final Sprite createRegion(Image image,
            int x, int y, int width, int height)
    {
        Sprite sprite = new Sprite();
        sprite.init(image, x, y, width, height);
        return sprite;
    }

    public final void draw(Graphics g, int x, int y)
    {
        int px = g.getClipX();
        int py = g.getClipY();
        int ph = g.getClipHeight();
        int pw = g.getClipWidth();
        // Clip to the region's size at the target spot, then offset the whole image so the
        // region's corner lands at (x, y). For example, a region at x 22 draws the image at x -
        // 22.
        g.setClip(x, y, bounds.width, bounds.height);
        g.drawImage(image, x - bounds.x, y - bounds.y, Graphics.TOP | Graphics.LEFT);

        // Put back the old clip
        g.setClip(px, py, pw, ph);
    }

    public final void draw(Graphics g, Point pos)
    {
        int px = g.getClipX();
        int py = g.getClipY();
        int ph = g.getClipHeight();
        int pw = g.getClipWidth();
        g.setClip(pos.x, pos.y, bounds.width, bounds.height);
        g.drawImage(image, pos.x - bounds.x, pos.y - bounds.y, Graphics.TOP | Graphics.LEFT);

        // Put back the old clip
        g.setClip(px, py, pw, ph);
    }

    /**
     * This replaces the image and allocates a new Rect. The region is not checked against the
     * image size.
     */
    public final void init(Image image, int x, int y, int width, int height)
    {
        this.image = image;

        // Initialize image clip region
        bounds = new Rect();
        bounds.setBounds(x, y, width, height);
    }
}
