/*
 * Shows a text form with either the game's controls and rules or the contact details, chosen by
 * helpMode. Its back command returns the display to gameCanvas and unpauses it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import zl.MYMIDlet;

public final class HelpForm extends Form implements CommandListener
{
    /**
     * The constructor does not set this field or midlet; both must be assigned before back is
     * pressed, because commandAction uses them.
     */
    public MainDisplay gameCanvas;
    public MYMIDlet midlet;
    public Command backCommand;

    public HelpForm(String title,boolean helpMode)
    {
        super(title);
        backCommand = new Command("返回", Command.BACK, 2);

        // The form is its own listener, so commandAction receives the back command.
        this.setCommandListener(this);
        addCommand(backCommand);
        try
        {
           if(helpMode){
                append("基本操作：方向键上/下(或数字键2/8):上下移动\n方向键左/右(或数字键4/6):左右移动\n为了拯救被强盗绑架走的亲友们，玩家将与李逍遥一同深入充满危险的地城，展开惊险刺激的拯救任务。当李逍遥没有踩到踏板或碰到飞刀和铁球时都会损失一次游戏机会，本游戏开始设5次游戏机会，每救到一个家人会有5000分的奖励，每得到10000分会奖励一次游戏机会。在玩家进入游戏后看到的是充满仇恨的李逍遥，因为他的家人被一伙强盗所绑架，他要躲过飞刀及滚石等障碍物的干扰，还要跳上移动的踏板，最终将他的家人带回到安全的地方，在游戏中还会看到有门的地方玩家只有在拿到钥匙后才可以将它打开并继续前进，最终将其家人全部救出。");
            } else {
                append("客服电话 ： 010-00000000\n  客服EMAIL： service@support.example \n内容提供：示例游戏工作室");
            }
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(gameCanvas);
            gameCanvas.paused = false;
	}
    }
}
