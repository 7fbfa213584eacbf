package nl.norvelio.android.Norvelio.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.utils.ScreenUtils;

import org.json.JSONObject;

/**
 * A square partner tile: the logo and the title, opening the partner's site when tapped. The left
 * tile of a row has a divider on its right side.
 */
public class PartnerTile extends LinearLayout
{
	public PartnerTile(final Context context, int size, final JSONObject partner, boolean left)
	{
		super(context);
		// The gap beside the left tile and under each tile shows the screen's background as a divider.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = left ? ScreenUtils.getPixelsForDp(1) : 0;
		params.bottomMargin = ScreenUtils.getPixelsForDp(1);
		setLayoutParams(params);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);

		ImageView logo = new ImageView(context);
		logo.setLayoutParams(new LinearLayout.LayoutParams(size / 2, size / 2));
		addView(logo);
		Glide.with(context).load(partner.optString("image")).fitCenter().into(logo);

		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(getResources().getColor(R.color.new_blue_main));
		title.setText(partner.optString("title"));
		addView(title);

		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(partner.optString("url"))));
			}
		});
	}
}
