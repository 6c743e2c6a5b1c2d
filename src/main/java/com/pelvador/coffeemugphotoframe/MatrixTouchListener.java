/*
 * Pans and pinch-zooms an ImageView's image by changing one shared Matrix. Each event first calls
 * EditingActivity.hideGalleries and, if a clipart is selected, ClipartView.hideControls. It then
 * steps a small state machine: a first finger snapshots the matrix and starts a drag, a second
 * finger snapshots it again and starts a zoom, and each move rebuilds the matrix from the
 * snapshot. Lifting any finger ends the gesture. Both matrices are static, so every instance
 * shares one transform.
 */
package com.pelvador.coffeemugphotoframe;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class MatrixTouchListener implements View.OnTouchListener {
    // Current image transformation and the copy saved when a gesture starts.
    public static Matrix matrix = new Matrix();
    /**
     * Moves always restart from this snapshot, so offsets and scales are measured from the
     * gesture's start and do not pile up from one event to the next.
     */
    public static Matrix savedMatrix = new Matrix();
    int imageHeight;
    int imageWidth;
    // Gesture mode: 0 = none, 1 = drag, 2 = zoom.
    int mode = 0;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDistance = 1.0f;

    /**
     * Distance between pointers 0 and 1, so the event must hold at least two pointers; for (0,0)
     * and (30,40) it returns 50.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = (ImageView) v;
        EditingActivity.hideGalleries();
        if (ClipartView.selectedClipart != null) {
            ClipartView.hideControls();
        }
        Rect r = imageView.getDrawable().getBounds();
        this.imageWidth = r.right - r.left;
        this.imageHeight = r.bottom - r.top;
        // Builds a textual description of the event; it is not used further.
        String[] s = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();

        int action = event.getAction();
        // The low byte is the action code. For POINTER_DOWN/UP, the bits from 8 up hold the
        // pointer index.
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(s[actionCode]);

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For a second finger going down, the action is 0x0105, and action >> 8 gives pointer
            // index 1.
            sb.append("(pid ").append(action >> 8);
            sb.append(")");
        }

        sb.append("[");

        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));

            if (i + 1 < event.getPointerCount()) {
                sb.append(";");
            }
        }

        sb.append("]");

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = 1;
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any one finger sets the mode to none. The finger that stays then moves
            // nothing until a fresh first-finger DOWN starts a new drag.
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    matrix.set(savedMatrix);
                    // A start at (100,100) and a finger now at (130,90) shift the image 30 px
                    // right and 10 px up from the snapshot.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == 2) {
                    float distance = spacing(event);
                    if (distance > 10.0f) {
                        matrix.set(savedMatrix);
                        // With 100 px between the fingers at the start and 150 px now, the image
                        // scales by 1.5 about the midpoint. Spacings of 10 px or less are skipped.
                        float scale = (distance / this.oldDistance);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                this.oldDistance = spacing(event);

                // Fingers 10 px apart or closer leave the mode unchanged, so a drag in progress
                // keeps going.
                if (oldDistance > 10.0f) {
                    savedMatrix.set(matrix);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
                    mode = 2;
                }
                break;

            default:
                break;
        }

        // The matrix is applied on every event. Returning true claims the gesture, so its later
        // events keep arriving here.
        imageView.setImageMatrix(matrix);
        return true;
    }
}
