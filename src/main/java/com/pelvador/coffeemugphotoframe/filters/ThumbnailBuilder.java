/*
 * Turns queued FilterItems into filtered thumbnails. add queues items; buildThumbnails scales each
 * one to thumbnail_size, applies its filter, redraws it onto a new ARGB_8888 bitmap and appends it
 * to the processed list, which it returns. reset empties both lists.
 */
package com.pelvador.coffeemugphotoframe.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.pelvador.coffeemugphotoframe.R;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailBuilder {
    /**
     * Both lists are static, so items persist across screens until reset is called.
     */
    private static List<FilterItem> pending = new ArrayList(10);
    private static List<FilterItem> processed = new ArrayList(10);

    public static void reset() {
        pending = new ArrayList<>();
        processed = new ArrayList<>();
    }

    public static List<FilterItem> buildThumbnails(Context context) {
        // pending is never emptied here. A second call reprocesses every item, rescaling its
        // already-filtered bitmap, and appends it to processed again.
        for (FilterItem filterItem : pending) {
            // Every pending item's bitmap must be set before this call.
            filterItem.bitmap = Bitmap.createScaledBitmap(filterItem.bitmap, (int) context.getResources().getDimension(R.dimen.thumbnail_size), (int) context.getResources().getDimension(R.dimen.thumbnail_size), false);
            filterItem.bitmap = filterItem.filter.processFilter(filterItem.bitmap);
            Bitmap bitmap = filterItem.bitmap;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Path path = new Path();
            path.addRect(0.0f, 0.0f, (float) width, (float) height, Path.Direction.CW);
            Canvas canvas = new Canvas(output);
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            filterItem.bitmap = output;
            processed.add(filterItem);
        }
        // Returns the live static list, not a copy.
        return processed;
    }

    public static void add(FilterItem item) {
        pending.add(item);
    }
}
