/*
 * Pop-up menus and the settings dialog for a GameCanvas owner on a fixed 176 by 208 layout. The
 * state byte picks the item row and the drawing style, show and hide switch visibility, and draw
 * paints the current state. handleKey turns key codes into integer action codes that the owner
 * acts on. In the settings dialog (state 2), handleKey toggles the owner's settings array and draw
 * reads it back.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a user interface class that implements navigation menus
 * and the settings dialog.
 */
public final class Menu
{
    public static final Font font = GameCanvas.font;
    public GameCanvas owner;

    /**
     * Rows are indexed by menu state: 0 is the title menu, 1 the in-game menu, 2 a single back
     * item and 3 the confirm and back pair, which state 2 uses as its two soft buttons.
     */
    public String[][] menuItems;
    /**
     * Flag to specify if menu is visible.
     */
    private boolean visible;

    /**
     * Current state.
     */
    public byte state = 0;

    /**
     * Previous state.
     */
    public byte prevState = 0;

    /**
     * Currently selected menu item.
     */
    private int selected;

    /**
     * Title, menu, etc. specific string items.
     */
    private String[] items = null;

    /**
     * Builds an user interface menu.
     *
     * @param owner the owner canvas for key and paint reference
     * @param showMenu not used
     */
    public Menu(GameCanvas owner, boolean showMenu) throws IOException
    {
        menuItems = new String[][] {
                // 0 主菜单
                {"开始", "帮助", "关于", "退出游戏"},
                // 1 游戏中
                {"继续", "帮助", "关于", "回主菜单"},
                // 2 返回
                {"返回"},
                // 3 确认
                {"确认", "返回"}
        };

        this.owner = owner;

        // A missing resource makes createImage throw IOException, which this constructor passes on
        // to its caller.
        Image.createImage("/lmenu.png");

        selected = 0;
        visible = false;
        state = 0;
        // items starts as the title row, so handleKey has a list to wrap over even before draw has
        // run.
        items = menuItems[0];
    }

    /**
     * Sets menu state and resets current selection.
     *
     * @param state input state
     */
    public final void setState(byte state)
    {
        // The selection is reset because the new state's list may be shorter than the old one; for
        // example, item 3 of a four-item menu has no match in a two-item row.
        selected = 0;
        // The outgoing state is kept in prevState so the owner can return to it.
        prevState = this.state;
        this.state = state;
    }

    /**
     * Draws the menu when it is visible.
     *
     * @param g Graphics surface for operations
     */
    public final void draw(Graphics g)
    {
        /** Menu settings and dimensions */
        if (!visible)
        {
            // A hidden menu draws nothing, and handleKey ignores keys while it is hidden.
            return;
        }
        // Any drawing exception is printed together with the state and not passed on to the
        // owner's paint.
        try
        {
        final Font fontNormal = Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The box is four wide characters plus an 8-pixel margin. For example, with a character
        // width of 16 the box is 72 wide.
        int menuWidth = fontNormal.charWidth('返')*4+8;
        int menuHeight = fontNormal.getHeight()+2;
        int start_x = 0;
        int start_y = 0;
        // States 0 and 1 draw a list in the bottom-right corner, state 2 draws the settings dialog
        // with two corner buttons, and any other state draws nothing.
        switch(state)
        {
            case 0:
            case 1: try
                    {
                        if(state == 0)
                            items = menuItems[0];
                        else
                            items = menuItems[1];
                        /** Visualize menu frame with lines */
                        start_y = 208 - items.length*menuHeight-8;
                        // The box sits against the right edge of a 176-pixel-wide screen. With 4
                        // items, a row height of 20 and a width of 72, start_y = 208 - 80 - 8 =
                        // 120 and start_x = 102.
                        start_x = 176-menuWidth -2;
                        g.setColor(172, 187, 213);
                        g.drawRect(start_x-1, start_y-2, menuWidth+1, items.length*menuHeight + 3);
                        g.setColor(227, 238, 255);
                        g.fillRect(start_x, start_y-1, menuWidth, items.length*menuHeight + 2);

                        /** Show selected item */
                        g.setColor(172, 187, 213);
                        // The highlight band is offset by whole rows; for example, selected 2 with
                        // a row height of 20 starts at start_y + 40.
                        g.fillRect(start_x+1, start_y + selected*menuHeight,
                                menuWidth-2, menuHeight);


                        /** Draw menu Strings on screen */
                        g.setColor(0x404040);
                        g.setFont(fontNormal);
                        for (int i=0; i < items.length; i++)
                        {
                            // Each label is centred horizontally in the box, one row per item.
                            g.drawString(items[i], start_x+(menuWidth+2)/2,
                                    start_y+i*menuHeight, Graphics.HCENTER | Graphics.TOP);
                        }
                    } catch (Exception e)
                    {
                    }
                    break;
            // Row 3 supplies the labels for the two soft buttons: item 0 at the bottom left and
            // item 1 at the bottom right.
            case 2: items = menuItems[3];
                    g.setFont(fontNormal);
                    // Each button is two wide characters plus 3 pixels wide.
                    menuWidth = fontNormal.charWidth('返')*2+3;
                    menuHeight = fontNormal.getHeight()+2;
                    start_y = 208 - menuHeight-2;
                    start_x = 0;
                    g.setColor(172, 187, 213);
                    g.drawRect(start_x, start_y-2, menuWidth+1, menuHeight + 3);
                    g.setColor(227, 238, 255);
                    g.fillRect(start_x+1, start_y-1, menuWidth, menuHeight + 2);
                    g.setColor(0x404040);
                    g.drawString(items[0], start_x+1+(menuWidth+2)/2,
                            start_y, Graphics.HCENTER | Graphics.TOP);

                    // The right button mirrors the left one against the right screen edge.
                    start_x = 176-menuWidth-1;
                    g.setColor(172, 187, 213);
                    g.drawRect(start_x-1, start_y-2, menuWidth+1, menuHeight + 3);
                    g.setColor(227, 238, 255);
                    g.fillRect(start_x, start_y-1, menuWidth, menuHeight + 2);
                    g.setColor(0x404040);
                    g.drawString(items[1], start_x+(menuWidth+2)/2,
                            start_y, Graphics.HCENTER | Graphics.TOP);

                    // 选项
                    String[] sounds = new String[] {"关", "开"};
                    Font fontBtn = Font.getFont(
                            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                    Font fontTxt = Font.getFont(
                            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

                    // The dialog is six wide characters plus 10 pixels wide, and a title line plus
                    // one text line plus 10 pixels high, centred on screen. For example, with a
                    // width of 16 and a height of 18: 106 by 46, at x 35 and y 81.
                    menuWidth = fontBtn.charWidth('返')*6+10;
                    menuHeight = fontBtn.getHeight()+ fontTxt.getHeight() + 10;
                    start_y = (208 - menuHeight)/2;
                    start_x = (176-menuWidth)/2;
                    g.setColor(172, 187, 213);
                    g.drawRect(start_x-1, start_y-2, menuWidth+1, menuHeight + 3);
                    g.setColor(227, 238, 255);
                    g.fillRect(start_x, start_y-1, menuWidth, menuHeight + 2);

                    g.setColor(0x404040);
                    g.setFont(fontBtn);
                    g.drawString("游戏设置", start_x+(menuWidth+2)/2,
                            start_y+2, Graphics.HCENTER | Graphics.TOP);

                    g.setColor(172, 187, 213);
                    // selected picks which of the two text rows under the title is highlighted;
                    // only the first row has text.
                    if(selected == 0)
                        g.fillRect(start_x+1, start_y + fontBtn.getHeight() + 6,
                                menuWidth - 2, fontTxt.getHeight());
                    else
                        g.fillRect(start_x+1, start_y + fontBtn.getHeight() + 6 + fontTxt.getHeight(),
                                menuWidth - 2, fontTxt.getHeight());

                    g.setColor(0x404040);
                    g.setFont(fontTxt);
                    // settings[0] indexes the two-label array, so it must be 0 or 1. Any other
                    // value throws, the outer catch logs it, and the dialog text is not drawn.
                    g.drawString("声音:  "+sounds[owner.settings[0]],  start_x+(menuWidth+2)/2, start_y + 6 + fontBtn.getHeight(),
                            Graphics.HCENTER | Graphics.TOP);
                    break;
            default:break;
        }
        } catch (Exception e)
        {
            System.out.println(e.toString() + "in GameScreen's Lmenudraw"+state);
        }
    }

    /**
     * Handles keys for the menu and returns the resulting action code.
     *
     * @param keyCode Pressed key
     * @return action code for the owner
     */
    public final int handleKey(int keyCode)
    {
        // A hidden menu returns 8, the code for a key that does nothing.
        if(!visible)
            return 8;
        // 8 is the no-op action that the owner receives for navigation and unhandled keys.
        int action = 8;
        switch (keyCode)
        {
            // 700 and 600 are this program's own codes.
            case Canvas.UP:
                if(state != 2)
                {
                    // Adding the length before the modulo keeps the result non-negative. With 4
                    // items, selected 0 wraps to (0 + 3) % 4 = 3.
                    selected = (selected + items.length - 1) % items.length;
                    action = 8;
                }
                break;
            case Canvas.DOWN:
                // The settings dialog has no UP/DOWN navigation, so selected stays 0 there after
                // setState.
                if(state != 2)
                {
                    // DOWN wraps from the last item to the first, for example 3 to 0 with 4 items.
                    selected = (selected + 1) % items.length;
                    action = 8;
                }
                break;
            // LEFT and RIGHT have the same effect: in the settings dialog they flip
            // settings[selected], with 0 becoming 1 and any other value becoming 0.
            case Canvas.LEFT:
                if(state == 2)
                {
                    if(owner.settings[selected] == 0)
                        owner.settings[selected] = 1;
                    else
                        owner.settings[selected] = 0;
                    action = 8;
                }
                break;
            case Canvas.RIGHT:
                if(state == 2)
                {
                    if(owner.settings[selected] == 0)
                        owner.settings[selected] = 1;
                    else
                        owner.settings[selected] = 0;
                    action = 8;
                }
                break;
            case Canvas.FIRE:
            case 700:
            case 600:
                // In the settings dialog, FIRE or code 700 returns 7, and code 600 falls through
                // to return 6 below.
                if((keyCode == 700 || keyCode == Canvas.FIRE) && state == 2)
                {
                    action = 7;
                    break;
                }
                // Outside the settings dialog, code 700 leaves the action at 8.
                if(keyCode == 700)
                    break;
                // The action is the index of the chosen item, so the title menu returns 0 to 3
                // directly.
                action = selected;
                if (state == 1)
                {
                    // In the in-game menu, items 0 and 3 become 10 and 13, so the owner can tell
                    // them from the title menu's 0 and 3. Items 1 and 2 keep their codes.
                    if(action == 0 || action == 3 )
                        action +=10;
                    break;
                }
                if (state == 3)
                {
                    // Any selection in the confirm state returns 6.
                    action = 6;
                    break;
                }
                if (state == 2)
                {
                    if(keyCode == 600)
                        action = 6;
                    break;
                }
                break;
            default:
                action = 8;
                break;
        }
        // The action codes are 0 to 3, 6, 7, 8, 10 and 13.
        return action;
    }

    /**
     * Hides current menu.
     */
    public final void hide()
    {
        // Hiding also makes handleKey return 8 for every key.
        visible = false;
    }

    /**
     * Shows current menu.
     */
    public final void show()
    {
        // Showing does not reset the selection; setState does that.
        visible = true;
    }
}
