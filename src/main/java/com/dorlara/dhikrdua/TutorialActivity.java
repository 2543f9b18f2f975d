/*
 * Sets up a tutorial pager. onCreate inflates the layout, attaches a TutorialPagerAdapter built
 * from this activity and its fragment manager, then fills the tutorials list. The list gets six
 * Tutorial entries with ids 1 to 6, added in that order. The list is filled only after the adapter
 * is set on the pager.
 */
package com.dorlara.dhikrdua;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorlara.dhikrdua.model.Tutorial;

import java.util.ArrayList;

public class TutorialActivity extends FragmentActivity {

	public ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	
	/**
	 * A raw-typed list holding Tutorial objects, indexed 0 to 5 once onCreate finishes.
	 */
	ArrayList tutorials = new ArrayList<Tutorial>(); 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tutorial);
		        
        viewPager = (ViewPager) findViewById(R.id.viewPager_tutorial);
        // The adapter gets this activity, so it can reach the public viewPager and the
        // package-visible tutorials list.
        pagerAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        
        Tutorial tutorial1 = new Tutorial(1,"Assalamu Alaikum :)","Welcome to Dhikr & Dua","tutorial1_compressed.png"
        		,"Tap on a dua to see meaning, translation, reference and other duas!");
 
        Tutorial tutorial2 = new Tutorial(2,"Assalamu  :)","Welcome to Dhikr & Dua","tutorial1_compressed.png"
        		,"Tap on a dua to see meaning, translation, reference and other duas!");
 
        Tutorial tutorial3 = new Tutorial(3," Alaikum :)","Welcome to Dhikr & Dua","tutorial1_compressed.png"
        		,"Tap on a dua to see meaning, translation, reference and other duas!");
 
        Tutorial tutorial4 = new Tutorial(4,"Assalamu Alaikum ","Welcome to Dhikr & Dua","tutorial1_compressed.png"
        		,"Tap on a dua to see meaning, translation, reference and other duas!");
 
        Tutorial tutorial5 = new Tutorial(5,":)","Welcome to Dhikr & Dua","tutorial1_compressed.png"
        		,"Tap on a dua to see meaning, translation, reference and other duas!");
 
        Tutorial tutorial6 = new Tutorial(6,"Assalamu Alaikum :)","Welcome to Dhikr & Dua","tutorial1_compressed.png"
        		,"Tap on a dua to see meaning, translation, reference and other duas!");
 
        // The order of these adds sets the list order, so tutorial1 sits at index 0.
        tutorials.add(tutorial1);
        tutorials.add(tutorial2);
        tutorials.add(tutorial3);
        tutorials.add(tutorial4);
        tutorials.add(tutorial5);
        tutorials.add(tutorial6);
	}
}
