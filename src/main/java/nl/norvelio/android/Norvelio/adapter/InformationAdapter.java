/*
 * Builds the sectioned information list. It fixes the information row's image container and
 * fallback thumbnail, so callers pass only the layout ids and the collection.
 */
package nl.norvelio.android.Norvelio.adapter;

import android.content.Context;

import nl.norvelio.android.Norvelio.R;
import nl.zenberel.festivalapp.adapters.BaseSectionedImageListAdapter;
import nl.zenberel.festivalapp.adapters.SectionedListItemCollection;

/**
 * Information rows in sections, each with its thumbnail.
 */
public class InformationAdapter extends BaseSectionedImageListAdapter
{
	public InformationAdapter(Context context, int resource, int seperatorViewResource, int textViewResource, int imageViewResource, int seperatorTextViewResource, SectionedListItemCollection collection)
	{
		// The base adapter gets the information image container id and the thumb_fallback
		// drawable.
		super(context, resource, seperatorViewResource, textViewResource, imageViewResource, seperatorTextViewResource, R.id.informationListItemImageContainer, R.drawable.thumb_fallback, collection);
	}
}
