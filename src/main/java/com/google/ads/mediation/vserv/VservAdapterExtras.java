package com.google.ads.mediation.vserv;

import com.google.ads.mediation.NetworkExtras;

import mobi.vserv.android.ads.AdOrientation;
import mobi.vserv.android.ads.AdPosition;

/**
 * Holds optional Vserv parameters for an ad request. Each setter returns this for chaining, and
 * null or empty strings are left out of the request; an unset showAt is sent as inapp.
 */
public class VservAdapterExtras implements NetworkExtras {
	//
	// vserv params
	//
	private String showAt = null;
	private String storeFrontId = null;
	private String country = null;
	private String age = null;
	private String city = null;
	private String email = null;

	/**
	 * Returns the age
	 * 
	 * @return age
	 */
	String getAge() {
		return age;
	}

	/**
	 * Returns the email
	 * 
	 * @return email address
	 */
	String getEmail() {
		return email;
	}

	/**
	 * Returns the store front ID if available
	 * 
	 * @return store front ID
	 */
	String getStoreFrontId() {
		return storeFrontId;
	}

	/**
	 * Returns the city
	 * 
	 * @return city
	 */
	String getCity() {
		return city;
	}

	/**
	 * Returns where the Ad is to be shown, or null if not set
	 */
	String getShowAt() {
		return showAt;
	}

	/**
	 * Returns the country
	 * 
	 * @return country
	 */
	String getCountry() {
		return country;
	}

	//
	// Device IDs
	//
	private String[] testDevices;

	/**
	 * Returns the Orientation of Ad
	 */
	public AdOrientation getAdOrientation() {
		return adOrientation;
	}

	/**
	 * Returns device IDs
	 * 
	 * @return device IDs
	 */
	public String[] getDeviceIDs() {
		// The array is returned as stored. The adapter treats an empty array the same as no
		// devices.
		return testDevices;
	}

	//
	// Orientation of Ad
	//
	private AdOrientation adOrientation;

	/**
	 * Set the orientation of the Ad
	 * 
	 * @param adOrientation
	 * @return adAdapterExtras
	 */
	public VservAdapterExtras setAdOrientation(AdOrientation adOrientation) {
		this.adOrientation = adOrientation;
		return this;
	}

	/**
	 * Set age
	 * 
	 * @param age
	 */
	public VservAdapterExtras setAge(String age) {
		this.age = age;
		return this;
	}

	/**
	 * Set city
	 * 
	 * @param city
	 */
	public VservAdapterExtras setCity(String city) {
		this.city = city;
		return this;
	}

	/**
	 * Set country
	 * 
	 * @param country
	 */
	public VservAdapterExtras setCountry(String country) {
		this.country = country;
		return this;
	}

	/**
	 * Set email
	 * 
	 * @param email
	 */
	public VservAdapterExtras setEmail(String email) {
		this.email = email;
		return this;
	}

	/**
	 * Set where the Ad is to be shown: mid (also for null or In), start or end
	 * 
	 * @param adPosition
	 */
	public VservAdapterExtras setShowAt(AdPosition adPosition) {
		// Any other value leaves showAt unchanged.
		if (adPosition == null || adPosition == AdPosition.IN)
			showAt = "mid";
		else if (adPosition == AdPosition.START)
			showAt = "start";
		else if (adPosition == AdPosition.END)
			showAt = "end";
		return this;
	}

	/**
	 * Set the store front ID
	 * 
	 * @param storeFrontId
	 */
	public VservAdapterExtras setStoreFrontId(String storeFrontId) {
		this.storeFrontId = storeFrontId;
		return this;
	}

	/**
	 * Set the device IDs
	 * 
	 * @param testDevices
	 */
	public VservAdapterExtras setTestDevices(String... testDevices) {
		// Calling this with no arguments stores an empty array, which the adapter skips.
		this.testDevices = testDevices;
		return this;
	}
}
