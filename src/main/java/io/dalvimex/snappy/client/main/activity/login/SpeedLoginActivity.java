/*
 * Reads the login and password fields when the sign-in button is tapped and checks them locally
 * before any request is made. Only a non-empty pair reaches SnappyRESTClient.login, whose two
 * callbacks decide whether the screen closes or stays open for another try.
 */
package io.dalvimex.snappy.client.main.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

/**
 * Signs the user in. Success sets SnappySingleton's user and finishes with RESULT_OK; a failure
 * shows the server's message and stays.
 */
public class SpeedLoginActivity extends AppCompatActivity {
    private EditText loginField;
    private EditText passwordField;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_login);
        setTitle(R.string.login_sign_in);
        loginField = findViewById(R.id.speed_login_login);
        passwordField = findViewById(R.id.speed_login_password);
        findViewById(R.id.speed_login_button).setOnClickListener(v -> signIn());
    }
    //endregion

    //region Sign in
    private void signIn() {
        // The login is trimmed, so stray spaces around it neither count as input nor reach the
        // server; the password is kept exactly as typed.
        String login = loginField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // A login of only spaces counts as empty here, because the trim above has already removed
        // them.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_error_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        UIUtils.hideKeyboard(this);
        // The user is stored in SnappySingleton before the result is set and the screen finishes,
        // so the caller can already read it when RESULT_OK arrives.
        SnappyRESTClient.login(this, login, password, user -> {
            SnappySingleton.setUser(user);
            setResult(RESULT_OK);
            finish();
        }, error -> {
            UIUtils.showToastError(this, error, R.string.login_error_failed);
        });
    }
    //endregion
}
