package io.dalvimex.snappy.client.main.activity.store_tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.store.ReservationREST;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

/**
 * A reservation's date, time and party size, editable. With "reservation" saving updates it on
 * the server; with only "storeId" saving makes a new reservation at that store. Saved: RESULT_OK.
 */
public class ReservationActivity extends AppCompatActivity {
    public static final String INTENT_RESERVATION = "reservation";
    public static final String INTENT_STORE_ID = "storeId";

    private EditText date;
    private EditText time;
    private EditText partySize;

    private ReservationREST reservation;

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        date = findViewById(R.id.reservation_date);
        time = findViewById(R.id.reservation_time);
        partySize = findViewById(R.id.reservation_party_size);
        TextView storeName = findViewById(R.id.reservation_store);

        reservation = getIntent().getParcelableExtra(INTENT_RESERVATION);
        if (reservation != null) {
            storeName.setText(reservation.storeName);
            date.setText(reservation.date);
            time.setText(reservation.time);
            partySize.setText(String.valueOf(reservation.partySize));
        } else {
            reservation = new ReservationREST();
            reservation.storeId = getIntent().getStringExtra(INTENT_STORE_ID);
            // Named as an opened one is; the store home's store is current, so no call is made then.
            SnappySingleton.getInstance().getStoreFromStoreId(this, true, reservation.storeId, store -> {
                if (store != null) {
                    storeName.setText(store.getName());
                }
            });
        }

        findViewById(R.id.reservation_save).setOnClickListener(v -> save());
    }
    //endregion

    /**
     * The server refuses a reservation without a date, a time or a party (an empty size, or one
     * too long for a number, is 0).
     */
    private void save() {
        reservation.date = date.getText().toString();
        reservation.time = time.getText().toString();
        try {
            reservation.partySize = TextUtils.isEmpty(partySize.getText()) ? 0 : Integer.parseInt(partySize.getText().toString());
        } catch (NumberFormatException e) {
            reservation.partySize = 0;
        }

        SnappyRESTClient.saveReservation(this, reservation, saved -> {
            setResult(RESULT_OK);
            finish();
        }, error -> UIUtils.showToastError(this, error, R.string.error_general));
    }
}
