/*
 * Builds a vertical block holding a sign-in message and a button whose click goes to the
 * OnSignInListener.
 */
package io.dalvimex.snappy.client.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dalvimex.snappy.R;

/** The home tab's welcome for a signed-out user, with a sign-in button. */
public class SystemHomeWelcomeView extends LinearLayout {
    private OnSignInListener onSignInListener;

    public SystemHomeWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TextView message = new TextView(context);
        message.setText(R.string.system_home_welcome_sign_in_message);
        addView(message);

        Button signInButton = new Button(context);
        signInButton.setText(R.string.login_sign_in);
        // The listener is read at the moment of the click, so setOnSignInListener can be called
        // any time after construction, as long as it is before the first tap.
        signInButton.setOnClickListener(v -> onSignInListener.onSignIn());
        addView(signInButton);
    }

    public void setOnSignInListener(OnSignInListener listener) {
        // Replaces any earlier listener; only the most recent one receives onSignIn.
        this.onSignInListener = listener;
    }

    public interface OnSignInListener {
        void onSignIn();
    }
}
