/*
 * Routes taps and long presses on a list row's item view to one OnItemClickListener, passing the
 * holder's current adapter position. With no listener set, taps are ignored and long presses
 * report unhandled.
 */
package com.valvovex.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Null until setListener is called, and both handlers check it before use.
     */
    protected OnItemClickListener listener;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            listener.onItemClick(v, this.getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(listener != null) {
            return listener.onItemLongClick(v, this.getAdapterPosition());
        }
        return false;
    }
}
