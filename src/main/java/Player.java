/*
 * Moves and draws the player sprite on rows 23 pixels apart, in 8-pixel horizontal steps, reading
 * and writing MainDisplay's level, floor, door, scroll and state fields. load must run first: it
 * builds the animations, points and lives, then calls reset to place the player at the bottom
 * start spot. Key presses set target and velocity and call move, which steps pos toward target.
 * tickFall is the per-frame step that runs either the fall countdown or move. Reaching an opened
 * door on the top row switches the game to state 7 with a one-row vertical climb.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player
{
    /**
     * Pixels moved per horizontal step; reset sets it to 5.
     */
    private int speed;
    /**
     * Indexed by direction: 0 uses the first sheet (moving up), 1 the second (moving down).
     */
    private Animation[] frames;
    public Point pos;
    public Point velocity;
    /**
     * pos moves toward target each step; velocity.x is a sign multiplied by speed, and velocity.y
     * is a per-step pixel change.
     */
    public Point target;

    /**
     * Set only while walking to an opened door; move clears it when it hands over to game state 7.
     */
    public boolean moving;
    public boolean dead;
    public boolean hasKey;
    /**
     * While true, tickFall counts tick instead of moving, and key presses and releases are
     * ignored.
     */
    public boolean falling;

    public int lives;

    public MainDisplay game;

    public int tick;

    public int moveCount;

    /**
     * Added to both target.x and pos.x in move; tickFall zeroes it after each move, so a value
     * lasts one frame.
     */
    public int drift;

    public byte direction;
    public byte facing;

    public Player(MainDisplay gameObj)
    {
        game = gameObj;

    }

    public final void load()
    {
        try
        {
            // Both sheets hold three 22 by 23 frames side by side, at x 0, 22 and 44.
            frames = new Animation[2];
            frames[0] = new Animation(0);
            frames[1] = new Animation(0);
            Image img0 = Image.createImage("/zolo1.png");
            frames[0].addFrame(Sprite.createRegion(img0, 0, 0, 22, 23));
            frames[0].addFrame(Sprite.createRegion(img0, 22, 0, 22, 23));
            frames[0].addFrame(Sprite.createRegion(img0, 44, 0, 22, 23));
            Image img1 = Image.createImage("/zolo2.png");
            frames[1].addFrame(Sprite.createRegion(img1, 0, 0, 22, 23));
            frames[1].addFrame(Sprite.createRegion(img1, 22, 0, 22, 23));
            frames[1].addFrame(Sprite.createRegion(img1, 44, 0, 22, 23));
            // The points are created here, so reset, which writes into them, must not run before
            // load.
            pos = new Point();
            velocity = new Point();
            target = new Point();
            // lives is set only here; reset leaves it unchanged.
            lives = 5;
            reset();
        } catch (IOException ex)
        {
        }
    }

    public final void reset()
    {
        // The start spot is the bottom row, y 188, which is also the floor that move clamps to.
        pos.setPosition(80,188);
        velocity.setPosition(0,0);
        speed = 5;
        tick = 0;
        falling = false;
        dead= false;
        moving = false;
        direction = 0;
        facing = 0;
        moveCount = 0;
        // Making target equal pos means isOffTarget is false, so the player stands still.
        target.x = pos.x;
        target.y = pos.y;
    }

    public final void render(Graphics graphics)
    {
        // While tick counts up during a fall, every fifth frame (tick % 5 == 4) is skipped, which
        // makes the sprite blink. Once dead is set, the sprite is always drawn.
        if(tick % 5 <= 3 || dead)
        {
            // The animation advances only while pos differs from target.
            if(isOffTarget())
                frames[direction].advance();
            frames[direction].paint(graphics, pos);
        }
    }

    public final void onKeyPress(int keyCode)
    {
        // Keys are ignored while falling, while walking to a door, and during the game's state 7.
        if(falling || moving || (game.state == 7)
                )return;
        switch( keyCode)
        {
            case Canvas.UP:
            {
                // A vertical step starts only when no vertical step is in progress.
                if(velocity.y != 0)
                    break;
                int newY = target.y - 23;
                direction = 0;
                // On the top row (y 27 or less) of a level with several floors, the last floor
                // blocks UP. A closed door opens only when no boxes remain, hasKey is set and x
                // is between 65 and 86.
                if(target.y <= 27 && game.floorCounts[game.level] > 1)
                {
                    // On the top row, the last floor of the level blocks UP completely.
                    if(game.floor + 1 == game.floorCounts[game.level])
                        break;
                    if(!game.doorOpened[game.floor])
                    {
                        // Open the door when standing in front of it
                        if(game.boxCounts[game.floor] <= 0 && hasKey)
                        {
                            if(pos.x >= 65 && pos.x <= 86)
                            {
                                // Because target.x equals pos.x, the next move finds the gap below
                                // speed and goes straight to the door climb in state 7.
                                target.x = pos.x;
                                game.doorOpened[game.floor] = true;
                                hasKey = false;
                                moving = true;
                                if(target.x > pos.x)
                                    velocity.x = 1;
                                else if(target.x < pos.x)
                                    velocity.x = -1;
                                else
                                    velocity.x = 0;
                            }
                        }
                        // The normal UP step is skipped at a closed door, whether or not the door
                        // was just opened.
                        break;
                    }
                }
                // The rows run 188, 165 and so on up to 4; from y 4, newY would be -19, so the
                // step is refused.
                if(newY > 0)
                {
                    target.y = newY;
                    // At 5 pixels per step, one row from 188 takes five moves: 183, 178, 173, 168,
                    // then a snap to 165.
                    velocity.y = -5;
                    moveCount = 0;
                    direction = 0;
                }
                // A vertical step cancels horizontal motion.
                target.x = pos.x;
                velocity.x = 0;
                break;
            }
            case Canvas.DOWN:
            {
                if(velocity.y != 0)
                    break;
                int newY = target.y + 23;
                target.x = pos.x;
                velocity.x = 0;
                // From the bottom row, 188 + 23 = 211 is not below 203, so DOWN is refused.
                if(newY < 208-5)
                {
                    target.y = newY;
                    moveCount = 0;
                    velocity.y = 5;
                    direction = 1;
                }
                break;
            }
            case Canvas.LEFT:
                moveCount = 0;
                velocity.x = -1;
                if(pos.y > 0)
                {
                    // LEFT steps from target.x, while RIGHT below steps from pos.x; both clamp to
                    // the 0 to 176 range.
                    int newX = target.x -8;
                    if(newX > 0)
                    {
                        target.x = newX;
                    }
                    else
                    {
                        target.x = 0;
                    }
                }
                break;
            case Canvas.RIGHT:
                moveCount = 0;
                velocity.x = 1;
                if(pos.y > 0)
                {
                    int newX = pos.x + 8;
                    if(newX <= 176)
                    {
                        target.x = newX;
                    }
                    else
                    {
                        target.x = 176;
                    }
                }
                break;
        }
        // move runs at once, so the press takes effect in the same frame.
        move();
    }

    public final void onKeyRelease(int keyCode)
    {
        if(falling)
            return;
        switch( keyCode)
        {
            case Canvas.UP:
                moveCount = 4;
                // Releasing a key resets the animation to its first frame.
                frames[direction].setFrame(0);
                break;
            case Canvas.DOWN:
                moveCount = 4;
                frames[direction].setFrame(0);
                break;
            case Canvas.LEFT:
                moveCount = 4;
                if(pos.y > 0)
                {
                    // Pinning target to pos stops the horizontal motion that move keeps extending
                    // while the key is held.
                    velocity.x = 0;
                    target.x = pos.x;
                }
                frames[direction].setFrame(0);
                break;
            case Canvas.RIGHT:
                moveCount = 4;
                if(pos.y > 0)
                {
                    velocity.x = 0;
                    target.x = pos.x;
                }
                frames[direction].setFrame(0);
                break;
        }
    }

    public final void tickFall()
    {
        if(falling)
        {
            // The fall lasts until tick passes 45. After that, dead keeps the sprite drawn on
            // every frame.
            tick ++;
            if(tick > 45)
            {
                falling=false;
                dead= true;
            }
        }
        else
        {
            move();
            // drift is cleared after each move, so it never carries into the next frame.
            drift = 0;
        }
    }
    public final void move()
    {
        target.x += drift;
        if(moving )
        {
            // The walk to the door continues while the gap to target is at least speed.
            if(Math.abs(pos.x-target.x)>=speed)
            {
                pos.x += velocity.x*speed+drift;
                return;
            }
            else
            {
                // On arrival, game state 7 starts a scroll, and target moves one row up (direction
                // 0) or down, stepped 1 pixel per move.
                moving = false; pos.x = target.x; velocity.x = 0;
                if(direction == 0)
                {
                    game.state = 7;
                    game.scroll = 0;
                    game.scrollDir = -1;
                    target.y = target.y - 23;
                    velocity.y = -1;
                }
                else
                {
                    game.state = 7;
                    game.scroll = 0;
                    game.scrollDir = 1;
                    target.y = target.y + 23;
                    velocity.y = 1;
                }
            }
        }
        if(isOffTarget())
        {
                // pos.x stays between 0 and 160. For example, at 160 moving right, 165 + 15 is not
                // below 176, so pos stays.
                int newX = pos.x + velocity.x*speed + drift;
                if(newX>=0&&newX+15<176)
                    pos.x = newX;
                // Advancing target as well keeps it ahead of pos, so motion continues until a key
                // release pins target to pos.
                newX = target.x + velocity.x*speed;
                if(newX>=0&&newX+15<176)
                    target.x += velocity.x*speed;
                // On the top row, when this floor's door is open, target and pos are both snapped
                // to 81 when moving right and to 72 otherwise, which lines them up with the door.
                if(pos.y < 27&&game.doorOpened[game.floor])
                    if(velocity.x > 0)
                        target.x = 81;
                    else
                        target.x = 72;

                if(pos.y < 27&&game.doorOpened[game.floor])
                    if(velocity.x > 0)
                        pos.x = 81;
                    else
                        pos.x = 72;
            moveCount ++;
            int newY = pos.y + velocity.y;
            // Moving down compares newY against target from below, and moving up from above;
            // overshooting snaps to target and clears velocity.y.
            if(direction == 1)
            {
                if(newY < target.y)
                    pos.y = newY;
                else
                {pos.y = target.y; velocity.y = 0;}
            }
            else
            {
                if(newY > target.y)
                    pos.y = newY;
                else
                {pos.y = target.y; velocity.y = 0;}
            }
        }
        else
            frames[direction].setFrame(0);
        // Outside states 6 and 7, y is clamped to the bottom row 188.
        if(game.state != 6&&
            game.state != 7)
        if(pos.y > 188)
        {pos.y = 188; target.y = 188;}// keep inside the bottom row
    }
    public final boolean isOffTarget()
    {
        if(pos.x != target.x || pos.y != target.y)
            return true;
        else
            return false;
    }

    /**
     * True whenever y differs from target.y, whether pos is above or below it.
     */
    public final boolean isAboveTarget()
    {
        if(pos.y != target.y)
            return true;
        else
            return false;
    }
}
