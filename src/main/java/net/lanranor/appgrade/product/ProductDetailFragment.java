/*
 * Builds a product by hand from its database row in onCreate: name, type, info, photo, brand, code
 * and company, plus a place name chosen by fallback. A linked place becomes the only entry in
 * mPlaces, for the floorplan view. onCreateView shows the brand as subtitle, a product card
 * holding whichever parts exist, and about. The options menu shows and saves the "favorite"
 * bookmark.
 */
package net.lanranor.appgrade.product;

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
import net.lanranor.model.Entity;
import net.lanranor.model.Place;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Product detail: image, code, the company and the place where it is shown, and about. Favourite
 * is saved as a bookmark.
 */
public class ProductDetailFragment extends DetailFragment {

    private Entity mProduct;
    /**
     * These stay null and the company id stays 0 when no product row is found.
     */
    private String mBrand, mCode, mCompanyName, mCompanyPhoto, mPlaceName;
    private long mCompanyId;
    /**
     * Holds at most one place, the product's own linked place.
     */
    private final ArrayList<Place> mPlaces = new ArrayList<>();

    public static ProductDetailFragment newInstance(long objectId, String eventSlug) {
        ProductDetailFragment f = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String eventSlug = getArguments().getString("eventSlug");
        // The entity is typed "product" here; only id and event slug are set before the row is
        // read.
        mProduct = new Entity("product");
        mProduct.setId(getArguments().getLong("objectId"));
        mProduct.setEventSlug(eventSlug);

        Cursor c = AppgradeDatabase.getInstance().retrieveProductById(mProduct.getId(), eventSlug);
        // If the row is missing, the product keeps only its id and event slug, and onCreateView
        // then shows no product card.
        if (c.moveToFirst()) {
            mProduct.setName(c.getString(c.getColumnIndex("name")));
            mProduct.setType(c.getString(c.getColumnIndex("type")));
            mProduct.setInfo(c.getString(c.getColumnIndex("info")));
            mProduct.setPhoto(c.getString(c.getColumnIndex("source")));
            mBrand = c.getString(c.getColumnIndex("brand"));
            mCode = c.getString(c.getColumnIndex("cod"));
            mCompanyId = c.getLong(c.getColumnIndex("company__id"));
            mCompanyName = c.getString(c.getColumnIndex("company_name"));
            mCompanyPhoto = c.getString(c.getColumnIndex("company_photo"));
            // The product's own place name comes first, then its place, then its company's.
            mPlaceName = c.getString(c.getColumnIndex("product_place_name"));
            // Example: if product_place_name is empty and place_name is "Hall B", the name becomes
            // "Hall B"; if both are empty, the company's place name is used.
            if (TextUtils.isEmpty(mPlaceName)) {
                mPlaceName = c.getString(c.getColumnIndex("place_name"));
            }
            if (TextUtils.isEmpty(mPlaceName)) {
                mPlaceName = c.getString(c.getColumnIndex("company_company_place_name"));
            }
            // A place id above 0 means a linked place. Its entry takes place_name, not the
            // fallback chosen above.
            if (c.getLong(c.getColumnIndex("place__id")) > 0) {
                Place place = new Place();
                place.setId(c.getLong(c.getColumnIndex("place__id")));
                place.setName(c.getString(c.getColumnIndex("place_name")));
                place.setEventSlug(eventSlug);
                mPlaces.add(place);
            }
        }
        c.close();
        // Bookmarks are read after the cursor is closed, and before the menu needs the favourite
        // state.
        mProduct.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(mProduct, eventSlug));

        setDetailEntity(mProduct);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateDetailHeader(inflater, container, mProduct);
        setHasOptionsMenu(true);

        TextView subtitle = (TextView) v.findViewById(R.id.textViewSubtitle);
        subtitle.setText(mBrand);
        subtitle.setVisibility(TextUtils.isEmpty(mBrand) ? View.GONE : View.VISIBLE);

        // The card is added if any of its four parts exists, and each part inside is added only if
        // it is present.
        if (mCompanyId > 0 || !mPlaces.isEmpty() || !TextUtils.isEmpty(mPlaceName) || !TextUtils.isEmpty(mCode)) {
            LinearLayout card = addCard(ResourceManager.getString(R.string.section_product));
            if (!TextUtils.isEmpty(mCode)) {
                addText(card, ResourceManager.getString(R.string.detail_title_code), mCode);
            }
            if (mCompanyId > 0) {
                addCompanyView(card, mCompanyName, mCompanyId, mCompanyPhoto);
            }
            // When only a name is known, for example the company's place, the floorplan view gets
            // that name with an empty place list.
            if (!mPlaces.isEmpty() || !TextUtils.isEmpty(mPlaceName)) {
                addFloorplanView(card, ResourceManager.getString(R.string.detail_title_local), mPlaceName, mPlaces);
            }
        }
        // The about card receives the info column read in onCreate.
        addAboutCard(mProduct.getInfo());

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_content_detail, menu);
        boolean isFavorite = getBooleanFavorite(mProduct.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            saveFavorite(item, mProduct);
        }
        return super.onOptionsItemSelected(item);
    }
}
