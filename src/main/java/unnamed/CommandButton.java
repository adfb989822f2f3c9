/*
 * Text button that, on select, fires the event of the menu descriptor or menu item it was built
 * from, or opens the options menu. The command-based constructors leave it unhighlighted when the
 * command cannot fire.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.MenuItem;

public final class CommandButton extends TextItem
{
	private MenuDescriptor descriptor;
	private MenuItem menuItem;
	
	public CommandButton(MenuDescriptor command)
	{
		super(command.label, -100, 0, false);
		descriptor = command;
		// Integer.MIN_VALUE in either event field marks a descriptor with no event. The button is
		// then left without highlight, and select acts only on highlighted buttons.
		if (descriptor.eventType == Integer.MIN_VALUE || descriptor.eventCode == Integer.MIN_VALUE)
		{
			clearHighlight();
		}
		resetStyle();
		setVisible(true);
	}	
	
	public CommandButton(MenuItem command)
	{
		super(command.label, -100, 0, false);
		menuItem = command;
		if (!command.isEnabled())
		{
			clearHighlight();
		}
		resetStyle();
		setVisible(true);
	}	
	
	public CommandButton(String text, int width)
	{
		super(text, width, 0, false);
		// With screen commands cleared here, select opens no menu until they are set.
		screenCommands = null;
		resetStyle();
		setVisible(true);
	}
	
	private void resetStyle()
	{
		normalBackground = Resources.getColor(51);
		textColor = Resources.getColor(50);
		focusBackground = Resources.getColor(52);
	}
	
	public final boolean hasFocusedChild()
	{
		// Can take focus only when both highlighted and visible.
		if (highlighted && isVisible())return true;
        return false;
	}
	
	public final void handleCommand(int commandType, int commandId, Object data)
	{
		switch (commandType)
		{
			case 4 :
				switch (commandId)
				{
					case 5 :
						if (highlighted)
						{
							UiEvents.requestRefresh();
							// The descriptor takes precedence over the menu item, which takes
							// precedence over the screen commands; only the menu item also gets
							// onSelected after its event is sent.
							if (descriptor != null)
							{
								Component.sendEventWithArg(descriptor.eventType, descriptor.eventCode, descriptor.eventData, 0);
							}
							else if (menuItem != null)
							{
								Component.sendEventWithArg(menuItem.eventType, menuItem.eventCode, menuItem.getEventData(), 0);
								menuItem.onSelected();
							}
							else if (screenCommands != null)
							{
								openOptionsMenu();
							}
						}
						return;
					case 1 :
						// Commands 1 and 2 become events (5,1) and (5,0), whether or not the
						// button is highlighted.
						Component.sendEventWithArg(5, 1, null, 10);
						return;
					case 2 :
						Component.sendEventWithArg(5, 0, null, 10);
						return;
					default :
						UiEvents.requestRefresh();
						return;
				}
		}
	}
}
