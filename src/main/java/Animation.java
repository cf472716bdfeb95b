import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple animation class. Sprites are added to it in order. The animation advances to the next sprite
 * once the delay specified has passed. When the last sprite is reached, the animation restarts.
 */
public final class Animation
{
    public int delay =  10;
    private Vector frames;
    private int index = 0;
    private int tick = 0;

    public Animation(int delay)
    {
        frames = new Vector();
        this.delay = delay;
    }

    public final void setFrame(int index)
    {
        // An index past the last frame is ignored.
        if(index < frames.size())
            this.index = index;
    }

    public final void addFrame(Sprite sprite)
    {
        frames.addElement(sprite);
    }

    public final void paint(Graphics graphics, Point pos)
    {
		Sprite sprite;
		// Any failure, such as an index with no frame, is swallowed so nothing is drawn.
		try {
			sprite = (Sprite) frames.elementAt(index);
			if (sprite == null) return;
		 	
            sprite.draw(graphics, pos);
		}
		catch (Exception e){}
    }

    public final Sprite getCurrentFrame() {
		return (Sprite) frames.elementAt(index);
	}
    
    public final void advance()
    {
        // The post-increment holds each frame for delay+1 calls; with delay 10 the frame changes
        // on the 11th call.
        if(tick++ >= delay)
        {
            tick = 0;
            index++;
            // Needs at least one frame; with none, the modulo throws ArithmeticException.
            index %= frames.size();
        }
    }

    public final Sprite getFrame(int pos)
    { 
    	// Returns null for a position past the last frame; getImage does the same.
    	if(pos < frames.size())
		 	return (Sprite) frames.elementAt(pos);
			return null;
    }

	public final Image getImage(int pos)
    { 
    	if(pos < frames.size())
		 	return getFrame(pos).image; else return null;
    }
}
