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
		// Integer.MIN_VALUE in the type or id marks a descriptor with no command. Its highlight is
		// cleared, so select does nothing.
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
	
	public CommandButton(String text, int action)
	{
		super(text, action, 0, false);
		screenCommands = null;
		resetStyle();
		setVisible(true);
	}
	
	private void resetStyle()
	{
		normalBackground = Resources.getColor(51);
		textColor = Resources.getColor(50);
		focusTextColor = Resources.getColor(52);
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
				CommandButton self = this;
				switch (commandId)
				{
					case 5 :
						if (self.highlighted)
						{
							UiEvents.requestRefresh();
							// A descriptor takes precedence, then a menu item, then the options
							// menu.
							if (self.descriptor != null)
							{
								Component.sendEventWithArg(self.descriptor.eventType, self.descriptor.eventCode, self.descriptor.eventData, 0);
							}
							else if (self.menuItem != null)
							{
								Component.sendEventWithArg(self.menuItem.eventType, self.menuItem.eventCode, self.menuItem.getEventData(), 0);
								self.menuItem.onSelected();
							}
							else if (self.screenCommands != null)
							{
								self.openOptionsMenu();
							}
						}
						return;
					case 1 :
						// Keys 1 and 2 send (5,1) and (5,0) with argument 10.
						Component.sendEventWithArg(5, 1, null, 10);
						return;
					case 2 :
						Component.sendEventWithArg(5, 0, null, 10);
						return;
					default :
						// Any other key only refreshes; other command types are ignored.
						UiEvents.requestRefresh();
						return;
				}
		}
	}
}
