/*
 * Holds the items an adapter reads by position, with add, remove and replacement of the whole
 * backing list.
 */
package nl.zenberel.festivalapp.adapters;

import java.util.ArrayList;
import java.util.Arrays;

public class ListItemCollection
{
	protected ArrayList<? super BaseListItem> _items;
	
	public ArrayList<BaseListItem> getItems() {
        return (ArrayList<BaseListItem>)_items;
    }

	public ListItemCollection()
	{
	}
	
	/**
	 * Copies the array into a resizable list, since the list from Arrays.asList alone cannot grow
	 * or shrink.
	 */
	public ListItemCollection(BaseListItem[] list)
	{
		_items = new ArrayList<BaseListItem>(Arrays.asList(list));
	}

	public void add(BaseListItem item) {
        _items.add(item);
	}
	public void remove(BaseListItem item) {
        _items.remove(item);
	}

	/**
	 * Reports 0 while no list has been set, as after the no-argument constructor.
	 */
	public int size() {
        if (_items != null)
            return _items.size();
        else
		    return 0;
	}
	
	public BaseListItem get(int position) {
        return (BaseListItem)_items.get(position);
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show through.
	 */
	public void updateList(ArrayList<? super BaseListItem> newList)
	{
		_items = newList;
	}
}
