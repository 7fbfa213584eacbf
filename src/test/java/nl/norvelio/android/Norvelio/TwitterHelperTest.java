/*
 * Checks TwitterHelper.truncateMessage, which joins a message, a suffix and upper-cased hash tags
 * and cuts the message with "..." only when the whole would pass the limit.
 */
package nl.norvelio.android.Norvelio;

import nl.norvelio.android.Norvelio.helpers.TwitterHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TwitterHelperTest
{
	private static String text(int length)
	{
		return new String(new char[length]).replace('\0', 'x');
	}

	@Test
	public void aLongMessageIsCutSoTheWholeTweetIsExactly140()
	{
		String tweet = TwitterHelper.truncateMessage(text(300), " facebook.com/Norvelio", new String[] {"norvelio", "festival"});
		// 95 x's, "...", the 22-character suffix and " #NORVELIO #FESTIVAL" (20) add up to 140.
		assertEquals(TwitterHelper.MAX_TWEET_CHARACTERS, tweet.length());
		assertEquals(text(95) + "... facebook.com/Norvelio #NORVELIO #FESTIVAL", tweet);
	}

	@Test
	public void aMessageThatFitsStaysWholeHoweverShort()
	{
		assertEquals("abcdefghij! #A", TwitterHelper.truncateMessage("abcdefghij", "!", new String[] {"a"}));
		assertEquals("ab! #A", TwitterHelper.truncateMessage("ab", "!", new String[] {"a"}));
	}
}
