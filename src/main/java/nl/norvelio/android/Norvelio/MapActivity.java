/*
 * Builds the site map screen entirely in code: a vertical layout holds the header bar, a title and
 * a scroll area below them. The map image sits in a horizontal scroller nested inside a vertical
 * scroller, so it keeps its own size and can be panned both ways.
 */
package nl.norvelio.android.Norvelio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import nl.norvelio.android.Norvelio.views.HeaderView;
import nl.norvelio.android.Norvelio.views.TitleView;

/**
 * The festival site map, built in code like the partners screen; the picture scrolls both ways.
 */
public class MapActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getResources().getColor(R.color.detail_bg));

		HeaderView header = new HeaderView(this);
		header.getBackButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back only closes this activity; nothing else is kept or saved.
				finish();
			}
		});
		layout.addView(header);

		// Type 1 gives the title the detail background, matching a screen that sits below a
		// header.
		TitleView titleView = new TitleView(this, 1);
		titleView.setTitle(R.string.title_map);
		layout.addView(titleView);

		ScrollView scrollView = new ScrollView(this);
		// Height 0 with weight 1.0 gives the scroll area all the height the header and title
		// leave.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
		ImageView map = new ImageView(this);
		map.setImageResource(R.drawable.site_map);
		horizontalScrollView.addView(map);
		scrollView.addView(horizontalScrollView);
		layout.addView(scrollView);

		setContentView(layout);
	}
}
