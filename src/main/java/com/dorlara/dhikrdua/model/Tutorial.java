package com.dorlara.dhikrdua.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tutorial page: its number (1-based), heading, summary, the image under
 * assets/tutorialImages/ and an icon. The older tutorial's pages also carry a subtitle and give
 * their body text as the summary, with no icon.
 */
public class Tutorial implements Parcelable {

    private final int number;
    private final String heading;
    private final String subtitle;
    private final String summary;
    private final String imageName;
    private final int iconRes;

    public Tutorial(int number, String heading, String summary, String imageName, int iconRes) {
        this(number, heading, "", summary, imageName, iconRes);
    }

    public Tutorial(int number, String heading, String subtitle, String imageName, String summary) {
        this(number, heading, subtitle, summary, imageName, 0);
    }

    private Tutorial(int number, String heading, String subtitle, String summary, String imageName, int iconRes) {
        this.number = number;
        this.heading = heading;
        this.subtitle = subtitle;
        this.summary = summary;
        this.imageName = imageName;
        this.iconRes = iconRes;
    }

    public int getNumber() {
        return number;
    }

    public String getHeading() {
        return heading;
    }

    public String getSubtitle() {
        return subtitle;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeString(heading);
        dest.writeString(subtitle);
        dest.writeString(summary);
        dest.writeString(imageName);
        dest.writeInt(iconRes);
    }

    public static final Parcelable.Creator<Tutorial> CREATOR = new Parcelable.Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };
}
