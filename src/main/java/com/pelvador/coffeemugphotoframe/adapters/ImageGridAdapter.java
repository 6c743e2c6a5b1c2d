/*
 * Feeds a grid of drawable resource ids to an AdapterView. It recycles row views through a holder
 * kept in each view's tag, and each row image is loaded with Glide.
 */
package com.pelvador.coffeemugphotoframe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvador.coffeemugphotoframe.R;

public final class ImageGridAdapter extends BaseAdapter {
    Context context;
    int[] images;
    LayoutInflater inflater;

    final class GridViewHolder {
        ImageView image;

        public GridViewHolder(View view) {
            this.image = (ImageView) view.findViewById(R.id.iv_image);
        }
    }

    public ImageGridAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return this.images.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position, not the resource id.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        GridViewHolder holder = null;
        // A view is inflated only when none is offered for reuse. The holder is stored in the tag,
        // so a reused view gets its ImageView back without another lookup.
        if (view == null) {
            view = this.inflater.inflate(R.layout.grid_image_list, parent, false);
            holder = new GridViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        // Each call starts a new Glide load, so a reused view shows this position's image.
        Glide.with(this.context).load(this.images[position]).centerCrop().into(holder.image);
        return view;
    }
}
