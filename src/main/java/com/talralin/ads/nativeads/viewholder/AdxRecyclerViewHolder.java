/*
 * RecyclerView holder that only keeps the item view it is given.
 */
package com.talralin.ads.nativeads.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdxRecyclerViewHolder extends RecyclerView.ViewHolder {

    public AdxRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
