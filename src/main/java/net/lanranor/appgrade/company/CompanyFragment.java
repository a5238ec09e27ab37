/*
 * Company list screen: newInstance passes the "company" entity name and the given type as the
 * shared list screen's arguments.
 */
package net.lanranor.appgrade.company;

import net.lanranor.appgrade.EntityItemFragment;

/**
 * Company list of a type.
 */
public class CompanyFragment extends EntityItemFragment {

    public static CompanyFragment newInstance(String type) {
        CompanyFragment f = new CompanyFragment();
        f.setArguments(arguments("company", type));
        return f;
    }
}
