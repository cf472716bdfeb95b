import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NameInput extends TextBox
        implements CommandListener
{
    /**
     * Reference to main parent as callback from menu.
     */
    public MYMIDlet midlet;

    public MainDisplay gameScreen;
    /**
     * Commands for main menu.
     */
    public Command okCommand;
    public long score;

    public boolean busy;
    /**
     * Allocates a text box for entering the player name.
     */
    public NameInput(String text)
    {
        // The box starts empty and accepts at most 4 characters of plain text.
        super("输入您的名字", "", 4, TextField.ANY);
        busy = false;
        okCommand = new Command("确定",
                Command.OK, 1);

        // Add as command listener
        setCommandListener(this);

        // Add commands
        addCommand(okCommand);
        setMaxSize(4);
    }// Form

    /**
     * Implements the Ok command action.
     */
    public final void commandAction(Command c, Displayable d)
    {
        // busy makes a repeated command ignored while one is still being handled.
        if(busy)
            return;
        busy = true;
        if (c == okCommand)
        {
            // An empty entry is replaced by a default name before saving.
            if("".equals(this.getString()))
            {
                this.setString("李逍遥");
            }
            // score is cleared after saving, and state 8 is set after the display returns to
            // the game screen.
            gameScreen.saveScore(score, this.getString());
            score = 0;
            Display.getDisplay(midlet).setCurrent(gameScreen);
            gameScreen.state = 8;
        }
        busy = false;
    }
}// Form
