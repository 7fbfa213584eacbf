/*
 * Artist model that extends base artist parsing with image, thumbnail and link fields read from a
 * JSON object. parseData runs the base parse first, then fills these fields. A parsed thumbnail
 * also goes into the base list image, which getListImage returns. The image hash joins the MD5 of
 * the image URL and its file name with "_".
 */
package nl.norvelio.android.Norvelio.model;

import nl.zenberel.festivalapp.models.BaseArtistVO;
import nl.zenberel.festivalapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistVO extends BaseArtistVO
{
	private String _facebookUrl;
	private String _twitterUrl;
	private String _soundCloudUrl;
	private String _imdbUrl;
	private String _siteUrl;
	private String _imageUrl;
	private String _thumbUrl;
	private String _imageUrlHash;
	private String _tags;
	/**
	 * Stays false unless parseData finds a non-null "image".
	 */
	private Boolean _hasImage = false;
	
	public String getFacebookUrl()
	{
		return _facebookUrl;
	}
	
	public String getTwitterUrl()
	{
		return _twitterUrl;
	}
	
	public String getSoundCloudUrl()
	{
		return _soundCloudUrl;
	}
	
	public String getImdbUrl()
	{
		return _imdbUrl;
	}
	
	public String getSiteUrl()
	{
		return _siteUrl;
	}
	
	public String getImageUrl()
	{
		return _imageUrl;
	}
	
	public String getThumbUrl()
	{
		return _thumbUrl;
	}
	
	public String getImageHash()
	{
		return _imageUrlHash;
	}
	
	public String getTags()
	{
		return _tags;
	}
	
	public Boolean getHasImage()
	{
		return _hasImage;
	}
	
	@Override
	public String getListImage()
	{
		return _listImage;
	}
	
	@Override
	public void parseData(JSONObject data)
	{		
		super.parseData(data);
		
		try
		{
			// A missing key makes getString throw. The catch only prints it, so every field after
			// the failing key stays unset.
			_imageUrl	= data.getString("image");
			// The hash is built before the null check below, from whatever getString returned.
			_imageUrlHash	= StringUtils.md5(_imageUrl) + "_" + StringUtils.getFileName(_imageUrl);
			
			// No tags available
			_tags = "";
			
			// Only a non-null image sets _hasImage.
			if (!data.isNull("image"))
			{
				_imageUrl = data.getString("image");
				_hasImage = true;
			}
			
			if (!data.isNull("thumb"))
			{
				// The thumbnail fills both _thumbUrl and the base list image.
				_thumbUrl = _listImage = data.getString("thumb");
			}
			
			// All five link keys are required; one missing leaves it and the later links null.
			_facebookUrl	= data.getString("facebookLink");
			_twitterUrl		= data.getString("twitterLink");
			_soundCloudUrl	= data.getString("soundCloudLink");
			_imdbUrl		= data.getString("imdbLink");
			_siteUrl		= data.getString("siteLink");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
