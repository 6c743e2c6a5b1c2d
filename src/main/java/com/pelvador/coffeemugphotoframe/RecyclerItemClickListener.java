/*
 * Turns taps on RecyclerView rows into ItemClickListener calls, passing the row view and its
 * adapter position. Every touch passes through onInterceptTouchEvent, which uses a GestureDetector
 * to decide when the touch completes a single tap. Only then does it report a click and claim the
 * event.
 */
package com.pelvador.coffeemugphotoframe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;

    ItemClickListener listener;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true marks the release of a single tap; that is the event on which
            // onInterceptTouchEvent reports a click.
            public final boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            public final void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    recyclerView.getChildAdapterPosition(childView);
                }
            }
        });
    }

    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The event reaches the detector only when it lands on a row and a listener exists. The
        // click fires on the event that completes a single tap, and returning true claims it for
        // this listener.
        if (childView != null && this.listener != null && this.gestureDetector.onTouchEvent(e)) {
            this.listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
