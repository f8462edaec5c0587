/*
 * Keeps one static backpack of up to 35 slots as parallel id and quantity arrays, with the first
 * count slots in use and packed from index zero. add checks canAdd before placing an item.
 * Stackable ids share one slot capped at 99, while other ids take one slot each. remove and
 * removeAt close gaps by shifting later slots left, and save and load copy the arrays through
 * GameCanvas.
 */
package app.game;

import app.support.GameCanvas;
import app.game.ui.GameScreen;

public final class ItemBag
{
	public static byte count;							// number of Items in backpack
	public static byte[] itemIds = new byte[35];					// Item list
	public static int[] itemCounts = new int[35];	
	
	public static byte noItem = -1;
	private static int i;

	public static void save()
	{
		GameCanvas.writePackedInt(count, 17, GameScreen.saveSlot);
		for(int i = 0; i < 35; i++){
			// Offsets the slot index by saveSlot*35 so each save slot has its own block of 35
			// entries; slot 2 uses indices 70 to 104.
			ItemBag.i = i+(GameScreen.saveSlot*35);
			GameCanvas.writePackedInt(itemIds[i], 65, ItemBag.i);
			GameCanvas.writePackedInt(itemCounts[i], 1748, ItemBag.i);
		}
	}
	
	public static void load()
	{
		count = (byte)GameCanvas.readPackedInt(17, GameScreen.saveSlot);
		for(int i = 0; i < 35; i++){
			ItemBag.i = i+(GameScreen.saveSlot*35);
			itemIds[i] = (byte)GameCanvas.readPackedInt(65, ItemBag.i);
			itemCounts[i] = (byte)GameCanvas.readPackedInt(1748, ItemBag.i);
		}
	}
	
	public static void clear()
	{
		count = 0;
		for(int i = 0; i < 35; i++){
			itemCounts[i] = 0;
			itemIds[i] = -1;
		}
	}
	
	public static int getCount(byte Item_id)
	{		
		// return available units
		if(indexOf(Item_id) >= 0)
			return itemCounts[indexOf(Item_id)];
		else
			return 0;
	}
	
	public static int getGroupTotal(byte pGroup)
	{
		int total = 0;
		switch(pGroup)
		{
		// Groups 8 to 11 each cover four consecutive ids starting at 35+(group-8)*4, so group 10
		// sums ids 43 to 46; any other group gives 0.
		case 8:
			for(int i = 0; i < 4; i++)
				total += getCount((byte)(i+35));
			break;
		case 9:
			for(int i = 0; i < 4; i++)
				total += getCount((byte)(i+39));
			break;
		case 10:
			for(int i = 0; i < 4; i++)
				total += getCount((byte)(i+43));
			break;
		case 11:
			for(int i = 0; i < 4; i++)
				total += getCount((byte)(i+47));
			break;
		}
		
		return total;
	}
	
	
	/**
	 * Returns -1 when the item fits, the item id when an existing stack would pass 99, -2 when a
	 * non-stackable id is already held, and -3 when all 35 slots are used.
	 */
	public static byte canAdd(byte Item_id, int qty)
	{	
		if( Item.stackable[Item_id] )
		{	
			if( contains( Item_id ) )
			{
				if( getCount( Item_id ) + qty > 99 )
					return Item_id;
			}
			else
			{
				if( count >= 35 )
					return -3;
			}
		}
		else
		{
			if( contains( Item_id ) )
				return -2;
	
			if( count >= 35 )
				return -3;
		}
	
		return -1;
	}
	
	
	public static boolean contains(byte id)
	{
		for(int i = 0; i < count; i++)
		{
			if(itemIds[i] == id)
				return true;
		}
		return false;
	}
	
	public static void removeAt(int index)
	{
		// Stops at 34 so i+1 stays inside the arrays when the bag is full; the freed last slot is
		// reset below.
		for(int i = index; i < count && i != 34; i++)
		{
			itemIds[i] = itemIds[i+1];
			itemCounts[i] = itemCounts[i+1];
		}
		int i = ((count==35)?34:count);
		itemIds[i] = -1;
		itemCounts[i] = 0;
		
		if(--count < 0)
			count = 0;
	}
	
	private static int indexOf(byte pId)
	{
		for(int i = 0; i < count; i++)
		{
			if(itemIds[i] == pId)
				return i;
		}
		return -1;
	}
	
	
	public static boolean add(byte Item_id, int qty)
	{
		if(qty <= 0) qty = 1;
	
		// -1 : item can be added
		if( canAdd( Item_id, qty ) == -1 )
		{
			// stackable
			if( Item.stackable[Item_id] )
			{
				if(contains(Item_id))
				{
					itemCounts[indexOf(Item_id)] += qty;
					if(itemCounts[indexOf(Item_id)] > 99)
						itemCounts[indexOf(Item_id)] = 99;
				}
	
				else
				{
					// A new stack may be asked for more than 99, e.g. qty 150 passes canAdd and is
					// stored as 99.
					itemIds[count] = Item_id;
					itemCounts[count] = qty;
					if(itemCounts[count] > 99)
						itemCounts[count] = 99;
					count++;
				}
			}
			else
			{
				itemIds[count] = Item_id;
				itemCounts[count] = 1;
				count++;
			}
		}
	
		else
		{	
			// error code
			return false;
		}
	
		return true;
	}
	

	public static void remove(byte id, int qty)
	{
		int index;
		int count;
		
		// ignore empty slot
		if((count = getCount(id)) > 0)
		{
			index = indexOf(id);
			// remove
			if(qty >= count)
			{
				removeAt(index);
			}
	
			// reduce count
			else
				itemCounts[index] -= qty;
	
		}
	}

	
	public static void consumeGroup(byte pGroup, int pNum)
	{
		// Sums the group's ids in order until the total reaches pNum or four ids are checked,
		// leaving j as the number of ids used; with counts 5 and 10 and pNum 8, the loop ends at
		// total 15 with j 2.
		int totalCount = getCount((byte)(35+((pGroup-8)<<2)));
		int j = 1;
		for(int i = 1; i < 4 && totalCount < pNum; i++)
		{
			totalCount += getCount((byte)(35+((pGroup-8)<<2)+j));
			j++;
		}
		
		// Takes the surplus off the last id used: 10-(15-8)=3, so the earlier id is removed whole
		// by the 99 request and 3 come from the last.
		totalCount = getCount((byte)(35+((pGroup-8)<<2)+j-1)) - (totalCount-pNum);
			
		for(int k = 0; k < j; k++)
		{
			if(k==j-1)
				remove((byte)(35+((pGroup-8)<<2)+j-1), totalCount);
			else
				remove((byte)(35+((pGroup-8)<<2)+k), 99);
		}
	}

};
