/*
 * Shows each FilterItem's bitmap as a thumbnail in a RecyclerView and, on a tap, passes that
 * item's Filter to the listener. The list is stored as given, so the caller's later changes show
 * up after a notify call.
 */
package com.pelvador.coffeemugphotoframe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvador.coffeemugphotoframe.R;
import com.pelvador.coffeemugphotoframe.filters.FilterItem;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

public final class FilterAdapter extends RecyclerView.Adapter {
    Context context;
    OnFilterSelectedListener listener;

    private List<FilterItem> filters;

    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter);
    }

    public FilterAdapter(Context context, List<FilterItem> list, OnFilterSelectedListener listener) {
        this.context = context;
        // The list is stored without copying.
        this.filters = list;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.filters.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_filter_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        final FilterItem filterItem = filters.get(position);
        filterViewHolder.thumbnail.setImageBitmap(filterItem.bitmap);
        // Each bind replaces the click listener left on the recycled holder. The new one captures
        // this row's item, so a tap reports the item bound last.
        filterViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // All rows are rebound before the listener hears of the choice.
                FilterAdapter.this.notifyDataSetChanged();
                FilterAdapter.this.listener.onFilterSelected(filterItem.filter);
            }
        });
    }

    public final class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public FilterViewHolder(View view) {
            super(view);
            // The thumbnail ImageView comes from the list_filter_item layout, found by its id.
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }
}
