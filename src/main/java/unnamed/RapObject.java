package unnamed;

import java.util.Vector;

/**
 * Represents a RAP object.
 * Implements Dictionary to provide slightly more helpful methods, plus a couple
 * of specialisations.
 */

public final class RapObject implements Dictionary {
	final static int
	VECTOR		= 0,
	OBJECT		= 1,
	
	//for legacy dictionaries
	DEF_SIZE		= 7,
	GROWTH_LIMIT	= 30,
	
	//for RapVectors (VECTOR)
	DEF_VEC_SIZE	= 5,	
	DEF_VEC_EXPAND	= 0;
	
	/**
	 * Layout: slots[0] holds the entry count as an Integer. Each key sits at an odd index i and
	 * its value at i + 1, so allocate(n) gives n key positions.
	 */
	public Object[] slots;	//for a dictionary, (slot 0 is the size, then odd entries are keys, even entries values)
	public Object payload; //for everything else
	
	/**
	 * RapObject type
	 * can be VECTOR, OBJECT or 5 (see final statics)
	 */
	public final int type;
	
	String className;
	
	public RapObject(int type, byte atype) {
		this.type = type;
		allocate(this, DEF_SIZE);
	}
	
	public RapObject(int type) {
		this(type, (byte) 0);
		// Only types 0, 1 and 5 are accepted. The dictionary is already allocated before an
		// unknown type throws.
		switch (type) {
		case 0:
			// Capacity 5 with an increment of 0, so the Vector doubles its capacity when it fills.
			this.payload = new Vector(DEF_VEC_SIZE, DEF_VEC_EXPAND);
			break;
		case 1:
		case 5:
			break;
		default:
			throw new RuntimeException("Unknown Rap Object type: " + type);
		}
	}

	/**
	 * Only the holder's class name is kept. buildTransferrable later creates a fresh instance from
	 * it.
	 */
	public RapObject(Transferrable holder) {
		this(holder.getClass().getName());
	}

	public RapObject(String className) {
		this(OBJECT, (byte) 0);
		this.className = className;
	}

	/**
	 * Put an object into hash table.
	 * This also rehashes the table when it fills up.
	 */
	public final void put(Object k, Object e) {
		//this one does not use get() so access slots directly
		Object[] slots = this.slots;
		int slot = findSlot(k, slots);
		//null in the slot at which this key would go indicates
		//that the key is not in the table, and that we wish to add it
		if (slots[slot] == null) {
			Integer size = new Integer(((Integer) slots[0]).intValue() + 1);
			// Rehash once the new count reaches a third of the array, which is about two thirds of
			// the key positions. With 15 slots (7 key positions) the fifth insert rehashes first,
			// so at least one key position always stays null and findSlot's probe ends.
			if (size.intValue() >= slots.length / 3) {
				rehash();
				//we have assigned a new slots array, so
				//replace the shortcut variable, and make
				//sure we look in a non-null location
				slots = this.slots;
				slot = findSlot(k, slots);
			}
			// The count is written after rehash because rehash copies the old count, which does
			// not include this key.
			slots[0] = size;
		}
		//k may have not been in the table before,
		//	or something else may have been there,
		//	but it doesn't matter. Both will be replaced
		slots[slot] = k;
		slots[slot + 1] = e;
	}
	
	/**
	 * Get an element from the hash table.
	 * This also manages the "prototype" relationship.
	 */
	public final Object get(Object k) {
		Object v, proto;
		// Walks the "prototype" chain. A null value is treated like a missing key, so a key stored
		// with null falls through to the prototype.
		for (RapObject slot = this;; slot = (RapObject) proto) {
			v = slot.getValue(k);
			if (v != null) {
				return v;
			}
			proto = slot.getValue("prototype");
			if (!(proto instanceof RapObject)) {
				//not found, and no "prototype" to follow
				return null;
			}
		}
	}

	/**
	 * Remove an element from the hash table.
	 */
	public final void removeKey(Object key) {
		
		Object moveKey;
		
		int foundIndex = -1;
		
		Object[] slots = this.slots;
		int length = slots.length - 1;
		// The doubled hash is even, so taken mod the even length it stays even, and + 1 gives an
		// odd key index from 1 to length - 1.
		int slot = (((key.hashCode() << 1) & 0x7fffffff) % length) + 1;
		
		//run until a null key, moving later entries of the
		//probe run back into the freed slot
		
		while ((moveKey = slots[slot]) != null) {
			if (moveKey.equals(key)) {
				foundIndex = slot;
				slots[foundIndex] = null;
				slots[foundIndex + 1] = null;
				slots[0] = new Integer(((Integer) slots[0]).intValue() - 1);
			}
			else if (foundIndex >= 0) {
				int naturalLoc = (((slots[slot].hashCode() << 1) & 0x7fffffff) % length) + 1;
				// Backward shift: a later entry of the run moves into the hole unless its natural
				// slot lies cyclically in (hole, slot]. Moving such an entry would put it ahead of
				// where findSlot starts looking.
				if ((slot > foundIndex && (naturalLoc > slot || naturalLoc <= foundIndex))
						|| (naturalLoc > slot && naturalLoc <= foundIndex)) {
					slots[foundIndex] = slots[slot];
					slots[(foundIndex + 1)] = slots[(slot + 1)];
					foundIndex = slot;
					slots[foundIndex] = null;
					slots[foundIndex + 1] = null;
				}
			}
			
			slot += 2;
			
			// Wrap from the last key index back to 1, because index 0 holds the count.
			if (slot >= length)
				slot = 1;
		}
	}
	
	/**
	 * Return the slot (starting from 1) that _key should be in
	 * if it is currently in the hash table. Also the position we should
	 * put the key into if it is not currently in the hash table (that is, if the item at that
	 * position contains null).
	 */
	private static int findSlot(Object key, Object[] slots) {
		// At least one key position must be null or this loop never ends. The rehash threshold in
		// put keeps that true.
		int length = slots.length - 1;
		int slot = (((key.hashCode() << 1) & 0x7fffffff) % length) + 1;
		//if the key's location returns a non-null key,
		//not the one we are looking for, continue running
		Object moveKey;
		while ((moveKey = slots[slot]) != null && !moveKey.equals(key)) {
			slot += 2;
			if (slot >= length) {
				//back to the start of the slots
				slot = 1;
			}
		}
		return slot;
	}

	/**
	 * Called from put() when the hash is filling up too fast
	 */
	private void rehash() {
		Object[] oldSlots = slots;
		int oldLength = slots.length;
		int newLength = oldLength;
		//keep the old slots to copy the entries over
		if (newLength < DEF_SIZE)
			newLength = DEF_SIZE;
		else if (newLength >= GROWTH_LIMIT)
			//large tables grow more slowly
			newLength = (newLength * 3) / 4;
		//this call will create slots with the new length
		allocate(this, newLength);
		slots[0] = oldSlots[0];
		for (int i = 1, slot; i < oldSlots.length; i += 2) {
			if (oldSlots[i] != null) {
				slot = findSlot(oldSlots[i], slots);
				slots[slot] = oldSlots[i];
				slots[slot + 1] = oldSlots[i + 1];
			}
		}
	}

	/**
	 * Allocate slots array for elements. Changes the capacity
	 * of the array according to the size argument. Should never keep a
	 * cached value of slots
	 */
	private static void allocate(RapObject v, int size) {
		// allocate(7) gives 15 slots: the count plus 7 key/value pairs.
		v.slots = new Object[(size << 1) + 1];
		//keep a count of buckets currently full
		v.slots[0] = new Integer(0);
	}

	/**
	 * Get an object from the slot. Will not continue up the
	 * prototype hierarchy.
	 */
	private Object getValue(Object k) {
		return slots[(findSlot(k, slots) + 1)];
	}
	
	/**
	 * This object may be a Vector
	 */
	public final Vector getVector() {
		if (payload instanceof Vector) {
			return (Vector) payload;
		}
		return null;
	}

	final Transferrable buildTransferrable() {
		Transferrable holder = null;
		try {
			if (!(this.className == null)) {
				// The named class needs an accessible no-argument constructor. The result is null
				// when className is null, when the instance is not a Transferrable, or when
				// creation throws.
				Object tempObject = Class.forName(this.className).newInstance();
				if (tempObject instanceof Transferrable) {
					holder = (Transferrable) tempObject;
					holder.fromDictionary(this);
				}
			}
		}
		catch (Exception ex) {
			System.err.println("RapObject.buildTransferrable failed for " + this.className);
			ex.printStackTrace();
		}
		return holder;
	}
	public final String getClassName() {
		return className;
	}
	
	public final int size() {
		return ((Integer) this.slots[0]).intValue();
	}
	
	public final Object[] keys() {
		Object[] alloc = new Object[size()];
		// Collects the keys at odd indices, not the values at i + 1, and stops once size() keys
		// are found.
		for (int i = 1, stored = 0; i < slots.length; i += 2) {
			if (slots[i] != null) {
				alloc[stored++] = slots[i];
				if (stored == alloc.length) {
					break;
				}
			}
		}
		return alloc;
	}
	/**
	 * Format the RapObject to a String suitable only for debugging
	 */
	public final String toString() {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("RapObject{");
		if (this.type == VECTOR) {
			sbuff.append("vector=").append(payload);
		}
		else if (getClassName() != null) {
			sbuff.append("class=").append(getClassName());
		}
		else if (payload != null) {
			sbuff.append("real=").append(payload);
		}
		else {
			sbuff.append("type=").append(type);
		}
		int	size = size();
		if (size > 0) {
			sbuff.append("; ").append(size).append(" attrs: ");
			for (int i = 1, stored = 0; i < this.slots.length; i += 2) {
				if (slots[i] != null) {
					sbuff.append(slots[i]).append('=').append(slots[(i + 1)]);
					if ((++stored) == size) {
						break;
					}
					sbuff.append(", ");
				}
			}
		}
		sbuff.append("}");
		return sbuff.toString();
	}
}
