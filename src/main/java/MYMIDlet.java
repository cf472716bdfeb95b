/*
 * Entry point of the application. The first startApp builds the game screen, shows it, creates the
 * name entry box wired back to this object and the screen, and starts the game loop. Later
 * startApp calls resume the loop, and pauseApp pauses it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MYMIDlet extends MIDlet
{
    
    public MainDisplay gameScreen;
    public NameInput nameInput;

    public MYMIDlet()
    {
        System.out.println("MYMIDlet");
    }

    public final void startApp()
    {
        // A null gameScreen marks the first start; otherwise the application is resuming after
        // pauseApp.
        if(gameScreen == null)
        {
            System.out.println("startApp");
            gameScreen = new MainDisplay(this, null);
            Display.getDisplay(this).setCurrent(gameScreen);
            nameInput = new NameInput("输入名字");
            nameInput.gameScreen = gameScreen;
            nameInput.midlet = this;
            gameScreen.startGame();
        } else
        
        {
            gameScreen.showNotify();
        }
    }

    public final void pauseApp()
    {
        // This relies on startApp having run first, since gameScreen is created there.
        gameScreen.hideNotify();
    }

    public final void destroyApp(boolean flag)
    {
    }
}
