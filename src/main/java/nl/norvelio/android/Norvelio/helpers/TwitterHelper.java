package nl.norvelio.android.Norvelio.helpers;

public class TwitterHelper
{
	public static final int MAX_TWEET_CHARACTERS = 140;

	public static String truncateMessage(String message, String postFix, String[] hashTags)
	{
		String hashTagString = "";
		
		for (int hashTagIndex = 0; hashTagIndex < hashTags.length; hashTagIndex++)
		{
			hashTagString += (hashTagIndex != 0 ? " #" : "#");
			hashTagString += hashTags[hashTagIndex].toUpperCase();
		}
		
		// Room left for the message text. Example: postfix of 10 and "#A #B" (5) gives 140 - 10 -
		// 5 - 1 = 124. A longer text is cut to 121 plus "...", and the full result is exactly 140;
		// a text that fits stays whole.
		int maxCharacters = MAX_TWEET_CHARACTERS - postFix.length() - hashTagString.length() - 1;
		
		String truncatedMessage = message.length() <= maxCharacters ? message : message.substring(0, maxCharacters - 3) + "...";
		truncatedMessage += postFix;
		truncatedMessage += " " + hashTagString;
		
		return (truncatedMessage);
	}

}
