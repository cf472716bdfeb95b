/*
 * A form that shows one of two fixed texts: help on the controls and scoring when helpMode is
 * true, contact details otherwise. Its single command sends the display back to the game screen.
 * The caller must set the public midlet and gameScreen fields after construction, because
 * commandAction uses both.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoForm extends Form implements CommandListener
{
    /**
     * Reference to main parent as callback from menu.
     */
    public MYMIDlet    midlet;
    public MainDisplay gameScreen;

    /**
     * Commands for main menu.
     */
    public Command okCommand;

    /**
     * Allocates information text box with predefined content.
     */
    public InfoForm(String title, boolean helpMode)
    {
        // The title passed in becomes the form title; the body text is appended below.
        super(title);

        // The BACK type with priority 2 lets the device place this command on its usual back or
        // cancel key.
        okCommand = new Command("确定",
                Command.BACK, 2);

        // The form listens to its own commands, so commandAction below receives the OK press.
        setCommandListener(this);

        // Add commands
        addCommand(okCommand);

        // Any exception from append is swallowed, which leaves the form with no body text.
        try
        {
            if(helpMode)
                this.append( "基本操作：方向键上/下:上下移动\n" +
                             "方向键左/右:左右移动\n为了" +
                             "拯救被强盗绑架走的亲友们，玩家" +
                             "将与李逍遥一同深入充满" +
                             "危险的地城，展开惊险刺激" +
                             "的拯救任务。当李逍遥碰到" +
                             "任何障碍时都会损失一次游" +
                             "戏机会，本游戏共设5次游"+
                             "戏机会，每救到一个家人会"+
                             "有5000分的奖励，每得到"+
                             "10000分会奖励一次游戏机会。");
            else
                this.append( "客服电话:\n010-00000000\n" +
                        "  客服EMAIL： service@support.example \n" +
                        "内容提供：示例工作室");
        } catch (Exception e)
        {
        }
    }

    /**
     * Implements the Ok command action.
     */
    public final void commandAction(Command c, Displayable d)
    {
        // Only okCommand is handled; no other command is added, so any other command is ignored.
        if (c == okCommand)
        {
            // Return to the game screen
            Display.getDisplay(midlet).setCurrent(gameScreen);
        }
    }
}
