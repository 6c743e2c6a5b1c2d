/*
 * A movable, scalable, rotatable overlay holding one bitmap, with delete, rotate and scale handles
 * and a border inflated from the clipart layout. Dragging the body moves it by changing its
 * RelativeLayout margins. The scale handle resizes it about its centre along its own rotated axes,
 * the rotate handle turns it about its centre, and delete removes it from its parent. The static
 * selectedClipart records which instance shows handles, so creating or touching one hides the
 * previous one's handles. The view must sit in a RelativeLayout parent, and its sizes come from
 * EditingActivity.screenWidth, which must already be set when it is built.
 */
package com.pelvador.coffeemugphotoframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class ClipartView extends RelativeLayout {
    Context context;
    ImageView clipartImage;
    /**
     * Each clipart has its own handles and border. Only the selected clipart (the newest, or the
     * one touched last) shows them, so hideControls() hides every visible handle.
     */
    ImageButton deleteButton, rotateButton, scaleButton;
    ImageView borderView;
    // The clipart whose handles are shown; the editor hides them through it.
    static ClipartView selectedClipart;
    LayoutParams layoutParams; //This is the layout params of the Relative layout.
    RelativeLayout clipartLayout; // This is the relative layout.
    RelativeLayout parentLayout; // This is the layout (parent) on which we will add views dynamically.
    public LayoutInflater inflater;
    /**
     * Each ACTION_DOWN sets these for the MOVEs that follow it. A drag stores the raw touch minus
     * the margins. Scaling stores the raw down point. Rotating stores the down point relative to
     * the pivot, with y flipped so up is positive.
     */
    int touchOffsetX = 0; // These offsets used to store the touch offset of each action (move, rotate, scale).
    int touchOffsetY = 0;
    int startWidth; //Stores the Width & Height of the ClipartView when the user tries to scale it up or down.
    int startHeight;
    int startLeftMargin; // Stores the margins while scaling.
    int startTopMargin;
    /**
     * The view's centre in parent coordinates is fixed at the rotate ACTION_DOWN, so every MOVE
     * measures its angle about the same point.
     */
    int pivotX;
    int pivotY;
    float scaleFactor = 1.0f;
    /**
     * This is the rotation at the rotate ACTION_DOWN. Each MOVE adds the angle swept since then to
     * it, not to the current rotation.
     */
    float startRotation;
    boolean frozen = false; // To stop/disable all the functions (scale, rotate etc) this is made true.

    /**
     * This method is used to init the views and their functions.
     *
     * @param context This is the activity context
     */
    @SuppressLint("WrongConstant")
    public ClipartView(final Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        clipartLayout = this;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clipart, this, true);
        deleteButton = findViewById(R.id.del);
        rotateButton = findViewById(R.id.rotate);
        scaleButton = findViewById(R.id.scale);
        borderView = findViewById(R.id.rectangle);
        // A new clipart becomes the selected one, so the previous one's handles are hidden first.
        // The null check covers the very first clipart.
        if (selectedClipart != null) hideControls();
        selectedClipart = this;
        // The initial size is screen width / 1.5 by screen width / 2.5; on a 1080 px wide screen
        // that is 720 by 432.
        layoutParams = new LayoutParams((int) (EditingActivity.screenWidth / 1.5), (int) (EditingActivity.screenWidth / 2.5));
        clipartLayout.setLayoutParams(layoutParams);
        clipartImage = findViewById(R.id.clipart);
        clipartImage.setImageBitmap(bitmap);
        ViewGroup.LayoutParams params = deleteButton.getLayoutParams();
        params.width = EditingActivity.screenWidth / 2;
        params.height = EditingActivity.screenWidth / 5;
        ViewGroup.LayoutParams params1 = deleteButton.getLayoutParams();
        // Each handle becomes a square one twelfth of the screen width, which is 90 px on a 1080
        // px screen.
        params1.width = EditingActivity.screenWidth / 12;
        params1.height = EditingActivity.screenWidth / 12;
        ViewGroup.LayoutParams params2 = rotateButton.getLayoutParams();
        params2.width = EditingActivity.screenWidth / 12;
        params2.height = EditingActivity.screenWidth / 12;
        ViewGroup.LayoutParams params3 = scaleButton.getLayoutParams();
        params3.width = EditingActivity.screenWidth / 12;
        params3.height = EditingActivity.screenWidth / 12;
        setOnTouchListener(new OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the view selects it and shows its handles and border again, even
                // while frozen; the previously selected clipart's handles are hidden.
                if (selectedClipart != null) hideControls();
                selectedClipart = ClipartView.this;
                deleteButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                scaleButton.setVisibility(View.VISIBLE);
                borderView.setVisibility(View.VISIBLE);
                EditingActivity.hideGalleries();
                if (!frozen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            clipartLayout.invalidate();
                            gestureDetector.onTouchEvent(event);
                            clipartLayout.performClick();
                            // This remembers where inside the view the finger landed, so the view
                            // does not jump under the finger on MOVE.
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            parentLayout = (RelativeLayout) getParent();
                            // An axis moves only while at least a third of the view stays inside
                            // the parent. For a 300 px wide view in a 1080 px parent, leftMargin
                            // must stay between -200 and 980; outside that, the old margin is
                            // kept.
                            if (x - touchOffsetX > -(clipartLayout.getWidth() * 2 / 3) && x - touchOffsetX < parentLayout.getWidth() - clipartLayout.getWidth() / 3)
                                layoutParams.leftMargin = x - touchOffsetX;
                            if (y - touchOffsetY > -(clipartLayout.getHeight() * 2 / 3) && y - touchOffsetY < parentLayout.getHeight() - clipartLayout.getHeight() / 3)
                                layoutParams.topMargin = y - touchOffsetY;
                            // Large negative right and bottom margins let the view extend past the
                            // parent's right and bottom edges without RelativeLayout squeezing it.
                            layoutParams.rightMargin = -1000;
                            layoutParams.bottomMargin = -1000;
                            clipartLayout.setLayoutParams(layoutParams);
                            break;
                    }
                }
                // The event is always consumed so MOVE events keep arriving, even while frozen.
                return true;
            }
        });
        scaleButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    final int x = (int) event.getRawX();
                    final int y = (int) event.getRawY();
                    // The params are re-read from the view so the handle works on the params the
                    // view currently holds.
                    layoutParams = (LayoutParams) clipartLayout.getLayoutParams();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            clipartLayout.invalidate();
                            touchOffsetX = x;
                            touchOffsetY = y;
                            // The size and margins at touch-down are the base for every MOVE. Each
                            // MOVE recomputes from them instead of adding increments.
                            startWidth = clipartLayout.getWidth();
                            startHeight = clipartLayout.getHeight();
                            int[] position = new int[2];
                            clipartLayout.getLocationOnScreen(position);
                            startLeftMargin = layoutParams.leftMargin;
                            startTopMargin = layoutParams.topMargin;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // This is the drag's angle from the down point, mapped into 0..360,
                            // with y growing downward as in screen coordinates.
                            float rawAngle = (float) Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX));
                            if (rawAngle < 0.0f) {
                                rawAngle += 360.0f;
                            }
                            int differenceX = x - touchOffsetX;
                            int differenceY = y - touchOffsetY;
                            // Project the drag onto the view's rotated axes.
                            int offsetX = (int) (Math.sqrt(differenceX * differenceX + differenceY * differenceY) * Math.cos(Math.toRadians(rawAngle - clipartLayout.getRotation())));
                            int offsetY = (int) (Math.sqrt(differenceX * differenceX + differenceY * differenceY) * Math.sin(Math.toRadians(rawAngle - clipartLayout.getRotation())));
                            // Width grows by twice the projected drag while the left margin moves
                            // back by the drag once, so the centre stays put. Example: a 400 px
                            // wide unrotated view dragged 50 px right gives offsetX 50, width 500
                            // and a leftMargin 50 smaller.
                            int finalWidth = startWidth + offsetX * 2;
                            int finalHeight = startHeight + offsetY * 2;
                            // An axis whose new size would be 150 px or less keeps its old size
                            // and margin; the other axis can still change.
                            int minSize = 150;
                            if (finalWidth > minSize) {
                                layoutParams.width = finalWidth;
                                layoutParams.leftMargin = startLeftMargin - offsetX;
                            }
                            if (finalHeight > minSize) {
                                layoutParams.height = finalHeight;
                                layoutParams.topMargin = startTopMargin - offsetY;
                            }
                            clipartLayout.setLayoutParams(layoutParams);
                            clipartLayout.performLongClick();
                            break;
                    }
                    return true;
                }
                // This is reached only when frozen, so it returns true and the handle still
                // swallows the touch.
                return frozen;
            }
        });
        rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    layoutParams = (LayoutParams) clipartLayout.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    int[] parentLocation = new int[2];
                    parentLayout.getLocationOnScreen(parentLocation);
                    // The touch is converted to parent coordinates, the same space as the margins
                    // used for the pivot.
                    int x = (int) event.getRawX() - parentLocation[0];
                    int y = (int) event.getRawY() - parentLocation[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            clipartLayout.invalidate();
                            startRotation = clipartLayout.getRotation();
                            // The pivot is the centre worked out from margins and size; for
                            // example, leftMargin 100 and width 400 give pivotX 300.
                            pivotX = layoutParams.leftMargin + getWidth() / 2;
                            pivotY = layoutParams.topMargin + getHeight() / 2;
                            touchOffsetX = x - pivotX;
                            // y is taken as pivot minus touch, so atan2 measures angles
                            // counter-clockwise with up positive.
                            touchOffsetY = pivotY - y;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int dragTouchX = x;
                            int dragTouchY = y;
                            x = pivotX;
                            y = pivotY;
                            double startAngle = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
                            int dragVectorX = dragTouchX - x;
                            int dragVectorY = y - dragTouchY;
                            double dragAngle = Math.atan2(dragVectorY, dragVectorX);
                            dragAngle = Math.toDegrees(dragAngle);
                            // The angle is start minus current. Because both angles count
                            // counter-clockwise, a clockwise drag gives a positive delta, which
                            // matches setRotation's clockwise direction. Example: going down at 0°
                            // (right of the pivot) and dragging to straight below (-90°) gives 90,
                            // a quarter turn clockwise.
                            double deltaA = startAngle - dragAngle;
                            int deg = (int) (deltaA);
                            // The delta is truncated to whole degrees and moved into 0..359, then
                            // added to startRotation and wrapped by % 360.
                            if (deg < 0) {
                                deg += 360;
                            }
                            clipartLayout.setRotation((startRotation + deg) % 360);
                            break;
                    }
                    return true;
                }
                return frozen;
            }
        });
        // Delete is handled as a click rather than a touch, and it does nothing while frozen.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen) {
                    parentLayout = (RelativeLayout) getParent();
                    parentLayout.performClick();
                    parentLayout.removeView(clipartLayout);
                }
            }
        });
    }

    /**
     * Hides the selected clipart's handles, the only ones shown.
     */
    public static void hideControls() {
        // This assumes selectedClipart is non-null; each call in this class checks that first.
        selectedClipart.deleteButton.setVisibility(View.GONE);
        selectedClipart.rotateButton.setVisibility(View.GONE);
        selectedClipart.scaleButton.setVisibility(View.GONE);
        selectedClipart.borderView.setVisibility(View.GONE);
    }

    public final ImageView getImageView() {
        return clipartImage;
    }

    /**
     * Freezing disables moving, scaling, rotating and deleting, but touching still selects the
     * view and shows its handles.
     */
    public final void setFreeze(boolean freeze) {
        this.frozen = freeze;
    }
}
