/*
 * Draws a snapshot of a view flying across the window from one view's position to another's.
 * Subclasses set the activity, the target view and an optional listener through chained setters,
 * then call fly with the start and end views. fly reads these fields when it is called, so they
 * must be set first. It adds the snapshot to the decor view's overlay, moves it over 400 ms and
 * removes it at the end.
 */
package io.dalvimex.snappy.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewOverlay;

/**
 * Base of the cart animations: a copy of the target view flies over the window between two views.
 */
public abstract class ShoppingCartAnimation<T extends ShoppingCartAnimation<T>> {
    /**
     * Length of the whole flight in milliseconds.
     */
    private static final long DURATION = 400;

    protected Activity activity;
    protected View targetView;
    private Animator.AnimatorListener listener;

    /**
     * The unchecked cast holds only while each subclass names itself as T, as
     * ToShoppingCartAnimation does. Returning T lets a chain reach the subclass's own setters.
     */
    @SuppressWarnings("unchecked")
    public T attachActivity(Activity activity){
        this.activity = activity;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setTargetView(View targetView){
        this.targetView = targetView;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setAnimationListener(Animator.AnimatorListener listener){
        this.listener = listener;
        return (T) this;
    }

    /**
     * The copy's bounds go from one view's rectangle to the other's. With nothing to draw the
     * animator still runs, so the listener always hears onAnimationEnd.
     */
    protected void fly(View from, View to){
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        // Bitmap.createBitmap throws for a width or height of 0, so a target that has not been
        // laid out skips the copy, as does any null. Only the timing and the listener then remain.
        if(activity != null && from != null && to != null && targetView != null && targetView.getWidth() > 0 && targetView.getHeight() > 0){
            Bitmap bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
            // The snapshot is taken once, so later changes to the target view do not show in the
            // flying copy.
            targetView.draw(new Canvas(bitmap));
            BitmapDrawable copy = new BitmapDrawable(activity.getResources(), bitmap);
            // Both rectangles are measured once, at start, in window coordinates, the same space
            // as the decor view's overlay.
            Rect start = windowRect(from);
            Rect end = windowRect(to);
            ViewOverlay overlay = activity.getWindow().getDecorView().getOverlay();
            overlay.add(copy);
            animator.addUpdateListener(a -> {
                float f = a.getAnimatedFraction();
                // Each edge moves linearly. With start.left 100, end.left 300 and f 0.25, the left
                // edge is 100 + 200 × 0.25 = 150. The int cast truncates fractions.
                copy.setBounds((int) (start.left + (end.left - start.left) * f), (int) (start.top + (end.top - start.top) * f),
                        (int) (start.right + (end.right - start.right) * f), (int) (start.bottom + (end.bottom - start.bottom) * f));
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation){
                    // Also runs after a cancel, so the copy never stays stuck on the overlay.
                    overlay.remove(copy);
                }
            });
        }
        if(listener != null){
            // This is added after the removal listener, so the caller hears onAnimationEnd after
            // the copy has left the overlay.
            animator.addListener(listener);
        }
        animator.start();
    }

    private static Rect windowRect(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // An unlaid-out view gives an empty rectangle at its position.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
