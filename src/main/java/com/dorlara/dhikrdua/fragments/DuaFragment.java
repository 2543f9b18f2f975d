/*
 * Shows a list of duas for one topic, a search result or a single dua, loaded through a
 * CursorLoader from DuaProvider, and drives audio playback of that list. The arguments read in
 * onCreate pick the loader in setupAdapter; onLoadFinished fills the adapter, the heading and the
 * playlist of row ids. Play, pause and resume go out to AudioPlaybackService as startService
 * intents, and the service's local broadcasts come back through PlaybackReceiver to update the
 * adapter's playing item. Playback position and state are shared through static AppPrefs fields
 * and the static currentUri, and the views from onCreateView must exist before onActivityCreated
 * sets up the adapter.
 */
package com.dorlara.dhikrdua.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.providers.DuaProvider;
import com.dorlara.dhikrdua.services.AudioPlaybackService;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppPrefs;
import unnamed.DuaAdapter;
import unnamed.FontLoader;
import unnamed.OnCompleteListener;
import unnamed.PlaybackStateListener;

public class DuaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, PlaybackStateListener {

	DuaAdapter adapter;
	TextView topicHeading;
	private PlaybackReceiver playbackReceiver;
	private Intent serviceIntent;
	private Typeface topicTypeface;
	private int viewPagerPosition;
	private LinearLayoutManager layoutManager;
	private RecyclerView duaList;
	private int topicId;
	private int duaId;
	private int categoryId;
	private String categoryName;
	private String searchQuery;
	/**
	 * Row ids of the loaded duas in cursor order; it is sent to the service as the play queue.
	 */
	private ArrayList<Integer> playlist;
	private ArrayList<Integer> topicIdList;
	/**
	 * Static, so every DuaFragment instance shares it: each onCreate resets it to null and each
	 * onCreateLoader overwrites it, so it holds the URI of the most recently created loader.
	 */
	public static Uri currentUri;

	/**
	 * All values travel in the arguments bundle so they survive fragment recreation; onCreate
	 * reads them back under the same keys.
	 */
	static DuaFragment newInstance(int viewPagerPosition, int categoryId, int topicId, int duaId,
	                               String categoryName, String searchQuery, ArrayList<Integer> topicIdList) {
		DuaFragment f = new DuaFragment();

		Bundle args = new Bundle();
		args.putInt("bundle_viewpager_position", viewPagerPosition);
		args.putInt("bundle_category_id", categoryId);
		args.putInt("bundle_topic_id", topicId);
		args.putInt("bundle_dua_id", duaId);
		args.putString("bundle_category_name", categoryName);
		args.putString("bundle_search_query", searchQuery);
		args.putIntegerArrayList("bundle_topic_id_list", topicIdList);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			viewPagerPosition = getArguments().getInt("bundle_viewpager_position");
			topicId = getArguments().getInt("bundle_topic_id");
			categoryId = getArguments().getInt("bundle_category_id");
			duaId = getArguments().getInt("bundle_dua_id");
			categoryName = getArguments().getString("bundle_category_name");
			searchQuery = getArguments().getString("bundle_search_query");
			topicIdList = getArguments().getIntegerArrayList("bundle_topic_id_list");
		}

		playbackReceiver = new PlaybackReceiver();

		// create service intent
		serviceIntent = new Intent(getActivity(), AudioPlaybackService.class);

		// reset until a loader builds the uri
		currentUri = null;

		topicTypeface = FontLoader.loadTypeface(getActivity(), "Roboto-Medium.ttf");

		playlist = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout
		View rootView = inflater.inflate(R.layout.fragment_dua, container, false);
		topicHeading = (TextView) rootView.findViewById(R.id.topicHeading);
		topicHeading.setTypeface(topicTypeface);
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		duaList = (RecyclerView) rootView.findViewById(R.id.duaList); // recyclerview
		duaList.setLayoutManager(layoutManager); // set the layout manager
		duaList.setHasFixedSize(true); // set fixed size
		((SimpleItemAnimator) duaList.getItemAnimator()).setSupportsChangeAnimations(false);

		return rootView;
	}

	/**
	 * Runs from onActivityCreated, after onCreateView has created duaList. A non-empty searchQuery
	 * wins, then a positive duaId, else the topic loader: for example an empty query with duaId 12
	 * picks loader 6.
	 */
	private void setupAdapter() {
		adapter = new DuaAdapter(getActivity(), null, getUserVisibleHint());
		adapter.setListener(this);
		duaList.setAdapter(adapter);

		LoaderManager loaderManager = getLoaderManager();

		if (searchQuery != null && searchQuery.length() > 0) {
			loaderManager.initLoader(5, null, this);
		} else if (duaId > 0) {
			loaderManager.initLoader(6, null, this);
		} else {
			loaderManager.initLoader(3, null, this);
		}


	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		/*** query database ***/
		Uri.Builder uriBuilder;

		// Each id builds a two-segment path on its provider URI. Example: loader 3 with categoryId
		// 4 and topicId 17 gives topicsUri/4/17; loader 5 appends topicId and then the raw search
		// query. Any other id falls back to the topic URI.
		switch (id) {
			case 5:
				// search loader
				uriBuilder = Uri.withAppendedPath(DuaProvider.searchUri, String.valueOf(topicId)).buildUpon().appendPath(searchQuery);
				break;
			case 6:
				// dua with specific id loader
				uriBuilder = Uri.withAppendedPath(DuaProvider.topicDuaUri, String.valueOf(topicId)).buildUpon().appendPath(String.valueOf(duaId));
				break;
			case 3:
				// single topic loader
				uriBuilder = Uri.withAppendedPath(DuaProvider.topicsUri, String.valueOf(categoryId)).buildUpon().appendPath(String.valueOf(topicId));
				break;
			default:
				// single topic loader
				uriBuilder = Uri.withAppendedPath(DuaProvider.topicsUri, String.valueOf(categoryId)).buildUpon().appendPath(String.valueOf(topicId));
		}

		currentUri = uriBuilder.build();

		// Null projection, selection and sort order leave column choice and row order to
		// DuaProvider.
		return new CursorLoader(getActivity(), currentUri, null, null, null, null);
	}

	/**
	 * Registration here and removal in onStop keep the receiver active only while the fragment is
	 * started.
	 */
	@Override
	public void onStart() {
		super.onStart();
        /* register BroadcastReceiver to get transmitted signals from AudioPlaybackService*/
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playbackReceiver, AudioPlaybackService.createIntentFilter());
	}

	@Override
	public void onStop() {
		super.onStop();
        /* unregister BroadcastReceiver*/
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playbackReceiver);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		// Ties the cursor to currentUri so a change notified on that URI makes the loader reload.
		cursor.setNotificationUri(getActivity().getContentResolver(), currentUri);
		if (cursor.moveToFirst()) {
			topicHeading.setText(cursor.getString(cursor.getColumnIndexOrThrow("topicName")));
		}


		/* collects the track ids of the loaded duas into the playlist for the audio player */
		playlist.clear();
		// moveToFirst above moved the cursor, so it is put back before the first row for the loop
		// to read every row into the playlist.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			playlist.add(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupAdapter();

		// The tip appears once per first-use launch: clearing TopicFragment.firstTimeTipPending
		// stops later dua pages from showing it again. LENGTH_INDEFINITE keeps it until OK is
		// pressed.
		if (AppPrefs.firstTimeUse && TopicFragment.firstTimeTipPending && getView() != null) {
			final Snackbar snackbar = Snackbar
					.make(getView(), getResources().getString(R.string.firstTimeDuaScreen), Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snackbar.dismiss();
				}
			});
			snackbar.show();
			TopicFragment.firstTimeTipPending = false;
		}

		// The host must implement OnCompleteListener; otherwise a ClassCastException naming the
		// activity is thrown.
		try {
			((OnCompleteListener) getActivity()).onFragmentAttached(getClass().getSimpleName());
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement OnCompleteListener");
		}

		// When playback is not in state 0, the list scrolls to the item at currentIndex.
		if (AppPrefs.playbackState != 0) {
			layoutManager.scrollToPositionWithOffset(AppPrefs.currentIndex, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the adapter's playing item from the shared index when the screen comes back.
		adapter.setPlayingItem(AppPrefs.currentIndex);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onPlay() {
		AppPrefs.playRequested = true;
		if (AppPrefs.playbackState == 0) {
			// A start position is chosen only in state 0. binarySearch gives a correct index only
			// if playlist is in ascending id order. Example: playlist [3, 8, 15] with currentDuaId
			// 8 gives index 1; currentDuaId 9 gives -3, so playback restarts from id 3 at index 0.
			int index = Collections.binarySearch(playlist, AppPrefs.currentDuaId);
			if (index < 0) {
				AppPrefs.currentDuaId = playlist.get(0);
				AppPrefs.currentIndex = 0;
			} else {
				AppPrefs.currentIndex = index;
			}
		}
		sendPlaybackAction();
	}

	private void sendPlaybackAction() {
		// State 0 sends play, 1 pause and 2 resume; any other value sends nothing.
		switch (AppPrefs.playbackState) {
			case 0:
				sendServiceAction(serviceIntent, "action_play");
				break;
			case 1:
				sendServiceAction(serviceIntent, "action_pause");
				break;
			case 2:
				sendServiceAction(serviceIntent, "action_resume");
				break;
		}
	}

	@Override
	public void onTrackChanged(int trackId, int position) {
		AppPrefs.playRequested = false;
		// Selecting the current track passes it through the state mapping above; a different track
		// is started with a fresh play action.
		if (AppPrefs.currentDuaId == trackId) {
			sendPlaybackAction();
		} else {
			AppPrefs.currentDuaId = trackId;
			// currentIndex still holds the previous track's position here, so setPlayingItem gets
			// the old index before the new position is stored.
			adapter.setPlayingItem(AppPrefs.currentIndex);
			AppPrefs.currentIndex = position;
			sendServiceAction(serviceIntent, "action_play");
		}
	}

	/**
	 * Extras are added only for play, but serviceIntent is one field reused for every action, so
	 * extras from an earlier play stay on later pause and resume intents. The topic name is read
	 * from the heading, so the loader must have finished first.
	 */
	void sendServiceAction(Intent serviceIntent, String action) {

		// add initialization data, only when play action is fired
		if (action.equals("action_play")) {
			serviceIntent.putExtra("extra_viewpager_position", viewPagerPosition);
			serviceIntent.putExtra("extra_category_id", categoryId);
			serviceIntent.putExtra("extra_topic_name", topicHeading.getText().toString());
			serviceIntent.putExtra("extra_category_name", categoryName);
			serviceIntent.putIntegerArrayListExtra("extra_playlist", playlist);
			serviceIntent.putIntegerArrayListExtra("extra_topic_id_list", topicIdList);
		}

		serviceIntent.setAction(action);
		getActivity().startService(serviceIntent);
	}

	class PlaybackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Every started DuaFragment has a receiver registered; only the one whose user visible
			// hint is true updates its list. A missing position extra reads as 0.
			if (getUserVisibleHint()) {
				String action = intent.getAction();
				int notifyPlaybackPosition = intent.getIntExtra("extra_notify_playback_position", 0);

				switch (action) {
					// While playing, the playing item is cleared and the list scrolls to the
					// playing position; paused, completed and error set the playing item at that
					// position instead.
					case "action_playing":
						adapter.clearPlayingItem();
						adapter.updateFabIcon();
						layoutManager.scrollToPositionWithOffset(notifyPlaybackPosition, 0);
						break;
					case "action_paused":
						adapter.setPlayingItem(notifyPlaybackPosition);
						adapter.updateFabIcon();
						break;
					case "action_completed":
					case "action_error":
						adapter.setPlayingItem(notifyPlaybackPosition);
						adapter.updateFabIcon();
						break;
					case "action_file_doesnt_exist":
						adapter.clearPlayingItem();
						adapter.updateFabIcon();
						break;
				}
			}
		}
	}
}
