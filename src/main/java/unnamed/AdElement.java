/*
 * Holds the display data for one ad item: text fields, an image as a bitmap or URL, landing and
 * click URLs, a view, position offsets, size, margins and a GIF decoder. It only stores and
 * returns values and never checks or derives them, so any field not set stays null or zero.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public class AdElement {

	/**
	 * Margins is an inner, non-static class, so creating one needs an enclosing AdElement
	 * instance, as in element.new Margins(l, t, r, b).
	 */
	public class Margins {
		public int left;
		public int top;
		public int right;
		public int bottom;

		/**
		 * All four sides go through the setters. The fields are also public, so callers can write
		 * them directly without going through any setter.
		 */
		public Margins(int left, int top, int right, int bottom) {
			setLeft(left);
			setTop(top);
			setRight(right);
			setBottom(bottom);
		}

		public int getLeft() {
			return left;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public int getTop() {
			return top;
		}

		public void setTop(int top) {
			this.top = top;
		}

		public int getRight() {
			return right;
		}

		public void setRight(int right) {
			this.right = right;
		}

		public int getBottom() {
			return bottom;
		}

		public void setBottom(int bottom) {
			this.bottom = bottom;
		}
	}

	private String title;
	private String label;
	private String description;
	private Bitmap image;
	private String imageUrl;
	private String landingUrl;
	private String clickUrl;
	private View view;
	/**
	 * The offsets are plain ints with no range check, so negative values are stored as given.
	 */
	private int offsetX;
	private int offsetY;
	private int height;
	private int width;
	/**
	 * Stays null until setMargins is called, and getMargins returns whatever was stored.
	 */
	private Margins margins;
	private GifDecoder gifDecoder;

	public String getTitle() {
		return title;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setMargins(Margins margins) {
		this.margins = margins;
	}

	public void setGifDecoder(GifDecoder gifDecoder) {
		this.gifDecoder = gifDecoder;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Margins getMargins() {
		return margins;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getHeight() {
		return height;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLabel() {
		return label;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public GifDecoder getGifDecoder() {
		return gifDecoder;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public View getView() {
		return view;
	}
}
