/*
 * Checks how news images load through the image manager, using a feed where one item's image url
 * cannot be fetched. The first test opens that item and waits for the error view. It then queues
 * loads straight on the manager and waits for their finish broadcasts, to show that a failed load
 * does not hold back later ones, even after a cached file is deleted. The second test waits until
 * the receiver count for the fail action falls back to its value from before launch.
 */
package nl.norvelio.android.Norvelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.manager.image.ImageManager;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImagesTest extends AppCase
{
	@Test
	public void aFailedDownloadShowsTheErrorWithoutStoppingLaterOnesWhichAreThenServedFromTheCache() throws Exception
	{
		writeFeed("news", "[" + news(1, "Kapotte foto", now - 60, "missing") + "," + news(2, "Extra pont op vrijdag", now - 120, "news2") + "]");
		MainActivity activity = launch();
		Loop.until(() -> FestivalApplication.getNewsManager().hasData());
		ListView list = (ListView) activity.findViewById(R.id.newsList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		NewsDetailActivity detail = next(activity, NewsDetailActivity.class);

		RelativeLayout container = (RelativeLayout) detail.findViewById(R.id.imageContainer);
		Loop.until(() -> container.findViewWithTag("imageError") != null);
		// Once the error view is in place, the throbber must be gone rather than left beside it.
		assertNull(container.findViewWithTag("throbber"));

		final List<Integer> finished = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(detail).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A broadcast without an id extra records -1, which no load here uses.
				finished.add(intent.getIntExtra("id", -1));
			}
		}, new IntentFilter(ImageManager.IMAGE_LOAD_DID_FINISH_INTENT));
		ImageManager images = ImageManager.getInstance();
		// Load 70 with the failing url is queued first, so seeing 71 finish proves the queue moved
		// past the failure.
		images.loadImage(image("missing"), 70);
		images.loadImage(image("news2"), 71);
		Loop.until(() -> finished.contains(71));
		assertTrue(images.hasImageForUrl(image("news2")));

		new File(folder.getRoot(), "images/news2.png").delete();
		images.loadImage(image("news2"), 72);
		Loop.until(() -> finished.contains(72));
	}

	@Test
	public void aListStopsListeningOnceItsLastImageHasFailed() throws Exception
	{
		writeFeed("news", "[" + news(1, "Kapotte foto", now - 120, "missing") + "]");
		int before = receivers(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT);
		launch();
		Loop.until(() -> FestivalApplication.getNewsManager().hasData());
		Loop.until(() -> receivers(ImageManager.IMAGE_LOAD_DID_FAIL_ITENT) == before);
	}
}
