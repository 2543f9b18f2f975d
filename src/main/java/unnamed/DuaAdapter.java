/*
 * Binds rows from a cursor of duas into card views. createHolder inflates each row once and
 * applies fonts and text sizes read from the default shared preferences. bindDua then fills the
 * row's text, favorite tint and audio icon from the cursor's current row. Playback state lives in
 * the static AppPrefs.currentDuaId and AppPrefs.playbackState fields: every bind compares the
 * row's id with the current one to pick the audio icon, and also refreshes the activity's floating
 * play button. Clicks on a row's favorite, share and audio buttons are handled inside
 * DuaViewHolder, and setListener must run before holders are created because each holder copies
 * the listener when it is made.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;
import com.dorlara.dhikrdua.activities.MainActivity;
import com.dorlara.dhikrdua.fragments.DuaFragment;
import com.dorlara.dhikrdua.providers.DuaProvider;

public class DuaAdapter extends CursorBaseAdapter {
    private Typeface mediumTypeface;
    private Typeface regularTypeface;
    private SharedPreferences prefs;
    /**
     * Read by the floating button's click handler at click time, but copied into each holder only
     * inside createHolder.
     */
    private PlaybackStateListener listener;
    /**
     * Belongs to the hosting activity, not to any row; its icon is rewritten on every bind through
     * updateFabIcon.
     */
    private FloatingActionButton fabPlay;
    private Context context;

    /**
     * The context must be a MainActivity whose layout contains R.id.fabAudio, because the cast and
     * lookup happen here before bindFab uses the button; any other context fails with
     * ClassCastException. Both Roboto typefaces are loaded once and shared by every holder.
     */
    public DuaAdapter(Context context, Cursor cursor, boolean showFab) {
        super(context, cursor);
        this.context = context;
        fabPlay = (FloatingActionButton) ((MainActivity) context).findViewById(R.id.fabAudio);
        bindFab(showFab);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mediumTypeface = FontLoader.loadTypeface(context, "Roboto-Medium.ttf");
        regularTypeface = FontLoader.loadTypeface(context, "Roboto-Regular.ttf");
    }

    /**
     * Sets the audio button's drawable and tints it with the color resource resolved against the
     * given context.
     */
    private void setPlayIcon(DuaViewHolder holder, Context context, int iconId, int colorId) {
        holder.audioButton.setImageResource(iconId);
        holder.audioButton.setColorFilter(ContextCompat.getColor(context, colorId));
    }

    /**
     * Runs only when the list needs a new row view, so fonts, sizes and the listener are applied
     * once here and kept while the holder is rebound to other rows; preference changes reach only
     * holders created afterwards.
     */
    public DuaViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dua, parent, false);
        DuaViewHolder holder = new DuaViewHolder(view, context);
        holder.context = context;
        holder.listener = listener;
        holder.numberView.setTypeface(mediumTypeface);
        holder.meaningView.setTypeface(regularTypeface);
        holder.translationView.setTypeface(regularTypeface);
        holder.referenceView.setTypeface(regularTypeface);
        holder.referenceLabel.setTypeface(mediumTypeface);
        holder.meaningLabel.setTypeface(mediumTypeface);
        holder.translationLabel.setTypeface(mediumTypeface);
        // Sizes are stored as strings and parsed; with nothing stored, translation and meaning use
        // 15sp and reference 14sp. A stored string that isn't an integer makes parseInt throw
        // NumberFormatException.
        int transSize = Integer.parseInt(prefs.getString("transTextSize", "15"));
        int meaningSize = Integer.parseInt(prefs.getString("meaningTextSize", "15"));
        int referenceSize = Integer.parseInt(prefs.getString("referenceTextSize", "14"));
        holder.translationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, transSize);
        holder.meaningView.setTextSize(TypedValue.COMPLEX_UNIT_SP, meaningSize);
        holder.referenceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, referenceSize);

        String arabicFont;
        int arabicSize;
        // From JELLY_BEAN_MR2 on, the default font is entry 1 of arabic_font_values at 24sp; on
        // older versions it is entry 2 at 30sp. A stored arabicFont or arabicTextSize overrides
        // either default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            arabicFont = prefs.getString("arabicFont", context.getResources().getStringArray(R.array.arabic_font_values)[1]);
            arabicSize = Integer.parseInt(prefs.getString("arabicTextSize", "24"));
        } else {
            arabicFont = prefs.getString("arabicFont", context.getResources().getStringArray(R.array.arabic_font_values)[2]);
            arabicSize = Integer.parseInt(prefs.getString("arabicTextSize", "30"));
        }
        holder.arabicView.setTypeface(FontLoader.loadTypeface(context, arabicFont));
        holder.arabicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, arabicSize);
        return holder;
    }

    /**
     * Called by the base class with the cursor already moved to the row being bound.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        DuaViewHolder duaHolder = (DuaViewHolder) holder;
        bindDua(duaHolder, cursor);
    }

    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so a cursor lacking any of them
     * throws IllegalArgumentException. The values are cached on the holder so its click listeners
     * can use them later.
     */
    public void bindDua(DuaViewHolder holder, Cursor cursor) {
        holder.setDuaId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        holder.setTopicId(cursor.getInt(cursor.getColumnIndexOrThrow("duaTopicID")));
        holder.setTopicName(cursor.getString(cursor.getColumnIndexOrThrow("topicName")));
        holder.setDua(cursor.getString(cursor.getColumnIndexOrThrow("dua")));
        holder.setMeaning(cursor.getString(cursor.getColumnIndexOrThrow("meaning")));
        holder.setReference(cursor.getString(cursor.getColumnIndexOrThrow("reference")));
        holder.numberView.setText(String.valueOf(holder.getDuaId()));

        // Below HONEYCOMB the Arabic text goes through TextFormatter.formatText before display;
        // newer versions show the stored string unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            holder.arabicView.setText(TextFormatter.formatText(holder.getDua()));
        } else {
            holder.arabicView.setText(holder.getDua());
        }

        holder.meaningView.setText(holder.getMeaning());
        // The label and text show only when the row has a non-empty transliteration and the
        // showsTransliteration preference, true by default, is on. The else branch also clears the
        // text, so a recycled holder never keeps the previous row's transliteration.
        boolean showTransliteration = prefs.getBoolean("showsTransliteration", true);
        String transliteration = cursor.getString(cursor.getColumnIndexOrThrow("transliteration"));

        if (transliteration.length() > 0 && showTransliteration) {
            holder.translationLabel.setVisibility(View.VISIBLE);
            holder.translationView.setText(transliteration);
        } else {
            holder.translationLabel.setVisibility(View.GONE);
            holder.translationView.setText("");
        }

        // An empty remarks column keeps the plain reference label; otherwise both share one view,
        // e.g. remarks "Note" and reference "Ref 3" display as "Note", a blank line, then "Ref 3".
        String remarks = cursor.getString(cursor.getColumnIndexOrThrow("remarks"));

        if (remarks.length() == 0) {
            holder.referenceLabel.setText(context.getResources().getString(R.string.reference));
            holder.referenceView.setText(holder.getReference());
        } else {
            holder.referenceLabel.setText(context.getResources().getString(R.string.remarksReference));
            holder.referenceView.setText(remarks + "\n\n" + holder.getReference());
        }

        holder.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow("favorite")));
        holder.updateFavoriteTint();
        // Only the row whose id equals AppPrefs.currentDuaId follows playbackState: 0 gives the
        // play icon in the primary color, 1 the pause icon in the accent color, 2 the play icon in
        // the accent color, and any other value leaves the icon as it was. Every other row is
        // reset to the primary play icon, so a recycled holder loses an earlier highlight.
        if (holder.getDuaId() == AppPrefs.currentDuaId) {
            switch (AppPrefs.playbackState) {
                case 0:
                    setPlayIcon(holder, context,R.drawable.ic_play_circle_filled_black_24dp, R.color.colorPrimary);
                    break;
                case 1:
                    setPlayIcon(holder, context,R.drawable.ic_pause_circle_filled_black_24dp, R.color.colorAccent);
                    break;
                case 2:
                    setPlayIcon(holder, context,R.drawable.ic_play_circle_filled_black_24dp, R.color.colorAccent);
                    break;
            }
        } else {
            setPlayIcon(holder, context,R.drawable.ic_play_circle_filled_black_24dp, R.color.colorPrimary);
        }
        // Runs on each bind, so the floating button follows playbackState whenever any row is
        // rebound, e.g. after setPlayingItem or clearPlayingItem.
        updateFabIcon();
    }

    /**
     * Holders created before this call keep their earlier listener because createHolder copied the
     * field; the floating button reads the field at click time.
     */
    public void setListener(PlaybackStateListener listener) {
        this.listener = listener;
    }

    /**
     * With show false no click handler is attached here. The listener field is read on each click,
     * so a tap before setListener does nothing.
     */
    public void bindFab(boolean show) {
        if (show) {
            fabPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /** Rebinds the row at position so its play icon follows the playback state. */
    public void setPlayingItem(int position) {
        notifyItemChanged(position);
    }

    /** Rebinds every row, so no row keeps a stale play icon. */
    public void clearPlayingItem() {
        notifyDataSetChanged();
    }

    /**
     * Shows the pause icon only when playbackState is 1; every other value shows the playlist play
     * icon.
     */
    public void updateFabIcon() {
        if (AppPrefs.playbackState == 1) {
            fabPlay.setImageResource(R.drawable.ic_pause_white_24dp);
        } else {
            fabPlay.setImageResource(R.drawable.ic_playlist_play_black_24dp);
        }
    }

    /**
     * Keeps the bound row's column values, so its click listeners, which live as long as the
     * holder, always act on the row bound last.
     */
    static class DuaViewHolder extends RecyclerView.ViewHolder {
        public TextView meaningView;
        private TextView numberView;
        private TextView translationView;
        private TextView arabicView;
        private TextView referenceView;
        private TextView translationLabel;
        private TextView meaningLabel;
        private TextView referenceLabel;
        private ImageView shareButton;
        private ImageView favoriteButton;
        private ImageView audioButton;
        /**
         * 1 marks a favorite; any other value counts as not favorite for both the tint and the
         * toggle.
         */
        private int favorite;
        private int topicId;
        private int duaId = 0;
        private String dua;
        private String meaning;
        private String reference;
        private String topicName;
        private Context context;
        private PlaybackStateListener listener;

        /**
         * The three click listeners are instance field initializers, so they already exist when
         * this constructor attaches them.
         */
        DuaViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            numberView = (TextView) v.findViewById(R.id.txtView_duaNumber);
            arabicView = (TextView) v.findViewById(R.id.txtView_duaArabic);
            meaningView = (TextView) v.findViewById(R.id.txtView_meaning);
            translationView = (TextView) v.findViewById(R.id.txtView_translation);
            referenceView = (TextView) v.findViewById(R.id.txtView_reference);
            favoriteButton = (ImageView) v.findViewById(R.id.imgView_favorite);
            shareButton = (ImageView) v.findViewById(R.id.imgView_share);
            audioButton = (ImageView) v.findViewById(R.id.imgView_audio);

            referenceLabel = (TextView) v.findViewById(R.id.txtReference);
            meaningLabel = (TextView) v.findViewById(R.id.txtMeaning);
            translationLabel = (TextView) v.findViewById(R.id.txtTrans);

            favoriteButton.setOnClickListener(favoriteClickListener);
            shareButton.setOnClickListener(shareClickListener);
            audioButton.setOnClickListener(playClickListener);
        }

        /**
         * Flips the cached flag and shows a Snackbar, then updates the provider at topicDuaUri
         * with the topic id appended, selecting by duaTopicID, so every row with that topic id
         * gets the new value. Notifying DuaFragment.currentUri lets observers of that list
         * requery, and the tint changes at once without waiting for a rebind.
         */
        View.OnClickListener favoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = ContentUris.withAppendedId(DuaProvider.topicDuaUri, getTopicId());
                ContentValues values = new ContentValues();

                if (DuaViewHolder.this.getFavorite() == 1) {
                    values.put("favorite", 0);
                    DuaViewHolder.this.setFavorite(0);
                    Snackbar.make(view, view.getResources().getString(R.string.removeFromFavorites), Snackbar.LENGTH_LONG).show();
                } else {
                    values.put("favorite", 1);
                    DuaViewHolder.this.setFavorite(1);
                    Snackbar.make(view, view.getResources().getString(R.string.addToFavorites), Snackbar.LENGTH_LONG).show();
                }
                context.getContentResolver().update(uri, values, "duaTopicID=?",
                        new String[]{String.valueOf(DuaViewHolder.this.getTopicId())});
                context.getContentResolver().notifyChange(DuaFragment.currentUri, null);
                updateFavoriteTint();
            }
        };

        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins topic name, Arabic text, meaning, reference and a link string resource
                // with the platform line separator, ending with one more separator.
                String shareText = getTopicName()
                        + System.getProperty("line.separator") + getDua()
                        + System.getProperty("line.separator") + getMeaning()
                        + System.getProperty("line.separator") + getReference()
                        + System.getProperty("line.separator") + context.getResources().getString(R.string.app_playstore_link)
                        + System.getProperty("line.separator");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                // createChooser asks the user to pick the receiving app each time instead of
                // reusing a default.
                context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share_dua)));
            }
        };

        View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Sends the dua id and the adapter position; getAdapterPosition returns
                    // RecyclerView.NO_POSITION (-1) while the row has changes not yet laid out.
                    listener.onTrackChanged(getDuaId(), getAdapterPosition());
                }
            }
        };

        int getTopicId() {
            return topicId;
        }

        int getFavorite() {
            return favorite;
        }

        String getTopicName() {
            return topicName;
        }

        String getDua() {
            return dua;
        }

        String getMeaning() {
            return meaning;
        }

        String getReference() {
            return reference;
        }

        /**
         * Accent tint when favorite is 1, primary otherwise; the color is resolved from the row
         * view's own context.
         */
        void updateFavoriteTint() {
            if (getFavorite() == 1) {
                favoriteButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorAccent));
            } else {
                favoriteButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            }
        }

        void setDuaId(int duaId) {
            this.duaId = duaId;
        }

        void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        int getDuaId() {
            return duaId;
        }

        void setDua(String dua) {
            this.dua = dua;
        }

        void setMeaning(String meaning) {
            this.meaning = meaning;
        }

        void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        void setReference(String reference) {
            this.reference = reference;
        }

        void setFavorite(int favorite) {
            this.favorite = favorite;
        }
    }
}
