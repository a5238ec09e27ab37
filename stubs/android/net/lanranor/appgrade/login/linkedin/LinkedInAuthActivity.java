package net.lanranor.appgrade.login.linkedin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the LinkedIn sign-in, a service that is not rebuilt: it finishes cancelled, so the
 * registration forms keep what was typed. Its button stays hidden while linkedin_api_key and
 * linkedin_secret_key are "0".
 */
public class LinkedInAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
