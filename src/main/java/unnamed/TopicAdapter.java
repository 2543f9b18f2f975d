/*
 * Binds a cursor of topics into rows showing the topic name, an Arabic text and a count of duas,
 * and forwards row taps to an OnTopicSelectedListener. createHolder applies fonts and text sizes
 * from the default shared preferences once per row view, and bindTopic fills the text from the
 * cursor's current row. Each holder copies the listener when it is created, so setListener must be
 * called before the list first creates its rows.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;

public class TopicAdapter extends CursorBaseAdapter {
    private Context context;
    private Typeface mediumTypeface;
    private SharedPreferences prefs;
    private OnTopicSelectedListener listener;

    public TopicAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mediumTypeface = FontLoader.loadTypeface(context, "Roboto-Medium.ttf");
    }

    public TopicViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic, parent, false);
        TopicViewHolder holder = new TopicViewHolder(view);
        holder.headingView.setTypeface(mediumTypeface);
        holder.totalDuasView.setTypeface(mediumTypeface);
        holder.listener = listener;
        // The heading is drawn 2sp smaller than the stored headingTextSize, e.g. the default "18"
        // gives 16sp; a stored value that isn't an integer makes parseInt throw.
        int headingSize = Integer.parseInt(prefs.getString("headingTextSize", "18"));
        holder.headingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headingSize - 2);

        String arabicFont;
        int arabicSize;

        // Same Arabic defaults as the dua rows: entry 1 of arabic_font_values at 24sp from
        // JELLY_BEAN_MR2 on, entry 2 at 30sp before it, unless preferences override them.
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

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        TopicViewHolder topicHolder = (TopicViewHolder) holder;
        bindTopic(topicHolder, cursor);
    }

    public void bindTopic(TopicViewHolder holder, Cursor cursor) {
        holder.headingView.setText(cursor.getString(cursor.getColumnIndexOrThrow("topicName")));

        // Here TextFormatter.formatText applies below JELLY_BEAN_MR2, a higher threshold than the
        // HONEYCOMB check in DuaAdapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            holder.arabicView.setText(TextFormatter.formatText(cursor.getString(cursor.getColumnIndexOrThrow("dua"))));
        } else {
            holder.arabicView.setText(cursor.getString(cursor.getColumnIndexOrThrow("dua")));
        }

        int totalDuas = cursor.getInt(cursor.getColumnIndexOrThrow("totalduas"));

        // The count shows only above one: a topic with 5 duas shows "5", while 0 or 1 hides the
        // view. Setting visibility in both branches keeps a recycled holder from showing an
        // earlier count.
        if (totalDuas > 1) {
            holder.totalDuasView.setText(String.valueOf(totalDuas));
            holder.totalDuasView.setVisibility(View.VISIBLE);
        } else {
            holder.totalDuasView.setVisibility(View.GONE);
        }
    }

    public void setListener(OnTopicSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView headingView;
        private TextView totalDuasView;
        private TextView arabicView;
        private OnTopicSelectedListener listener;

        TopicViewHolder(View view) {
            super(view);
            headingView = (TextView) view.findViewById(R.id.txtview_topicHeading);
            arabicView = (TextView) view.findViewById(R.id.txtview_topicArabic);
            totalDuasView = (TextView) view.findViewById(R.id.txtview_totalDuas);
            view.setOnClickListener(this);
        }

        /**
         * Reports the current adapter position and the heading text as displayed; with no listener
         * the tap does nothing.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onTopicSelected(getAdapterPosition(), headingView.getText().toString());
            }
        }
    }
}
