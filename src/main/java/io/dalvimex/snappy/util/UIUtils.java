/*
 * Stateless helpers that screens call with their own Context or Activity. They show error toasts
 * and dialogs, format prices, hide the soft keyboard, read the status bar height, bounce a view
 * and colour the action bar. Nothing is kept between calls.
 */
package io.dalvimex.snappy.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.model.ErrorREST;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Small helpers for what the screens show.
 */
public class UIUtils {

    /** Shows the error's message, or the string when the error has none. */
    public static void showToastError(Context context, ErrorREST error, int stringResId) {
        // TextUtils.isEmpty covers both a null and an empty message, so either falls back to the
        // string resource.
        String message = error != null && !TextUtils.isEmpty(error.message) ? error.message : context.getString(stringResId);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showConfirmation(Context context, String title, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                        String negative, DialogInterface.OnClickListener negativeListener) {
        // Either button closes the dialog after its listener runs; a null listener just closes it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }

    public static void showConfirmationWithoutCancel(Context context, String title, String message, String positive, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setCancelable(false)
                .show();
    }

    /** The amount as a price in the locale's currency, e.g. "$12.50". */
    public static String getPriceString(double amount, Locale locale) {
        // Rounds to the currency's fraction digits using NumberFormat's default half-even mode.
        return NumberFormat.getCurrencyInstance(locale).format(amount);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's token still names the same window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was shown.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's dimension by name. A missing resource gives id 0, and the method
        // then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Grows the view briefly and shrinks it back, to draw the eye; listener may be null. */
    public static void bounceView(View view, Animator.AnimatorListener listener) {
        AnimatorSet bounce = new AnimatorSet();
        // The keyframes go 1, 1.3, 1, so the view ends at its normal size. Scaling both axes keeps
        // its proportions.
        bounce.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f, 1f));
        // 300 ms covers both halves, about 150 ms to grow and 150 ms to shrink.
        bounce.setDuration(300);
        if (listener != null) {
            bounce.addListener(listener);
        }
        bounce.start();
    }

    /** Gives the action bar the app's colour; flat: without the shadow under it. */
    public static void setActionBarStyles(Context context, ActionBar actionBar, boolean flat) {
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.action_bar_background)));
        if (flat) {
            // Only removes the shadow; when flat is false, the existing elevation is left as it
            // is.
            actionBar.setElevation(0);
        }
    }
}
