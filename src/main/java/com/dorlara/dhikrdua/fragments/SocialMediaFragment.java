/*
 * Shows a dialog with a vertical list of social links and a share entry, and opens the one the
 * user picks. onCreateDialog builds the AlertDialog around an inflated RecyclerView and keeps both
 * in fields. onActivityCreated then fills the list with an adapter that calls back into
 * onSocialMediaItemSelected. The row position is the only link between list and action, so the
 * order built in getMediaList must match the cases of that switch.
 */
package com.dorlara.dhikrdua.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dorlara.dhikrdua.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SocialMediaAdapter;
import unnamed.SocialMediaItem;
import unnamed.SocialMediaListener;

public class SocialMediaFragment extends AppCompatDialogFragment implements SocialMediaListener {
    private RecyclerView mediaList;
    private Dialog dialog;

    /**
     * Row order fixes the action: 0 is the facebook entry, 1 twitter, 2 google and 3 share_app;
     * moving an entry here without changing the switch in onSocialMediaItemSelected opens the
     * wrong target.
     */
    private List<SocialMediaItem> getMediaList() {
        List<SocialMediaItem> itemList = new ArrayList<>();
        itemList.add(new SocialMediaItem(getResources().getString(R.string.facebook), ContextCompat.getDrawable(getActivity(), R.drawable.facebook)));
        itemList.add(new SocialMediaItem(getResources().getString(R.string.twitter), ContextCompat.getDrawable(getActivity(), R.drawable.twitter)));
        itemList.add(new SocialMediaItem(getResources().getString(R.string.google), ContextCompat.getDrawable(getActivity(), R.drawable.googleplus)));
        itemList.add(new SocialMediaItem(getResources().getString(R.string.share_app), ContextCompat.getDrawable(getActivity(), R.drawable.share)));
        return itemList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.follow_socialMedia))
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Done only closes the dialog.
                        SocialMediaFragment.this.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Later goes through the fragment's own cancel callback rather than
                        // calling dismiss() as Done does.
                        SocialMediaFragment.this.onCancel(dialogInterface);
                    }
                });
        // Inflated with no parent because the AlertDialog, not a view group, becomes its host
        // through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_socialmedia, null);
        mediaList = (RecyclerView) view.findViewById(R.id.socialMediaList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mediaList.setLayoutManager(layoutManager);
        // The list is built once, with four rows, in onActivityCreated().
        mediaList.setHasFixedSize(true);
        mediaList.setItemAnimator(new DefaultItemAnimator());
        builder.setView(view);
        // Kept in a field so that a row selection can close the dialog before its link opens.
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onSocialMediaItemSelected(int position) {
        // Stays null for any position outside 0 to 3, so nothing is started and the position is
        // only logged.
        Intent intent = null;
        switch (position) {
            case 0:
                 intent = new Intent(Intent.ACTION_VIEW);
                 intent.setData(Uri.parse(getResources().getString(R.string.facebook_page_link)));
                 dialog.dismiss();
                break;
            case 1:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.twitter_page_link)));
                dialog.dismiss();
                break;
            case 2:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.google_page_link)));
                dialog.dismiss();
                break;
            case 3:
                // Sharing sends the app text and store link as plain text; createChooser wraps it
                // so the user picks the target app each time.
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.share_app_info)
                                + getResources().getString(R.string.app_playstore_link));
                intent.setType("text/plain");
                intent = Intent.createChooser(intent, getResources().getString(R.string.share_app));
                dialog.dismiss();
                break;
            default:
                Log.e(this.getClass().getName(), "onSocialMediaDialogItemSelected >> position: " + position);
        }
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list and adapter are made each time the activity is created, and the adapter
        // reports taps back to this fragment.
        List<SocialMediaItem> itemList = getMediaList();
        SocialMediaAdapter adapter = new SocialMediaAdapter(getActivity(), itemList);
        adapter.setListener(this);
        // Relies on mediaList having been set in onCreateDialog(Bundle). If that has not run yet, this throws
        // NullPointerException.
        mediaList.setAdapter(adapter);
    }
}
