/**
 * Point class that represents a point and basic operations with points.
 */
public final class Point
{
    public int x;
    public int y;

    public Point()
    {
        x = 0;
        y = 0;
    }

    /**
     * Sets both coordinates together, with no range check.
     */
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
