/*
 * Supplies TabHost tab content: each createTabContent call returns a new empty View on the stored
 * context, whatever the tag.
 */
package nl.zenberel.festivalapp.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class TabContainer implements TabHost.TabContentFactory
{
	private Context _context;
	
	public TabContainer(Context context)
	{
		this._context = context;
	}
	
	// factory method
	
	@Override
	public View createTabContent(String tag)
	{
		return new View(this._context);
	}
}
