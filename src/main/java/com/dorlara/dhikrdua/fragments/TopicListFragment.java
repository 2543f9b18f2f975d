/*
 * Pages through a list of topics, one DuaFragment per id, and mirrors audio playback and download
 * state around them. The factories store the start position, category, id list and optionally a
 * dua id or search query in the arguments. onCreate reads these back, and onActivityCreated
 * attaches the pager adapter, selects the start page and records its fragment in
 * currentDuaFragment. Two local broadcast receivers, live between onStart and onStop, react to
 * playback and download events. Playback events show or hide the activity's shared progress bar
 * and start or stop a background thread that copies AppPrefs progress into it, while download
 * events drive progress and message dialogs and, after a success, ask the current page to play.
 */
package com.dorlara.dhikrdua.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dorlara.dhikrdua.DhikrDuaApp;
import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.services.AudioDownloadService;
import com.dorlara.dhikrdua.services.AudioPlaybackService;

import java.util.ArrayList;

import unnamed.AppPrefs;

public class TopicListFragment extends Fragment implements Runnable {

    /**
     * Index of the page on screen; it starts from the arguments and is updated on every page
     * change.
     */
    private int startPosition;
    private int categoryId;
    /**
     * Passed unchanged to every page the adapter creates; it is 0 unless the fragment came from
     * newDuaInstance.
     */
    private int duaId;
    private ViewPager topicPager;
    private ProgressBar progressBar;
    /**
     * The page currently shown; a play request after a finished download goes through it.
     */
    private DuaFragment currentDuaFragment;
    private ArrayList<Integer> topicIds;
    private String categoryName;
    private String searchQuery;
    private DownloadPromptReceiver promptReceiver;
    private DownloadProgressReceiver progressReceiver;
    /**
     * The only thread setLoading keeps a handle to; a new one replaces it each time the bar is
     * shown.
     */
    private Thread progressThread;

    /**
     * Adds the dua id to the bundle built by newInstance, since getArguments returns the bundle
     * that setArguments stored.
     */
    public static TopicListFragment newDuaInstance(int startPosition, int categoryId, int duaId, String categoryName, ArrayList<Integer> ids) {
        TopicListFragment topicListFragment = newInstance(startPosition, categoryId, categoryName, ids);
        topicListFragment.getArguments().putInt("bundle_dua_id", duaId);
        return topicListFragment;
    }

    /**
     * Same as newDuaInstance, but adds the search query, which is forwarded to every page.
     */
    public static TopicListFragment newSearchInstance(int startPosition, int categoryId, String categoryName, String query,
                                                      ArrayList<Integer> ids) {
        TopicListFragment searchFragment = newInstance(startPosition, categoryId, categoryName, ids);
        searchFragment.getArguments().putString("bundle_search_query", query);
        return searchFragment;
    }

    public static TopicListFragment newInstance(int startPosition, int categoryId, String categoryName, ArrayList<Integer> ids) {
        TopicListFragment topicListFragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_viewpager_position", startPosition);
        args.putInt("bundle_category_id", categoryId);
        args.putString("bundle_category_name", categoryName);
        // The list is stored as is; its order sets the page order and its size the page count.
        args.putIntegerArrayList("bundle_topic_id_list", ids);
        topicListFragment.setArguments(args);
        return topicListFragment;
    }

    /**
     * Keeps startPosition and currentDuaFragment on the page in view and logs a view event for it
     * with its topic id, heading and category.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // currentDuaFragment must already be set, which onActivityCreated(Bundle) does. The old page is
            // switched off before the new one is looked up and switched on.
            currentDuaFragment.setUserVisibleHint(false);
            startPosition = position;
            currentDuaFragment = (DuaFragment) topicPager.getAdapter().instantiateItem(topicPager, startPosition);
            currentDuaFragment.setUserVisibleHint(true);
            // The floating button is bound to the new page and its icon refreshed.
            currentDuaFragment.adapter.bindFab(true);
            currentDuaFragment.adapter.updateFabIcon();
            DhikrDuaApp.getInstance().trackScreen(currentDuaFragment.topicHeading.getText().toString());
            DhikrDuaApp.getInstance().trackEvent(getResources().getString(R.string.duas),
                    getResources().getString(R.string.duas), currentDuaFragment.topicHeading.getText().toString());
            Bundle params = new Bundle();
            // Position indexes topicIds directly, so the id matches the page just selected.
            params.putString("item_id", topicIds.get(position).toString());
            params.putString("item_name", currentDuaFragment.topicHeading.getText().toString());
            params.putString("item_category", categoryName);
            MainActivity.analytics.logEvent("view_item", params);
        }
    };

    /**
     * FragmentPagerAdapter calls getItem only for positions that have no fragment yet in the child
     * fragment manager, and keeps the pages it creates in that manager.
     */
    class TopicPagerAdapter extends FragmentPagerAdapter {

        TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own position and id plus the whole list, the dua id, the category
            // and the query.
            return DuaFragment.newInstance(position, categoryId, topicIds.get(position), duaId, categoryName, searchQuery, topicIds);
        }

        @Override
        public int getCount() {
            return topicIds.size();
        }
    }

    /**
     * visibility is a View visibility constant applied straight to the bar. VISIBLE also
     * replaces the thread running run() with a new one, and GONE stops it.
     */
    private void setLoading(final int visibility) {
        progressBar.setVisibility(visibility);
        // The old thread is interrupted first, which run() checks in both loops, so hiding the bar
        // stops the copying and showing it again starts a fresh thread.
        if (progressThread != null) {
            progressThread.interrupt();
        }
        if (visibility == View.VISIBLE) {
            progressThread = new Thread(this);
            progressThread.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (categoryId > 0)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(categoryName);
        View view = inflater.inflate(R.layout.fragment_topiclist, container, false);
        topicPager = (ViewPager) view.findViewById(R.id.topicPager);
        // Looked up in the activity's layout, not in this fragment's view, so the bar is shared
        // with the host.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing ints read as 0 through getInt, so a plain newInstance has duaId 0 and a null
        // search query; with no arguments at all, topicIds is null.
        startPosition = getArguments() != null ? getArguments().getInt("bundle_viewpager_position") : 0;
        categoryId = getArguments() != null ? getArguments().getInt("bundle_category_id") : 0;
        duaId = getArguments() != null ? getArguments().getInt("bundle_dua_id") : 0;
        categoryName = getArguments() != null ? getArguments().getString("bundle_category_name") : getString(R.string.app_name);
        searchQuery = getArguments() != null ? getArguments().getString("bundle_search_query") : "";
        topicIds = getArguments() != null ? getArguments().getIntegerArrayList("bundle_topic_id_list") : null;
        // The receivers are created once here and reused across each onStart and onStop pair.
        promptReceiver = new DownloadPromptReceiver();
        progressReceiver = new DownloadProgressReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both receivers are registered here and removed in onStop(). Broadcasts outside that window
        // are not seen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(promptReceiver, AudioPlaybackService.createIntentFilter());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, AudioDownloadService.createIntentFilter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentPagerAdapter fragmentPagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        topicPager.setAdapter(fragmentPagerAdapter);
        // The start page is selected before the listener is attached, so currentDuaFragment is set
        // by hand below rather than through onPageSelected.
        topicPager.setCurrentItem(startPosition);
        topicPager.addOnPageChangeListener(pageChangeListener);
        // instantiateItem returns the fragment already held for that position or creates it
        // through getItem.
        currentDuaFragment = (DuaFragment) fragmentPagerAdapter.instantiateItem(topicPager, startPosition);
        // The bar starts from the shared duration and position, so it shows where playback stands
        // before the thread takes over.
        progressBar.setMax(AppPrefs.duration);
        progressBar.setProgress(AppPrefs.currentPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here matches the registration in onStart, so neither receiver stays
        // registered after the fragment stops.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(promptReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
    }

    @Override
    public void run() {
        // Runs only while playbackState is 1 and the thread is not interrupted, copying the shared
        // progress into the bar. The inner loop ends once progress reaches duration or the thread
        // is interrupted, and the outer loop then reads the state again.
        while (AppPrefs.playbackState == 1 && !Thread.currentThread().isInterrupted()) {
            progressBar.setMax(AppPrefs.duration);
            while (AppPrefs.currentPosition < AppPrefs.duration && !Thread.currentThread().isInterrupted()) {
                progressBar.setProgress(AppPrefs.currentPosition);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // State 0 hides the bar and interrupts the thread; any other state shows the bar and
        // starts a thread, though run() returns at once unless the state is 1.
        if (AppPrefs.playbackState == 0)
            setLoading(View.GONE);
        else
            setLoading(View.VISIBLE);
    }

    /**
     * Listens for playback broadcasts using the filter from AudioPlaybackService, and either
     * toggles the progress bar or offers a download when the audio file is missing.
     */
    class DownloadPromptReceiver extends BroadcastReceiver {
        /**
         * Asks AudioDownloadService to fetch one dua's audio; the download-all button passes 0 as
         * the id.
         */
        private void startDownload(int duaId) {
            Intent downloadIntent = new Intent(getActivity(), AudioDownloadService.class);
            downloadIntent.setAction("action_download");
            downloadIntent.putExtra("extra_download_dua_id", duaId);
            getActivity().startService(downloadIntent);
        }

        /**
         * The dialog cannot be cancelled, so it closes only through one of its three buttons: OK
         * downloads the given dua, Cancel does nothing, and the neutral button starts the download
         * with id 0.
         */
        private void showDownloadDialog(final int duaId) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.downloadDialogTitle))
                    .setMessage(null)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Log.d("AudioDownloadService", "Ok: duaId: " + duaId);
                                    startDownload(duaId);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancelBtn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                    .setNeutralButton(getString(R.string.downloadAllBtn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Log.d("AudioDownloadService", "Download All: duaId: " + duaId);
                                    startDownload(0);
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_playing":
                    setLoading(View.VISIBLE);
                    break;
                // Received but ignored.
                case "action_paused":
                    break;
                case "action_completed":
                case "action_error":
                    setLoading(View.GONE);
                    break;
                // The bar is hidden before the prompt, which offers the dua that AppPrefs holds as
                // current.
                case "action_file_doesnt_exist":
                    setLoading(View.GONE);
                    showDownloadDialog(AppPrefs.currentDuaId);
                    break;
            }
        }
    }

    /**
     * Listens for download broadcasts and keeps at most one progress dialog and one message
     * dialog, each built on first use and reused after that.
     */
    class DownloadProgressReceiver extends BroadcastReceiver {

        private ProgressDialog progressDialog;
        private AlertDialog alertDialog;

        private void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * The first call builds the dialog with its Cancel button, and later calls only update
         * progress and maximum. Cancel asks the download service to stop by sending it
         * action_cancel.
         */
        private void showProgress(Context context, int progress, int maxProgress) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.downloadingDuaAudioMsg));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgress(progress);
                progressDialog.setMax(maxProgress);
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                        context.getString(R.string.cancelBtn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().startService(new Intent(getActivity(), AudioDownloadService.class)
                                        .setAction("action_cancel"));
                            }
                        });
            } else {
                progressDialog.setProgress(progress);
                progressDialog.setMax(maxProgress);
            }
            // show() runs on every call, which brings the dialog back if dismissProgress closed it
            // earlier.
            progressDialog.show();
        }

        /**
         * The first call builds and shows the dialog with the given title and message. Later calls
         * reuse it and change its text only when it is not on screen, so a message that arrives
         * while another is showing is dropped.
         */
        private void showMessage(Context context, String title, String message) {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(title).setMessage(message)
                        .setPositiveButton(context.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                alertDialog.show();
            } else {
                if (!alertDialog.isShowing()) {
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    alertDialog.show();
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every case except the progress update closes the progress dialog first, so a
            // finished, failed or cancelled download does not leave it open.
            switch (intent.getAction()) {
                case "action_downloading":
                    dismissProgress();
                    showMessage(getActivity(), getString(R.string.downloadInProgress), null);
                    break;
                case "action_success":
                    dismissProgress();
                    // 0 is read when the extra is missing, and then nothing is played.
                    int duaId = intent.getIntExtra("extra_download_dua_id", 0);
                    if (duaId > 0) {
                        // The downloaded id becomes the current one in AppPrefs before the current
                        // page sends action_play to AudioPlaybackService.
                        AppPrefs.currentDuaId = duaId;
                        currentDuaFragment.sendServiceAction(new Intent(getActivity(), AudioPlaybackService.class), "action_play");
                    }
                    break;
                case "action_failed":
                    dismissProgress();
                    showMessage(getActivity(), getString(R.string.errorMsg), intent.getStringExtra("extra_error_msg"));
                    break;
                case "action_network_error":
                    dismissProgress();
                    showMessage(getActivity(), getString(R.string.networkErrorMsg), null);
                    break;
                case "action_cancel":
                    dismissProgress();
                    showMessage(getActivity(), getString(R.string.downloadCancelled), null);
                    break;
                case "action_update_progress":
                    // A missing progress or maximum reads as 0.
                    showProgress(getActivity(), intent.getIntExtra("extra_download_progress", 0),
                            intent.getIntExtra("extra_download_max", 0));
                    break;
            }
        }
    }
}
