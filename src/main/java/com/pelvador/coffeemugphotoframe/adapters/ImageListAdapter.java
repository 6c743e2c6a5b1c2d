/*
 * Shows images in a RecyclerView, each named by one string in the list. Glide loads each string as
 * a path or URI, centre-cropped into the item's ImageView.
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

import java.util.ArrayList;

public final class ImageListAdapter extends RecyclerView.Adapter {
    Context context;
    private ArrayList<String> data;

    public ImageListAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        // The list is kept by reference, so items added later appear after the adapter is
        // notified.
        this.data = data;
    }

    @Override
    public final int getItemCount() {
        // The count follows the list's current size.
        return this.data.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_viewfiles, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(this.context).load(this.data.get(position)).centerCrop().into(((ImageViewHolder) holder).image);
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(View view) {
            super(view);
            // The ImageView is found by its id in the adapter_viewfiles layout.
            this.image = (ImageView) view.findViewById(R.id.img_android1);
        }
    }
}
