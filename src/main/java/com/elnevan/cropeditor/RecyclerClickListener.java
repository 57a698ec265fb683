/*
 * Turns a single tap over a RecyclerView row into an onItemClick callback, while the list keeps
 * every touch for its own scrolling.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView child to the listener, with the child view and
 * rv.getChildAdapterPosition(childView) as the position.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;

    GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true on the up event
                // that ends a single tap, which is when the click fires.
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean z) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // Events over empty space, or when there is no listener, are never fed to the detector.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) if the child is not bound to an
            // adapter item.
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }

        // Returning false never takes the gesture, so scrolling and the child's own touch handling
        // go on.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    public static interface OnItemClickListener {

        public void onItemClick(View view, int position);

    }
}
