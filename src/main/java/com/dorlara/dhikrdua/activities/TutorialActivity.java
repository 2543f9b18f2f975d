/*
 * Shows a swipeable introduction of seven pages: onCreate builds Tutorial objects in display order
 * into the tutorials list, then hands a pager adapter to the ViewPager. The inner adapter reads
 * that same list, creating a TutorialFragment for each position and reporting the list size as the
 * page count, so the list must be filled before the adapter is set.
 */
package com.dorlara.dhikrdua.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.fragments.TutorialFragment;
import com.dorlara.dhikrdua.model.Tutorial;

import java.util.ArrayList;

import unnamed.AppPrefs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TutorialActivity extends FragmentActivity {

    private ArrayList<Tutorial> tutorials = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_tutorial);

        // Below API level ICE_CREAM_SANDWICH_MR1 the first page uses the Latin-letter title; from
        // that level on it uses the Arabic-script title. The other arguments are the same in both
        // branches.
        Tutorial tutorial1 = AppPrefs.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? new Tutorial(1, "Assalamu Alaikum", "", "nexus5_categories_v2.png", R.drawable.dhikrdua_logo_inversed_transparent) :
                new Tutorial(1, "السلام عليكم", "", "nexus5_categories_v2.png", R.drawable.dhikrdua_logo_inversed_transparent);
        Tutorial tutorial2 = new Tutorial(2, "Duas for every occasion", "38 beautiful categories with 260 authentic duas from Quran & Sunnah", "nexus5_categories1_v2.png", R.drawable.ic_category);
        Tutorial tutorial3 = new Tutorial(3, "Favorite & Share", "favorite any duas conveniently and share duas to your friends & families", "Nexus5X_Audio_V3a.png", R.drawable.ic_favorite_black_24dp);
        Tutorial tutorial4 = new Tutorial(4, "Enhanced Reading experience", "Customize Arabic font and text appearance", "Nexus5X_Settings_V3a.png", R.drawable.ic_settings_black_24dp);
        Tutorial tutorial5 = new Tutorial(5, "Dua of the day", "Learn a new dua everyday!", "nexus5_navigationView_v2.1.png", R.drawable.dhikrdua_logo_inversed_transparent);
        Tutorial tutorial6 = new Tutorial(6, "Duas in your preferred language with more coming soon!", "", "Nexus5X_Malay_V3a.png", R.drawable.ic_public_black_24dp);
        Tutorial tutorial7 = new Tutorial(7, "Beautiful Dua Audio Recitations!", "", "Nexus5X_Audio_V3a.png", R.drawable.ic_play_circle_filled_black_24dp);

        // Insertion order is page order: position 0 is tutorial1 and position 6 is tutorial7.
        tutorials.add(tutorial1);
        tutorials.add(tutorial2);
        tutorials.add(tutorial3);
        tutorials.add(tutorial4);
        tutorials.add(tutorial5);
        tutorials.add(tutorial6);
        tutorials.add(tutorial7);

	    TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

	/**
	 * An inner, non-static class so getItem and getCount can read the activity's tutorials list
	 * directly. FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem
	 * is asked only for pages it has not yet created.
	 */
	class TutorialPagerAdapter extends FragmentPagerAdapter {

		TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount() - 1, so it always indexes inside the list.
            return TutorialFragment.newInstance(tutorials.get(position));
        }

        @Override
        public int getCount() {
            return tutorials.size();
        }
    }
}
