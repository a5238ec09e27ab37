package net.lanranor.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    /**
     * True for a malformed address. An empty one is not invalid: where e-mail is required the
     * forms check for emptiness themselves.
     */
    public static boolean isInvalid(String email) {
        return !TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
