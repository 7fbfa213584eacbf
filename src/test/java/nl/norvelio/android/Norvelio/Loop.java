/*
 * until checks the condition before each idle(20) and throws an AssertionError once more than
 * 15000 ms of wall time have passed. idle advances the looper clock and sleeps in 20 ms steps, at
 * least once, until its time is up.
 */
package nl.norvelio.android.Norvelio;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper while background work (AsyncTask, threads, Glide) ends there.
 */
public class Loop
{
	public static void until(Callable<Boolean> condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			idle(20);
		}
	}

	public static void idle(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		while (System.currentTimeMillis() < end);
	}
}
