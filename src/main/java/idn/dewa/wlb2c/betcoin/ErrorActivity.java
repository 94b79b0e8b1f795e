/*
 * Error screen: shows the connection message when the ERROR extra is CONNECTION; any other or
 * missing value leaves the layout's own text.
 */
package idn.dewa.wlb2c.betcoin;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the error named by the extra "ERROR".
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);
        TextView message = findViewById(R.id.error_message);
        // Comparing from the constant keeps a missing extra (null) from throwing.
        if ("CONNECTION".equals(getIntent().getStringExtra("ERROR"))) {
            message.setText(R.string.error_connection);
        }
    }
}
