/*
 * Shows a dialog telling the user that a login is needed. Its positive button opens the login
 * screen through NavigationManager, and the negative button only closes the dialog. Every text
 * comes from resources.
 */
package net.lanranor.util;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.NavigationManager;

public class DialogUtils {

    /**
     * Tells the user that the screen needs a login and offers the login screen.
     */
    public static void showLoginDialog(final BaseActivity baseActivity) {
        new AlertDialog.Builder(baseActivity)
                .setTitle(ResourceManager.getString(R.string.login_required_title))
                .setMessage(ResourceManager.getString(R.string.login_required_message))
                .setPositiveButton(ResourceManager.getString(R.string.login_open_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NavigationManager is reached through INSTANCE here because this Java
                        // code calls a Kotlin object.
                        NavigationManager.INSTANCE.open(baseActivity, "login", "login");
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.cancel), null)
                .show();
    }
}
