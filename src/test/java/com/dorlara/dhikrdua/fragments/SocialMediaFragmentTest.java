/*
 * Shows SocialMediaFragment as a dialog once for each list position and clicks that row. Rows 0 to
 * 2 must open their page links with ACTION_VIEW, and row 3 must start a chooser wrapping a share
 * of the app text. Each pass checks that the dialog was dismissed and removed from the fragment
 * manager, which lets the same tag be reused on the next pass.
 */
package com.dorlara.dhikrdua.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaFragmentTest {

    @Test
    public void eachTargetOpensItsLinkOrTheShareChooserAndClosesTheDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These links are in the order of adapter positions 0 to 2.
        String[] links = {activity.getString(R.string.facebook_page_link),
                activity.getString(R.string.twitter_page_link), activity.getString(R.string.google_page_link)};
        for (int position = 0; position < 4; position++) {
            SocialMediaFragment fragment = new SocialMediaFragment();
            fragment.show(activity.getSupportFragmentManager(), "socialMedia");
            // The idle commits show()'s transaction and lays out the list; otherwise getDialog or
            // the view holder below would be null.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = fragment.getDialog().findViewById(R.id.socialMediaList);
            assertEquals(4, list.getAdapter().getItemCount());

            // findViewHolderForAdapterPosition returns only rows that have been laid out, which
            // the four-item list allows for every position.
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent started = shadowOf(activity).getNextStartedActivity();
            if (position < 3) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(links[position], started.getDataString());
            } else {
                Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(activity.getString(R.string.share_app_info) + activity.getString(R.string.app_playstore_link),
                        shared.getStringExtra(Intent.EXTRA_TEXT));
            }
            // Written to pass whether the dialog has been released to null or is merely hidden.
            assertFalse(fragment.getDialog() != null && fragment.getDialog().isShowing());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("socialMedia"));
        }
    }
}
