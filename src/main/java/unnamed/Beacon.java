/*
 * Pairs one beacon URL with a sent flag, which starts false and changes only through setSent.
 */
package unnamed;

public class Beacon {

	private String url;
	private boolean sent;

	public Beacon(String url) {
		setUrl(url);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public boolean isSent() {
		return sent;
	}
}
