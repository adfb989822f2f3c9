/*
 * Shows the user's linked identities, followed by the communities that can still be added, and
 * turns a selection into the matching action. Activation starts the identity model, registers the
 * screen as a contact book listener and builds the list. Every added, removed or updated contact
 * rebuilds the list in full, and deactivation undoes both steps. Selecting an inactive community
 * opens its login or service screen as a banner. Outside signup, selecting an identity gives it a
 * profile, set status and remove menu.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.communities.CommunityDescriptor;

import java.util.Vector;

public final class IdentitiesScreen extends BaseScreen implements ContactListener {
  /**
   * Used as both the background and the border of the "Add friends from" label row.
   */
  private static int labelStyle = -842150451;

  private SelectableContainer list;
  private FilteredContactModel identities;
  private ItemList model;
  private final String source;
  
  /**
   * Chooses the title and the command set, whether identity rows get menus, and whether a hint
   * follows the jump to the home screen.
   */
  private boolean fromSignup = false;

  public IdentitiesScreen(boolean fromSignup, String source) {
    super("AccountScreen", fromSignup ? "Add Identities" : "My Identities");
    this.source = source;
    this.fromSignup = fromSignup;
    
    this.model = new ItemList();
    this.identities = new FilteredContactModel(true, 0, null, 3, "");
    App.getInstance();
  }

  public final void onLoad() {
    addHeader();
    addChild(new Spacer(Resources.getColor(49), 1, false));

    list = new ScrollableChatList(model);
    addChild(list);

    setCommands(fromSignup ?  "account_menu_from_signup" : "account_menu_from_home");
    
    setVisible(true);
  }

  // Lists the identities already linked, followed by the communities that can still be added
  private void rebuildList() {
    CommunityManager communityManager = (CommunityManager) App.getInstance().lookup("communities");
    CommunityDescriptor[] communities = communityManager.getDescriptors();
    Vector offeredCommunities = new Vector(communities.length);
    // Clearing first keeps repeated rebuilds from listing rows twice.
    this.model.items.removeAllElements();
    
    for (int i = 0; i < communities.length; ++i) {
      CommunityDescriptor community = communities[i];
      boolean skip = false;
      
      // A community matches an identity when its id equals the contact's community id. Only the first
      // match is listed, and a matched community is not offered again.
      for (int j = 0; j < identities.size(); ++j) {
        ContactItem ci = (ContactItem)identities.get(j);
        Contact contact = ci.contact;
        if (community.getId() == contact.getCommunityId()) {
          model.add(ci);
          skip = true;
          break;
        }
      }
      
      // Only communities with feature 8 or 9 are offered; these are the same two that the select
      // handler can open a screen for.
      if (!skip && (community.hasFeature(8) || community.hasFeature(9))) {
        offeredCommunities.addElement(community);
      }
    }

    // The label row is added even when no community is offered.
    TextItem item = new TextItem(" Add friends from", -100, 0, 51, true);
    item.setBackground(labelStyle);
    item.borderColor = labelStyle;
    item.getPosition().marginLeft = 5;
    item.getPosition().marginTop = 5;
    model.add(item);
    
    for (int i = 0; i < offeredCommunities.size(); ++i) {
      CommunityDescriptor community = (CommunityDescriptor)offeredCommunities.elementAt(i);
      model.add(new CommunityItem(community));
    }
    
    focusCommunityItem();
    // A change that the server reports while the list shows is drawn at once.
    goBack();
  }

  /**
   * Focuses the first community entry, so the cursor starts on something that can be added; when
   * there is none, the selection is not touched.
   */
  private void focusCommunityItem() {
    if (model != null) {
      for (int i = 0; i < model.items.size(); ++i) {
        Component c = model.get(i);
        if (c instanceof CommunityItem) {
          selectChild(c);
          break;
        }
      }
    }
  }

  public final void paint(GraphicsContext g, int width, int height) {
    super.paint(g, width, height);
  }

  public final void handleCommand(int family, int command, Object data) {
    switch (family) {
      case 5: {
        super.handleCommand(family, command, data);
        break;
      }
	  case 4:
	    switch (command) {
	      case 5: {
	        Component selectedChild = list.getSelectedChild();
	        if (selectedChild != null) {
	          if (selectedChild instanceof CommunityItem) {
	            CommunityItem communityItem = (CommunityItem)selectedChild;
	            // An active community does nothing here. Feature 8 takes precedence over feature
	            // 9, and with neither feature no screen is posted.
	            if (!ContactManager.isCommunityActive(communityItem.community)) {
	              BaseScreen sc = null;
	              CommunityDescriptor cc = communityItem.community;
	              
	              if (cc.hasFeature(8)) {
	                sc = new AddServiceLoginScreen(cc);
	              }
	              else if (cc.hasFeature(9)) {
	                sc = new AddServiceScreen(cc);
	              }
	              
	              if (sc != null)
	                UiEvents.postBanner(sc);
	            }
	          }
	          else if (selectedChild instanceof ContactItem) {
	          	
	        	  
	        	  // During signup, identity rows get no menu.
	        	  if (! this.fromSignup){
	        		  
		        	  MenuDescriptor[] menus = new MenuDescriptor[3];
		        	  ContactItem item = (ContactItem)this.list.getSelectedChild();
		        	  Contact contact = item == null ? null : item.contact;
		        	  // The profile entry opens the screen named by source, with this contact.
		        	  Object[] profileParams = { "MainGadget",
		        			  new Object[] { this.source,  contact}};
		        	  menus[0] = new MenuDescriptor("profile", 6, 6, profileParams);
		        	  if (contact == null) {
		        		  menus[1] = MenuHelper.createDisabledMenu("set status");
		        	  } else {
		        		  // Set status is offered only when the contact's community has feature 3.
		        		  // Its text box title names the community looked up by group type, the
		        		  // box starts from the current description, and it carries the contact as
		        		  // data.
		        		  if (CommunityManager.getCommunityById(contact.getCommunityId()).hasFeature(3)) {
		        			  CommunityManager communityManager = (CommunityManager)App.getInstance().lookup("communities");
		        			  String title = new StringBuffer().append("set status (")
		        					  .append(communityManager.findByName(contact.getGroupType()).getDisplayName()).append(")").toString();
		        			  NativeTextBoxScreen textBox = new NativeTextBoxScreen("set_community_status_menu", title, contact.getDescription());
		        			  textBox.data = contact;
		        			  Object[] statusParams = { "MainGadget",
		        					  new Object[] { "NewNativeTextBoxScreen", textBox } };
		        			  menus[1] = new MenuDescriptor("set status", 6, 6, statusParams);
		        		  } else {
		        			  menus[1] = MenuHelper.createDisabledMenu("set status");
		        		  }
		        		  // An identity of community 8 cannot be removed; its remove entry is
		        		  // disabled.
		        		  if (contact.getCommunityId() != 8) {
		        			  menus[2] = new MenuDescriptor("remove", 3, 7, contact);
		        		  } else {
		        			  menus[2] = MenuHelper.createDisabledMenu("remove");
		        		  }
		        	  }
		        	  
		        	  // The menus are rebuilt on every select and attached to the selected row.
		        	  selectedChild.setMenuDescriptors(menus);
	        	  }
		          
	          }
	        }
	      }
	      // The select case above has no break, so it falls through to here and the base screen
	      // also handles command 5.
	      default: {
	        super.handleCommand(family, command, data);
	        break;
	      }
	      case 18: {
	        menuBar.handleCommand(family, command, data);
	        break;
	      }
	    }
	    break;
      default: {
        super.handleCommand(family, command, data);
        break;
      }
    }
  }

  public final void setActive(boolean active) {
    super.setActive(active);
    if (active) {
      App.getInstance().getConnection().dispatch(5, 13, Boolean.FALSE);
      this.identities.start();
      // Registration here is paired with removal on deactivation, so contact callbacks rebuild the
      // list only while the screen is active.
      App.getInstance().getContactBook().addListener(this, true);
      rebuildList();
    }
    else {
      App.getInstance().getContactBook().removeListener(this, true);
      this.identities.stop();
    }
  }

  /**
   * Each contact callback rebuilds the whole list, whichever contact changed.
   */
  public final void contactAdded(Contact contact) {
    rebuildList();
  }

  public final void contactRemoved(Contact contact) {
    rebuildList();
  }

  public final void contactUpdated(Contact contact) {
    rebuildList();
  }
  
  public final Object invokeAction(String type, Object data[]) {
    if (type.equals("JumpToHomeScreen")) {
      UiEvents.postScreen("MainGadget", new Object[] {"HomeScreen"});
      
      if (fromSignup) {
        UiEvents.showText("To add more services select Me from Options menu on this screen");
      }
      
      // Returns null after handling; any other action type goes to the base screen.
      return null;
    }
    return super.invokeAction(type, data);
  }

}
