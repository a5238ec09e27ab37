/*
 * Loads one company by id and event slug in onCreate, then builds the detail view. It consists of
 * the shared header, a category subtitle, and a series of cards, each added only when it has
 * something to show. The options menu reflects the favourite and visited bookmarks, and selecting
 * either one saves the new state. mCompany is read once, so all cards and the menu work on the
 * same object.
 */
package net.lanranor.appgrade.company;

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
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.model.Entity;
import net.lanranor.model.Place;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Company detail: contact data, stands on the floorplan, hyperlinks, about, and the company's
 * sessions, products and people. Favourite and visited are saved as bookmarks.
 */
public class CompanyDetailFragment extends DetailFragment {

    private Company mCompany;

    public static CompanyDetailFragment newInstance(long objectId, String eventSlug) {
        CompanyDetailFragment f = new CompanyDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView and onCreateOptionsMenu, which both read mCompany.
        mCompany = Company.retrieveData(getArguments().getLong("objectId"), getArguments().getString("eventSlug"));
        setDetailEntity(mCompany);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateDetailHeader(inflater, container, mCompany);
        // Without this call onCreateOptionsMenu is not invoked and the favourite and visited
        // actions do not appear.
        setHasOptionsMenu(true);

        configSubtitle((TextView) v.findViewById(R.id.textViewSubtitle));

        // The cards appear in the order they are added here.
        addContactCard();
        addStandCard();
        addHyperlinksCard(mCompany.getHyperlinks());
        addAboutCard(mCompany.getInfo());
        addTypedListCard(mCompany.getOnGoings());
        addTypedListCard(mCompany.getProducts());
        addTypedListCard(mCompany.getPersons());

        return v;
    }

    private void configSubtitle(TextView subtitle) {
        ArrayList<String> names = new ArrayList<>();
        // Example: categories "A" and "B" give "A, B". A company without categories hides the
        // subtitle.
        for (Category category : mCompany.getCategory()) {
            names.add(category.getName());
        }
        if (names.isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(TextUtils.join(", ", names));
        }
    }

    private void addContactCard() {
        // The card is only added when at least one of the four values is non-empty.
        if (TextUtils.isEmpty(mCompany.getAddress()) && TextUtils.isEmpty(mCompany.getPhone())
                && TextUtils.isEmpty(mCompany.getEmail()) && TextUtils.isEmpty(mCompany.getSite())) {
            return;
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.section_contact));
        // Empty values are left out.
        if (!TextUtils.isEmpty(mCompany.getAddress())) {
            addCell(card, ResourceManager.getString(R.string.detail_title_address), mCompany.getAddress(),
                    ResourceManager.getDetailIcon("address"), null);
        }
        addPhoneView(card, mCompany.getPhone());
        addMailView(card, mCompany.getEmail());
        if (!TextUtils.isEmpty(mCompany.getSite())) {
            addCell(card, ResourceManager.getString(R.string.detail_title_site), mCompany.getSite(), ResourceManager.getDetailIcon("site"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The site opens through the URL mode of the navigation.
                            NavigationManager.INSTANCE.open(getBaseActivity(), Entity.MODE_URL, mCompany.getSite());
                        }
                    });
        }
    }

    private void addStandCard() {
        // Without a place name of its own the company is shown at its stands' names.
        String placeName = mCompany.getPlaceName();
        if (TextUtils.isEmpty(placeName)) {
            ArrayList<String> names = new ArrayList<>();
            for (Place place : mCompany.getPlace()) {
                names.add(place.getName());
            }
            // Example: stands "A1" and "B2" give "A1, B2". No stands gives an empty name and no
            // card.
            placeName = TextUtils.join(", ", names);
        }
        if (!TextUtils.isEmpty(placeName)) {
            LinearLayout card = addCard(ResourceManager.getString(R.string.section_stand));
            // The stand list goes along with the name so that the floorplan view gets the places
            // themselves.
            addFloorplanView(card, ResourceManager.getString(R.string.detail_title_local), placeName, mCompany.getPlace());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_content_detail, menu);

        // The favourite bookmark may be missing, in which case null is passed.
        boolean isFavorite = getBooleanFavorite(mCompany.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));

        // The visited action is visible on this screen.
        menu.findItem(R.id.menu_visited).setVisible(true);
        menu.findItem(R.id.menu_visited).setIcon(isVisited() ? R.drawable.ic_visited_on : R.drawable.ic_visited_off);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            saveFavorite(item, mCompany);
        } else if (item.getItemId() == R.id.menu_visited) {
            // The new state is the opposite of the stored bookmark, so each selection toggles it.
            boolean visited = !isVisited();
            saveBookmark("visited", visited);
            item.setIcon(visited ? R.drawable.ic_visited_on : R.drawable.ic_visited_off);
        }
        // super still runs after the item has been handled here.
        return super.onOptionsItemSelected(item);
    }

    private boolean isVisited() {
        Bookmark visited = mCompany.getBookmarks().get("visited");
        // Only a bookmark with active equal to 1 counts; no bookmark means not visited.
        return visited != null && visited.getActive() == 1;
    }
}
