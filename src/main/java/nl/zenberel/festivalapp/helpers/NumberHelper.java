/*
 * Converts a density-independent count to physical pixels by multiplying by the screen density and
 * rounding to nearest, so 10 at density 1.5 gives (int) 15.5 = 15.
 */
package nl.zenberel.festivalapp.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

import nl.zenberel.festivalapp.app.FestivalApplication;

public class NumberHelper {
	public static int pixelToDensityPixel(int pixel) {
		Context context = FestivalApplication.getAppContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final float scale = metrics.density;
		return (int) (pixel * scale + 0.5f);
	}
}
