package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Stand-in for FirebaseUI's sign-in (stubs/): sign-in services are not rebuilt. The intent that it
 * builds opens PhoneSignInActivity.
 */
public class AuthUI {
    static final String EXTRA_PHONE = "extra_default_phone_number";

    public static AuthUI getInstance() {
        // Makes a new object on each call, where FirebaseUI keeps one per FirebaseApp; this stub
        // holds no fields.
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private List<IdpConfig> providers;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(FirebaseApp.getInstance().getApplicationContext(), PhoneSignInActivity.class);
            if (providers != null)
                for (IdpConfig config : providers) intent.putExtras(config.params);
            return intent;
        }
    }

    public static class IdpConfig {
        final Bundle params;

        IdpConfig(Bundle params) {
            this.params = params;
        }

        public static class PhoneBuilder {
            private final Bundle params = new Bundle();

            /** A number in international form: + and digits. */
            public PhoneBuilder setDefaultNumber(String number) {
                if (number == null || !number.matches("\\+[0-9]+"))
                    throw new IllegalStateException("Invalid phone number: " + number);
                params.putString(EXTRA_PHONE, number);
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig(params);
            }
        }
    }
}
