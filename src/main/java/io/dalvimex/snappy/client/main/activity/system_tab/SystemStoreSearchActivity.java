package io.dalvimex.snappy.client.main.activity.system_tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;

/**
 * Asks for a store search query. Submitting a non-empty query finishes with RESULT_OK and the
 * query under "queryString"; an empty one is refused.
 */
public class SystemStoreSearchActivity extends AppCompatActivity {
    private EditText textField;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_entry);

        textField = findViewById(R.id.text_entry_field);
        textField.setHint(getHint());
        findViewById(R.id.text_entry_submit).setOnClickListener(v -> onSubmit());
    }
    //endregion

    //region Result
    protected int getHint() {
        return R.string.store_search_hint;
    }

    protected String getResultKey() {
        return "queryString";
    }

    private void onSubmit() {
        String text = textField.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            textField.setError(getString(R.string.text_entry_empty));
            return;
        }

        setResult(RESULT_OK, new Intent().putExtra(getResultKey(), text));
        finish();
    }
    //endregion
}
