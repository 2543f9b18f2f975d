/*
 * Shows a list of SocialMediaItem entries, each row an icon and a title, and reports taps to a
 * SocialMediaListener as the tapped row's position. The list is stored by reference, so changes
 * made to it show only after the caller notifies the adapter. Rows are inflated in createHolder
 * and filled in bindItem.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;

import java.util.List;

public class SocialMediaAdapter extends RecyclerView.Adapter {

    private List<SocialMediaItem> items;
    private SocialMediaListener listener;

    public SocialMediaAdapter(Context context, List<SocialMediaItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    public SocialMediaViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.socialmedia_items, parent, false);
        return new SocialMediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SocialMediaViewHolder socialMediaHolder = (SocialMediaViewHolder) holder;
        bindItem(socialMediaHolder, position);
    }

    /**
     * The click handler captures the position passed at bind time and reads the listener field at
     * click time, so setListener may come before or after rows are bound; a tap with no listener
     * does nothing.
     */
    public void bindItem(final SocialMediaViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        holder.icon.setImageDrawable(items.get(position).getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSocialMediaItemSelected(position);
                }
            }
        });
    }

    public void setListener(SocialMediaListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class SocialMediaViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView title;

        SocialMediaViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.title);
        }
    }
}
