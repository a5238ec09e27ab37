/*
 * Creates the person list screen for one type by building EntityItemFragment's arguments from
 * "person" and that type.
 */
package net.lanranor.appgrade.person;

import net.lanranor.appgrade.EntityItemFragment;

/**
 * Person list of a type.
 */
public class PersonFragment extends EntityItemFragment {

    public static PersonFragment newInstance(String type) {
        PersonFragment f = new PersonFragment();
        f.setArguments(arguments("person", type));
        return f;
    }
}
