/*
 * Turns tone-curve knots on the 0..255 scale into a 256-entry integer lookup table. curveGenerator
 * checks the input and then chooses a sampler by API level. getControlPoints solves, through
 * solveTridiagonal, one quadratic control point per segment between neighbouring knots. Either
 * sampler builds a path from (0,0) through the knots to (255,255), reads one Y per input level,
 * pins both ends to the outer knots' Y values, and passes the result to toLookupTable to clamp and
 * round.
 */
package com.zomato.photofilters.geometry;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.view.animation.PathInterpolator;

public final class BezierSpline {

    // Samples the curve path along its length; used where PathInterpolator is unavailable
    private static int[] curveByPathMeasure(Point[] controlPoints) {
        int i;
        // mirrows[i - 1] is the control point of the segment ending at controlPoints[i].
        Point[] mirrows = getControlPoints(controlPoints);
        Path newPath = new Path();
        newPath.moveTo(0.0f, 0.0f);
        newPath.lineTo(controlPoints[0].X, controlPoints[0].Y);
        // Each moveTo starts a new contour, so PathMeasure must walk them one at a time through
        // nextContour.
        newPath.moveTo(controlPoints[0].X, controlPoints[0].Y);
        for (i = 1; i < controlPoints.length; i++) {
            newPath.quadTo(mirrows[i - 1].X, mirrows[i - 1].Y, controlPoints[i].X, controlPoints[i].Y);
            newPath.moveTo(controlPoints[i].X, controlPoints[i].Y);
        }
        newPath.lineTo(255.0f, 255.0f);
        newPath.moveTo(255.0f, 255.0f);
        float[] yValues = new float[256];
        PathMeasure measure = new PathMeasure(newPath, false);
        for (i = 0; i < 256; i++) {
            // -1 marks levels the sampling never reaches.
            yValues[i] = -1.0f;
        }
        int x = 0;
        float[] position = new float[]{0.0f, 0.0f};
        do {
            float length = measure.getLength();
            // Walks each contour in 0.08-unit steps of arc length. Slot x is filled with the first
            // sample whose X has passed x, so level 0 takes the Y found just after X reaches 1. x
            // persists across contours and only rises.
            for (float distance = 0.0f; distance <= length; distance += 0.08f) {
                measure.getPosTan(distance, position, null);
                if (((int) position[0]) > x && x < 256) {
                    yValues[x] = position[1];
                    x++;
                }
                if (x > 255) {
                    // Leaves only the inner loop; with x above 255, later contours record nothing.
                    break;
                }
            }
        } while (measure.nextContour());
        yValues[0] = controlPoints[0].Y;
        // Entries never reached by the sampling take the previous value
        for (i = 0; i < 256; i++) {
            if (yValues[i] == -1.0f) {
                yValues[i] = yValues[i - 1];
            }
        }
        yValues[255] = controlPoints[controlPoints.length - 1].Y;
        return toLookupTable(yValues);
    }

    private static int[] curveByInterpolator(Point[] knots) {
        int i;
        Point[] controlPoints = getControlPoints(knots);
        Path path = new Path();
        // PathInterpolator needs a path from (0,0) to (1,1) that never turns back in X, so
        // coordinates are scaled by 1/255 and knot X values must rise.
        path.moveTo(0.0f, 0.0f);
        path.lineTo(knots[0].X / 255.0f, knots[0].Y / 255.0f);
        path.moveTo(knots[0].X / 255.0f, knots[0].Y / 255.0f);
        for (i = 1; i < knots.length; i++) {
            path.quadTo(controlPoints[i - 1].X / 255.0f, controlPoints[i - 1].Y / 255.0f, knots[i].X / 255.0f, knots[i].Y / 255.0f);
            path.moveTo(knots[i].X / 255.0f, knots[i].Y / 255.0f);
        }
        path.lineTo(1.0f, 1.0f);
        path.moveTo(1.0f, 1.0f);
        float[] yValues = new float[256];
        PathInterpolator interpolator = new PathInterpolator(path);
        for (i = 0; i < 256; i++) {
            float input = ((float) i) / 255.0f;
            // For example, i = 128 gives input 0.50196, and the interpolated fraction is scaled
            // back to 0..255.
            yValues[i] = interpolator.getInterpolation(input) * 255.0f;
        }
        // The ends are pinned to the first and last points' Y values instead of the interpolated
        // ones.
        yValues[0] = knots[0].Y;
        yValues[255] = knots[knots.length - 1].Y;
        return toLookupTable(yValues);
    }

    public static int[] curveGenerator(Point[] controlPoints) {
        if (controlPoints == null) {
            throw new NullPointerException("Knots cannot be null");
        }
        int curveSegments = controlPoints.length - 1;
        if (curveSegments <= 0) {
            throw new IllegalArgumentException("Atleast two points are required");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return curveByInterpolator(controlPoints);
        } else {
            return curveByPathMeasure(controlPoints);
        }
    }

    /**
     * Clamps and then rounds half up: 255.6 gives 255, -0.3 gives 0, and 127.5 gives 128.
     */
    private static int[] toLookupTable(float[] yValues) {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            if (yValues[i] > 255.0f) {
                lut[i] = 255;
            } else if (yValues[i] < 0.0f) {
                lut[i] = 0;
            } else {
                lut[i] = Math.round(yValues[i]);
            }
        }
        return lut;
    }

    // Solves the tridiagonal system of the spline's control point equations
    private static float[] solveTridiagonal(float[] rhs) {
        int i;
        int size = rhs.length;
        float[] ratios = new float[size];
        float[] output = new float[size];
        // The forward pass eliminates below the diagonal, which is 4 in middle rows and 3.5 in the
        // last, with beta starting at the first row's 2. The second loop substitutes back upward.
        float beta = 2.0f;
        output[0] = rhs[0] / 2.0f;
        for (i = 1; i < size; i++) {
            ratios[i] = 1.0f / beta;
            beta = (i < size + -1 ? 4.0f : 3.5f) - ratios[i];
            output[i] = (rhs[i] - output[i - 1]) / beta;
        }
        for (i = 1; i < size; i++) {
            output[size - i - 1] = output[size - i - 1] - (ratios[size - i] * output[size - i]);
        }
        return output;
    }

    /**
     * Returns one control point per segment, that is, one fewer than the knots. A single segment
     * gets the point one third of the way from the first knot to the second, so (0,0) and
     * (255,255) give (85,85).
     */
    private static Point[] getControlPoints(Point[] controlPoints) {
        int i;
        int size = controlPoints.length - 1;
        Point[] controlPointMirrows = new Point[size];
        if (size == 1) {
            controlPointMirrows[0] = new Point(((controlPoints[0].X * 2.0f) + controlPoints[1].X) / 3.0f, ((controlPoints[0].Y * 2.0f) + controlPoints[1].Y) / 3.0f);
            return controlPointMirrows;
        }
        // The right-hand sides are 4·P[i] + 2·P[i+1] in middle rows, P0 + 2·P1 first, and
        // (8·P[n-1] + P[n]) / 2 last. They are solved once for X and once for Y.
        float[] rhsValues = new float[size];
        for (i = 1; i < size - 1; i++) {
            rhsValues[i] = (controlPoints[i].X * 4.0f) + (controlPoints[i + 1].X * 2.0f);
        }
        rhsValues[0] = controlPoints[0].X + (controlPoints[1].X * 2.0f);
        rhsValues[size - 1] = ((controlPoints[size - 1].X * 8.0f) + controlPoints[size].X) / 2.0f;
        // rhsValues can be reused for Y because solveTridiagonal writes to its own array and
        // leaves the input unchanged.
        float[] xValues = solveTridiagonal(rhsValues);
        for (i = 1; i < size - 1; i++) {
            rhsValues[i] = (controlPoints[i].Y * 4.0f) + (controlPoints[i + 1].Y * 2.0f);
        }
        rhsValues[0] = controlPoints[0].Y + (controlPoints[1].Y * 2.0f);
        rhsValues[size - 1] = ((controlPoints[size - 1].Y * 8.0f) + controlPoints[size].Y) / 2.0f;
        float[] yValues = solveTridiagonal(rhsValues);
        // X and Y were solved separately with the same matrix, so index i pairs them into segment
        // i's control point.
        for (i = 0; i < size; i++) {
            controlPointMirrows[i] = new Point(xValues[i], yValues[i]);
        }
        return controlPointMirrows;
    }
}
