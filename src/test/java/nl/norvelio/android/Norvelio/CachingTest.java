/*
 * Checks reload caching for the program feed. count registers a local broadcast receiver that
 * tallies one action, so a test can wait for a load to finish or fail. The first test reloads
 * twice and compares the identity of the program object, moving the feed file's time forward
 * before the second reload. The second serves an array where an object is expected and checks that
 * nothing is cached.
 */
package nl.norvelio.android.Norvelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import nl.norvelio.android.Norvelio.model.ProgramDataVO;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.ProgramManager;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/**
 * BaseDataManager: a feed is reprocessed only when its modificationDate changes, and cached only
 * when it could be processed.
 */
public class CachingTest extends AppCase
{
	/** Counts the broadcasts of the action from now on. */
	private static AtomicInteger count(String action)
	{
		// The receiver increments this counter, and the test's polling reads it.
		final AtomicInteger broadcasts = new AtomicInteger();
		LocalBroadcastManager.getInstance(FestivalApplication.getAppContext()).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				broadcasts.incrementAndGet();
			}
		}, new IntentFilter(action));
		return broadcasts;
	}

	@Test
	public void anUnchangedModificationDateKeepsTheDataAndAChangedOneReprocessesIt() throws Exception
	{
		launch();
		ProgramDataVO first = program();
		// Registered after launch, so the first load is not counted.
		AtomicInteger loads = count(ProgramManager.PROGRAM_LOAD_DID_FINISH_INTENT);

		FestivalApplication.getProgramManager().reloadData();
		Loop.until(() -> loads.get() == 1);
		// The same object shows the unchanged response was not processed again.
		assertSame(first, program());

		File feed = new File(folder.getRoot(), "program.json");
		// Moving the file time 5000 ms forward changes what the feed reports, so the next reload
		// builds a new program object.
		feed.setLastModified(feed.lastModified() + 5000);
		FestivalApplication.getProgramManager().reloadData();
		Loop.until(() -> loads.get() == 2);
		assertNotSame(first, program());
	}

	@Test
	public void aResponseThatCannotBeProcessedIsAFailedLoadAndIsNotCached() throws Exception
	{
		// An empty array replaces the expected object, and it is written before any launch, so
		// there is no earlier cache.
		writeFeed("program", "[]");
		AtomicInteger failures = count(ProgramManager.PROGRAM_LOAD_DID_FAIL_ITENT);

		FestivalApplication.getProgramManager().reloadData();
		Loop.until(() -> failures.get() == 1);
		// The failed load leaves no cached data.
		assertFalse(FestivalApplication.getProgramManager().hasCachedData());
	}
}
