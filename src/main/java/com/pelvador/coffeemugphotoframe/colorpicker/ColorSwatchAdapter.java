/*
 * Binds colour strings to round buttons in a RecyclerView. Position 0 always shows the
 * colour-picker icon. Every other position shows the swatch drawable, tinted with the colour
 * parsed from its entry.
 */
package com.pelvador.coffeemugphotoframe.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvador.coffeemugphotoframe.R;

public final class ColorSwatchAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Entries from index 1 on go through Color.parseColor, which throws IllegalArgumentException
     * for an unknown format such as a missing '#'. Entry 0 is never parsed.
     */
    String[] colors;
    int itemSize;
    int spacing;

    public ColorSwatchAdapter(Context context, String[] colors, int itemSize, int spacing) {
        this.context = context;
        this.colors = colors;
        this.itemSize = itemSize;
        this.spacing = spacing;
    }

    @Override
    public final int getItemCount() {
        return this.colors.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Views are inflated with the adapter's context rather than the parent's.
        return new SwatchViewHolder(LayoutInflater.from(this.context).inflate(R.layout.circleimageview, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is bound as the picker icon and gets no colour filter.
        if (position == 0) {
            ((SwatchViewHolder) holder).button.setBackgroundResource(R.drawable.color_picker_icon);
            return;
        }
        // A recycled holder may still carry the picker icon, so the swatch shape is set again.
        ((SwatchViewHolder) holder).button.setBackgroundResource(R.drawable.swatch_circle);
        ((SwatchViewHolder) holder).button.getBackground().setColorFilter(Color.parseColor(this.colors[position]), PorterDuff.Mode.MULTIPLY);
    }

    public final class SwatchViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public SwatchViewHolder(View view) {
            super(view);
            this.button = (Button) view.findViewById(R.id.circleImg);
        }
    }
}
