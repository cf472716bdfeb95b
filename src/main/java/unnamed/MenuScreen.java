/*
 * Draws and drives an in-game menu on a 128-pixel-high screen. state picks the item list and
 * layout: 0 is the start menu, 1 the resume menu, 2 the sound setting box. handleKey turns key
 * codes into action codes for the canvas. While hidden it draws only the background image and
 * handleKey returns 7. Up and down wrap the selection, and in state 2 left and right flip a byte
 * in the canvas settings. The menu starts hidden in state 0, so callers use show and setState.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen 
{	
	/**
	 * draw handles states 0 to 2; handleKey also accepts state 3.
	 */
	public byte state = 0, previousState = 0;
	private Image backgroundImage;
	private int selectedIndex;
	private String currentItems[] = null;
	private boolean visible;
	public GameCanvas canvas;
	public static final Font menuFont = GameCanvas.smallfont;
	/**
	 * Rows: 0 start menu, 1 resume menu, 2 a single back item, 3 the confirm/back labels that
	 * state 2 uses as its two buttons.
	 */
	public String menuItems[][];

	public MenuScreen( GameCanvas menucanvas, boolean visible ) throws IOException
	{
		menuItems = new String[][] { { "开始", "帮助", "关于", "退出游戏" }, { "继续", "帮助", "关于", "退出游戏"},{ "返回" }, {  "确认", "返回" } };
		canvas = menucanvas;
		// Loads a resource image; an IOException propagates to the caller.
		backgroundImage = Image.createImage( "/128128/simp/l.png" );
		selectedIndex = 0;
		// the menu always starts hidden, whatever the argument says
		this.visible = false;
		state = 0;
		currentItems = menuItems[0];
	}
	
	/**
	 * Resetting the selection stops an index from a longer list overrunning a shorter one, such as
	 * index 3 in a one-item list.
	 */
	public final void setState( final byte newState )
	{
		selectedIndex = 0;
		previousState = state;
		state = newState;
	}
	
	final static int color_range_border =  0xacbbd5;
	final static int color_range_bg     =  0xe3eeff;
	final static int color_range_border2 =   0xacbbd5;
	final static int color_range_bg2    =   0xacbbd5;
	final static int color_range_word   =   0x404040;

	public final void draw(Graphics g)
	{
		if ( !visible )
		{
		    // Bottom-aligns the background on the 128-pixel screen: an image 100 pixels high is
		    // drawn at y 28.
		    g.drawImage( backgroundImage, 0, 128 - backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT );
			return;
		}
	    try
	        {
			final Font ft = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD,
			Font.SIZE_LARGE);


			int wy,wx;
			int text_size = ft.charWidth('返');
			// Box width is four wide characters plus 8 padding; a 12-pixel character gives 56.
			wx = text_size * "回主菜单".length() + 8;
			wy = ft.getHeight();
			switch( state )
			{
                case 0:
                case 1:// menu
                        try {
                            if ( state == 0 )
                            {
                                currentItems = menuItems[0];
                            }
                            else
                            {
                                currentItems = menuItems[1];
                            }
                            // Places the box 8 pixels above the bottom: 4 items with wy 15 give y
                            // = 128 - 60 - 8 = 60.
                            int y = 128 - currentItems.length * wy - 8 ;
                            g.setColor( color_range_border);
                            g.drawRect( 1, y - 2, wx + 1, currentItems.length * wy + 3 );
                            g.setColor( color_range_bg );
                            g.fillRect( 2, y - 1, wx, currentItems.length * wy + 2 );
                            g.setColor( color_range_border2 );
                            // The highlight bar is drawn before the text, so the selected label
                            // sits on top of it.
                            g.fillRect( 3, y + selectedIndex * wy, wx - 2, wy);
                            g.setColor( color_range_word );
                            g.setFont(ft);
                            int j;
                            for ( j = 0; j < currentItems.length; j++ )
                            {
                                g.drawString( currentItems[j], 2 + (wx + 2) / 2, y + j * wy, Graphics.HCENTER | Graphics.TOP );
                            }
                        }catch ( Exception e ){ }
	            	break;
            	case 2:
                    currentItems = menuItems[3];
                    g.setFont(ft);
                    text_size = ft.charWidth('返');
                    // State 2 buttons are narrower: two characters plus 3 pixels each.
                    wx = text_size * "返回".length() + 3;
                    int y = 128 - wy  - 2; 

                    // left button
                    g.setColor( color_range_border);
                    g.drawRect( 0, y - 2, wx + 1, wy + 3 );
                    g.setColor( color_range_bg );
                    g.fillRect( 1, y - 1, wx , wy + 2 );

                    g.setColor( color_range_word );
                    g.drawString( currentItems[0], 1 + (wx + 2) / 2, y,  Graphics.HCENTER | Graphics.TOP );

                    //draw right
                    int x = 128 - wx  - 1;

                    g.setColor( color_range_border);
                    g.drawRect( x - 1, y - 2, wx + 1, wy + 3 );
                    g.setColor( color_range_bg);
                    g.fillRect( x, y - 1, wx , wy + 2 );
                    g.setColor( color_range_word );
                    g.drawString( currentItems[1], x + (wx + 2) / 2, y,  Graphics.HCENTER | Graphics.TOP );

                    // sound setting box
        	        final String option_text2[] =
        	            { "关","开"};
        	        final Font option_font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        	        final Font option_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	        	        // Sized for the label "声音:  关" (6 characters) plus 10 pixels; the box is
	        	        // then centered both ways.
	        	        int option_width = option_font2.charWidth('返') * "声音:  关".length() + 10;
	        	        int option_height = option_font2.getHeight() + option_font.getHeight() + 10;
	        	        int option_y = (128 - option_height) / 2;
	       		        int option_x = (128 - option_width) / 2;

					    g.setColor( color_range_border);
					    g.drawRect( option_x - 1, option_y - 2, option_width + 1, option_height + 3 );
					    g.setColor( color_range_bg ); 
					    g.fillRect( option_x, option_y - 1, option_width, option_height + 2);
					    g.setColor( color_range_word);
					    g.setFont(option_font2);
					    g.drawString( "游戏设置", option_x + (option_width + 2) / 2, option_y + 2, Graphics.HCENTER | Graphics.TOP );
					    g.setColor( color_range_bg2 );
					    // selectedIndex 0 highlights the sound row below the title; any other
					    // value highlights the row under it.
					    if(this.selectedIndex == 0)
					    {
			           		   g.fillRect( option_x + 1, option_y + option_font2.getHeight() + 6, option_width - 2, option_font.getHeight() ); 
					    }
					    else
					    {
			           		   g.fillRect( option_x + 1, option_y + option_font2.getHeight() + 6 + option_font.getHeight(), option_width - 2, option_font.getHeight() ); 
					    }

				 	    g.setColor( color_range_word);
				        g.setFont(option_font);
				        // settings[0] indexes the two-item off/on array, so it must be 0 or 1; any
				        // other value throws, and the outer catch skips the rest of drawing.
				        g.drawString(  "声音:  " + option_text2[canvas.settings[0]], option_x + (option_width + 2) / 2, option_y + 6 + option_font2.getHeight(), Graphics.HCENTER | Graphics.TOP );
                        break;
                default:
                        break;
            }
	    } catch (Exception e)
	    { }
	}

	/**
	 * Returns 7 for no action, the item index in state 0, 6 for cancel in state 2, and 5 for
	 * confirm in states 2 and 3. In state 1 index 0 becomes 10, so resuming is distinct from
	 * starting.
	 */
	public final int handleKey( final int keyEvent )
	{
		if ( !visible )
		{
			// A hidden menu returns 7, the code for a key that does nothing.
			return 7;
		}

		int returnCode = 7;
		
		switch ( keyEvent )
		{		
		    // -7 is handled as cancel, and -6 together with FIRE as confirm.
		    case -7:
		    {
		        System.out.println("LMENU canceled.");
		        if ( state == 2 )
		        {
		            returnCode = 6;
		        }
		    }
		    break;
            case -6:
            case Canvas.FIRE:
            {
            
                System.out.println("LMENU OK.");
				returnCode = selectedIndex;
			
				if ( state == 0 )
				{
					return returnCode;
				}
	
				if ( state == 1 )
				{
					if ( returnCode == 0 || returnCode == 5 )
					{
						returnCode += 10;
					}
				}
				else if ( state == 3 )
				{
					returnCode = 5;
				}
				else if ( state == 2 )
				{
					returnCode = 5;
				}
            }
		    break;
		    case Canvas.UP:
			if (state == 2 )
			{
			   returnCode = 7;
			   break;
			}

			// Adding the length keeps the left operand non-negative; with index 0 and 4 items, (0
			// + 3) % 4 = 3 wraps to the last item.
			selectedIndex = ( selectedIndex + currentItems.length  - 1 ) % currentItems.length;
			break;

		    case Canvas.LEFT:
		    if ( state == 2 )
			{
			    // Up and down are ignored in state 2, so selectedIndex stays 0 from setState and
			    // this flips settings[0], the sound byte; saveSettings persists it.
			    if(canvas.settings[selectedIndex] == 0) {
				  canvas.settings[selectedIndex] = 1;
				} else {
				  canvas.settings[selectedIndex] = 0;
				}
			}
			else
			{
			    returnCode = 7;
			}
			break;
		    // Right flips the same byte as left, so either key toggles the setting.
		    case Canvas.RIGHT:
				  if ( state == 2 )
				   {
				     if(canvas.settings[selectedIndex] == 0) {
				      canvas.settings[selectedIndex] = 1;
				     } else {
				      canvas.settings[selectedIndex] = 0;
				     }
				   }
				   else
				   {
				    returnCode = 7;
				   }
				   break;
		    case Canvas.DOWN:
			if (state == 2 )
			{
			   returnCode = 7;
			   break;
			}

			// Wraps past the end: index 3 of 4 becomes 0.
			selectedIndex = ( selectedIndex + 1 ) % currentItems.length;
			break;
	  		default:
			returnCode = 7;
			break;
		}    
		
		return returnCode;
	}
	
	
	/**
	 * Hiding keeps state and selectedIndex, so show returns to the same entry.
	 */
	public final void hide()
	{
		visible = false;
	}

	public final void show()
	{
		visible = true;
	}
}
