/*
 * Lists frames given as drawable resource ids in a RecyclerView, loading each one with Glide into
 * a cell whose size comes from the size passed in.
 */
package com.pelvador.coffeemugphotoframe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvador.coffeemugphotoframe.R;

public final class FrameAdapter extends RecyclerView.Adapter {
    Context context;
    int[] frames;
    int size;
    int spacing;

    public FrameAdapter(Context context, int[] frames, int spacing, int size) {
        this.context = context;
        // The array is kept by reference, and each entry is a resource id that Glide loads.
        this.frames = frames;
        this.spacing = spacing;
        this.size = size;
    }

    @Override
    public final int getItemCount() {
        return this.frames.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_frame_layout, viewGroup, false));
    }

    /**
     * Before loading, the cell's layout params are set from size. A size of 1000 gives a height of
     * 400 (1000 / 2.5) and a width of 250 (integer 1000 / 4).
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FrameViewHolder) holder).image.getLayoutParams().height = (int) (this.size / 2.5d);
        ((FrameViewHolder) holder).image.getLayoutParams().width = this.size / 4;
        // Glide centre-crops the resource to fill the sized cell.
        Glide.with(this.context).load(this.frames[position]).centerCrop().into(((FrameViewHolder) holder).image);
    }

    public final class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public FrameViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.frame_img_adapter);
        }
    }
}
