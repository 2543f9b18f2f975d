/*
 * Turns the "assets" array under a JSON "native" object into typed asset objects kept in an
 * internal list. The constructor walks each entry and hands it to one parse method, chosen by the
 * first non-null key found. That method builds the asset and appends it, so list order follows the
 * array. A missing required key throws JSONException and stops construction.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAssetParser {

	private ArrayList<NativeAsset> assets = new ArrayList<NativeAsset>();

	public NativeAssetParser(JSONObject rootJsonObj) throws JSONException {
		JSONArray elements = rootJsonObj.getJSONObject("native").getJSONArray(
				"assets");
		for (int i = 0; i < elements.length(); i++) {
			JSONObject element = elements.getJSONObject(i);
			// Keys are checked in the order title, img, data, xhtml, so an entry holding both
			// "title" and "img" yields only a title asset. An entry with none of these keys is
			// skipped.
			if (!element.isNull("title")) {
				parseTitle(element);
			} else if (!element.isNull("img")) {
				parseImage(element);
			} else if (!element.isNull("data")) {
				parseData(element);
			} else if (!element.isNull("xhtml")) {
				parseHtml(element);
			}
		}
	}

	private void parseHtml(JSONObject element) throws JSONException{
		JSONObject html = element.getJSONObject("xhtml");
		HtmlAsset asset = new HtmlAsset();
		asset.setContent(html.getString("content"));
		assets.add(asset);
	}

	private void parseTitle(JSONObject element) throws JSONException {
		JSONObject title = element.getJSONObject("title");
		TitleAsset asset = new TitleAsset();
		asset.setText(title.getString("text"));
		assets.add(asset);
	}

	private void parseImage(JSONObject element) throws JSONException {
		JSONObject image = element.getJSONObject("img");
		ImageAsset asset = new ImageAsset();
		asset.setUrl(image.getString("url"));
		asset.setType(image.getInt("type"));
		asset.setWidth(image.getInt("w"));
		asset.setHeight(image.getInt("h"));
		assets.add(asset);
	}

	private void parseData(JSONObject element) throws JSONException {
		JSONObject data = element.getJSONObject("data");
		DataAsset asset = new DataAsset();
		asset.setType(data.getInt("type"));
		asset.setValue(data.getString("value"));
		assets.add(asset);
	}
}
