/*
 * Asks for a person, found by the e-mail address typed in, to be added to the user's team.
 * invite() checks the address format, then the connection, then the local person record. Only
 * after those checks does it show a progress dialog and call RequestsManager.addTeamMember. The
 * outcome comes back as a local broadcast with the TEAM_MEMBER_BROADCAST action.
 * mTeamMemberReceiver closes the dialog, then either leaves the screen or shows an error.
 */
package net.lanranor.appgrade.lead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

/**
 * Invites a colleague, a participant of the event without a team, to the user's team by e-mail.
 * The server adds the person to the inviting user's team.
 */
public class LeadAddTeamMemberFragment extends ContentFragment {

    /**
     * Action the result broadcast must carry to reach mTeamMemberReceiver.
     */
    public static final String TEAM_MEMBER_BROADCAST = "team_member_broadcast";

    private EditText mEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_add_team_member, container, false);

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_add_member_button));
        getBaseActivity().setBannerBehavior(View.GONE);

        ((TextView) view.findViewById(R.id.lead_add_member_description)).setText(ResourceManager.getString(R.string.lead_add_member_description));
        mEmail = (EditText) view.findViewById(R.id.lead_add_member_email);
        mEmail.setHint(ResourceManager.getString(R.string.lead_email));

        BorderlessButton sendButton = (BorderlessButton) view.findViewById(R.id.lead_add_member_send);
        sendButton.setText(ResourceManager.getString(R.string.lead_add_member_send));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });

        return view;
    }

    private void invite() {
        String email = mEmail.getText().toString().trim();

        // An empty or malformed address stops here with a dialog, before any database or network
        // work.
        if (TextUtils.isEmpty(email) || EmailValidator.isInvalid(email)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(ResourceManager.getString(R.string.login_error_incorrect_mail))
                    .setNeutralButton(android.R.string.yes, null)
                    .show();
            return;
        }

        // Checked before the lookup, so nothing is sent while offline.
        if (!Reachability.isConnected()) {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_message), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a participant of this event who has no team yet can be invited.
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonByEmail(email);
        // No row, or a person whose type is not "participant", gives the not-found message.
        if (!cursor.moveToFirst() || !"participant".equals(cursor.getString(cursor.getColumnIndex("type")))) {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.lead_add_member_not_found), Toast.LENGTH_SHORT).show();
        } else if (cursor.getLong(cursor.getColumnIndex("team")) != 0) {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.lead_add_member_already), Toast.LENGTH_SHORT).show();
        } else {
            KeyboardResources.hideKeyboard(getActivity());
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.lead_add_member_sending));
            // The person's local _id is sent with the address; the progress dialog stays up until
            // the broadcast arrives.
            RequestsManager.addTeamMember(cursor.getLong(cursor.getColumnIndex("_id")), email);
        }
        // Reached after all three branches, so the cursor is closed in every case.
        cursor.close();
    }

    private final BroadcastReceiver mTeamMemberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            // A broadcast without the "success" extra counts as a failure.
            if (intent.getBooleanExtra("success", false)) {
                Toast.makeText(context, ResourceManager.getString(R.string.lead_add_member_success), Toast.LENGTH_SHORT).show();
                // On success the back stack is popped, returning to the screen that opened this
                // form.
                getBaseActivity().getSupportFragmentManager().popBackStack();
            } else {
                Toast.makeText(context, ResourceManager.getString(R.string.lead_add_member_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the fragment is resumed and removed in onPause, so a result
        // arriving while paused is not handled here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTeamMemberReceiver, new IntentFilter(TEAM_MEMBER_BROADCAST));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTeamMemberReceiver);
        super.onPause();
    }
}
