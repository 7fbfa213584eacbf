package nl.norvelio.android.Norvelio;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import nl.zenberel.festivalapp.adapters.BaseListItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArtistsTest extends AppCase
{
	private static String label(ListView list, int position)
	{
		return ((BaseListItem) list.getAdapter().getItem(position)).getLabel();
	}

	@Test
	public void artistsInSectionsNarrowByNameAndOpenWithTheirFirstShow() throws Exception
	{
		MainActivity activity = launch();
		tabs(activity).setTabByIndex(2);
		Loop.until(() -> activity.findViewById(R.id.artistsList) != null && ((ListView) activity.findViewById(R.id.artistsList)).getAdapter() != null);
		ListView list = (ListView) activity.findViewById(R.id.artistsList);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("#", label(list, 0));
		assertEquals("2 Lanen", label(list, 1));
		assertEquals("B", label(list, 2));

		EditText search = (EditText) activity.findViewById(R.id.artistsEditText);
		search.setText("xyz");
		Loop.until(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListView).getVisibility());
		search.setText("");
		Loop.until(() -> list.getAdapter().getCount() == 8);
		search.setText("ZEE");
		Loop.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("Zeezout", label(list, 1));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ArtistDetailActivity detail = next(activity, ArtistDetailActivity.class);
		assertEquals("Zeezout", ((TextView) detail.findViewById(R.id.showDetailTitleTextView)).getText().toString());
		String date = ((TextView) detail.findViewById(R.id.showDetailDateTextView)).getText().toString();
		assertTrue(date, date.startsWith("Hoofdpodium | vrijdag " + time(now + 3600) + " - "));
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) detail.findViewById(R.id.showFavoriteButtonContainer)).getChildAt(0).getVisibility());
	}
}
