package com.dorlara.dhikrdua;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.dhikrdua.model.Tutorial;

import java.io.IOException;
import java.io.InputStream;

/**
 * The six pages of the older tutorial. TutorialActivity attaches this adapter before it fills its
 * list, so the count is fixed and each page reads the list only when it is made.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

	private static final int PAGE_COUNT = 6;

	private final TutorialActivity activity;

	public TutorialPagerAdapter(TutorialActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		PageFragment page = new PageFragment();
		Bundle args = new Bundle();
		args.putParcelable("tutorial", (Tutorial) activity.tutorials.get(position));
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	/**
	 * One page: title, subtitle, the image from assets/tutorialImages and the body text.
	 */
	public static class PageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Tutorial tutorial = getArguments().getParcelable("tutorial");
			View view = inflater.inflate(R.layout.layout_tutorial_page, container, false);
			((TextView) view.findViewById(R.id.tutorial_heading)).setText(tutorial.getHeading());
			((TextView) view.findViewById(R.id.tutorial_summary)).setText(tutorial.getSummary());
			((TextView) view.findViewById(R.id.tutorial_body)).setText(tutorial.getBody());
			try (InputStream image = getActivity().getAssets().open("tutorialImages/" + tutorial.getImageName())) {
				((ImageView) view.findViewById(R.id.tutorial_image)).setImageBitmap(BitmapFactory.decodeStream(image));
			} catch (IOException e) {
				// the page is shown without its image
			}
			return view;
		}
	}
}
