/*
 * A list item that also supplies a bitmap image.
 */
package nl.zenberel.festivalapp.interfaces;

import android.graphics.Bitmap;

public interface IImageListItem extends IListItem {
	public Bitmap getImage();
}
