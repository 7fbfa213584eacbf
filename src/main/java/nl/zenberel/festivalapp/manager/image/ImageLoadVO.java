/*
 * Pairs a caller-chosen numeric id with an image URL for one queued download.
 */
package nl.zenberel.festivalapp.manager.image;

public class ImageLoadVO {
	private int _id;
	private String _url;
	
	public int getId() {
		return _id;
	}
	public String getUrl() {
		return _url;
	}
	public ImageLoadVO(int _id, String _url) {
		this._id = _id;
		this._url = _url;
	}
}
