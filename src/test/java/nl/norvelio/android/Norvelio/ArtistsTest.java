/*
 * Tests the artists tab on AppCase's feed: the sectioned list, narrowing it by search text,
 * opening an artist's first show, a push for an artist, and a recycled row whose old image
 * download finishes late. label() reads the label of any adapter row, so section headers appear as
 * letters such as "#" or "B".
 */
package nl.norvelio.android.Norvelio;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.manager.image.ImageManager;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		// Index 2 selects the artists tab.
		tabs(activity).setTabByIndex(2);
		// The list and its adapter exist only once the tab's content is built, so the test polls
		// for both.
		Loop.until(() -> activity.findViewById(R.id.artistsList) != null && ((ListView) activity.findViewById(R.id.artistsList)).getAdapter() != null);
		ListView list = (ListView) activity.findViewById(R.id.artistsList);
		// Eight rows, four artists and four headers: # 2 Lanen, B blauwe Uur, M Mira Vos, Z
		// Zeezout; the lowercase b still falls under B.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("#", label(list, 0));
		assertEquals("2 Lanen", label(list, 1));
		assertEquals("B", label(list, 2));

		EditText search = (EditText) activity.findViewById(R.id.artistsEditText);
		search.setText("xyz");
		// With no match the list empties and the empty view is shown.
		Loop.until(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListView).getVisibility());
		search.setText("");
		Loop.until(() -> list.getAdapter().getCount() == 8);
		search.setText("ZEE");
		// "ZEE" matches Zeezout regardless of case: the Z header plus one artist make two rows.
		Loop.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("Zeezout", label(list, 1));

		// Position 0 is the Z header; the detail checked below must come from the click on the
		// artist in row 1.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ArtistDetailActivity detail = next(activity, ArtistDetailActivity.class);
		assertEquals("Zeezout", ((TextView) detail.findViewById(R.id.showDetailTitleTextView)).getText().toString());
		String date = ((TextView) detail.findViewById(R.id.showDetailDateTextView)).getText().toString();
		// Zeezout's first show is item 101 at Hoofdpodium, which starts at now + 3600.
		assertTrue(date, date.startsWith("Hoofdpodium | vrijdag " + time(now + 3600) + " - "));
		// The favourite button is visible because that show still lies ahead.
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) detail.findViewById(R.id.showFavoriteButtonContainer)).getChildAt(0).getVisibility());
	}

	@Test
	public void aPushForAnArtistOpensItOnTheArtistsTab() throws Exception
	{
		Intent push = new Intent(FestivalApplication.getAppContext(), MainActivity.class);
		// The payload names an artist with id 1.
		push.putExtra("pushPayload", "{\"extra\": {\"type\": \"artist\", \"id\": \"1\"}}");
		MainActivity activity = launch(push);
		// The test switches to the artists tab and then waits for the detail activity to be
		// started.
		tabs(activity).setTabByIndex(2);
		Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The artist id arrives in the extraArtistId extra unchanged from the payload.
		assertEquals("1", next(activity, ArtistDetailActivity.class).getIntent().getStringExtra("extraArtistId"));
	}

	@Test
	public void aRowReusedWhileItsImageLoadsKeepsTheImageOfItsNewArtist() throws Exception
	{
		MainActivity activity = launch();
		tabs(activity).setTabByIndex(2);
		Loop.until(() -> activity.findViewById(R.id.artistsList) != null && ((ListView) activity.findViewById(R.id.artistsList)).getAdapter() != null);
		// Waits for the first images, then deletes the cached PNGs so the rows below have to
		// download again.
		Loop.idle(300);
		for (File image : imageCache().listFiles((dir, name) -> name.endsWith(".png"))) image.delete();

		ListView list = (ListView) activity.findViewById(R.id.artistsList);
		assertEquals("Zeezout", label(list, 7));
		// A row is built for Zeezout at position 7, starting the show1 download, and is then
		// reused for Mira Vos at 5.
		View row = list.getAdapter().getView(7, null, list);
		assertEquals("Mira Vos", label(list, 5));
		list.getAdapter().getView(5, row, list);
		Loop.until(() -> ImageManager.getInstance().hasImageForUrl(image("show1")));
		Loop.idle(300);
		// Mira Vos has no image, so the late show1 download must not land in the reused row.
		assertNull(((ImageView) row.findViewById(R.id.artistListItemAvatarImageView)).getDrawable());
	}
}
