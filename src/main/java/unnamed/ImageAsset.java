/*
 * Native image asset that stores a URL, a numeric type, a width and a height, filled from the
 * "url", "type", "w" and "h" keys of an "img" entry.
 */
package unnamed;

public class ImageAsset extends NativeAsset {

	int type;
	String url;
	int width;
	int height;

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
