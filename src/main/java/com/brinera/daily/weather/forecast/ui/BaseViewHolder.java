/*
 * Records the position given by updatePosition and then calls the subclass's refresh to rebind its
 * view.
 */
package com.brinera.daily.weather.forecast.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void updatePosition(int position){
        this.position = position;
        //refresh based on this view.
        refresh();
    }

    protected abstract void refresh();
}
