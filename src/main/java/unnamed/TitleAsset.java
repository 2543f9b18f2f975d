/*
 * Native asset that holds a title's text, taken from the "text" key of a "title" entry.
 */
package unnamed;

public class TitleAsset extends NativeAsset {

	String text;

	public void setText(String text) {
		this.text = text;
	}
}
