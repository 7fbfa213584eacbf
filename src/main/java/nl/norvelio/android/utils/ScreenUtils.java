/*
 * Converts dp to pixels through the festival library's helper, and reads a display's size into a
 * new Point.
 */
package nl.norvelio.android.utils;

import android.graphics.Point;
import android.view.Display;

import nl.zenberel.festivalapp.helpers.NumberHelper;

public class ScreenUtils
{
	public static int getPixelsForDp(int dp)
	{
		return NumberHelper.pixelToDensityPixel(dp);
	}

	public static Point getDisplaySize(Display display)
	{
		Point size = new Point();
		display.getSize(size);
		return size;
	}
}
