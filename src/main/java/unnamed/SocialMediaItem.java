/*
 * Immutable pair of a title and an icon for one list row. Both are set once in the constructor and
 * only read afterwards.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One row of the follow-us dialog: its title and icon.
 */
public class SocialMediaItem {
    private final String title;
    private final Drawable icon;

    public SocialMediaItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
