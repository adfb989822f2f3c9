package com.valrivel.client.application.gadget.wall;

import com.valrivel.shared.wall.WallPostTransferrable;
import com.valrivel.shared.wall.WallTransferrable;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.CacheStore;
import unnamed.ForwardItem;
import unnamed.WallDataSource;

/**
 * The walls of each owner, kept as a Vector of WallTransferrable in the "wallcache" partition
 * under the owner id. Changes to the owner that is on screen are passed to the listening
 * WallDataSource, whose label is that owner id.
 */
public final class WallCache {
	private final CacheStore store;
	private final Vector listeners = new Vector();
	private String currentOwner;

	public WallCache(CacheStore store) {
		this.store = store;
	}

	/**
	 * Never null: an owner without walls gets an empty list, which is kept.
	 */
	public final Vector getWalls(String ownerId) {
		Vector walls = (Vector) store.load("wallcache", ownerId, true);
		if (walls == null) {
			walls = new Vector();
			store.store("wallcache", ownerId, walls, true);
		}
		return walls;
	}

	/**
	 * A new wall list. Walls already cached keep their posts; walls no longer listed are dropped.
	 */
	public final void setWalls(Object[] walls) {
		Vector owners = new Vector();
		for (int i = 0; i < walls.length; i++) {
			String owner = ((WallTransferrable) walls[i]).owner;
			if (!owners.contains(owner)) {
				owners.addElement(owner);
			}
		}
		for (int o = 0; o < owners.size(); o++) {
			String owner = (String) owners.elementAt(o);
			Vector cached = getWalls(owner);
			Vector fresh = new Vector();
			for (int i = 0; i < walls.length; i++) {
				WallTransferrable wall = (WallTransferrable) walls[i];
				if (!wall.owner.equals(owner)) {
					continue;
				}
				int known = cached.indexOf(wall);
				if (known != -1) {
					WallTransferrable old = (WallTransferrable) cached.elementAt(known);
					old.copyFrom(wall, false);
					wall = old;
				}
				fresh.addElement(wall);
			}
			cached.removeAllElements();
			for (int i = 0; i < fresh.size(); i++) {
				cached.addElement(fresh.elementAt(i));
			}
			WallDataSource listener = findListener(owner);
			if (listener != null) {
				listener.setItems(cached);
			}
		}
	}

	/**
	 * A wall with its posts; they replace the cached posts of that wall.
	 */
	public final void addWall(WallTransferrable wall) {
		WallTransferrable cached = findWall(wall.owner, wall.wallId);
		if (cached == null) {
			getWalls(wall.owner).addElement(wall);
			cached = wall;
		} else {
			cached.copyFrom(wall, true);
		}
		notifyPosts(cached);
	}

	/**
	 * A pushed wall whose posts are new: they go before the cached posts of that wall.
	 */
	public final void prependPosts(WallTransferrable wall) {
		WallTransferrable cached = findWall(wall.owner, wall.wallId);
		if (cached == null) {
			return;
		}
		for (int i = wall.posts.size() - 1; i >= 0; i--) {
			Object post = wall.posts.elementAt(i);
			if (!cached.posts.contains(post)) {
				cached.posts.insertElementAt(post, 0);
			}
		}
		notifyPosts(cached);
	}

	/**
	 * New name, title or theme of a wall; its posts stay.
	 */
	public final void update(WallTransferrable wall) {
		WallTransferrable cached = findWall(wall.owner, wall.wallId);
		if (cached != null) {
			cached.copyFrom(wall, false);
			WallDataSource listener = findListener(wall.owner);
			if (listener != null) {
				listener.setItems(getWalls(wall.owner));
			}
		}
	}

	/**
	 * The local copy of a post just sent, shown before the server echoes it.
	 */
	public final void addPost(String wallOwnerId, String wallId, WallPostTransferrable post) {
		WallTransferrable cached = findWall(wallOwnerId, wallId);
		if (cached != null) {
			cached.posts.insertElementAt(post, 0);
			notifyPosts(cached);
		}
	}

	/**
	 * A deleted post: it leaves the cache and the screen.
	 */
	public final void removePost(String ownerId, String wallId, long postId) {
		WallTransferrable cached = findWall(ownerId, wallId);
		if (cached != null) {
			for (int i = 0; i < cached.posts.size(); i++) {
				if (((WallPostTransferrable) cached.posts.elementAt(i)).id == postId) {
					cached.posts.removeElementAt(i);
					break;
				}
			}
		}
		WallDataSource listener = findListener(ownerId);
		if (listener != null) {
			listener.removePost(wallId, postId);
		}
	}

	public final void clear() {
		for (Enumeration e = store.keys("wallcache"); e.hasMoreElements();) {
			Object walls = e.nextElement();
			if (walls instanceof Vector) {
				((Vector) walls).removeAllElements();
			}
		}
	}

	public final ForwardItem[] getItems() {
		Vector all = new Vector();
		for (Enumeration e = store.keys("wallcache"); e.hasMoreElements();) {
			Object walls = e.nextElement();
			if (walls instanceof Vector) {
				for (int i = 0; i < ((Vector) walls).size(); i++) {
					all.addElement(((Vector) walls).elementAt(i));
				}
			}
		}
		ForwardItem[] items = new ForwardItem[all.size()];
		all.copyInto(items);
		return items;
	}

	public final void addListener(WallDataSource listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public final void removeListener(WallDataSource listener) {
		listeners.removeElement(listener);
	}

	public final void setCurrentOwner(String ownerId) {
		currentOwner = ownerId;
	}

	private WallTransferrable findWall(String ownerId, String wallId) {
		Vector walls = getWalls(ownerId);
		for (int i = 0; i < walls.size(); i++) {
			WallTransferrable wall = (WallTransferrable) walls.elementAt(i);
			if (wall.wallId.equals(wallId)) {
				return wall;
			}
		}
		return null;
	}

	/**
	 * Only the owner on screen is reported, to the listener that shows it.
	 */
	private WallDataSource findListener(String ownerId) {
		if (currentOwner == null || !currentOwner.equals(ownerId)) {
			return null;
		}
		for (int i = 0; i < listeners.size(); i++) {
			WallDataSource listener = (WallDataSource) listeners.elementAt(i);
			if (ownerId.equals(listener.getLabel())) {
				return listener;
			}
		}
		return null;
	}

	private void notifyPosts(WallTransferrable wall) {
		WallDataSource listener = findListener(wall.owner);
		if (listener != null) {
			listener.setSource(wall);
		}
	}
}
