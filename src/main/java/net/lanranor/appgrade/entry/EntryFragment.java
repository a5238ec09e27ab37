package net.lanranor.appgrade.entry;

import android.app.Activity;
import android.content.Intent;

import net.lanranor.appgrade.EntityItemFragment;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.navigationmanager.NavigationManager;

/**
 * News entries of a type, such as the "push" entries of the notifications tab. The lead screens
 * start the scanner from here too, so its result opens the lead as in LeadFragment.
 */
public class EntryFragment extends EntityItemFragment {

    public static EntryFragment newInstance(String type) {
        EntryFragment f = new EntryFragment();
        f.setArguments(arguments("entry", type));
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == LeadFragment.BARCODE_REQUEST_CODE) {
            NavigationManager.INSTANCE.openLead(getBaseActivity(), data.getExtras().getString("captured_text"));
        }
    }
}
