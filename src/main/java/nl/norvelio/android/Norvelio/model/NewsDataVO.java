/*
 * News collection that passes NewsVO as the item class to the base, with the modification date and
 * raw data.
 */
package nl.norvelio.android.Norvelio.model;

import java.io.Serializable;
import java.util.Date;

import nl.zenberel.festivalapp.models.DataCollectionVO;

public class NewsDataVO extends DataCollectionVO implements Serializable
{
	public NewsDataVO(Date modificationDate, Object data)
	{
		super(modificationDate, NewsVO.class, data);
	}
}
