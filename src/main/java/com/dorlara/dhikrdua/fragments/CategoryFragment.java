package com.dorlara.dhikrdua.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlara.dhikrdua.DhikrDuaApp;
import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.providers.DuaProvider;

import unnamed.AppPrefs;
import unnamed.CategoryAdapter;
import unnamed.CategorySelectListener;
import unnamed.OnCompleteListener;

public class CategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, CategorySelectListener {

	private CategoryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set the actionbar title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.categories));

		// Inflate the layout
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);

		// load category recycler view
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.categoryRecyclerView);
		recyclerView.setHasFixedSize(true); // fixed size
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter); // set the adapter

		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		/*** query database ***/
		// the category name column is prefixed with the selected dua language
        String[] categoryTableColumns = {
                "categoryID AS _id",
                AppPrefs.getString(getContext(), "dua_language",
                        getContext().getString(R.string.language_default))
                        + "categoryName AS categoryName"};

		return new CursorLoader(getActivity(), DuaProvider.categoriesUri, categoryTableColumns,
				null, null, "categorySortOrder");
	}

	@Override
	public void onCategorySelected(int categoryId, String categoryName) {
		DhikrDuaApp.getInstance().trackScreen(categoryName); // send screen info
		DhikrDuaApp.getInstance().trackEvent(getResources().getString(R.string.categories),
				getResources().getString(R.string.categories), categoryName); // send event info

		Bundle params = new Bundle();
		params.putString("item_category", categoryName);
		MainActivity.analytics.logEvent("view_item_list", params);

		// launch topic fragment
		TopicFragment topicFragment = TopicFragment.newInstance(categoryId, categoryName);
		getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
				replace(R.id.container, topicFragment).addToBackStack("TopicFragment").commit();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CategoryAdapter(getActivity(), null); // initialize adapter attaching to null cursor
		adapter.setListener(this); // listen for category selections
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(1, null, this); // kick off loader
		// This makes sure that the container activity has implemented the callback interface.
		// If not, it throws an exception
		try {
			((OnCompleteListener) getActivity()).onFragmentAttached(getClass().getSimpleName()); // tell the host activity which fragment is shown
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement OnCompleteListener");
		}
	}
}
