/*
 * Base class for screen components: it holds a layout position, a visibility flag, a
 * repaint-requested flag and an optional options menu, and routes events through the application
 * connection. Subclasses must implement paint. handleCommand opens the options menu for command 4
 * code 5. openOptionsMenu turns the stored menu descriptors or screen commands into a
 * ContextMenuScreen placed at menuY with menuOffset. The static helpers all dispatch through
 * App.getInstance().getConnection().
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.ScreenCommands;

public abstract class Component implements CommandHandler {
	public boolean repaintRequested;

	private ItemLayout position;
	private boolean visible;
	private MenuDescriptor[] menuDescriptors;
	public ScreenCommands screenCommands;
	private int menuY;
	private int menuOffset = 10;
	
	/**
	 * Read once per instance at construction, so App.getInstance() must already return an instance
	 * with styles before any component is created.
	 */
	public ResourceProvider resources = App.getInstance().getStyles();

	public Component() {
		// Defaults to a -100, -100 size and visible.
		this.position = new SizedLayout();
		this.visible = true;
	}

	public Component(MenuDescriptor[] descriptors) {
		this();
		this.menuDescriptors = descriptors;
	}

	/**
	 * Does not chain to the no-argument constructor: the layout is SizedLayout(-80, height) and no
	 * menu descriptors are set.
	 */
	public Component(int height) {
		this.position = new SizedLayout(-80, height);
		this.visible = true;
	}

	public abstract void paint(GraphicsContext g, int width, int height);

	public String getContainerName() {
		return null;
	}
	
	public final void setPosition(ItemLayout position) {
		this.position = position;
	}

	public final ItemLayout getPosition() {
		return position;
	}

	public static void goBack() {
		Component.sendEvent(5, 5, null);
	}

	public boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean hasFocusedChild() {
		return false;
	}

	public void clearRepaint() {
		setRepaintRequested(false);
	}

	public void setRepaintRequested(boolean repaintRequested) {
		this.repaintRequested = repaintRequested;
	}

	public final boolean isRepaintRequested() {
		return repaintRequested;
	}

	public boolean hasAnyChildFocus() {
		return false;
	}

	public static void sendEvent(int key, int code, Object data) {
		App.getInstance().getConnection().dispatch(key, code, data);
	}

	public static void sendEventWithArg(int key, int code, Object data, int actionId) {
		App.getInstance().getConnection().dispatchWithPriority(key, code, data, actionId);
	}

	public void handleCommand(int cmd, int code, Object data) {
		switch (cmd) {
		case 4:
			switch (code) {
			case 5:
				openOptionsMenu();
				break;
			}
			break;
		}
	}
	
	/**
	 * Menu descriptors take precedence over screen commands when both are set. With neither set,
	 * nothing is sent. The context menu is dispatched with the extra argument 10.
	 */
	public void openOptionsMenu() {
		if (this.menuDescriptors != null) {
			Component.sendEventWithArg(5, 8, new ContextMenuScreen(this.menuDescriptors, this.menuY, this.menuOffset),
					10);
		} else if (this.screenCommands != null) {
			Component.sendEventWithArg(5, 8, new ContextMenuScreen(this.screenCommands, this.menuY, this.menuOffset),
					10);
		}
	}

	/**
	 * Returns the tallest of the measurer's font height and every non-null icon height; a null
	 * measurer starts from 0. Example: font height 12 and icons of heights 16 and null give 16.
	 * The icons array itself must not be null.
	 */
	public static final int maxItemHeight(TextMeasurer measurer, NativeImage[] icons) {
		int height = 0;
		
		if (measurer != null) {
			height = measurer.font.getHeight();
		}
		
		for (int i=0; i<icons.length; i++) {
			final NativeImage icon = icons[i];
			
			if (icon != null) {
				int h = icon.getHeight();
				
				if (h > height) {
					height = h;
				}
			}
		}
		
		return height;
	}

	public final void setMenuDescriptors(MenuDescriptor[] descriptors) {
		this.menuDescriptors = descriptors;
	}

	public final void setScreenCommands(ScreenCommands commands) {
		this.screenCommands = commands;
	}
	
	public final void setMenuY(int y) {
		this.menuY = y;
	}
	
	protected final void setMenuOffset(int offset) {
		this.menuOffset = offset;
	}
}
