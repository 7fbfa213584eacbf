/*
 * Keeps app-wide settings in static fields that are filled from an XML document. loadRawData walks
 * the parser's events, takes the name attribute of each start tag as a key and hands the text
 * inside that tag to parseKey. parseKey strips line breaks and spaces, then stores the text as an
 * int, Boolean, String or String[] for a known key, or in a map for any other key. The getters
 * only read these fields, so a setting that was never loaded reads as null or zero. Parse errors
 * go to the analytics manager instead of reaching the caller.
 */
package nl.zenberel.festivalapp.general;

import java.util.HashMap;
import java.util.Map;

import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;

import org.xmlpull.v1.XmlPullParser;

public class GeneralVariables
{
	/**
	 * A Boolean object, so getLive returns null, not false, until a live entry has been parsed.
	 */
	private static Boolean _live;
	private static int _earlyProgramTestSeconds;
	private static int _urlRequestTimeoutInterval;
	private static int _googleAnalyticsDispatchPeriod; 
	private static int _programRefreshTimerInterval; 
	private static int _programHourWidth; 
	private static int _programTimelineHeight; 
	private static int _programLocationRows; 
	private static int _programLocationRowHeight;
	private static int _programLocationRowWidth;
	private static int _programShowBlockMarginHorizontal;
	private static int _programShowBlockMarginVertical;
	private static int _programShowDetailPopupOffset;
	private static int _personalProgramSoonHourRange; 
	private static int _personalProgramLaterHourRange; 
	private static int _notificationMinutesBeforeShow; 
	private static String _programJSONUrl;
	private static String _newsJSONUrl;
	private static String _informationJSONUrl;
	private static String _mapJSONUrl;
	private static String _apiVersion;
	private static String _apiSecret;
	private static String _eventTimeZone; 
	private static String _programFilename; 
	private static String _artistsFilename; 
	private static String _newsFilename; 
	private static String _informationFilename; 
	private static String _mapFilename; 
	private static String _personalProgramFilename; 
	private static String _googleAnalyticsAccountId; 
	private static String _googleAnalyticsDevelopmentAccountId; 
	private static String _userPreferencesFile; 
	private static String _programDayIndexPreference; 
	private static String _alertsEnabledPreference;
	private static String _alertsIndexPreference;
	/**
	 * Null until a twitterHashTags entry is parsed.
	 */
	private static String[] _twitterHashTags;
	
	/**
	 * Holds every key that matches none of the constants, each with its stripped text as a String;
	 * a repeated key replaces the earlier value.
	 */
	private static final Map<String, Object> _customValues = new HashMap<String, Object>();
	
	// keys of the general variables
	
	private static final String LIVE = "live";
	/**
	 * parseKey compares these with equals, so a name attribute must match exactly, case included;
	 * a misspelled name lands in _customValues instead of its field.
	 */
	private static final String EARLY_PROGRAM_TEST_SECONDS = "earlyProgramTestSeconds";
	private static final String URL_REQUEST_TIMEOUT_INTERVAL = "urlRequestTimeoutInterval";
	private static final String GOOGLE_ANALYTICS_DISPATCH_PERIOD = "googleAnalyticsDispatchPeriod";
	private static final String PROGRAM_REFRESH_TIMER_INTERVAL = "programRefreshTimerInterval";
	private static final String PROGRAM_HOUR_WIDTH = "programHourWidth"; 
	private static final String PROGRAM_TIMELINE_HEIGHT = "programTimelineHeight";
	private static final String PROGRAM_LOCATION_ROWS  = "programLocationRows";
	private static final String PROGRAM_LOCATION_ROW_HEIGHT  = "programLocationRowHeight";
	private static final String PROGRAM_LOCATION_ROW_WIDTH  = "programLocationRowWidth";
	private static final String PROGRAM_SHOW_BLOCK_MARGIN_HORIZONTAL  = "programShowBlockMarginHorizontal";
	private static final String PROGRAM_SHOW_BLOCK_MARGIN_VERTICAL  = "programShowBlockMarginVertical";
	private static final String PROGRAM_SHOW_DETAIL_POPUP_OFFSET = "programShowDetailPopupOffset";
	private static final String PERSONAL_PROGRAM_SOON_HOUR_RANGE = "personalProgramSoonHourRange"; 
	private static final String PERSONAL_PROGRAM_LATER_HOUR_RANGE = "personalProgramLaterHourRange"; 
	private static final String NOTIFICATION_MINUTES_BEFORE_SHOW = "notificationMinutesBeforeShow"; 
	private static final String PROGRAM_JSON_URL = "programJSONUrl";
	private static final String NEWS_JSON_URL = "newsJSONUrl";
	private static final String INFORMATION_JSON_URL = "informationJSONUrl";
	private static final String MAP_JSON_URL = "mapJSONUrl";
	private static final String API_VERSION = "apiVersion";
	private static final String API_SECRET = "apiSecret";
	private static final String EVENT_TIME_ZONE = "eventTimeZone";
	private static final String PROGRAM_FILENAME = "programFilename";
	private static final String ARTISTS_FILENAME = "artistsFilename";
	private static final String NEWS_FILENAME = "newsFilename";
	private static final String INFORMATION_FILENAME = "informationFilename";
	private static final String MAP_FILENAME = "mapFilename";
	private static final String PERSONAL_PROGRAM_FILENAME = "personalProgramFilename";
	private static final String GOOGLE_ANALYTICS_ACCOUNT_ID = "googleAnalyticsAccountId";
	private static final String GOOGLE_ANALYTICS_DEVELOPMENT_ACCOUNT_ID = "googleAnalyticsDevelopmentAccountId";
	private static final String USER_PREFERENCES_FILE  = "userPreferencesFile";
	private static final String PROGRAM_DAY_INDEX_PREFERENCE = "programDayIndexPreference";
	private static final String ALERTS_ENABLED_PREFERENCE = "alertsEnabledPreference";
	private static final String ALERTS_INDEX_PREFERENCE = "alertsIndexPreference";
	private static final String TWITTER_HASH_TAGS = "twitterHashTags";
	
	// getters
	
	public static Boolean getLive()
	{
		return _live;
	}
	
	public static int getEarlyProgramTestSeconds()
	{
		return _earlyProgramTestSeconds;
	}
	
	public static int getUrlRequestTimeoutInterval()
	{
		return _urlRequestTimeoutInterval;
	}
	
	public static int getGoogleAnalyticsDispatchPeriod()
	{
		return _googleAnalyticsDispatchPeriod;
	}
	
	public static int getProgramRefreshTimerInterval()
	{
		return _programRefreshTimerInterval;
	}
	
	public static int getProgramHourWidth()
	{
		return _programHourWidth;
	}
	
	public static int getProgramTimelineHeight()
	{
		return _programTimelineHeight;
	}
	
	public static int getProgramLocationRows()
	{
		return _programLocationRows;
	}
	
	public static int getProgramLocationRowWidth()
	{
		return _programLocationRowWidth;
	}
	
	public static int getProgramLocationRowHeight()
	{
		return _programLocationRowHeight;
	}
	
	public static int getProgramShowBlockMarginHorizontal()
	{
		return _programShowBlockMarginHorizontal;
	}
	
	public static int getProgramShowBlockMarginVertical()
	{
		return _programShowBlockMarginVertical;
	}
	
	public static int getProgramShowDetailPopupOffset()
	{
		return _programShowDetailPopupOffset;
	}
	
	public static int getPersonalProgramSoonHourRange()
	{
		return _personalProgramSoonHourRange;
	}
	
	public static int getPersonalProgramLaterHourRange()
	{
		return _personalProgramLaterHourRange;
	}
	
	public static int getNotificationMinutesBeforeShow()
	{
		return _notificationMinutesBeforeShow;
	}
	
	/**
	 * No parsed key affects this; it returns the same literal whatever was loaded.
	 */
	public static String getGateway()
	{
		return "";
	}
	
	public static String getProgramJSONUrl()
	{
		return _programJSONUrl;
	}
	
	public static String getNewsJSONUrl()
	{
		return _newsJSONUrl;
	}
	
	public static String getInformationJSONUrl()
	{
		return _informationJSONUrl;
	}
	
	public static String getMapJSONUrl()
	{
		return _mapJSONUrl;
	}
	
	public static String getApiVersion()
	{
		return _apiVersion;
	}
	
	public static String getApiSecret()
	{
		return _apiSecret;
	}
	
	public static String getEventTimeZone()
	{
		return _eventTimeZone;
	}
	
	public static String getProgramFilename()
	{
		return _programFilename;
	}
	
	public static String getArtistFilename()
	{
		return _artistsFilename;
	}
	
	public static String getNewsFilename()
	{
		return _newsFilename;
	}
	
	public static String getInformationFilename()
	{
		return _informationFilename;
	}
	
	public static String getMapFilename()
	{
		return _mapFilename;
	}
	
	public static String getPersonalProgramFilename()
	{
		return _personalProgramFilename;
	}
	
	public static String getGoogleAnalyticsAccountId()
	{
		return _googleAnalyticsAccountId;
	}
	
	public static String getGoogleAnalyticsDevelopmentAccountId()
	{
		return _googleAnalyticsDevelopmentAccountId;
	}
	
	public static String getUserPreferencesFile()
	{
		return _userPreferencesFile;
	}
	
	public static String getProgramDayIndexPreference()
	{
		return _programDayIndexPreference;
	}
	
	public static String getAlertsEnabledPreference()
	{
		return _alertsEnabledPreference;
	}
	
	public static String getAlertsIndexPreference()
	{
		return _alertsIndexPreference;
	}
	
	public static String[] getTwitterHashTags()
	{
		return _twitterHashTags;
	}
	
	public static Object getCustomValue()
	{
		return null;
	}
	
	// loading
	
	public final static void loadRawData(XmlPullParser xpp)
	{			
		// This outer try catches parser failures, such as malformed XML or an I/O error from next.
		// Such a failure ends the whole load at that point, and fields set before it keep their
		// values.
		try
		{
			// The loop starts from the event the parser is on now, so entries the caller has
			// already stepped past are not read.
			int eventType = xpp.getEventType();
			// Because the key starts as null, text before the first start tag is ignored.
			String key = null;
		
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
		     // Event types without a case, such as a processing instruction, change nothing here.
		     switch (eventType)
		     {
			     case XmlPullParser.START_DOCUMENT:
			    	 
			    	 break;
			     
			     case XmlPullParser.START_TAG:
			    	 
			    	 // The key is the name attribute of the latest start tag until its end tag. A
			    	 // tag without the attribute gives null.
			    	 key = xpp.getAttributeValue(null, "name");
			    	 
			         break;
			         
			     case XmlPullParser.END_TAG:
			    	 
			    	 // Text between entries, such as indentation, belongs to no key.
			    	 key = null;
			         break;
			         
			     case XmlPullParser.TEXT:
			    	 
			    	 // This inner try stops one bad value, such as non-numeric text for an int
			    	 // key, from ending the load. The exception is tracked and the loop goes on to
			    	 // the next entry.
			    	 try
			    	 {
			    		// For example, <item name="programHourWidth">120</item> sets the key at
			    		// the start tag, passes "120" here and clears the key at the end tag. A
			    		// nested start tag replaces the key until its own end tag clears it, so
			    		// text after that inner end tag, still inside the outer tag, is ignored.
			    		if (key != null) GeneralVariables.parseKey(key, xpp.getText());
			    	 }
			    	 catch(Exception exception)
					 {
						 GoogleAnalyticsManager.getSharedInstance().trackException(GeneralVariables.class, exception);
					 }
					 
			         break;
		     }
		     
		     // This advance runs for every event type, including after a caught value error, so
		     // the loop keeps moving toward END_DOCUMENT.
		     eventType = xpp.next();
			}
		}
		catch(Exception exception)
		{
			// The error is only tracked; the caller gets no sign that the load stopped early.
			GoogleAnalyticsManager.getSharedInstance().trackException(GeneralVariables.class, exception);
		}
	}
	
	/**
	 * The key is matched against the constants in order and the first match wins. Int keys go
	 * through Integer.parseInt, which throws NumberFormatException on empty or non-numeric text.
	 * The throw leaves that field at its earlier value and reaches the caller's catch.
	 */
	private static void parseKey(String key, String value)
	{
		// remove break lines and white spaces
		while (value.indexOf("\r") != -1 || value.indexOf("\n") != -1 || value.indexOf(" ") != -1)
		{
			value = value.replace("\n", "");
			value = value.replace("\r", "");
			value = value.replace(" ", "");
		}
		
		if (key.equals(LIVE))
		{
			// Boolean.valueOf gives true only for "true" in any case; any other text, such as
			// "yes" or "1", gives false.
			_live = Boolean.valueOf(value);
		}
		else if (key.equals(EARLY_PROGRAM_TEST_SECONDS))
		{
			// For example, the text " 30\n" is stripped to "30" and stored as 30.
			_earlyProgramTestSeconds = Integer.parseInt(value);
		}
		else if (key.equals(URL_REQUEST_TIMEOUT_INTERVAL))
		{
			_urlRequestTimeoutInterval = Integer.parseInt(value);
		}
		else if (key.equals(GOOGLE_ANALYTICS_DISPATCH_PERIOD))
		{
			_googleAnalyticsDispatchPeriod = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_REFRESH_TIMER_INTERVAL))
		{
			_programRefreshTimerInterval = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_HOUR_WIDTH))
		{
			_programHourWidth = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_TIMELINE_HEIGHT))
		{
			_programTimelineHeight = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_LOCATION_ROWS))
		{
			_programLocationRows = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_LOCATION_ROW_WIDTH))
		{
			_programLocationRowWidth = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_LOCATION_ROW_HEIGHT))
		{
			_programLocationRowHeight = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_SHOW_BLOCK_MARGIN_HORIZONTAL))
		{
			_programShowBlockMarginHorizontal = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_SHOW_BLOCK_MARGIN_VERTICAL))
		{
			_programShowBlockMarginVertical = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_SHOW_DETAIL_POPUP_OFFSET))
		{
			_programShowDetailPopupOffset = Integer.parseInt(value);
		}
		else if (key.equals(PERSONAL_PROGRAM_SOON_HOUR_RANGE))
		{
			_personalProgramSoonHourRange = Integer.parseInt(value);
		}
		else if (key.equals(PERSONAL_PROGRAM_LATER_HOUR_RANGE))
		{
			_personalProgramLaterHourRange = Integer.parseInt(value);
		}
		else if (key.equals(NOTIFICATION_MINUTES_BEFORE_SHOW))
		{
			_notificationMinutesBeforeShow = Integer.parseInt(value);
		}
		else if (key.equals(PROGRAM_JSON_URL))
		{
			// String settings take the stripped text unchanged, so URLs, file names and ids must
			// not rely on literal spaces.
			_programJSONUrl = value;
		}
		else if (key.equals(NEWS_JSON_URL))
		{
			_newsJSONUrl = value;
		}
		else if (key.equals(INFORMATION_JSON_URL))
		{
			_informationJSONUrl = value;
		}
		else if (key.equals(MAP_JSON_URL))
		{
			_mapJSONUrl = value;
		}
		else if (key.equals(API_VERSION))
		{
			_apiVersion = value;
		}
		else if (key.equals(API_SECRET))
		{
			_apiSecret = value;
		}
		else if (key.equals(EVENT_TIME_ZONE))
		{
			_eventTimeZone = value;
		}
		else if (key.equals(PROGRAM_FILENAME))
		{
			_programFilename = value;
		}
		else if (key.equals(NEWS_FILENAME))
		{
			_newsFilename = value;
		}
		else if (key.equals(INFORMATION_FILENAME))
		{
			_informationFilename = value;
		}
		else if (key.equals(MAP_FILENAME))
		{
			_mapFilename = value;
		}
		else if (key.equals(ARTISTS_FILENAME))
		{
			_artistsFilename = value;
		}
		else if (key.equals(PERSONAL_PROGRAM_FILENAME))
		{
			_personalProgramFilename = value;
		}
		else if (key.equals(GOOGLE_ANALYTICS_ACCOUNT_ID))
		{
			_googleAnalyticsAccountId = value;
		}
		else if (key.equals(GOOGLE_ANALYTICS_DEVELOPMENT_ACCOUNT_ID))
		{
			_googleAnalyticsDevelopmentAccountId = value;
		}
		else if (key.equals(USER_PREFERENCES_FILE))
		{
			_userPreferencesFile = value;
		}
		else if (key.equals(PROGRAM_DAY_INDEX_PREFERENCE))
		{
			_programDayIndexPreference = value;
		}
		else if (key.equals(ALERTS_ENABLED_PREFERENCE))
		{
			_alertsEnabledPreference = value;
		}
		else if (key.equals(ALERTS_INDEX_PREFERENCE))
		{
			_alertsIndexPreference = value;
		}
		else if (key.equals(TWITTER_HASH_TAGS))
		{
			// Spaces were stripped already, so "#a, #b" splits into "#a" and "#b". String.split
			// drops trailing empty parts, so "#a,#b," also gives two tags.
			_twitterHashTags = value.split(",");
		}
		else
		{
			// application specific general variables
			
			_customValues.put(key, value);
		}
	}
}
