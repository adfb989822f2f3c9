package unnamed;

import com.valrivel.messaging.GetGroupListCall;

final class GroupListLoader extends TimedAction {
   private final GroupsScreen owner;

   public GroupListLoader(GroupsScreen owner) {
      super(0, (Object)null, (short)2);
      this.owner = owner;
   }

   public final void runAction() {
      // The owner's timer is cleared first, so a new search can schedule another run.
      this.owner.searchTimer = null;
      GetGroupListCall call;
      // A non-empty previous query that the text no longer extends starts a fresh 1002 call with
      // 0. Otherwise a 1001 call continues with countVisibleResults.
      if(this.owner.lastQuery.length() != 0 && !this.owner.searchText.startsWith(this.owner.lastQuery)) {
         call = new GetGroupListCall(1002, 0, this.owner.searchText);
      } else {
         call = new GetGroupListCall(1001, this.owner.countVisibleResults(), this.owner.searchText);
      }

      App.getInstance().getUploadController().postEvent(10006, 0, call, 0, 60000L);
      // The next run compares against the text just requested.
      this.owner.lastQuery = this.owner.searchText;
   }
}
