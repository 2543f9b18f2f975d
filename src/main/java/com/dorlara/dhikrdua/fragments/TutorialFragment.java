/*
 * Shows one step of an introduction inside a ViewPager owned by the host activity, with one
 * fragment per Tutorial. newInstance parcels the Tutorial into the arguments, onCreate reads it
 * back and builds the language adapter, and onCreateView fills the heading, summary, icon and an
 * asset image, then adjusts the page by its tutorial number. The next and previous buttons move
 * the shared pager, and the last step or the download button opens MainActivity. The language
 * spinner writes the chosen value to the "dua_language" preference, which DuaProvider reads when
 * it builds each query.
 */
package com.dorlara.dhikrdua.fragments;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.model.Tutorial;
import com.dorlara.dhikrdua.services.AudioDownloadService;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AppPrefs;

public class TutorialFragment extends Fragment {

    /**
     * Read from the arguments in onCreate; null when no arguments were set, in which case
     * onCreateView leaves the layout's own texts and images untouched.
     */
    private Tutorial tutorial;
    /**
     * Found in the host activity's layout, not in this fragment's view, so the fragment only works
     * inside an activity that contains viewPager_tutorial; every page's buttons drive this same
     * pager.
     */
    private ViewPager viewPager;
    /**
     * Built in onCreate, which runs before onCreateView attaches it to the spinner.
     */
    private ArrayAdapter<CharSequence> languageAdapter;

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Compares the page's 1-based tutorial number with the page count, while the move
            // itself uses the pager's current item; with 7 pages, pages 1 to 6 advance and page 7
            // opens MainActivity instead.
            if (tutorial.getNumber() < viewPager.getAdapter().getCount()) {

                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);

            } else {

                Intent mainActivity = new Intent(getActivity(), MainActivity.class);
                startActivity(mainActivity);
            }
        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Page 1 never moves back; onCreateView also hides its previous button.
            if (tutorial.getNumber() > 1) {

                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Starts the download service with the "action_download" action and a dua id extra of
            // 0, then opens MainActivity at once without waiting for the service.
            Intent audioService = new Intent(getActivity(), AudioDownloadService.class);
            audioService.setAction("action_download");
            audioService.putExtra("extra_download_dua_id", 0);
            getActivity().startService(audioService);

            Intent mainActivity = new Intent(getActivity(), MainActivity.class);
            startActivity(mainActivity);
        }
    };

    private AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            String selectedLanguage = parent.getSelectedItem().toString();
            String[] languageNames = getResources().getStringArray(R.array.language_names_tutorial);
            String[] languageValues = getResources().getStringArray(R.array.language_values_tutorial);

            // The display name is looked up in the names array, and the value at the same index in
            // the values array is saved, so both arrays must keep the same order and length; if no
            // name matches, the preference keeps its old value.
            for (int i = 0; i < languageNames.length; i++) {

                if (selectedLanguage.equals(languageNames[i])) {
                    AppPrefs.putString(getActivity(), "dua_language", languageValues[i]);
                    break;
                }

            }

        }

        public void onNothingSelected(AdapterView<?> parent) {
            // With no selection the default language from resources is stored, so DuaProvider
            // still finds a value to use as its column prefix.
            AppPrefs.putString(getActivity(), "dua_language", getString(R.string.language_default));
        }
    };

    public TutorialFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given tutorial.
     */
    public static TutorialFragment newInstance(Tutorial tutorial) {

        TutorialFragment fragment = new TutorialFragment();

        Bundle args = new Bundle();
        // The Tutorial travels as a Parcelable under "bundle_tutorial", the key onCreate reads;
        // fragment arguments are kept when the system recreates the fragment.
        args.putParcelable("bundle_tutorial", tutorial);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Decodes assets/tutorialImages/<imageName>; returns null when the file can't be opened or
     * decoded, and the caller then keeps the layout's image.
     */
    private Bitmap loadTutorialImage(String imageName) {
        Bitmap bitmap = null;
        AssetManager assetManager = getActivity().getAssets();
        InputStream inputStream;

        try {
            inputStream = assetManager.open("tutorialImages/" + imageName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps every second pixel in each direction, so a 1080×1920 asset decodes to 540×960,
            // a quarter of the memory; a 32 KiB scratch buffer is used for decoding.
            options.inSampleSize = 2;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[32 * 1024];

            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        TextView tutorialHeading = ((TextView) rootView.findViewById(R.id.tutorial_heading));
        TextView tutorialSummary = ((TextView) rootView.findViewById(R.id.tutorial_summary));
        ImageView tutorialImage = ((ImageView) rootView.findViewById(R.id.tutorial_image));
        ImageView tutorialIcon = ((ImageView) rootView.findViewById(R.id.tutorial_icon));
        ImageView nextButton = (ImageView) rootView.findViewById(R.id.btn_next);
        ImageView previousButton = (ImageView) rootView.findViewById(R.id.btn_previous);
        Button tutorialButton = (Button) rootView.findViewById(R.id.tutorial_button);
        tutorialButton.setOnClickListener(downloadClickListener);
        Spinner tutorialSpinner = (Spinner) rootView.findViewById(R.id.tutorial_spinner);
        tutorialSpinner.setAdapter(languageAdapter);
        tutorialSpinner.setOnItemSelectedListener(languageSelectedListener);

        nextButton.setOnClickListener(nextClickListener);
        previousButton.setOnClickListener(previousClickListener);

        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager_tutorial);

        if (tutorial != null) {
            tutorialHeading.setText(tutorial.getHeading());
            tutorialSummary.setText(tutorial.getSummary());
            tutorialIcon.setImageResource(tutorial.getIconRes());
            Bitmap bitmap = loadTutorialImage(tutorial.getImageName());

            if (bitmap != null) {
                tutorialImage.setImageBitmap(bitmap);
            }

            // The tutorial number picks which of the seven indicator dots turns white and which
            // extras show. Page 6 swaps the summary for the language spinner, and page 7 swaps it
            // for the download button and shows a check on the next button, because next on that
            // page opens MainActivity.
            switch (tutorial.getNumber()) {

                case 1:
                    ((ImageView) rootView.findViewById(R.id.imgView_dot1)).setImageResource(R.drawable.dot_white);
                    previousButton.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    ((ImageView) rootView.findViewById(R.id.imgView_dot2)).setImageResource(R.drawable.dot_white);
                    break;
                case 3:
                    ((ImageView) rootView.findViewById(R.id.imgView_dot3)).setImageResource(R.drawable.dot_white);
                    break;
                case 4:
                    ((ImageView) rootView.findViewById(R.id.imgView_dot4)).setImageResource(R.drawable.dot_white);
                    break;
                case 5:
                    ((ImageView) rootView.findViewById(R.id.imgView_dot5)).setImageResource(R.drawable.dot_white);
                    break;
                case 6:
                    ((ImageView) rootView.findViewById(R.id.imgView_dot6)).setImageResource(R.drawable.dot_white);
                    tutorialSummary.setVisibility(View.GONE);
                    tutorialSpinner.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    ((ImageView) rootView.findViewById(R.id.imgView_dot7)).setImageResource(R.drawable.dot_white);
                    tutorialSummary.setVisibility(View.GONE);
                    tutorialButton.setVisibility(View.VISIBLE);
                    nextButton.setImageResource(R.drawable.ic_check_white_24dp);
                    break;
                default:
                    // Numbers outside 1 to 7 are only logged, and no dot is highlighted.
                    Log.e("TutorialFragment", "Tutorial Number: " + tutorial.getNumber());
                    break;
            }
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments, tutorial stays null and onCreateView skips all page-specific setup.
        tutorial = getArguments() != null ? (Tutorial) getArguments().getParcelable("bundle_tutorial") : null;
        languageAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.language_names_tutorial, R.layout.spinner_item);
        // The same spinner_item layout serves both the closed spinner and its drop-down rows.
        languageAdapter.setDropDownViewResource(R.layout.spinner_item);
    }
}
