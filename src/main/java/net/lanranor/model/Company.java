/*
 * Builds Company objects from AppgradeDatabase cursors, either as short list rows or as one fully
 * loaded detail record. retrieveAllData turns each row of a company query into a Company carrying
 * id, photo, name, product count, premium flag, event slug, at most one colored category and
 * bookmark flags. retrieveData reads one company row and then runs separate queries for
 * categories, bookmarks, places, hyperlinks, ongoing items, products and persons, grouping the
 * last three with the helpers inherited from Entity. Every cursor opened in this class is closed
 * before the method returns, either here or inside the Entity helper it is handed to.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * The Entity constructor receives ENTITY, so getEntity() on any Company returns "company".
 */
public class Company extends Entity {

	public static final String TYPE_EXHIBITOR = "exhibitor";

	public static final String ENTITY = "company";
	private String address;
	private String phone;
	private String email;
	private String site;
	private List<Long> product;
	private boolean premium;
	/**
	 * Filled from the company row's company_place_name column and kept apart from the place list.
	 */
	private String placeName;
	private ArrayList<Place> place;

	/**
	 * Set only by retrieveAllData from the product_count column; retrieveData never sets it, so a
	 * detail Company keeps 0 here.
	 */
	private long productCount;
	/**
	 * These three maps are keyed by the type column of the related rows, with one list per
	 * distinct type.
	 */
	private HashMap<String, List<Entity>> onGoings;
	private HashMap<String, List<Entity>> products;
	private HashMap<String, List<Entity>> persons;

	public Company() {
		super(ENTITY);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		if (!TextUtils.isEmpty(site) && !site.startsWith("http://") && !site.startsWith("https://"))
			site = "http://" + site;
		this.site = site;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public List<Long> getProduct() {
		return product;
	}

	public void setProduct(List<Long> product) {
		this.product = product;
	}

	public ArrayList<Place> getPlace() {
		return place;
	}

	public void setPlace(ArrayList<Place> place) {
		this.place = place;
	}

	/**
	 * When normal is false, page and listType still pass through, but the other filters are
	 * replaced by an empty query complement, favorite false, recommendation true, empty category
	 * ids and empty search.
	 */
	public static ArrayList<Company> retrieveAllData(long page, boolean normal, String listType,
			String queryComplement, boolean isFavorite, boolean isRecommendation, String categoryIds,
			String search) {

		ArrayList<Company> companies = new ArrayList<Company>();
		Cursor returnCursor = null;

		if (normal) {
			returnCursor = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(page,
					listType, queryComplement, isFavorite, isRecommendation, categoryIds, search);
		} else {
			returnCursor = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(page,
					listType, "", false, true, "", "");
		}

		// The cursor starts before its first row, so moveToNext visits every row; an empty result
		// gives an empty list.
		while (returnCursor.moveToNext()) {

			Company company = new Company();
			Bookmark bookmark = null;

			company.setId(returnCursor.getLong(returnCursor.getColumnIndex(BaseColumns._ID)));
			company.setPhoto(returnCursor.getString(returnCursor.getColumnIndex("photo")));
			company.setName(returnCursor.getString(returnCursor.getColumnIndex("name")));
			company.setProductCount(returnCursor.getLong(returnCursor.getColumnIndex("product_count")));
			// Only a stored value of exactly 1 counts as premium; 0, 2 or any other value gives
			// false.
			company.setPremium((returnCursor.getInt(returnCursor.getColumnIndex("premium")) == 1) ? true
					: false);
			company.setEventSlug(returnCursor.getString(returnCursor.getColumnIndex("event_slug")));
			// Fresh containers are set here so the bookmark and category code below can add to
			// them without null checks.
			company.setCategory(new ArrayList<Category>());
			company.setBookmarks(new HashMap<String, Bookmark>());

			// Each flag column that is set adds an active Bookmark under a fixed key; an unset
			// flag leaves that key absent from the map.
			if (returnCursor.getLong(returnCursor.getColumnIndex("favorite")) == 1) {
				bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put("favorite", bookmark);
			}
			if (returnCursor.getLong(returnCursor.getColumnIndex("recommendation")) == 1) {
				bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put("recommendation", bookmark);
			}
			if (returnCursor.getLong(returnCursor.getColumnIndex("visited")) == 1) {
				bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put("visited", bookmark);
			}
			// Unlike the three flags above, any positive value here counts, so 1 or 5 both add the
			// "note" bookmark.
			if (returnCursor.getLong(returnCursor.getColumnIndex("note_relation_link")) > 0) {
				bookmark = new Bookmark();
				bookmark.setActive(1);
				company.getBookmarks().put("note", bookmark);
			}

			// A category is added only when a color is present, so each list row ends with zero or
			// one category, holding just its name and color.
			String tagColor = returnCursor.getString(returnCursor.getColumnIndex("category_color"));
			if (!TextUtils.isEmpty(tagColor)) {
				Category category = new Category();
				category.setName(returnCursor.getString(returnCursor.getColumnIndex("category_name")));
				category.setColor(tagColor);
				company.getCategory().add(category);
			}

			companies.add(company);
		}

		returnCursor.close();

		return companies;

	}

	/**
	 * Reads the company row without checking moveToFirst, so it expects the query to return a row
	 * for companyId.
	 */
	public static Company retrieveData(long companyId, String eventSlug) {

		Cursor returnCursor = AppgradeDatabase.getInstance().retrieveCompanyById(companyId,
				eventSlug);
		returnCursor.moveToFirst();

		Company data = new Company();

		data.setId(companyId);
		data.setExtId(returnCursor.getString(returnCursor.getColumnIndex("ext_id")));
		data.setType(returnCursor.getString(returnCursor.getColumnIndex("type")));
		data.setInfo(returnCursor.getString(returnCursor.getColumnIndex("info")));
		data.setPhone(returnCursor.getString(returnCursor.getColumnIndex("phone")));
		data.setEmail(returnCursor.getString(returnCursor.getColumnIndex("email")));
		data.setSite(returnCursor.getString(returnCursor.getColumnIndex("site")));
		data.setName(returnCursor.getString(returnCursor.getColumnIndex("name")));
		data.setPhoto(returnCursor.getString(returnCursor.getColumnIndex("photo")));
		data.setAddress(returnCursor.getString(returnCursor.getColumnIndex("address")));
		data.setPremium((returnCursor.getInt(returnCursor.getColumnIndex("premium")) == 1) ? true
				: false);
		data.setEventSlug(returnCursor.getString(returnCursor.getColumnIndex("event_slug")));
		// Categories come from a separate query and carry only their names, not the color used in
		// list rows.
		data.setCategory(retrieveAllCategoriesByEntity(ENTITY, data.getId(), eventSlug));

		data.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(data, eventSlug));

		// Places use a do-while after moveToFirst, so an empty cursor leaves the list empty and
		// skips the loop body.
		Cursor p = AppgradeDatabase.getInstance().retrievePlaceByCompanyId(companyId, eventSlug);

		ArrayList<Place> places = new ArrayList<Place>();
		if (p.moveToFirst()) {
			do {
				Place place = new Place();
				place.setId(p.getLong(p.getColumnIndex(BaseColumns._ID)));
				place.setName(p.getString(p.getColumnIndex("name")));
				// Each place is tagged with the requested eventSlug rather than a slug read from
				// its row.
				place.setEventSlug(eventSlug);
				places.add(place);
			} while (p.moveToNext());
		}
		p.close();

		// The company cursor is still open at this point, which is why it is closed only after
		// this read.
		data.setPlaceName(returnCursor.getString(returnCursor.getColumnIndex("company_place_name")));
		data.setPlace(places);

		data.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, data.getId(), eventSlug));

		// Each helper opens its own cursor, and the Entity grouping method it calls closes that
		// cursor.
		data.setOnGoings(retrieveAllOnGoings(companyId, eventSlug));
		data.setProducts(retrieveAllProducts(companyId, eventSlug));
		data.setPersons(retrieveAllPersons(companyId, eventSlug));

		returnCursor.close();

		return data;
	}

	private static HashMap<String, List<Entity>> retrieveAllOnGoings(long companyId, String eventSlug) {
		Cursor returnCursor = AppgradeDatabase.getInstance().retrieveOnGoingsByCompanyId(companyId,
				eventSlug);
		return getOnGoingHashMap(returnCursor);
	}

	private static HashMap<String, List<Entity>> retrieveAllProducts(long companyId, String eventSlug) {
		Cursor returnCursor = AppgradeDatabase.getInstance().retrieveProductsByCompanyId(companyId,
				eventSlug);
		return getProductsHashMap(returnCursor);
	}

	private static HashMap<String, List<Entity>> retrieveAllPersons(long companyId, String eventSlug) {
		Cursor returnCursor = AppgradeDatabase.getInstance().retrievePersonsByCompanyId(companyId,
				eventSlug);
		// Persons are grouped as plain Entity objects tagged "person", not as Person instances.
		return getEntityHashMap("person", returnCursor);
	}

	public HashMap<String, List<Entity>> getOnGoings() {
		return onGoings;
	}

	public void setOnGoings(HashMap<String, List<Entity>> onGoings) {
		this.onGoings = onGoings;
	}

	public HashMap<String, List<Entity>> getProducts() {
		return products;
	}

	public void setProducts(HashMap<String, List<Entity>> products) {
		this.products = products;
	}

	public HashMap<String, List<Entity>> getPersons() {
		return persons;
	}

	public void setPersons(HashMap<String, List<Entity>> persons) {
		this.persons = persons;
	}

	public long getProductCount() {
		return productCount;
	}

	public void setProductCount(long productCount) {
		this.productCount = productCount;
	}

}
