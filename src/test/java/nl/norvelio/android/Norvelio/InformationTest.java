/*
 * Drives the information tab at index 4 of the main screen. It covers the section list built from
 * the feed, the map section opening a screen that its back button closes, and a detail screen with
 * title, category, html body and image. It also covers the sticky partner block, which opens a
 * tile grid whose tiles start a view intent for their site. openInformation waits for a populated
 * list, tap clicks a freshly built row, and collect gathers the tiles from the view tree.
 */
package nl.norvelio.android.Norvelio;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.norvelio.android.Norvelio.views.PartnerTile;
import nl.zenberel.festivalapp.adapters.BaseListItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InformationTest extends AppCase
{
	private MainActivity openInformation() throws Exception
	{
		MainActivity activity = launch();
		tabs(activity).setTabByIndex(4);
		// Keeps the looper running until the list view exists and has an adapter, since callers
		// read the adapter right after return.
		Loop.until(() -> activity.findViewById(R.id.informationList) != null && ((ListView) activity.findViewById(R.id.informationList)).getAdapter() != null);
		return activity;
	}

	private static void tap(ListView list, int position)
	{
		// A null convertView makes the adapter build a new row; the position is passed as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void sectionsFromTheFeedWithTheMapFirstWhichOpensAndCloses() throws Exception
	{
		MainActivity activity = openInformation();
		ListView list = (ListView) activity.findViewById(R.id.informationList);
		String[] labels = {"Algemene informatie", "Plattegrond", "Openingstijden", "Munten", "Vervoer", "Boot"};
		// Checking the count first catches extra or missing sections that the label loop alone
		// would not.
		assertEquals(labels.length, list.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++)
		{
			assertEquals(labels[i], ((BaseListItem) list.getAdapter().getItem(i)).getLabel());
		}

		tap(list, 1);
		MapActivity map = next(activity, MapActivity.class);
		ViewGroup screen = (ViewGroup) map.findViewById(android.R.id.content);
		// The title is taken as the second child of the first child of the content view, so this
		// line depends on that layout shape.
		assertEquals(map.getString(R.string.title_map), ((TextView) ((ViewGroup) screen.getChildAt(0)).getChildAt(1)).getText().toString());
		map.findViewById(R.id.backButton).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void anItemOpensItsDetailAndThePartnerBlockItsTilesWhichOpenTheSites() throws Exception
	{
		MainActivity activity = openInformation();
		tap((ListView) activity.findViewById(R.id.informationList), 2);
		InformationDetailActivity detail = next(activity, InformationDetailActivity.class);
		assertEquals("Openingstijden", ((TextView) detail.findViewById(R.id.informationDetailTitleTextView)).getText().toString());
		assertEquals("Algemene informatie", ((TextView) detail.findViewById(R.id.informationDetailCategoryTextView)).getText().toString());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.informationDetailBodyWebView)).getLastLoadDataWithBaseURL().data.contains("<p><b>Intro Openingstijden</b></p>"));
		ImageView image = (ImageView) detail.findViewById(R.id.informationDetailImageView);
		Loop.until(() -> image.getDrawable() != null);

		assertEquals("Partners", ((TextView) activity.findViewById(R.id.informationStickyLabelTextView)).getText().toString());
		activity.findViewById(R.id.informationSticky).performClick();
		PartnersActivity partners = next(activity, PartnersActivity.class);
		List<PartnerTile> tiles = new ArrayList<PartnerTile>();
		collect(partners.findViewById(android.R.id.content), tiles);
		assertEquals(3, tiles.size());
		// The first two tiles share one parent row, while the third is half the display width by
		// integer division, e.g. 240 px on a 480 px display.
		assertEquals(tiles.get(0).getParent(), tiles.get(1).getParent());
		assertEquals(partners.getWindowManager().getDefaultDisplay().getWidth() / 2, tiles.get(2).getLayoutParams().width);

		tiles.get(2).performClick();
		Intent site = shadowOf(partners).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://example.org/3", site.getDataString());
	}

	private static void collect(View view, List<PartnerTile> tiles)
	{
		// Depth first; the search does not descend into a PartnerTile, so tiles nested inside a
		// tile would not be counted.
		if (view instanceof PartnerTile) tiles.add((PartnerTile) view);
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), tiles);
		}
	}
}
