/*
 * Builds a single-line label block with a fixed background, text color and small font. It stores
 * the show id but sets no listeners, so it only displays.
 */
package nl.zenberel.festivalapp.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

public class ThemeBlockButton extends Button {

	private String _showID;

	@SuppressWarnings("deprecation")
	public ThemeBlockButton(Context context, String showID, String label, int resourceStateNormal, int textColor, Typeface font){
		super(context);
		
		_showID = showID;
		
		this.setTransformationMethod(null);		
		this.setBackgroundResource(resourceStateNormal);
		this.setIncludeFontPadding(false);
		this.setMaxLines(1);
		this.setPadding(4, 1, 0, 0);
		this.setTypeface(font == null ? Typeface.SANS_SERIF : font);
		this.setGravity(Gravity.LEFT);
		this.setLineSpacing(-4, 1);
		this.setText(label);	
		this.setTextColor(textColor);
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		
		// Disabled, so the block does not react to clicks.
		this.setEnabled(false);
	}
}
