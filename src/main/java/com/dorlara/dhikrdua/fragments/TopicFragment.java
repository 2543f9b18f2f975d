/*
 * Lists the topics of one category, or the topics matching a search, and opens the chosen one in a
 * paging view. onCreate reads the arguments set by one of the two factories, and onActivityCreated
 * starts a cursor loader whose id picks the query: 2 for a category and 4 for a search. When the
 * cursor arrives it is handed to the adapter, and its row ids are copied into topicIds in the same
 * order so that a tapped position can be matched to an id. A tap logs analytics and replaces this
 * fragment on the back stack with a TopicListFragment that receives the position and the whole id
 * list.
 */
package com.dorlara.dhikrdua.fragments;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlara.dhikrdua.DhikrDuaApp;
import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.providers.DuaProvider;

import java.util.ArrayList;

import unnamed.AppPrefs;
import unnamed.FontLoader;
import unnamed.OnCompleteListener;
import unnamed.OnTopicSelectedListener;
import unnamed.TopicAdapter;

public class TopicFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        OnTopicSelectedListener {

    /**
     * Zero for a search instance, since newSearchInstance stores no category id; any value above
     * zero makes the action bar show categoryName.
     */
    private int categoryId;
    private String categoryName;
    private String searchQuery;
    private TextView searchResultsView;
    /**
     * Row ids in cursor order; index i belongs to the adapter row at position i.
     */
    private ArrayList<Integer> topicIds;
    private TopicAdapter topicAdapter;
    /**
     * Static, so it is shared by every instance in the process rather than held per fragment.
     */
    static boolean firstTimeTipPending = true;

    public static TopicFragment newInstance(int categoryId, String categoryName) {
        TopicFragment topicFragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_category_id", categoryId);
        args.putString("bundle_category_name", categoryName);
        topicFragment.setArguments(args);
        return topicFragment;
    }

    public static TopicFragment newSearchInstance(String searchQuery) {
        TopicFragment searchFragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putString("bundle_search_query", searchQuery);
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is left alone for searches, where categoryId is 0.
        if (categoryId > 0)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(categoryName);
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
        searchResultsView = (TextView) view.findViewById(R.id.searchResults);
        searchResultsView.setTypeface(FontLoader.loadTypeface(getActivity(), "Roboto-Medium.ttf"));
        // A linear layout manager for our recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Fetch a reference to our recycler view and apply the following attributes
        RecyclerView topicList = (RecyclerView) view.findViewById(R.id.topicList);
        topicList.setLayoutManager(layoutManager);
        topicList.setHasFixedSize(true);
        topicList.setItemAnimator(new DefaultItemAnimator());
        // The adapter was created in onCreate, which runs before this, and it has no cursor until
        // the loader delivers one.
        topicList.setAdapter(topicAdapter);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri topicListUri = null;
        // Any id other than 2 or 4 leaves the uri null.
        if (id == 2) {
            topicListUri = ContentUris.withAppendedId(DuaProvider.categoriesUri, categoryId);
        } else if (id == 4) {
            // The raw query becomes the last path segment of the search uri.
            topicListUri = Uri.withAppendedPath(DuaProvider.searchUri, searchQuery);
        }
        return new CursorLoader(getActivity(), topicListUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Takes the cursor out of the adapter so it no longer reads one the loader is releasing.
        topicAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        topicAdapter.swapCursor(cursor);
        // The cursor is rewound before being read because the adapter may have moved it, and
        // clearing first keeps a reload from appending duplicate ids.
        cursor.moveToPosition(-1);
        topicIds.clear();
        while (cursor.moveToNext()) {
            topicIds.add(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
        }
        if (loader.getId() == 4) {
            // For 3 rows and the query "peace", the label reads '3', then the search_results text,
            // then 'peace' in quotes.
            searchResultsView.setText("'" + topicIds.size() + "' " + getResources().getString(R.string.search_results) + " '" + searchQuery + "'");
            searchResultsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopicSelected(int position, String topicName) {
        DhikrDuaApp.getInstance().trackScreen(topicName);
        DhikrDuaApp.getInstance().trackEvent(getResources().getString(R.string.duas),
                getResources().getString(R.string.duas), topicName);
        Bundle params = new Bundle();
        // topicIds lines up with adapter positions, so this is the id of the tapped row.
        params.putString("item_id", topicIds.get(position).toString());
        params.putString("item_name", topicName);
        params.putString("item_category", categoryName);
        MainActivity.analytics.logEvent("view_item", params);
        // The whole id list and the start position travel together so the pager can page through
        // every listed topic, starting at the tapped one.
        TopicListFragment topicListFragment = TopicListFragment.newSearchInstance(position, categoryId,
                categoryName, searchQuery, topicIds);
        // Added to the back stack, so Back returns to this list.
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, topicListFragment).addToBackStack("TopicListFragment").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment falls back to category 1, titled with the app name, and
        // an empty query.
        categoryId = getArguments() != null ? getArguments().getInt("bundle_category_id") : 1;
        categoryName = getArguments() != null ? getArguments().getString("bundle_category_name") : getResources().getString(R.string.app_name);
        searchQuery = getArguments() != null ? getArguments().getString("bundle_search_query") : "";
        topicIds = new ArrayList<>();
        topicAdapter = new TopicAdapter(getActivity(), null);
        topicAdapter.setListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty query picks the category loader; initLoader reuses a loader that already
        // exists for the id instead of starting a new one.
        if (searchQuery != null && searchQuery.length() > 0)
            getLoaderManager().initLoader(4, null, this);
        else
            getLoaderManager().initLoader(2, null, this);
        // The tip shows only on first launch, while the static flag is set and getView() is non-null.
        if (AppPrefs.firstTimeUse && firstTimeTipPending && getView() != null) {
            final Snackbar snackbar = Snackbar.make(getView(), getResources().getString(R.string.firstTimeTopicScreen), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
        try {
            // The host activity is told which fragment is now showing; a host that does not
            // implement OnCompleteListener gets a ClassCastException with a clearer message.
            OnCompleteListener onCompleteListener = (OnCompleteListener) getActivity();
            onCompleteListener.onFragmentAttached(this.getClass().getSimpleName());
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnCompleteListener");
        }
    }
}
