package com.pelvador.coffeemugphotoframe.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted inside the view (centred, aspect kept) with a crop rectangle on it.
 * Dragging near a corner resizes the rectangle, dragging inside it moves it; it stays on the
 * image and never gets smaller than MIN_DP.
 */
public class CropImageView extends View {

    /** The outcome of a crop: the source image and the cropped file, or the error that stopped it. */
    public static class CropResult {
        public final Uri originalImage;
        public final Uri croppedImage;
        public final Exception error;

        public CropResult(Uri originalImage, Uri croppedImage, Exception error) {
            this.originalImage = originalImage;
            this.croppedImage = croppedImage;
            this.error = error;
        }
    }

    private static final float HANDLE_DP = 24, MIN_DP = 32;
    // What a drag does: nothing, move the rectangle, or 0..3 for the corner it resizes
    // (bit 0 set: right edge, bit 1 set: bottom edge).
    private static final int NONE = -2, MOVE = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    // The crop rectangle in image pixels.
    private final RectF crop = new RectF();
    private final RectF shown = new RectF();
    private final float density;
    private Bitmap bitmap;
    private int drag = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /** Shows the bitmap with the rectangle 10% in from each edge. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        crop.set(w / 10, h / 10, w * 9 / 10, h * 9 / 10);
        invalidate();
    }

    /** The crop rectangle in image pixels. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        crop.round(rect);
        return rect;
    }

    /** The rectangle cut out of the full-resolution bitmap. */
    public Bitmap getCroppedImage() {
        Rect r = getCropRect();
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    // Maps image pixels to view pixels and returns the scale.
    private float updateMatrix() {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.mapRect(shown, crop);
        return matrix.mapRadius(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(shown, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(cornerX(i), cornerY(i), 6 * density, paint);
        }
    }

    private float cornerX(int corner) {
        return (corner & 1) == 0 ? shown.left : shown.right;
    }

    private float cornerY(int corner) {
        return (corner & 2) == 0 ? shown.top : shown.bottom;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float scale = updateMatrix();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = shown.contains(x, y) ? MOVE : NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - cornerX(i), y - cornerY(i)) <= HANDLE_DP * density) {
                        drag = i;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - lastX) / scale, dy = (y - lastY) / scale;
                float w = bitmap.getWidth(), h = bitmap.getHeight();
                if (drag == MOVE) {
                    crop.offset(clamp(dx, -crop.left, w - crop.right), clamp(dy, -crop.top, h - crop.bottom));
                } else if (drag != NONE) {
                    float min = Math.max(1, MIN_DP * density / scale);
                    if ((drag & 1) == 0) {
                        crop.left = clamp(crop.left + dx, 0, Math.max(0, crop.right - min));
                    } else {
                        crop.right = clamp(crop.right + dx, Math.min(w, crop.left + min), w);
                    }
                    if ((drag & 2) == 0) {
                        crop.top = clamp(crop.top + dy, 0, Math.max(0, crop.bottom - min));
                    } else {
                        crop.bottom = clamp(crop.bottom + dy, Math.min(h, crop.top + min), h);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return drag != NONE || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }
}
