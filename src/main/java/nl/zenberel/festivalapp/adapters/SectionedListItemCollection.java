/*
 * Groups items by section title and flattens them into one list for display, where each section
 * starts with a separator item followed by that section's items. Each add and update rebuilds the
 * flat list, the section title array and the map from title to separator position together, so the
 * three stay in step with the section map. Section order follows the map's iteration order, which
 * a HashMap does not fix.
 */
package nl.zenberel.festivalapp.adapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SectionedListItemCollection extends ListItemCollection
{
	protected Map<String, ArrayList<BaseListItem>> _sectionedItems;
    protected Map<String, Integer> _sectionPositions;
	/**
	 * Filled by the rebuild with the items of all sections, in flat-list order but without
	 * separators.
	 */
	protected ArrayList<BaseListItem> _unSectionedItems;
    protected String[] _sections;
	
	
	public ArrayList<BaseListItem> getUnSectionedItems() {
        return _unSectionedItems;
    }

    // default constuctor
	public SectionedListItemCollection()
	{
		_items = new ArrayList<BaseListItem>();
		_sectionedItems = new HashMap<String, ArrayList<BaseListItem>>();
        _unSectionedItems = new ArrayList<BaseListItem>();
	}
	
	// alternate constructor
	public SectionedListItemCollection(Map<String, ArrayList<BaseListItem>> map) {
        _items = new ArrayList<BaseListItem>();
        _sectionedItems = map;
        _unSectionedItems = new ArrayList<BaseListItem>();
        this._constructList();
	}
	
	public Object[] getSections() {
		return _sections;
	}
	
	// this method adds only items that have no section
	@Override
	public void add(BaseListItem item) {
        // An item given no section goes into the section titled "?", which gets its own separator
        // like any other.
        this.add(item, "?");
	}

    public void add(BaseListItem item, String section)
	{
		ArrayList<BaseListItem> sectionItemsList;

		// A title seen for the first time gets a new list here, and so a new separator on the
		// rebuild below.
		if (_sectionedItems.containsKey(section))
		{
			sectionItemsList = _sectionedItems.get(section);
		}
		else
		{
			sectionItemsList = new ArrayList<BaseListItem>();
			_sectionedItems.put(section, sectionItemsList);
		}

		sectionItemsList.add(item);
		// The whole flat list is rebuilt on every add, so adding items one by one grows in cost
		// quickly: 100 adds copy 1+2+...+100 = 5,050 items in total.
		this._constructList();
	}
	
	@Override
	public void remove(BaseListItem item) {
		
	}
	
	// builds the list somewhat inefficiently
	private void _constructList() {
		
		// Iterates a shallow copy so entries can be removed during the loop without emptying
		// _sectionedItems; the section lists inside are shared, not copied.
		@SuppressWarnings("unchecked")
        Map<String, ArrayList<BaseListItem>> clonedMap = (HashMap<String, ArrayList<BaseListItem>>)((HashMap<String, ArrayList<BaseListItem>>)_sectionedItems).clone();

        ArrayList<String> sectionList;

        _items.clear();
        _unSectionedItems.clear();

        sectionList = new ArrayList<String>();
        if(_sectionPositions != null) _sectionPositions.clear();

        _sectionPositions = new HashMap<String, Integer>();


        Iterator<Map.Entry<String, ArrayList<BaseListItem>>> it = clonedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();

            String title = pairs.getKey().toString();
            BaseSeperatorListItem seperator = new BaseSeperatorListItem(title);
            sectionList.add(title);
            // Records the separator's index before adding it; with sections of 2 and 3 items, the
            // separators land at 0 and 3.
            _sectionPositions.put(title, _items.size());
            _items.add(seperator);

            ArrayList<BaseListItem> items = (ArrayList<BaseListItem>)pairs.getValue();

            for (int i=0; i<items.size(); i++)
            {
                BaseListItem item = items.get(i);
                _items.add(item);
                _unSectionedItems.add(item);
            }

            it.remove(); // avoids a ConcurrentModificationException
        }

        _sections = sectionList.toArray(new String[sectionList.size()]);
	}
	
	/**
	 * Maps a section index to the flat-list index of its separator, giving 0 for an index at or
	 * past the number of sections.
	 */
	public int getPositionForSection(int section) {
        Boolean hasSection = _sections.length > section;
        if (hasSection)
        {
            String sectionTitle = _sections[section];
            return (int)_sectionPositions.get(sectionTitle);
        }
		return 0;
	}
	
	public int getSeperatorForPosition() {
		return 0;
	}
	
	// replace the sectioned items in one go
	public void update(Map<String, ArrayList<BaseListItem>> newMap) {
        // New lists replace the old ones, so lists handed out earlier by getItems or
        // getUnSectionedItems keep their old contents.
        _items = new ArrayList<BaseListItem>();
        _sectionedItems = newMap;
        _unSectionedItems = new ArrayList<BaseListItem>();

        this._constructList();
	}
}
