/*
 * Pairs a wall item with a new ItemList. hashCode delegates to the wrapped item, in line with
 * equals, which holds for the holder itself or an equal wall item.
 */
package unnamed;

import com.valrivel.shared.wall.WallTransferrable;

final class WallItemHolder
{
	public WallTransferrable transferrable;
	public ItemList list;
	
	public WallItemHolder(WallTransferrable transferrable)
	{
		list = new ItemList();
		this.transferrable = transferrable;
	}
	
	/**
	 * Compares the wrapped item against a WallTransferrable, not against another holder.
	 */
	public final boolean equals(Object that)
	{
		if (this == that)return true;
		if (that == null)return false;
		if (that instanceof WallTransferrable)
		{
			WallTransferrable wall = (WallTransferrable) that;
			return transferrable.equals(wall);
		}
		return false;
	}
	
	public final int hashCode()
	{
		return transferrable.hashCode();
	}
}
