package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlara.dhikrdua.R;

/**
 * Binds category rows (_id, categoryName) into cards; a tap hands both to the listener.
 */
public class CategoryAdapter extends CursorBaseAdapter {
    private Context context;
    private CategorySelectListener listener;

    public CategoryAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view);
        holder.nameView.setTypeface(FontLoader.loadTypeface(context, "Roboto-Medium.ttf"));
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        categoryHolder.categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        categoryHolder.nameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("categoryName")));
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private int categoryId;

        CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtview_categoryName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCategorySelected(categoryId, nameView.getText().toString());
            }
        }
    }
}
