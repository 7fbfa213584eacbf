/*
 * News item parsed from JSON into an id, title, intro, body, optional image and thumbnail, and a
 * date given in seconds. getFormattedDate formats that date through DateHelper, so it needs
 * parseData to have reached the date line.
 */
package nl.norvelio.android.Norvelio.model;

import nl.zenberel.festivalapp.helpers.DateHelper;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.models.BaseNewsVO;
import nl.zenberel.festivalapp.utils.CalendarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsVO extends BaseNewsVO implements IDataVO
{
	private String _id;
	private Boolean _hasImage = false;
	
	@Override
	public String getId()
	{
		return (_id);
	}
	
	public Boolean getHasImage()
	{
		return (_hasImage);
	}
	
	@Override
	public String getFormattedDate()
	{
		return (DateHelper.getNewsCreationDate(_date.getTimeInMillis()));
	}
	
	@Override
	public void parseData(JSONObject data)
	{
		try
		{
			_id			= data.getString("newsId");
			_title		= data.getString("title");
			_intro		= data.getString("intro");
			_body		= data.getString("body");

			// The thumbnail is read only when the image is non-null; it also becomes the list
			// image.
			if (!data.isNull("image"))
			{
				_imageUrl = data.getString("image");
				_thumbUrl = data.getString("thumb");
				_listImage = _thumbUrl;
				_hasImage = true;
			}
						
			// The seconds value becomes a Calendar. It is parsed last, so any earlier missing key
			// leaves _date unset.
			_date = CalendarUtil.convertSecondsToCalendar(data.getInt("date"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
