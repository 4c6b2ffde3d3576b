/*
 * Adapts a database Cursor to a RecyclerView: the item count and ids come from the cursor, and
 * binding moves the cursor to the row before handing it to bindView. A DataSetObserver on the
 * current cursor keeps dataValid in step, so an invalidated cursor reports zero items. swapCursor
 * moves that observer to the new cursor.
 */
package com.valvovex.view;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * 为RecyclerView实现Cursor Adapter
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * False when there is no cursor or the cursor has been invalidated; it guards every cursor
     * read.
     */
    private boolean dataValid;
    private int idColumn;
    private Cursor cursor;
    private Context context;
    private DataSetObserver observer;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex gives -1 when there is no _id column, while the lookup in swapCursor
        // throws instead.
        this.idColumn = this.dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorChangeObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.observer);
        }

    }

    public Cursor getCursor() {
        return this.cursor;
    }

    @Override
    public int getItemCount() {
        if (this.dataValid && this.cursor != null) {
            return this.cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the data is invalid or the position is outside the cursor's range.
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.idColumn);
        } else {
            return 0L;
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Throws instead of binding when the cursor is invalid or the row cannot be reached.
        if (!this.dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn\'t move cursor to position " + position);
        } else {
            this.bindView(holder, this.cursor);
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same cursor changes nothing and returns null rather than the cursor.
        if (newCursor == this.cursor) {
            return null;
        } else {
            // The old cursor is detached from the observer and returned without being closed, so
            // the caller decides whether to close it.
            Cursor oldCursor = this.cursor;
            if (oldCursor != null && this.observer != null) {
                oldCursor.unregisterDataSetObserver(this.observer);
            }

            this.cursor = newCursor;
            if (this.cursor != null) {
                if (this.observer != null) {
                    this.cursor.registerDataSetObserver(this.observer);
                }

                // A new cursor must have an _id column, or getColumnIndexOrThrow throws.
                this.idColumn = newCursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                notifyDataSetChanged();
            } else {
                this.idColumn = -1;
                this.dataValid = false;
                notifyDataSetChanged();
            }

            return oldCursor;
        }
    }

    public abstract void bindView(VH holder, Cursor cursor);

    private class CursorChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // A change event makes the data valid again and redraws all rows; invalidation empties
            // the list until the next change or swap.
            CursorRecyclerAdapter.this.dataValid = true;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            CursorRecyclerAdapter.this.dataValid = false;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }
    }
}
