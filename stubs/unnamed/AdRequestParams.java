// Stand-in for the AdFalcon SDK's request parameters (ad service, not rebuilt).
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdRequestParams {
	private Date birthday;
	private int gender;
	private double latitude;
	private double longitude;
	private final List<String> keywords = new ArrayList<String>();

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public List<String> getKeywords() {
		return keywords;
	}
}
