/*
 * Callbacks through which ImageLoadTask delivers a downloaded bitmap or reports a failure.
 */
package nl.zenberel.festivalapp.manager.image;

import android.graphics.Bitmap;

public interface IImageLoadListener {
	public void onImageLoadComplete(ImageLoadTask task, Bitmap image);
	
	public void onImageLoadError(ImageLoadTask task);
}
