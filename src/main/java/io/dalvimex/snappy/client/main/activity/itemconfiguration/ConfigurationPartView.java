package io.dalvimex.snappy.client.main.activity.itemconfiguration;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dalvimex.snappy.R;

/** What the attribute and relation views share: the name, an error line and the listener. */
abstract class ConfigurationPartView extends LinearLayout {
    AttributeContainerView.AttributeContainerViewListener listener;
    /** The message shown while the rule is unmet, else null. */
    String error;

    private final TextView errorText;

    ConfigurationPartView(Context context, String name) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(0, getResources().getDimensionPixelOffset(R.dimen.small_padding), 0, 0);
        TextView nameText = new TextView(context);
        nameText.setText(name);
        addView(nameText);
        errorText = new TextView(context);
        errorText.setTextColor(Color.RED);
        addView(errorText);
    }

    void setError(String error) {
        this.error = error;
        errorText.setText(error);
        errorText.setVisibility(error == null ? GONE : VISIBLE);
    }
}
