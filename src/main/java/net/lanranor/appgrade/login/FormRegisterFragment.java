package net.lanranor.appgrade.login;

import android.os.Bundle;

import net.lanranor.model.Person;
import net.lanranor.model.User;

/**
 * The about form for the participant logged in to the current event: it opens with the stored
 * data and sends the edit.
 */
public class FormRegisterFragment extends FormRegisterAboutFragment {

    public FormRegisterFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The about form reads the name and e-mail from its arguments.
        Person person = Person.retrieveMyData(User.getParticipantId(mEventSlug), mEventSlug);
        getArguments().putString(NAME, person.getName());
        getArguments().putString(EMAIL, person.getMail());
    }

    @Override
    protected void doRequest() {
        mUser.setId(User.getUserId(mEventSlug));
        mUser.getPerson().setId(User.getParticipantId(mEventSlug));
        super.doRequest();
    }
}
