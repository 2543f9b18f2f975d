/*
 * Native asset that stores the HTML content string taken from an "xhtml" entry.
 */
package unnamed;

public class HtmlAsset extends NativeAsset {

	private String content;

	public void setContent(String content) {
		this.content = content;
	}

}
