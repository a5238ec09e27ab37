/*
 * Reads one kind of content from the local database and feeds it to an EntityItemAdapter, one page
 * at a time. update resets to page 0 and clears the accumulated rows; loadPage reads one page
 * through retrieveItems, appends it and refreshes the adapter. The scroll listener increments the
 * page and calls loadPage while more rows may follow. The search text, category ids and favourite
 * flag are only stored by their setters and take effect on the next update. retrieveItems picks a
 * query by entity name, and readItems turns the resulting cursor into Entity rows.
 */
package net.lanranor.appgrade;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.model.Entity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.StringNormalizer;

/**
 * One list of companies, persons, products, entries or web pages of a type, read from the local
 * database in pages of 20. A tap opens the item's detail.
 */
public class EntityItemListFragment extends ListFragment {

    private EntityItemAdapter mAdapter;
    /**
     * A single list kept for the fragment's life: it is cleared and refilled, and the adapter
     * holds this same instance.
     */
    private final ArrayList<Entity> mItems = new ArrayList<>();
    /**
     * Zero-based page index passed to the queries.
     */
    private long mCurrentPage;
    private boolean mHasMoreItems;
    /**
     * Never null: the setters turn null into an empty string.
     */
    private String mSearch = "";
    private String mCategoryIds = "";

    public static EntityItemListFragment newInstance(String entity, String type) {
        EntityItemListFragment f = new EntityItemListFragment();
        Bundle args = new Bundle();
        args.putString("entity", entity);
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListEntity = getArguments().getString("entity");
        mListType = getArguments().getString("type");
        // Web page rows are drawn without a photo.
        mAdapter = new EntityItemAdapter(getActivity(), !"webview".equals(mListEntity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // mListView only exists after super.onCreateView, so the adapter and listeners must be set
        // after that call.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                KeyboardResources.hideKeyboard(getActivity());
                // A list in the right drawer (the notifications) opens the item in front of it.
                ((MainActivity) getActivity()).closeDrawers();
                Entity item = mAdapter.getItem(position);
                // id comes from getItemId, so it is the entity id, which the navigation opens
                // together with the row's event slug.
                NavigationManager.INSTANCE.open(getBaseActivity(), mListEntity, id, item.getEventSlug());
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is read once the last row comes into view.
                if (mHasMoreItems && firstVisibleItem + visibleItemCount == totalItemCount) {
                    mCurrentPage++;
                    loadPage();
                }
            }
        });

        // Runs every time the view is created, so the rows are reread from the database each time.
        update();
        return view;
    }

    public void setSearch(String search) {
        mSearch = search == null ? "" : search;
    }

    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds == null ? "" : categoryIds;
    }

    public void setFavorite(boolean isFavorite) {
        // mIsFavorite is an inherited field that the company, person and product queries read.
        mIsFavorite = isFavorite;
    }

    @Override
    public void update() {
        // The page has to go back to 0 before loadPage; otherwise a new search would start at an
        // old page while the list is empty.
        mCurrentPage = 0;
        mItems.clear();
        loadPage();
    }

    private void loadPage() {
        ArrayList<Entity> page = retrieveItems(mCurrentPage);
        // Twenty rows are a full page, so another may follow. The web pages come in one list.
        mHasMoreItems = page.size() == 20 && !"webview".equals(mListEntity);
        mItems.addAll(page);
        // The adapter always gets the same accumulated list, so it shows every page read so far.
        mAdapter.updateData(mItems);

        if (mItems.isEmpty()) {
            // The flag passed is true only when a search text is set.
            showEmptyView(!TextUtils.isEmpty(mSearch));
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The search is bound to the one "?" that the clause holds when the search is not empty.
     */
    private String searchClause(String table) {
        // Example: search "caf" with table "person" gives " AND person.search_ascii LIKE ? ". An
        // empty search adds no condition and no placeholder.
        return TextUtils.isEmpty(mSearch) ? "" : " AND " + table + ".search_ascii LIKE ? ";
    }

    private ArrayList<Entity> retrieveItems(long page) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        // The normalized text, not the raw search, is what the queries receive.
        String search = StringNormalizer.normalize(mSearch);
        // The company and entry queries take their types as a list of quoted values.
        String quotedTypes = "'" + TextUtils.join("','", mListType.split(",")) + "'";

        // An entity name not listed here yields an empty list, which shows the empty view.
        switch (mListEntity) {
            case "company":
                // Companies are built by Company.retrieveAllData instead of readItems, then copied
                // into a new list of Entity.
                return new ArrayList<Entity>(Company.retrieveAllData(page, true, quotedTypes,
                        searchClause("company"), mIsFavorite, false, mCategoryIds, search));
            case "person":
                // Persons show company_name as their info line and the photo column as their
                // picture.
                return readItems(db.retrieveAllPersonsByType(page, false, mListType,
                        AppgradeApplication.getCurrentEventSlug(), searchClause("person"), mIsFavorite, false,
                        mCategoryIds, null, search, false), "company_name", "photo");
            case "product":
                // Products show brand as their info line and source as their picture.
                return readItems(db.retrieveAllProducts(page, mListType, searchClause("product"), mIsFavorite,
                        false, mCategoryIds, search), "brand", "source");
            case "entry":
                // Entries are read by type and page only, so search, categories and the favourite
                // flag do not affect them.
                return readItems(db.retrieveEntries(quotedTypes, page), "info", "image");
            case "webview":
                // The web page query takes no page number and returns the same rows on every call.
                // loadPage never asks for a second web page, so these rows are not appended twice.
                return readItems(db.retrieveWebviewByType(mListType, search), null, null);
        }
        return new ArrayList<>();
    }

    private ArrayList<Entity> readItems(Cursor c, String infoColumn, String photoColumn) {
        ArrayList<Entity> items = new ArrayList<>();
        // The optional columns are looked up once; -1 means the column is absent, and every use
        // checks for it. _id and name are required and are looked up for each row.
        int eventSlugIndex = c.getColumnIndex("event_slug");
        int favoriteIndex = c.getColumnIndex("favorite");
        int colorIndex = c.getColumnIndex("category_color");
        while (c.moveToNext()) {
            Entity item = new Entity(mListEntity);
            item.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
            item.setName(c.getString(c.getColumnIndex("name")));
            // Rows without an event_slug column fall back to the current event, which is the slug
            // the detail is then opened with.
            item.setEventSlug(eventSlugIndex >= 0 ? c.getString(eventSlugIndex) : AppgradeApplication.getCurrentEventSlug());
            if (infoColumn != null) {
                item.setInfo(c.getString(c.getColumnIndex(infoColumn)));
            }
            if (photoColumn != null) {
                item.setPhoto(c.getString(c.getColumnIndex(photoColumn)));
            }
            // A favourite flag of 1 becomes an active "favorite" bookmark, which is the condition
            // the adapter's star test checks.
            if (favoriteIndex >= 0 && c.getInt(favoriteIndex) == 1) {
                Bookmark favorite = new Bookmark();
                favorite.setActive(1);
                item.getBookmarks().put("favorite", favorite);
            }
            // The category list is never null, so the adapter's isEmpty check holds. It gets one
            // category only when the colour column is present and not empty.
            item.setCategory(new ArrayList<Category>());
            if (colorIndex >= 0 && !TextUtils.isEmpty(c.getString(colorIndex))) {
                Category category = new Category();
                category.setName(c.getString(c.getColumnIndex("category_name")));
                category.setColor(c.getString(colorIndex));
                item.getCategory().add(category);
            }
            items.add(item);
        }
        // The cursor is closed here, so callers must not use it afterwards.
        c.close();
        return items;
    }
}
