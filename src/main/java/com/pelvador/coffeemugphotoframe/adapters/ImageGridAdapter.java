package com.pelvador.coffeemugphotoframe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelvador.coffeemugphotoframe.R;

/**
 * Grid of drawable resource ids, one cell per entry in images.
 */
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

    public ImageGridAdapter(Context context2, int[] images2) {
        this.context = context2;
        this.images = images2;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return this.images.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position, not the resource id. Callers that want the id must index images
        // themselves.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View view2 = view;
        GridViewHolder holder = null;
        // A new view is inflated only when none is recycled. The holder in its tag lets reused
        // views skip findViewById, so a recycled view must come from this adapter.
        if (view2 == null) {
            view2 = this.inflater.inflate(R.layout.grid_image_list, parent, false);
            holder = new GridViewHolder(view2);
            view2.setTag(holder);
        } else {
            holder = (GridViewHolder) view2.getTag();
        }
        ((RequestBuilder) Glide.with(this.context).load(Integer.valueOf(this.images[position])).centerCrop()).into(holder.image);
        return view2;
    }
}
