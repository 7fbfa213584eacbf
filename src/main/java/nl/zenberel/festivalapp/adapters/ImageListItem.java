/*
 * List item carrying an image reference, returned as is and null unless set.
 */
package nl.zenberel.festivalapp.adapters;

import java.io.Serializable;

public class ImageListItem extends BaseListItem implements Serializable
{
	protected String _listImage;
	
	public ImageListItem()
	{
		
	}
	
	public String getListImage()
	{
		return _listImage;
	}
}
