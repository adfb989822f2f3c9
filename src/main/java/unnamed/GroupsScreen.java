/*
 * Shows groups in three tabs. Tabs 0 and 2 filter the shared defaultList by whether the group is
 * one's own. Tab 1 shows allGroups, or searchResults while there is search text; both are paged
 * from the server with a shared "more" footer. Key events edit the Find label, and on tab 1 text
 * changes restart a 1500 ms GroupListLoader delay. Server pages arrive as type 10006 value 2 with
 * a kind in values[0]: 1000 appends to allGroups, 1001 appends to searchResults and 1002 replaces
 * them. refreshList picks the tab's model and sets each row's visibility. Because it uses list and
 * labelItem, onLoad must run first.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.GetGroupListCall;
import com.valrivel.messaging.Group;

public final class GroupsScreen extends IndexedScreen {

	private boolean allLoaded;

	public GroupsScreen(GroupList defaultList) {
		super("GroupsScreen", "Groups");

		UserSettings desc = App.getInstance().getCacheStore().getUserSettings();
		// The last tab is read from the "settings" section under "g". A missing or negative value
		// selects tab 1 and is saved back.
		Integer i = (Integer) desc.store.load("settings", "g",true); 
		int idx = i == null ? -1 : i.intValue();
		if (idx < 0) {
			idx = 1;
			desc.setGroupsTab(1);
		}
		index = idx;
		
		this.defaultList = defaultList;
		
		allGroups = new GroupList();
		searchResults = new GroupList();
		
		
		// One button instance is the footer of both server-backed lists. Its descriptor carries 10
		// and 8, the pair handled as the "more" command in handleCommand.
		MenuDescriptor menuDesc = new MenuDescriptor("more", 10, 8, null);
		CommandButton commandButton = new CommandButton(menuDesc);
		commandButton.centered = true;
		allGroups.extraItem = commandButton;
		allGroups.hasExtra = true;
		searchResults.extraItem = commandButton;
		searchResults.hasExtra = true;
		
		App.getInstance().getConnection().register(this, 22);
		App.getInstance().getConnection().register(this, 10006);
		App.getInstance().getConnection().register(this, 10);
	}

	public final void onLoad() {
		addHeader();
		addList(new String[] { Resources.getText(75),
				Resources.getText(77), Resources.getText(76)}, index);

		labelItem = new Label("Find: ", false, true);
		labelItem.clearFocus();
		TextInputComponent editor = labelItem.input;
		editor.setHint("press a-z");
		editor.textColor = Resources.getColor(52);
		addChild(labelItem);
		list = new ScrollableChatList(defaultList);
		list.setTitle("Loading...");
		addChild(list);
		
		setCommands("group_menu");

		// Requests the first page of the full list: kind 1000 at offset 0.
		GetGroupListCall glc = new GetGroupListCall(1000, 0, null);
		App.getInstance().getUploadController().postEvent(10006, 0, glc, 0, 60000L);

		
		setVisible(true);
	}
	
	public final void setActive(boolean b) {
		super.setActive(b);
		if (b) {
			refreshList();
			selectNextFocusable();
		}
	}
	
	public final void paint(GraphicsContext paintContext, int width, int height) {
		refreshList();
		addChild(list);
		
		super.paint(paintContext, width, height);
	}
	
    final public Object invokeAction(String actionId, Object[] payload) {
    
        if(actionId.equals("CreateGroupMenuItemPayloadMethod")) {
            // Creating a group works only on tab 0. The suggested name uses the current list size,
            // so three groups give "Group-3".
            if(index == 0 )  {
                int gCount = defaultList.size();
                NativeTextBoxScreen d = new NativeTextBoxScreen("new_group_native_text_menu", "Enter Group Name", "Group-"+gCount, 25);
                Object[] menuItemPayload = new Object[]{"NewNativeTextBoxScreen", d};
    
                return new Object[]{"MainGadget", menuItemPayload};
            } 
            return null;            
        }else if(actionId.equals("DeleteGroupMenuItemPayloadMethod")) {
            if(index == 0 ) {
            	// Returns the selected group's id on tab 0, or null when nothing is selected.
            	GroupItem item = (GroupItem) list.getSelectedChild();
                return (item == null) ? null : item.group.id;
            }
            return null;
        }else if (actionId.equals("IsMyGroupsTabSelectedMethod")) {
            return new Boolean(index == 0);
        }else if(actionId.equals("IsGroupSelectedInListMethod")) {
             return new Boolean((GroupItem)list.getSelectedChild() != null);
        }        
        
        return super.invokeAction(actionId, payload);
    }

    private SelectableContainer list;
	String searchText = "";
    String lastQuery = "";
	GroupListLoader searchTimer;
	public final void handleCommand(int type, int value, Object src) {
		switch (type) {
			case 4:
				switch (value) {
					case 3:
						changeTab(true);
						break; 
					case 4:
						changeTab(false);
						break; 
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 20: {
				        // The key goes to the text input first, then the new text is compared with
				        // the old to choose what to do.
				        String oldText = searchText;
				        TextInputComponent editNormal = labelItem.input;
				        editNormal.handleCommand(4, value, src);
				        searchText = editNormal.getText();
						if (index == 1) {
				            if(searchText.length() != oldText.length()) {
				                // The first character typed on tab 1 rebuilds searchResults
				                // locally from allGroups before the server search is scheduled.
				                if(oldText.length() == 0) {
				                	refreshSearchResults();
				                	scheduleSearch();
				                }else {
				                    // Clearing the text cancels any pending search and resets
				                    // lastQuery.
				                    if(searchText.length() == 0) {
				                        if(searchTimer != null) {
				                            searchTimer.cancel();
				                            searchTimer = null;
				                        }
				                        lastQuery = "";
				                    }else if((searchText.length() > oldText.length() && allLoaded)){
				                        
				                    }else {
				                    	scheduleSearch();
				                    }                    
				                }
				            }else {
				                if(!searchText.equals(oldText)) {
				                    // A same-length edit, such as a replaced single character,
				                    // rebuilds the local results before scheduling.
				                    if(searchText.length() == 1 ) {
				                    	refreshSearchResults();
				                    }
				                    
				                	scheduleSearch();
				                }
				            }
						}
			            
			            refreshList();
						break;
					}
					case 18:
					case 19:
						menuBar.handleCommand(4, value, src);
						break;
					default:
						super.handleCommand(4, value, src);
						break;
				}
				break;
			case 10: {
				if (value == 8) {
					GetGroupListCall call;
					// "more" requests the next page. While searching, it uses kind 1001 with the
					// count of visible results as offset. Otherwise it uses kind 1000 with the
					// size of allGroups as offset.
					if (searchText != null && searchText.length() > 0) {
						// The offset is the number of visible results, so filtered-out rows are
						// not counted.
						call = new GetGroupListCall(1001, countVisibleResults(), searchText);
					} else {
						call = new GetGroupListCall(1000, allGroups.items.size(), null);
					}
					App.getInstance().getUploadController().postEvent(10006, 0, call, 0, 60000L);
				}
				break;
			}
			case 22:
				if (value == 0) {
					finish();
					selectNextFocusable();
					((Integer) src).intValue();
					Component.goBack();
				}
				break;
			case 10006: {
				// Only value 2 carries a page. values[0] is the kind and the groups follow it.
				if (value == 2) {
	            	Object[] values = (Object[]) src;
	            	int kind = ((Integer) (values[0])).intValue();
	            	if (kind == 1000) {
		            	for (int i = 1; i < values.length; i++) {
							Group group = (Group) values[i];
							allGroups.add(group);
		            	}
	    				// A full page is 25 groups plus the kind, so 26 or more elements keep
	    				// "more" shown. For example, 10 groups (11 elements) hide it.
	    				if (values.length < 26) {
	    					allGroups.hasExtra = false;
	    				} else {
	    					allGroups.hasExtra = true;
	    				}
	            	} else 	if (kind == 1001) {
	            		addGroups(values);
					} else 	if (kind == 1002) {
	            		// Kind 1002 is a fresh search: both the item cache and the items are
	            		// emptied before the page is added.
	            		searchResults.cache.clear();
	            		searchResults.clear();
	            		addGroups(values);
					} 
				} 
				break;
			}
			default:
				super.handleCommand(type, value, src);
				break;
		}
	}

	private void addGroups(Object[] values) {
		for (int i = 1; i < values.length; i++) {
			Group group = (Group) values[i];
			searchResults.add(group);
		}
		// Same page rule as for allGroups. A short page also sets allLoaded, which lets longer
		// search text skip server requests.
		if (values.length < 26) {
			allLoaded = true;
			searchResults.hasExtra = false;
		} else {
			allLoaded = false;
			searchResults.hasExtra = true;
		}
	}

	private void scheduleSearch() {
		// Works as a debounce: each call cancels the pending loader and schedules a new one 1500
		// ms later, so only the last edit in a burst loads. A new loader is made after a cancel
		// only while there is search text.
		allLoaded = false;
        if(searchTimer == null) {
            searchTimer = new GroupListLoader(this);
        }else {
            searchTimer.cancel();
            searchTimer = null;
            if(searchText.length() != 0) {
                searchTimer = new GroupListLoader(this);            
            }                                        
        }
        App.getInstance().getScheduler().schedule(searchTimer, 1500L, 0L);
	}

	private void changeTab(boolean left) {
		if (left) {
			// Tabs wrap around: left from 0 goes to 2, and right from 2 goes to 0. The new tab is
			// saved to the user settings.
			index--;
			if (index < 0) {
				index = 2;
			}
		} else {
			index++;
			if (index == 3) {
				index = 0;
			}
		}
		App.getInstance().getCacheStore().getUserSettings().setGroupsTab(index);
		
		refreshList();
		unfocusAll();
		selectFirstFocusable();
		Component.goBack();
	}

    private final GroupList defaultList;
    private GroupList allGroups;
	private GroupList searchResults;
	private final void refreshList() {
		GroupList defaultList2 = defaultList;
		// Only tab 1 swaps the model: searchResults while text is entered, else allGroups. Tabs 0
		// and 2 both use defaultList.
		if (index == 1) {
			if ((searchText != null)&&(searchText.length() > 0)) {
				defaultList2 = searchResults;
			} else {
				defaultList2 = allGroups;
			}
		} 
		
		list.setModel(defaultList2);
		list.selectNextFocusable();
		
		boolean my = true;
		String title;
		int size = 0;
		if (index == 2) {
			my = false;
			title = "Tell your friends to add you as a member of their Zentalk groups";
		} else if (index == 1) {
			title = "Go to www.zentalk.example to create or join public groups to participate in here";
		} else {
			title = "Select Options and create your own groups of Zentalk friends";
		}
		int len = defaultList2.size();
		// the footer item counts as a visible entry
		if ((defaultList2.hasExtra)&&(defaultList2.extraItem !=  null)) {
			len--;
			size++;
		}
		for (int i = 0; i < len; i++) {
			GroupItem item = (GroupItem) defaultList2.get(i);
			Group group = item.group;
			// Tab 1 shows groups with permission. Tab 0 shows own groups and tab 2 the rest.
			// The search text then hides names that do not start with it, ignoring case.
			boolean visible = (index == 1 ? group.hasPermission : item.group.isOwnGroup() == my);
			if (searchText.length() > 0) {
				if (!TextUtils.startsWithIgnoreCase(group.name, searchText)) {
					visible = false;
				}
			}
			if (visible) {
				size++;
			}
			item.setVisible(visible);
		}
		// The empty-state hint replaces the title only when no row is visible and isFinished is
		// true.
		if (size == 0 && isFinished()) {
			list.setTitle(title);
		}
		listItem.select(index);
	}
	
	private void refreshSearchResults() {
		// Rebuilds searchResults from allGroups, keeping names that start with the search text,
		// ignoring case.
		searchResults.cache.clear();
		searchResults.clear();
		int len = allGroups.items.size();
		for (int i =0; i < len;i++) {
			Group group = (Group) allGroups.getAt(i);
			if (TextUtils.startsWithIgnoreCase(group.name, searchText)) {
				searchResults.add(group);
			}
		}
	}
	/**
	 * Counts visible items in searchResults. The count is the page offset for search requests.
	 */
	final int countVisibleResults() {
		int size = 0;
		int len = searchResults.items.size();
		for (int i =0; i < len;i++) {
			GroupItem item = (GroupItem) searchResults.get(i);
			// Hidden rows are skipped, so only what the user sees sets the offset.
			if (item.isVisible()) {
				size++;
			}
		}
		return size;
	}

}
