/*
 * Robolectric tests of ad-library helpers in this package. GifDecoder reads frames, delays and
 * colour tables from hand-built GIF bytes, and NativeAssetParser and BeaconList read JSON.
 * VideoChromeClient answers JavaScript dialogs, tracks progress and hosts a fullscreen view, and
 * TimeoutWebViewClient times out page loads on the main looper. frame writes one 2x2 image into a
 * stream that the GIF tests open with a header and a four-colour table and close with a trailer
 * byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A 2x2 frame: graphic control (delay, index 3 transparent?), then LZW codes: clear + literal a pixel, end. */
	private static void frame(ByteArrayOutputStream out, int delay, int transparent, int... pixels) {
		out.write(new byte[] {0x21, (byte) 0xf9, 4, (byte) transparent, (byte) delay, 0, 3, 0, 0x2c, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 4}, 0, 20);
		// The four pixels fill 6-bit groups at bits 0, 6, 12 and 18; each group holds 4 in its low
		// three bits and the pixel index above, and the top byte holds 5. For pixels 0, 1, 2, 0
		// the groups are 4, 12, 20, 4, so bits is 0x05114304.
		int bits = 5 << 24;
		for (int i = 0; i < 4; i++) {
			bits |= (4 | pixels[i] << 3) << 6 * i;
		}
		// The bytes go out low byte first, so the example above writes 0x04, 0x43, 0x11, 0x05,
		// then a 0.
		out.write(new byte[] {(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24), 0}, 0, 5);
	}

	private static void idle(long millis) {
		// Advances the main looper's clock, running every task due within millis.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void gifDecoderReadsFramesAndDelays() {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x81, 0, 0,
				-1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0}, 0, 25); // red, green, blue, black
		frame(gif, 10, 0, 0, 1, 2, 0);
		frame(gif, 25, 1, 3, 1, 1, 3); // transparent pixels keep the first frame's
		gif.write(0x3b);
		GifDecoder decoder = new GifDecoder();
		// read returns 0 on success; the PNG89a header below gives 1.
		assertEquals(0, decoder.read(new ByteArrayInputStream(gif.toByteArray())));
		// Delays come back in milliseconds, ten times the value written in the frame, and -1 for
		// an index past the last frame.
		assertEquals(Arrays.asList(2, 100, 250, -1), Arrays.asList(decoder.getFrameCount(), decoder.getDelay(0),
				decoder.getDelay(1), decoder.getDelay(2)));
		Bitmap first = decoder.getFrame(0), second = decoder.getFrame(1);
		// Frame one maps indexes 0, 1 and 2 to red, green and blue. In frame two, (0,0) has the
		// transparent index 3 and keeps frame one's red, while (0,1) has index 1, green.
		assertEquals(Arrays.asList(0xffff0000, 0xff00ff00, 0xff0000ff, 0xffff0000, 0xff00ff00), Arrays.asList(
				first.getPixel(0, 0), first.getPixel(1, 0), first.getPixel(0, 1), second.getPixel(0, 0), second.getPixel(0, 1)));
		assertEquals(1, new GifDecoder().read(new ByteArrayInputStream("PNG89a".getBytes())));
	}

	@Test
	public void gifDecoderReadsColorTableArrivingInChunks() {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x81, 0, 0,
				-1, 0, 0, 0, -1, 0, 0, 0, -1, 0, 0, 0}, 0, 25);
		frame(gif, 10, 0, 0, 1, 2, 0);
		gif.write(0x3b);
		GifDecoder decoder = new GifDecoder();
		// The same image as the first frame above, read through a stream that hands out at most 5
		// bytes per call, so the 12-byte colour table spans several reads.
		assertEquals(0, decoder.read(new ByteArrayInputStream(gif.toByteArray()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) { // at most 5 bytes a read
				return super.read(b, off, Math.min(len, 5));
			}
		}));
		// Pixel (0,1) uses the table's third entry, blue, which must come through intact although
		// the table was split across reads.
		assertEquals(0xff0000ff, decoder.getFrame(0).getPixel(0, 1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parsesNativeAssetsAndBeacons() throws Exception {
		// The JSON uses unquoted keys and single quotes, which org.json accepts; h is the string
		// '50' and still parses as the number 50.
		JSONArray elements = new JSONArray("[{title: {text: 'Dua'}}, {img: {url: 'i.png', type: 3, w: 320, h: '50'}},"
				+ " {video: {}}, {data: {type: 2, value: '4.5'}}, {xhtml: {content: '<b>ad</b>'}}]");
		JSONObject json = new JSONObject().put("native", new JSONObject().put("assets", elements));
		// assets is a private field, so the test reads it by reflection.
		java.lang.reflect.Field field = NativeAssetParser.class.getDeclaredField("assets");
		field.setAccessible(true);
		List<NativeAsset> assets = (List<NativeAsset>) field.get(new NativeAssetParser(json));
		ImageAsset image = (ImageAsset) assets.get(1);
		// The empty video element yields no asset, so five elements give four assets and the data
		// asset sits at index 2.
		assertEquals(Arrays.asList("Dua", "i.png", 3, 320, 50, "4.5"), Arrays.asList(((TitleAsset) assets.get(0)).text,
				image.url, image.type, image.width, image.height, ((DataAsset) assets.get(2)).value));
		assertTrue(assets.size() == 4 && assets.get(3) instanceof HtmlAsset);
		// Without w the image element is rejected with JSONException, and so is an object with no
		// native key.
		elements.getJSONObject(1).getJSONObject("img").remove("w");
		assertThrows(JSONException.class, () -> new NativeAssetParser(json));
		assertThrows(JSONException.class, () -> new NativeAssetParser(new JSONObject()));

		json.put("beacons", new JSONArray("['b1', 'b2']"));
		List<Beacon> beacons = new BeaconList(json).getBeacons();
		// Beacons start out unsent.
		assertEquals(Arrays.asList("b1", "b2", false), Arrays.asList(beacons.get(0).getUrl(), beacons.get(1).getUrl(),
				beacons.get(0).isSent()));
		beacons = new BeaconList(json.put("beacon_url", "b0")).getBeacons(); // wins over the list
		assertTrue(beacons.size() == 1 && beacons.get(0).getUrl().equals("b0"));
		// A JSON object with neither beacons nor beacon_url gives an empty list.
		assertTrue(new BeaconList(new JSONObject()).getBeacons().isEmpty());
	}

	@Test
	public void videoChromeClientAnswersJsDialogsAndShowsProgress() {
		ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		VideoChromeClient client = new VideoChromeClient(activity, new RelativeLayout(activity), bar);
		// The JsResult callbacks do nothing; the test reads each outcome from the result itself.
		JsResult alert = new JsResult(result -> { }), confirm = new JsResult(result -> { });
		// Returning true means the client handles the alert, here by showing an AlertDialog with
		// the message.
		assertTrue(client.onJsAlert(null, "http://a", "Salam", alert));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Salam", shadowOf(dialog).getMessage().toString());
		// The positive button confirms the result and closes the dialog; idle(0) runs the work
		// that follows the click.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(alert.getResult() && !dialog.isShowing());
		assertTrue(client.onJsConfirm(null, "http://a", "Sure?", confirm));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(shadowOf(confirm).wasCancelled()); // Robolectric's JsResult records cancel()

		// Progress below 100 shows the bar at that value; 100 makes it INVISIBLE.
		client.onProgressChanged(null, 40);
		assertTrue(bar.getVisibility() == View.VISIBLE && bar.getProgress() == 40);
		client.onProgressChanged(null, 100);
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void videoChromeClientRemovesFullscreenViewOnHide() {
		RelativeLayout root = new RelativeLayout(activity);
		VideoChromeClient client = new VideoChromeClient(activity, root, null);
		// The custom view is added to root and removed again on hide.
		client.onShowCustomView(new FrameLayout(activity), () -> { });
		assertEquals(1, root.getChildCount());
		client.onHideCustomView();
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void timeoutWebViewClientTimesOutLatestLoadUnlessDisabled() {
		WebView web = new WebView(activity);
		activity.setContentView(web);
		List<WebView> timedOut = new ArrayList<>();
		TimeoutWebViewClient client = new TimeoutWebViewClient(1000) {
			@Override
			public void onTimeout(WebView webView) {
				timedOut.add(webView);
			}
		};
		client.onPageStarted(web, "http://a/1", null);
		idle(600);
		client.onPageStarted(web, "http://a/2", null); // restarts the countdown
		idle(600);
		// With a 1000 ms timeout, the first load starts at 0 and the second at 600. At 1200 the
		// second countdown has run only 600 ms; at 1600 it reaches 1000 ms, and onTimeout fires
		// once with the WebView.
		assertTrue(timedOut.isEmpty());
		idle(400);
		assertEquals(Arrays.asList(web), timedOut);
		client.onPageStarted(web, "http://a/3", null);
		// Disabling right after a load starts keeps that load from timing out, even after 2000 ms.
		client.setTimeoutEnabled(false);
		idle(2000);
		assertEquals(1, timedOut.size());
	}
}
