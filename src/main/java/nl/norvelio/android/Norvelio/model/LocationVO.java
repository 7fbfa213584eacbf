/*
 * Location model that adds coordinates and a color index to base location parsing. It reads its
 * own fields first, then always runs the base parseData, even when its own fields fail.
 */
package nl.norvelio.android.Norvelio.model;

import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.models.BaseLocationVO;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationVO extends BaseLocationVO
{	
	private double _lat;
	private double _lng;
	private int _colorIndex;
	
	public double getLat()
	{
		return (_lat);
	}
	
	public double getLng()
	{
		return (_lng);
	}
	
	public int getColorIndex()
	{
		return (_colorIndex);
	}
	
	@Override
	public void parseData(JSONObject data)
	{
		try
		{
			_colorIndex	= data.getInt("colorIndex");
			// A value read back as the string "null" gives 0 rather than going to getDouble.
			_lat = "null".equals(data.getString("lat")) ? 0 : data.getDouble("lat");
			_lng = !"null".equals(data.getString("lng")) ? data.getDouble("lng") : 0;
		}
		catch (JSONException e)
		{
			// A failure is reported to analytics; fields parsed before it keep their values.
			GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
		}
		
		// Outside the try, so base parsing runs even after a JSON error.
		super.parseData(data);
	}
}
