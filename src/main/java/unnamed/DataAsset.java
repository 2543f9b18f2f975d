/*
 * Native data asset that holds a numeric type and a string value, both filled in by the asset
 * parser.
 */
package unnamed;

public class DataAsset extends NativeAsset {

	int type;
	String value;

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
