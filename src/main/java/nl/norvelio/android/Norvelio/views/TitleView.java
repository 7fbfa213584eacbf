package nl.norvelio.android.Norvelio.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.utils.ScreenUtils;

/**
 * The screen title in Bebas Neue, like the layouts' title. Type 0 is a tab screen's title, type 1
 * a detail screen's below a header; they differ only in background colour.
 */
public class TitleView extends TextView
{
	public TitleView(Context context, int type)
	{
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getPixelsForDp(48)));
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue Bold.otf"));
		setBackgroundResource(type == 1 ? R.color.title_detail_bg : R.color.title_tab_bg);
	}

	public void setTitle(int resId)
	{
		setText(resId);
	}
}
