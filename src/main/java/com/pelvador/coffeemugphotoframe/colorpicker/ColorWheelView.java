/*
 * Lets the user pick a colour in HSV. A central disc sets hue and saturation, the right half of a
 * surrounding ring sets brightness, and the left half previews the current colour. onSizeChanged
 * derives every radius from the width, pre-renders the disc into a bitmap and builds both
 * half-ring paths, so it must run before onDraw. onDraw adds a knob, a brightness line and an
 * arrow. onTouchEvent maps touches back into the shared hsv array and redraws.
 */
package com.pelvador.coffeemugphotoframe.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public final class ColorWheelView extends View {
    private final int arrowSpacing = 5;
    private final int handleMargin = 4;
    private final int handleSize = 10;
    private int arrowLength;
    /**
     * Hue in degrees 0 to 360, then saturation and value from 0 to 1. It starts as white.
     */
    private float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
    private int innerRadius;
    private int margin;
    private Paint markerPaint;
    private RectF outerRect;
    private int outerRadius;
    private Paint huePaint;
    private Matrix rotationMatrix;
    private RectF innerRect;
    private Paint swatchPaint;
    private Bitmap wheelBitmap;
    private int wheelRadius;
    private Paint indicatorPaint;
    private int ringThickness;
    private Path leftHalfPath;
    private Path pointerPath;
    private Paint knobPaint;
    private RectF knobRect;
    private int ringGap;
    private Paint sweepPaint;
    private final int strokeWidth = 2;
    private Path rightHalfPath;

    /**
     * Built from hsv on each call, always fully opaque.
     */
    public final int getColor() {
        return Color.HSVToColor(this.hsv);
    }

    public ColorWheelView(Context context) {
        super(context);
        // Paints and paths are made once here and reused on every draw. The knob outline is black
        // at alpha 128.
        this.knobPaint = new Paint();
        this.knobPaint.setStyle(Paint.Style.STROKE);
        this.knobPaint.setStrokeWidth(2.0f);
        this.knobPaint.setARGB(128, 0, 0, 0);
        this.indicatorPaint = new Paint();
        this.indicatorPaint.setStyle(Paint.Style.STROKE);
        this.indicatorPaint.setStrokeWidth(2.0f);
        this.swatchPaint = new Paint();
        this.huePaint = new Paint();
        this.huePaint.setAntiAlias(true);
        this.huePaint.setDither(true);
        this.sweepPaint = new Paint();
        this.sweepPaint.setAntiAlias(true);
        this.sweepPaint.setDither(true);
        this.markerPaint = new Paint();
        this.markerPaint.setAntiAlias(true);
        this.leftHalfPath = new Path();
        this.rightHalfPath = new Path();
        this.pointerPath = new Path();
        this.outerRect = new RectF();
        this.innerRect = new RectF();
        this.knobRect = new RectF();
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected final void onDraw(Canvas canvas) {
        // width and height hold the view's centre, not its size.
        int width = getWidth() / 2;
        int height = getHeight() / 2;
        // The bitmap is 2 × wheelRadius square, so offsetting it by wheelRadius centres the disc.
        canvas.drawBitmap(this.wheelBitmap, (float) (width - this.wheelRadius), (float) (height - this.wheelRadius), null);
        this.markerPaint.setColor(Color.HSVToColor(this.hsv));
        // The left half-ring is filled with the current colour as a preview.
        canvas.drawPath(this.leftHalfPath, this.markerPaint);
        // After the 270-degree rotation, the sweep starts at 12 o'clock. Down the right half it
        // runs from black at the top to the full-brightness colour at the bottom. The stops toward
        // white fall on the left half, which this path does not cover.
        this.sweepPaint.setShader(new SweepGradient((float) width, (float) height, new int[]{Color.BLACK, Color.HSVToColor(new float[]{this.hsv[0], this.hsv[1], 1.0f}), Color.WHITE}, null));
        this.sweepPaint.getShader().setLocalMatrix(this.rotationMatrix);
        canvas.drawPath(this.rightHalfPath, this.sweepPaint);
        // Knob marking hue and saturation on the wheel.
        double hue = (float) Math.toRadians(this.hsv[0]);
        float knobSize = ((float) this.wheelRadius) * 0.075f;
        float r = knobSize / 2.0f;
        // The knob sits at the hue angle plus 180 degrees, matching the +180 in onTouchEvent, at
        // distance saturation × wheelRadius. For hue 180 and saturation 1, -cos gives 1, so the
        // knob is at the right edge. Subtracting r centres its box. With wheelRadius 200, the knob
        // is 15 px across.
        float knobLeft = (int) ((int) ((-Math.cos(hue)) * this.hsv[1] * this.wheelRadius) + width - r);
        float knobTop = (int) ((int) ((-Math.sin(hue)) * this.hsv[1] * this.wheelRadius) + height - r);
        this.knobRect.set(knobLeft, knobTop, knobLeft + knobSize, knobSize + knobTop);
        canvas.drawOval(this.knobRect, this.knobPaint);
        // The line is grey at 1 - value: black on a bright colour, white on a dark one.
        this.indicatorPaint.setColor(Color.HSVToColor(new float[]{0.0f, 0.0f, 1.0f - this.hsv[2]}));
        // Brightness maps to an angle from -pi/2 to pi/2, with y growing downward. Value 0 is 12
        // o'clock, 0.5 is 3 o'clock and 1 is 6 o'clock, the inverse of onTouchEvent's formula.
        double d = (this.hsv[2] - 0.5f) * Math.PI;
        float cos = (float) Math.cos(d);
        float sin = (float) Math.sin(d);
        canvas.drawLine(((float) width) + (((float) this.innerRadius) * cos), ((float) height) + (((float) this.innerRadius) * sin), ((float) width) + (((float) this.outerRadius) * cos), ((float) height) + (((float) this.outerRadius) * sin), this.indicatorPaint);
        // arrowLength is w * 4 / 100 in integers, so the arrow is drawn only when the view is at
        // least 25 px wide.
        if (this.arrowLength > 0) {
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            double angle = (this.hsv[2] - 0.5f) * Math.PI;
            // The triangle's outer corners lie pi/96 to either side of the brightness angle.
            double angleA = angle + Math.PI / 96;
            double angleB = angle - Math.PI / 96;
            // The tip lies on the ring's outer edge, and the two corners lie arrowLength further
            // out.
            double arrowTipX = Math.cos(angle) * ((double) this.outerRadius);
            double arrowTipY = Math.sin(angle) * ((double) this.outerRadius);
            double cornerAX = Math.cos(angleA) * ((double) (this.outerRadius + this.arrowLength));
            double cornerAY = Math.sin(angleA) * ((double) (this.outerRadius + this.arrowLength));
            double cornerBX = Math.cos(angleB) * ((double) (this.outerRadius + this.arrowLength));
            double cornerBY = Math.sin(angleB) * ((double) (this.outerRadius + this.arrowLength));
            this.pointerPath.reset();
            float tipX = ((float) arrowTipX) + ((float) centerX);
            float tipY = ((float) arrowTipY) + ((float) centerY);
            this.pointerPath.moveTo(tipX, tipY);
            this.pointerPath.lineTo(((float) cornerAX) + ((float) centerX), ((float) cornerAY) + ((float) centerY));
            this.pointerPath.lineTo(((float) cornerBX) + ((float) centerX), ((float) cornerBY) + ((float) centerY));
            this.pointerPath.lineTo(tipX, tipY);
            // The arrow is filled with the current colour first, then outlined in black with round
            // joins.
            this.swatchPaint.setColor(Color.HSVToColor(this.hsv));
            this.swatchPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.pointerPath, this.swatchPaint);
            this.swatchPaint.setStyle(Paint.Style.STROKE);
            this.swatchPaint.setStrokeJoin(Paint.Join.ROUND);
            this.swatchPaint.setColor(Color.BLACK);
            canvas.drawPath(this.pointerPath, this.swatchPaint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int r = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The view takes the smaller of the offered width and height as both sides, so it stays
        // square.
        r = Math.min(r, h);
        setMeasuredDimension(r, r);
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // hsv is replaced by the array saved under "color", and the parent's state is
            // unwrapped from "super".
            this.hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The hsv array and the parent's state are packed into one Bundle that
        // onRestoreInstanceState unpacks.
        state.putFloatArray("color", this.hsv);
        state.putParcelable("super", super.onSaveInstanceState());
        return state;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        int width = w / 2;
        int height = h / 2;
        // All sizes come from w, and onMeasure keeps the view square. For w = 400: gap 20, margin
        // 8, arrow 16, ring 40, outerRadius 200 - 8 - 16 = 176, innerRadius 136, wheelRadius 116,
        // and a 232 px bitmap.
        this.ringGap = (w * 5) / 100;
        this.margin = w * 2 / 100;
        this.arrowLength = (w * 4) / 100;
        this.ringThickness = (w * 10) / 100;
        this.outerRadius = (width - this.margin) - this.arrowLength;
        this.innerRadius = this.outerRadius - this.ringThickness;
        this.wheelRadius = this.innerRadius - this.ringGap;
        this.outerRect.set((float) (width - this.outerRadius), (float) (height - this.outerRadius), (float) (width + this.outerRadius), (float) (height + this.outerRadius));
        this.innerRect.set((float) (width - this.innerRadius), (float) (height - this.innerRadius), (float) (width + this.innerRadius), (float) (height + this.innerRadius));
        w = this.wheelRadius * 2;
        h = this.wheelRadius * 2;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] colors = new int[13];
        float[] hsv = new float[]{0.0f, 1.0f, 1.0f};
        for (int i = 0; i < 13; i++) {
            // Thirty-degree hue steps start at 180, so 3 o'clock is cyan-hue 180 and 6 o'clock (i
            // = 3) is hue 270. A touch at 6 o'clock likewise gives atan2 90 + 180 = 270.
            hsv[0] = (float) (((i * 30) + 180) % 360);
            colors[i] = Color.HSVToColor(hsv);
        }
        // The last stop repeats the first, so the sweep closes without a seam at 3 o'clock.
        colors[12] = colors[0];
        // Opaque white at the centre fades to transparent white (0x00FFFFFF) at the rim over
        // the hue sweep. Saturation therefore grows with distance, matching distance / wheelRadius
        // in onTouchEvent.
        this.huePaint.setShader(new ComposeShader(new SweepGradient((float) (w / 2), (float) (h / 2), colors, null), new RadialGradient((float) (w / 2), (float) (h / 2), (float) this.wheelRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.SRC_OVER));
        new Canvas(bitmap).drawCircle((float) (w / 2), (float) (h / 2), (float) this.wheelRadius, this.huePaint);
        this.wheelBitmap = bitmap;
        this.rotationMatrix = new Matrix();
        // The rotation turns about the view's centre, where onDraw centres its sweep.
        this.rotationMatrix.preRotate(270.0f, (float) width, (float) height);
        // Angles run clockwise from 3 o'clock, so 270 is 12 o'clock. Each path traces the outer
        // arc, then returns along the inner one, closing a half-ring band. The paths are emptied
        // first, so a new size doesn't keep the old rings.
        this.leftHalfPath.reset();
        this.rightHalfPath.reset();
        this.leftHalfPath.arcTo(this.outerRect, 270.0f, -180.0f);
        this.leftHalfPath.arcTo(this.innerRect, 90.0f, 180.0f);
        this.rightHalfPath.arcTo(this.outerRect, 270.0f, 180.0f);
        this.rightHalfPath.arcTo(this.innerRect, 90.0f, -180.0f);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so only single-pointer DOWN and MOVE match. Events
        // carrying pointer-index bits go to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Offsets from the view's centre, in whole pixels.
                int dx = ((int) event.getX()) - (getWidth() / 2);
                int dy = ((int) event.getY()) - (getHeight() / 2);
                double distance = Math.sqrt((dx * dx) + (dy * dy));
                if (distance <= this.wheelRadius) {
                    // A touch 58 px straight up in a 116 px disc gives atan2 -90 + 180 = hue 90
                    // and saturation 0.5. The ratio is clamped to 1.
                    this.hsv[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 180.0d);
                    this.hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (distance / this.wheelRadius)));
                    break;
                }
                // Only the right half of the ring sets the brightness.
                if (((int) event.getX()) < getWidth() / 2 || distance < this.innerRadius) {
                    return true;
                }
                // Straight right gives 0.5 + 0 = 0.5, and straight down gives 0.5 + 0.5 = 1. The
                // result is clamped to 0 to 1.
                this.hsv[2] = (float) Math.max(0.0d, Math.min(1.0d, 0.5d + (Math.atan2(dy, dx) / Math.PI)));
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    /**
     * The alpha is dropped, and no redraw is requested, so the change shows at the next draw.
     */
    public final void setColor(int color) {
        Color.colorToHSV(color, this.hsv);
    }
}
