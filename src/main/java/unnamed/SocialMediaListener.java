/*
 * Callback that passes the adapter position of a tapped social media row.
 */
package unnamed;

/**
 * Receives the position of the row tapped in SocialMediaAdapter.
 */
public interface SocialMediaListener {
    void onSocialMediaItemSelected(int position);
}
