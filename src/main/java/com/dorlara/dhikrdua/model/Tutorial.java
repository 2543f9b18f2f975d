package com.dorlara.dhikrdua.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tutorial page: its number, heading, summary, image in assets/tutorialImages, and either an
 * icon (current tutorial) or a body text (older tutorial).
 */
public class Tutorial implements Parcelable {

	private final int number;
	private final String heading;
	private final String summary;
	private final String imageName;
	private final int iconRes;
	private final String body;

	public Tutorial(int number, String heading, String summary, String imageName, int iconRes) {
		this(number, heading, summary, imageName, iconRes, null);
	}

	public Tutorial(int number, String heading, String summary, String imageName, String body) {
		this(number, heading, summary, imageName, 0, body);
	}

	private Tutorial(int number, String heading, String summary, String imageName, int iconRes, String body) {
		this.number = number;
		this.heading = heading;
		this.summary = summary;
		this.imageName = imageName;
		this.iconRes = iconRes;
		this.body = body;
	}

	public int getNumber() {
		return number;
	}

	public String getHeading() {
		return heading;
	}

	public String getSummary() {
		return summary;
	}

	public String getImageName() {
		return imageName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getBody() {
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(number);
		dest.writeString(heading);
		dest.writeString(summary);
		dest.writeString(imageName);
		dest.writeInt(iconRes);
		dest.writeString(body);
	}

	public static final Parcelable.Creator<Tutorial> CREATOR = new Parcelable.Creator<Tutorial>() {
		@Override
		public Tutorial createFromParcel(Parcel in) {
			return new Tutorial(in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt(),
					in.readString());
		}

		@Override
		public Tutorial[] newArray(int size) {
			return new Tutorial[size];
		}
	};
}
