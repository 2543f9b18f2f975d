// Stand-in for AdMob's legacy com.google.ads.AdSize (ad service, not rebuilt): a width and a height.
package com.google.ads;

public class AdSize {
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
