/*
 * Builds the partners screen entirely in code: a header whose back button closes the activity, a
 * title, and a scroll view holding the partner tiles. The partners arrive as a JSON array string
 * in the EXTRA_PARTNERS_DATA intent extra and are laid out two per row, each tile half the display
 * width.
 */
package nl.norvelio.android.Norvelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import nl.norvelio.android.Norvelio.views.HeaderView;
import nl.norvelio.android.Norvelio.views.PartnerTile;
import nl.norvelio.android.Norvelio.views.TitleView;
import nl.norvelio.android.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnersActivity extends Activity
{
	/**
	 * Intent extra key. Its value must be a JSON array of partner objects.
	 */
	public static final String EXTRA_PARTNERS_DATA = "extraPartnersData";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout layout = setupLayout();
		setContentView(layout);
	}


	private LinearLayout setupLayout()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getResources().getColor(R.color.detail_bg));


		HeaderView header = new HeaderView(this);
		header.getBackButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		layout.addView(header);

		TitleView titleView = new TitleView(this, 1);
		titleView.setTitle(R.string.title_partners);
		layout.addView(titleView);

		ScrollView scrollView = new ScrollView(this);
		// The weight of 1.0 lets the scroll view take all the height left under the header and the
		// title.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		layout.addView(scrollView);

		final LinearLayout itemsLayout = new LinearLayout(this);
		itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(itemsLayout);

		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		Intent intent = getIntent();
		// Without the extra, the screen shows only the header and the title above an empty list.
		if (intent.hasExtra(EXTRA_PARTNERS_DATA))
		{
			Display display = getWindowManager().getDefaultDisplay();
			Point displaySize = ScreenUtils.getDisplaySize(display);

			// Two tiles per row
			int tileSize = (displaySize.x / 2);
			try
			{
				JSONArray partnersData = new JSONArray(intent.getStringExtra(EXTRA_PARTNERS_DATA));

				LinearLayout partnersRow = null;

				for (int i = 0; i < partnersData.length(); i++)
				{
					// Each even index starts a new horizontal row. Five partners, for example,
					// give rows of 2, 2 and 1 tiles, and an empty array adds no rows.
					if (i % 2 == 0)
					{
						partnersRow = new LinearLayout(this);
						partnersRow.setOrientation(LinearLayout.HORIZONTAL);
						partnersRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						itemsLayout.addView(partnersRow);
					}


					JSONObject partnerData = partnersData.getJSONObject(i);

					// The last argument is true for the left tile of each row (even index).
					PartnerTile tile = new PartnerTile(this, tileSize, partnerData, i % 2 == 0);
					partnersRow.addView(tile);
				}

				Log.i("blup", "we have partnersData");
			}
			catch (JSONException e)
			{
				// Tiles added before a malformed entry stay on screen, and the remaining entries
				// are skipped.
				e.printStackTrace();
			}
		}

		return layout;
	}
}
