/*
 * Drives two soft-key slots for a game screen through one shared instance, with all state in
 * static fields. setup picks a mode and allocates the item table, and setItem then registers items
 * by index. In command mode each item becomes a native Command, and commandAction turns a
 * selection into a framework event. Otherwise items get key and action handlers and paintItems
 * draws them. setSlots chooses which registered items fill the right and left slots.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyCanvas
    extends Widget
    implements CommandListener
{

    private SoftKeyCanvas()
    {
        super(null);
        instance = this;
        // -1 marks an empty slot; paintItems and both slot setters skip it.
        leftSlot = -1;
        rightSlot = -1;
    }

    public static SoftKeyCanvas getInstance()
    {
        if(instance == null)
            instance = new SoftKeyCanvas();
        return instance;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // setItem makes alternate items OK commands (type 4) and others EXIT commands (type 7), so
        // the type tells which kind was chosen and picks the event mask sent.
        if(command.getCommandType() == 4)
        {
            Framework.sendEvent(8, 0x800000, 0x800000);
            return;
        }
        if(command.getCommandType() == 7)
            Framework.sendEvent(8, 0x1000000, 0x1000000);
    }

    public final void setup(GameScreen gamescreen, boolean flag, int i)
    {
        screen = gamescreen;
        commandMode = flag;
        if(commandMode)
            screen.setCommandListener(this);
        // Allocating a new array drops any items registered earlier, so setItem calls must follow
        // setup.
        items = new Item[i];
    }

    /**
     * The parameters map crosswise: the first becomes altRightHandler, the second altLeftHandler,
     * the third rightHandler and the fourth leftHandler.
     */
    public static void setHandlers(ActionHandler actionhandler, KeyHandler keyhandler1, ActionHandler actionhandler1, KeyHandler keyhandler2)
    {
        rightHandler = actionhandler1;
        leftHandler = keyhandler2;
        altLeftHandler = keyhandler1;
        altRightHandler = actionhandler;
    }

    public static Item setItem(Item item, int i)
    {
        items[i] = item;
        if(commandMode)
        {
            item.image = null;
            item.command = new Command(item.label, item.alternate ? 4 : 7, 1);
        } else
        if(item.alternate)
        {
            item.keyHandlerSlot.setHandler(altLeftHandler);
            item.actionHandlerSlot.setHandler(altRightHandler);
        } else
        {
            item.keyHandlerSlot.setHandler(leftHandler);
            item.actionHandlerSlot.setHandler(rightHandler);
        }
        return item;
    }

    public static void setItemImage(int i, Image image)
    {
        items[i].image.setImage(image);
    }

    public final void paintItems(Graphics g)
    {
        if(commandMode)
            return;
        if(leftSlot != -1)
            items[leftSlot].paint(g);
        if(rightSlot != -1)
            items[rightSlot].paint(g);
    }

    private static void setLeftSlot(int i)
    {
        if(!commandMode)
        {
            leftSlot = i;
            // Invalidating through instance needs getInstance to have been called first.
            instance.invalidate();
            return;
        }
        // in command mode the slots are shown as native Commands on the screen
        boolean flag = false;
        // The old command is removed only when the slot really changes, and the new one is added
        // only then. For example, setting slot 2 while it already holds 2 does nothing, and
        // setting -1 over 2 removes command 2 and adds none.
        if(leftSlot != -1 && leftSlot != i)
            flag = true;
        if(flag)
            try
            {
                screen.removeCommand(items[leftSlot].command);
            }
            catch(Exception exception) { }
        if(i != -1 && leftSlot != i)
            try
            {
                screen.addCommand(items[i].command);
            }
            catch(Exception exception1) { }
        leftSlot = i;
    }

    private static void setRightSlot(int i)
    {
        if(!commandMode)
        {
            rightSlot = i;
            instance.invalidate();
            return;
        }
        boolean flag = false;
        if(rightSlot != -1 && rightSlot != i)
            flag = true;
        if(flag)
            try
            {
                screen.removeCommand(items[rightSlot].command);
            }
            catch(Exception exception) { }
        if(i != -1 && rightSlot != i)
            try
            {
                screen.addCommand(items[i].command);
            }
            catch(Exception exception1) { }
        rightSlot = i;
    }

    public static void setSlots(int i, int j)
    {
        // The right slot is updated first, so in command mode its command is added before the left
        // one.
        setRightSlot(i);
        setLeftSlot(j);
    }

    public static int getRightSlot()
    {
        return rightSlot;
    }

    public static int getLeftSlot()
    {
        return leftSlot;
    }

    public static GameScreen screen;
    private static SoftKeyCanvas instance = null;
    public static int leftSlot;
    public static int rightSlot;
    public static boolean commandMode = false;
    public static Item items[];
    public static ActionHandler rightHandler;
    public static ActionHandler altRightHandler;
    public static KeyHandler altLeftHandler;
    public static KeyHandler leftHandler;

}
