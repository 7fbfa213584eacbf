package nl.norvelio.android.Norvelio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.norvelio.android.Norvelio.R;
import nl.zenberel.festivalapp.adapters.ImageAndLabelListAdapter;
import nl.zenberel.festivalapp.adapters.ListItemCollection;
import nl.zenberel.festivalapp.models.BaseNewsVO;

/**
 * News rows: the item's title beside its thumbnail.
 */
public class NewsAdapter extends ImageAndLabelListAdapter
{
	public NewsAdapter(Context context, int layoutResourceId, int textViewResourceId, int imageViewResourceId, int imageFallbackResourceId, ListItemCollection items)
	{
		super(context, layoutResourceId, textViewResourceId, imageViewResourceId, imageFallbackResourceId, R.id.newsListItemImageContainer, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		// A news item has no list label of its own, so the title is set on new and recycled rows.
		((TextView)view.findViewById(_textViewResourceId)).setText(((BaseNewsVO)getItem(position)).getTitle());
		return view;
	}
}
