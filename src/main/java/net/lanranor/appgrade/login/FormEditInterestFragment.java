package net.lanranor.appgrade.login;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;

/**
 * Edits the interests of the participant logged in to the current event. The form opens with the
 * stored interests checked.
 */
public class FormEditInterestFragment extends FormInterestFragment {

    @Override
    protected List<Long> checkedCategoryIds() {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMyInterests(mEventSlug);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("category_id")));
        }
        cursor.close();
        return ids;
    }

    @Override
    protected PersonBody createPerson() {
        PersonBody person = new PersonBody();
        person.setType("participant");
        person.setId(User.getParticipantId(mEventSlug));
        return person;
    }
}
