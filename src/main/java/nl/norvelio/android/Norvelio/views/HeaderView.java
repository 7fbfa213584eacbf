package nl.norvelio.android.Norvelio.views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.norvelio.android.Norvelio.R;

/**
 * The header bar with its back button, as the layouts include it, for screens built in code.
 */
public class HeaderView extends LinearLayout
{
	public HeaderView(Context context)
	{
		super(context);
		inflate(context, R.layout.header, this);
	}

	public Button getBackButton()
	{
		return (Button)findViewById(R.id.backButton);
	}
}
