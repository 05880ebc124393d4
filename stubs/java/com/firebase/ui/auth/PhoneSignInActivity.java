package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Stand-in for FirebaseUI's phone sign-in screen (stubs/): there is no SMS step. It shows the
 * number; confirming signs it in to FirebaseAuth and finishes RESULT_OK with the response, and
 * backing out finishes RESULT_CANCELED with none.
 */
public class PhoneSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String phone = getIntent().getStringExtra(AuthUI.EXTRA_PHONE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(this);
        number.setText(phone);
        Button verify = new Button(this);
        verify.setText("Verify");
        verify.setEnabled(phone != null);
        verify.setOnClickListener(v -> {
            FirebaseAuth.getInstance().signInWithPhoneNumber(phone);
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA, new IdpResponse(phone, null)));
            finish();
        });
        layout.addView(number);
        layout.addView(verify);
        setContentView(layout);
    }
}
