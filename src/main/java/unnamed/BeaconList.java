/*
 * Builds a list of beacons from a JSON response, taking one URL from "beacon_url" or several from
 * a "beacons" array.
 */
package unnamed;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconList {

	private Vector<Beacon> beacons = new Vector<Beacon>();

	public BeaconList(JSONObject rootJsonObj) throws JSONException {
		// A non-null "beacon_url" wins and "beacons" is then ignored. If both keys are absent or
		// null, the list stays empty.
		if (!rootJsonObj.isNull("beacon_url")) {
			String beacon_url = rootJsonObj.getString("beacon_url");
			beacons.add(new Beacon(beacon_url));
		} else if (!rootJsonObj.isNull("beacons")) {
			JSONArray beacon_urls = rootJsonObj
					.getJSONArray("beacons");
			for (int i = 0; i < beacon_urls.length(); i++) {
				beacons.add(new Beacon(beacon_urls.getString(i)));
			}
		}
	}

	public Vector<Beacon> getBeacons() {
		return beacons;
	}
}
