/*
 * Reads a person and their bookmarks in onCreate, plus the headline and company id from the
 * person's row. onCreateView then builds the cards: company, contact, about, links and the
 * person's sessions, each from its own query. joinNonEmpty assembles the subtitle, location and
 * about text without gaps from missing parts. The options menu shows and saves the "favorite"
 * bookmark.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Person;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Person detail: job, company, contact data, about and the person's sessions. Favourite is saved
 * as a bookmark.
 */
public class PersonDetailFragment extends DetailFragment {

    private Person mPerson;
    private String mHeadline;
    private long mCompanyId;

    /**
     * The id and event slug travel in the arguments, which onCreate reads back.
     */
    public static PersonDetailFragment newInstance(long objectId, String eventSlug) {
        PersonDetailFragment f = new PersonDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id = getArguments().getLong("objectId");
        String eventSlug = getArguments().getString("eventSlug");
        mPerson = Person.retrieveSimpleData(id, eventSlug);
        // Bookmarks are loaded here, before any view exists, so onCreateOptionsMenu can read the
        // favourite state.
        mPerson.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(mPerson, eventSlug));

        Cursor c = AppgradeDatabase.getInstance().retrievePersonById(id, eventSlug);
        // If no row is found, the headline stays null and the company id stays 0, so no company
        // card is shown and the about text is only the info.
        if (c.moveToFirst()) {
            mHeadline = c.getString(c.getColumnIndex("headline"));
            mCompanyId = c.getLong(c.getColumnIndex("company"));
        }
        c.close();

        // The entity is handed to the base class before onCreateView inflates the header.
        setDetailEntity(mPerson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateDetailHeader(inflater, container, mPerson);
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);

        TextView subtitle = (TextView) v.findViewById(R.id.textViewSubtitle);
        // Example: job title "Engineer" with no company gives "Engineer"; if both are empty the
        // result is "" and the subtitle is hidden.
        String job = joinNonEmpty(", ", mPerson.getJobTitle(), mPerson.getCompanyName());
        subtitle.setText(job);
        subtitle.setVisibility(TextUtils.isEmpty(job) ? View.GONE : View.VISIBLE);

        // A company id of 0 means no linked company, and then no company card is added.
        if (mCompanyId > 0) {
            addCompanyView(addCard(ResourceManager.getString(R.string.section_company)), mPerson.getCompanyName(), mCompanyId, null);
        }
        addContactCard();
        // Headline and info are separated by a blank line, e.g. "Speaker\n\nBio"; if one is
        // missing, the other stands alone.
        addAboutCard(joinNonEmpty("\n\n", mHeadline, mPerson.getInfo()));
        addHyperlinksCard(Person.retrieveHyperlinks(mPerson.getId(), mPerson.getEventSlug()));
        addTypedListCard(Person.retrieveOnGoings(mPerson.getId(), mPerson.getEventSlug()));

        return v;
    }

    private void addContactCard() {
        String location = joinNonEmpty(", ", mPerson.getCity(), mPerson.getState(), mPerson.getCountry());
        // The whole card is skipped when phone, mail and location are all empty.
        if (TextUtils.isEmpty(mPerson.getPhone()) && TextUtils.isEmpty(mPerson.getMail()) && TextUtils.isEmpty(location)) {
            return;
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.section_contact));
        // Empty values are left out.
        addPhoneView(card, mPerson.getPhone());
        addMailView(card, mPerson.getMail());
        if (!TextUtils.isEmpty(location)) {
            addCell(card, ResourceManager.getString(R.string.detail_title_address), location, ResourceManager.getDetailIcon("address"), null);
        }
    }

    /**
     * Null and empty values are dropped before joining, so no separator is doubled; with nothing
     * left it returns "".
     */
    private static String joinNonEmpty(String separator, String... values) {
        ArrayList<String> parts = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                parts.add(value);
            }
        }
        return TextUtils.join(separator, parts);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_content_detail, menu);
        boolean isFavorite = getBooleanFavorite(mPerson.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // After saving the favourite, the item still goes on to the superclass handler, as
            // every other item does.
            saveFavorite(item, mPerson);
        }
        return super.onOptionsItemSelected(item);
    }
}
