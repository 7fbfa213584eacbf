/*
 * Builds SectionedListItemCollection from ordered maps of section names to items and checks the
 * flat list, in which each section gives a separator and then its items, along with the section
 * lookups.
 */
package nl.zenberel.festivalapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.adapters.BaseSeperatorListItem;
import nl.zenberel.festivalapp.adapters.SectionedListItemCollection;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SectionedListItemCollectionTest
{
	private static ArrayList<BaseListItem> items(String... labels)
	{
		ArrayList<BaseListItem> items = new ArrayList<BaseListItem>();
		// Each item is an anonymous BaseListItem whose initializer sets _label directly.
		for (String label : labels) items.add(new BaseListItem() {{ _label = label; }});
		return items;
	}

	@Test
	public void eachSectionStartsWithASeparatorAtItsPositionAndUpdateReplacesAll()
	{
		LinkedHashMap<String, ArrayList<BaseListItem>> map = new LinkedHashMap<String, ArrayList<BaseListItem>>();
		map.put("A", items("Aap", "Anker"));
		map.put("B", items("Boot"));
		SectionedListItemCollection collection = new SectionedListItemCollection(map);

		// The list is A, Aap, Anker, B, Boot: five entries, with separators at 0 and 3.
		assertEquals(5, collection.size());
		assertArrayEquals(new Object[] {"A", "B"}, collection.getSections());
		assertEquals(0, collection.getPositionForSection(0));
		assertEquals(3, collection.getPositionForSection(1));
		// A section index past the two that were given falls back to position 0.
		assertEquals(0, collection.getPositionForSection(7));
		assertEquals("Boot", collection.get(4).getLabel());
		// The three plain items, without their separators.
		assertEquals(3, collection.getUnSectionedItems().size());

		LinkedHashMap<String, ArrayList<BaseListItem>> filtered = new LinkedHashMap<String, ArrayList<BaseListItem>>();
		filtered.put("Z", items("Zee"));
		// update drops the old sections, so Z's separator comes first.
		collection.update(filtered);
		assertEquals(Arrays.asList("Z", "Zee"), Arrays.asList(collection.get(0).getLabel(), collection.get(1).getLabel()));
		assertTrue(collection.get(0) instanceof BaseSeperatorListItem);
	}

	@Test
	public void itemsAddedWithoutASectionGoUnderAQuestionMark()
	{
		SectionedListItemCollection collection = new SectionedListItemCollection();
		collection.add(items("Los").get(0));
		// An item with no section gets a "?" separator in front of it.
		assertEquals("?", collection.get(0).getLabel());
		assertEquals("Los", collection.get(1).getLabel());
	}
}
