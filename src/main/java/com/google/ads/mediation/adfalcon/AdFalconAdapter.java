/*
 * Mediation adapter that serves AdFalcon banners and interstitials through the AdMob mediation
 * interfaces. Each request method converts the mediation request with AdRequestMapper and creates
 * the SDK object with an AdFalconListener. That listener relays the SDK's load, failure,
 * presentation, dismissal and leave callbacks back to the mediation listener. bannerView and
 * interstitialAd hold the latest created objects, which getBannerView, showInterstitial and
 * destroy then use. Any exception while setting up a request is reported as NO_FILL.
 */
package com.google.ads.mediation.adfalcon;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.noqoush.adfalcon.android.sdk.ADFView;

import unnamed.AdListener2;
import unnamed.AdObject;
import unnamed.AdErrorCode;
import unnamed.AdRequestParams;
import unnamed.AdUnitSize;
import unnamed.InterstitialAd;

@SuppressWarnings("deprecation")
public class AdFalconAdapter implements MediationBannerAdapter<AdFalconNetworkExtras, AdFalconServerParameters>,
		MediationInterstitialAdapter<AdFalconNetworkExtras, AdFalconServerParameters> {
	/**
	 * Stateless converter from mediation types to AdFalcon types, shared through one lazily
	 * created instance.
	 */
	static class AdRequestMapper {
		private static AdRequestMapper instance;

		private AdRequestMapper() {
		}

		public static AdRequestMapper getInstance() {
			if (instance == null) {
				instance = new AdRequestMapper();
			}
			return instance;
		}

		/**
		 * Returns null for a null request. Otherwise it copies only the fields that are set: the
		 * birthday, the gender unless UNKNOWN, the location as latitude and longitude, and each
		 * keyword appended to the params' own keyword list.
		 */
		public AdRequestParams toAdRequest(MediationAdRequest adMobRequest) {
			AdRequestParams adFalconRequest = null;
			if (adMobRequest != null) {
				adFalconRequest = new AdRequestParams();
				if (adMobRequest.getBirthday() != null) {
					adFalconRequest.setBirthday(adMobRequest.getBirthday());
				}
				if (adMobRequest.getGender() != null && adMobRequest.getGender() != AdRequest.Gender.UNKNOWN) {
					// MALE is sent as 1 and FEMALE as 2; UNKNOWN leaves the gender unset.
					adFalconRequest.setGender(adMobRequest.getGender() == AdRequest.Gender.MALE ? 1 : 2);
				}
				if (adMobRequest.getLocation() != null) {
					double lat = adMobRequest.getLocation().getLatitude();
					double lng = adMobRequest.getLocation().getLongitude();

					adFalconRequest.setLatitude(lat);
					adFalconRequest.setLongitude(lng);
				}
				if (adMobRequest.getKeywords() != null) {
					for (String keyword : adMobRequest.getKeywords()) {
						adFalconRequest.getKeywords().add(keyword);
					}
				}
			}
			return adFalconRequest;
		}

		/**
		 * Only the five exact sizes listed map to fixed units. Any other size with a positive
		 * width or height throws, for example 320x100 or 320x0. Only sizes with both dimensions
		 * zero or negative become the auto banner. requestBannerAd turns the exception into
		 * NO_FILL.
		 */
		public AdUnitSize toAdUnitSize(AdSize adSize) throws Exception {
			AdUnitSize size = null;
			Log.i("AdFalconSDK", "AdSize: " + adSize.getWidth() + "x" + adSize.getHeight());
			if (adSize.getWidth() == 320 && adSize.getHeight() == 50) {
				size = AdUnitSize.AD_UNIT_320x50;
			} else if (adSize.getWidth() == 468 && adSize.getHeight() == 60) {
				size = AdUnitSize.AD_UNIT_468x60;
			} else if (adSize.getWidth() == 728 && adSize.getHeight() == 90) {
				size = AdUnitSize.AD_UNIT_728x90;
			} else if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
				size = AdUnitSize.AD_UNIT_300x250;
			} else if (adSize.getWidth() == 120 && adSize.getHeight() == 600) {
				size = AdUnitSize.AD_UNIT_120x600;
			} else if (adSize.getWidth() > 0 || adSize.getHeight() > 0) {
				throw new Exception("Not supported Ad Unit Size: " + adSize.toString());
			} else {
				size = AdUnitSize.AD_UNIT_AUTO_BANNER;
			}
			return size;
		}

		/**
		 * Several AdFalcon codes collapse onto one mediation code. Any code not listed, null
		 * included, becomes INTERNAL_ERROR.
		 */
		public AdRequest.ErrorCode toErrorCode(AdErrorCode code) {
			return code == AdErrorCode.GENERIC_SDK_ERROR ? AdRequest.ErrorCode.INTERNAL_ERROR :
				code == AdErrorCode.COMMUNICATION_ERROR ? AdRequest.ErrorCode.NETWORK_ERROR :
				code == AdErrorCode.INTERNAL_SERVER_ERROR ? AdRequest.ErrorCode.INTERNAL_ERROR :
				code == AdErrorCode.INVALID_PARAM ? AdRequest.ErrorCode.INVALID_REQUEST :
				code == AdErrorCode.MISSING_PARAM ? AdRequest.ErrorCode.INVALID_REQUEST :
				code == AdErrorCode.NO_AVAILABLE_AD ? AdRequest.ErrorCode.NO_FILL :
				AdRequest.ErrorCode.INTERNAL_ERROR;
		}
	}

	/**
	 * Relays SDK callbacks to the one mediation listener its constructor received; the other
	 * listener stays null. Most callbacks choose the target by whether the ad object is an
	 * ADFView, but notifyLeftApplication checks which listener is set.
	 */
	class AdFalconListener implements AdListener2 {
		/**
		 * True from a successful load until the next failure or presentation; notifyPresented uses
		 * it to decide whether to report a click.
		 */
		private boolean loaded = false;
		private AdFalconAdapter adapter;
		private MediationBannerListener bannerListener;
		private MediationInterstitialListener interstitialListener;

		public AdFalconListener(AdFalconAdapter adapter, MediationBannerListener listener) {
			this.adapter = adapter;
			this.bannerListener = listener;
		}

		public AdFalconListener(AdFalconAdapter adapter, MediationInterstitialListener listener) {
			this.adapter = adapter;
			this.interstitialListener = listener;
		}

		@Override
		public void notifyLeftApplication() {
			if (bannerListener != null) {
				bannerListener.onLeaveApplication(adapter);
			}
			else {
				interstitialListener.onLeaveApplication(adapter);
			}
		}

		@Override
		public void notifyDismissed(AdObject adObject) {
			if (adObject instanceof ADFView) {
				bannerListener.onDismissScreen(adapter);
			} else {
				interstitialListener.onDismissScreen(adapter);
			}
		}

		@Override
		public void notifyFailed(AdObject adObject, AdErrorCode code, String response) {
			loaded = false;
			AdRequestMapper mapper = AdRequestMapper.getInstance();
			if (adObject instanceof ADFView) {
				bannerListener.onFailedToReceiveAd(adapter, mapper.toErrorCode(code));
			} else {
				interstitialListener.onFailedToReceiveAd(adapter, mapper.toErrorCode(code));
			}
		}

		@Override
		public void notifyLoaded(AdObject adObject) {
			loaded = true;
			if (adObject instanceof ADFView) {
				bannerListener.onReceivedAd(adapter);
			} else {
				interstitialListener.onReceivedAd(adapter);
			}
		}

		@Override
		public void notifyPresented(AdObject adObject) {
			if (adObject instanceof ADFView) {
				bannerListener.onPresentScreen(adapter);
				// a banner presenting a screen right after loading counts as a click
				if (loaded) {
					bannerListener.onClick(adapter);
				}
			} else {
				interstitialListener.onPresentScreen(adapter);
			}
			// Reset after every presentation, so a later presentation of the same banner is not
			// reported as a click until another load succeeds.
			loaded = false;
		}
	}

	/**
	 * Each field is replaced by every new request of its kind and released in destroy.
	 */
	private ADFView bannerView;
	private InterstitialAd interstitialAd;

	@Override
	public void destroy() {
		// Teardown catches every Exception, so destroy returns normally even if the SDK calls
		// fail.
		try {
			if (bannerView != null) {
				bannerView.destroy();
			}
			if (interstitialAd != null) {
				interstitialAd.setListener(null);
			}
		}
		catch (Exception e) {
		}
	}

	@Override
	public Class<AdFalconNetworkExtras> getAdditionalParametersType() {
		return AdFalconNetworkExtras.class;
	}

	@Override
	public View getBannerView() {
		return bannerView;
	}

	@Override
	public Class<AdFalconServerParameters> getServerParametersType() {
		return AdFalconServerParameters.class;
	}

	@Override
	public void requestBannerAd(MediationBannerListener listener, Activity activity,
			AdFalconServerParameters adFalconParams, AdSize adMobSize, MediationAdRequest adMobRequest,
			AdFalconNetworkExtras extras) {
		// The request and size are converted before the view is created, so an unsupported size
		// leaves bannerView as it was. Any exception in this block is reported as NO_FILL and
		// logged.
		try {
			Log.i("AdFalconSDK", "Mediation Requests Banner Ad: " + adMobSize.toString());
			AdRequestMapper mapper = AdRequestMapper.getInstance();
			AdRequestParams adFalconRequest = mapper.toAdRequest(adMobRequest);
			AdUnitSize adFalconAdSize = mapper.toAdUnitSize(adMobSize);
			AdFalconListener adFalconListener = new AdFalconListener(this, listener);

			// The view takes the request's test flag, and the listener built above receives its
			// load, failure and presentation callbacks.
			bannerView = new ADFView(activity);
			bannerView.setTestMode(adMobRequest.isTesting());
			bannerView.initialize(adFalconParams.siteID, adFalconAdSize, adFalconRequest, adFalconListener, false);
		} catch (Exception e) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", e.getMessage());
		}
	}

	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
			AdFalconServerParameters adFalconParams, MediationAdRequest adMobRequest, AdFalconNetworkExtras extras) {
		try {
			Log.i("AdFalconSDK", "Mediation Requests Interstitial Ad");
			AdFalconListener adFalconListener = new AdFalconListener(this, listener);

			AdRequestParams adFalconRequest = AdRequestMapper.getInstance().toAdRequest(adMobRequest);
			// The interstitial starts loading at once and reports the result through the listener;
			// showInterstitial later checks isReady before showing it.
			interstitialAd = new InterstitialAd(activity, adFalconParams.siteID, adFalconListener,
					adFalconRequest, adMobRequest.isTesting());
			interstitialAd.loadAd();
		} catch (Exception e) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", e.getMessage());
		}
	}

	@Override
	public void showInterstitial() {
		// Does nothing if no interstitial was requested or it has not finished loading.
		if (interstitialAd != null && interstitialAd.isReady()) {
			interstitialAd.showAd();
		}
	}
}
