/*
 * Feeds a RecyclerView from a cursor. getItemCount reads the cursor's row count, and
 * onBindViewHolder moves the cursor to the requested position and hands it to the subclass's
 * bindViewHolder. swapCursor replaces the cursor and redraws the whole list.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor that a loader hands in through swapCursor. Subclasses bind
 * the row the cursor has been moved to.
 */
public abstract class CursorBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Cursor cursor;

    public CursorBaseAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // If the cursor cannot move to the position, the holder is left as it was and not bound.
        if (cursor.moveToPosition(position)) {
            bindViewHolder(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor counts as an empty list, so onBindViewHolder is never asked for a row
        // before the first swap.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * The old cursor is returned, not closed: the loader that made it closes it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
