/*
 * Keeps ad elements in a live vector, plus a count that callers set and that is not tied to the
 * vector's size.
 */
package unnamed;

import java.util.Vector;

public class AdLayout {

	private int count;
	private Vector<AdElement> elements = new Vector<AdElement>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Vector<AdElement> getElements() {
		return elements;
	}
}
