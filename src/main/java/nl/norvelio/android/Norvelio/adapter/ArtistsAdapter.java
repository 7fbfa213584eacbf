/*
 * Lists artists in alphabetical sections with a search by name. The constructor copies the
 * collection's unsectioned items once; the filter always searches that full copy and not the rows
 * shown now, so after a narrow search an empty one brings everyone back. performFiltering runs on
 * the Filter's worker thread and regroups the matches through the program data; publishResults
 * puts the new sections into the collection and refreshes the list.
 */
package nl.norvelio.android.Norvelio.adapter;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Map;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.adapters.BaseSectionedImageListAdapter;
import nl.zenberel.festivalapp.adapters.SectionedListItemCollection;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.managers.ProgramManager;

/**
 * Artists in alphabetical sections. The filter narrows them by name and regroups the matches.
 */
public class ArtistsAdapter extends BaseSectionedImageListAdapter
{
	/**
	 * The full artist list; it is never changed after construction.
	 */
	private final ArrayList<BaseListItem> _allArtists;

	public ArtistsAdapter(Context context, int resource, int seperatorViewResource, int textViewResource, int imageViewResource, int seperatorTextViewResource, int imageContainerResourceId, int imageFallbackResourceId, SectionedListItemCollection collection)
	{
		super(context, resource, seperatorViewResource, textViewResource, imageViewResource, seperatorTextViewResource, imageContainerResourceId, imageFallbackResourceId, collection);
		// A copy, so later section updates to the collection do not shrink the list the search
		// runs on.
		_allArtists = new ArrayList<BaseListItem>(collection.getUnSectionedItems());
	}

	@Override
	public Filter getFilter()
	{
		return _filter;
	}

	private final Filter _filter = new Filter()
	{
		@Override
		protected FilterResults performFiltering(CharSequence keyword)
		{
			// Empty text keeps every artist; otherwise the name must contain it, ignoring case.
			String search = keyword == null ? "" : keyword.toString().toLowerCase();
			ArrayList<BaseListItem> matches = new ArrayList<BaseListItem>();

			for (BaseListItem artist : _allArtists)
			{
				if (artist.getLabel().toLowerCase().contains(search)) matches.add(artist);
			}

			FilterResults results = new FilterResults();
			// count holds matched artists only, while the list also shows section headers: "ZEE"
			// matches one artist but gives two rows.
			results.values = ((ProgramManager)FestivalApplication.getProgramManager()).getProgramData().convertArtistListToAlphabeticalMap(matches);
			results.count = matches.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence keyword, FilterResults results)
		{
			((SectionedListItemCollection)_collection).update((Map<String, ArrayList<BaseListItem>>)results.values);
			// The list redraws only after this notify, so it must follow the update.
			notifyDataSetChanged();
		}
	};
}
