/*
 * Holds the fields shared by event content records (id, name, info, photo, type, event slug,
 * categories, hyperlinks, an attachment and a bookmark map) along with static helpers that turn
 * AppgradeDatabase cursors into these objects. Each grouping helper walks its cursor once, builds
 * one object per row, puts it in a HashMap list keyed by the row's type column (creating the list
 * the first time that type appears), then closes the cursor. The overloads without an event slug
 * use AppgradeApplication.getCurrentEventSlug(). Company calls these helpers to fill its
 * categories, hyperlinks and related-item maps.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Entity {

	public static final String META_TYPE_CONFIG = "config";
	public static final String META_TYPE_ENTITY_META = "entity_meta";

	public static final String MODE_APP = "app";
	public static final String MODE_URL = "url";

	private long id;
	private String ext_id;
	private String name;
	private String info;
	private String photo;
	private String type;
	private String event_slug;
	/**
	 * Kind name given at construction, such as "company", "ongoing", "product" or "person".
	 */
	private String entity;
	private List<Category> category;
	private String categorySession;
	private List<Hyperlink> hyperlinks;
	private Attachment attachment;
	/**
	 * The constructor starts this as an empty map, so getBookmarks() returns a map unless
	 * setBookmarks replaces it with null.
	 */
	private HashMap<String, Bookmark> bookmarks;

	public Entity(String entity) {
		this.entity = entity;
		bookmarks = new HashMap<String, Bookmark>();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getExtId() {
		return ext_id;
	}

	public void setExtId(String ext_id) {
		this.ext_id = ext_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Category> getCategory() {
		return category;
	}

	public void setCategory(List<Category> category) {
		this.category = category;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	public List<Hyperlink> getHyperlinks() {
		return hyperlinks;
	}

	public void setHyperlinks(List<Hyperlink> hyperlinks) {
		this.hyperlinks = hyperlinks;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public HashMap<String, Bookmark> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(HashMap<String, Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public String getEventSlug() {
		return event_slug;
	}

	public void setEventSlug(String event_slug) {
		this.event_slug = event_slug;
	}

	/**
	 * The thumbnail is written back into the photo field, so once an attachment with thumbnails is
	 * set, every call replaces any photo given to setPhoto; getThumbnail() must not return null
	 * when an attachment is present.
	 */
	public String getPhoto() {
		/**
		 * If attachments exist, the first thumbnail item replaces the photo
		 */
		if (getAttachment() != null && getAttachment().getThumbnail().size() > 0) {
			photo = getAttachment().getThumbnail().get(0);
		}
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setCategorySession(String currentCategoryIds) {
		this.categorySession = currentCategoryIds;
	}

	public String getCategorySession() {
		return this.categorySession;
	}

	/**
	 * Same query as the three-argument form, scoped to the application's current event slug.
	 */
	public static ArrayList<Category> retrieveAllCategoriesByEntity(String entity, long id) {
		return retrieveAllCategoriesByEntity(entity, id, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Only the name column is read, so each returned Category has its name and nothing else; an
	 * empty cursor gives an empty list.
	 */
	public static ArrayList<Category> retrieveAllCategoriesByEntity(String entity, long id,
			String eventSlug) {
		ArrayList<Category> category = new ArrayList<Category>();

		Cursor c = AppgradeDatabase.getInstance().retrieveCategoryByEntityId(entity, id, eventSlug);

		while (c.moveToNext()) {
			Category entityCategory = new Category();

			entityCategory.setName(c.getString(c.getColumnIndex("name")));

			category.add(entityCategory);
		}

		c.close();

		return category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * If the query returns no row, the result keeps only its entity name, with id 0 and name, type
	 * and event slug null.
	 */
	public static Entity getDataByEntityNameAndEntityId(String entity, long entityId, String eventSlug) {
		Cursor returnCursor = AppgradeDatabase.getInstance().retrieveByTableAndId(entity, entityId,
				eventSlug);

		Entity data = new Entity(entity);

		if (returnCursor.moveToFirst()) {
			data.setId(entityId);
			data.setName(returnCursor.getString(returnCursor.getColumnIndex("name")));
			data.setType(returnCursor.getString(returnCursor.getColumnIndex("type")));
			data.setEventSlug(eventSlug);
		}

		returnCursor.close();

		return data;
	}

	/**
	 * Builds "ongoing" entries whose display name is a formatted time span, while the row's own
	 * name column goes into info.
	 */
	protected static HashMap<String, List<Entity>> getOnGoingHashMap(Cursor returnCursor) {
		// The date, time and hour-word patterns come from string resources, so the exact text
		// depends on the active resources and default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(ResourceManager.getString(R.string.date_format),
				Locale.getDefault());
		SimpleDateFormat sdfTime = new SimpleDateFormat(ResourceManager.getString(R.string.time_format),
				Locale.getDefault());
		String hourWord = ResourceManager.getString(R.string.attraction_hour);

		HashMap<String, List<Entity>> map = new HashMap<String, List<Entity>>();

		while (returnCursor.moveToNext()) {

			Entity data = new Entity("ongoing");

			data.setId(returnCursor.getLong(returnCursor.getColumnIndex(BaseColumns._ID)));
			data.setInfo(returnCursor.getString(returnCursor.getColumnIndex("name")));
			data.setType(returnCursor.getString(returnCursor.getColumnIndex("type")));
			data.setEventSlug(returnCursor.getString(returnCursor.getColumnIndex("event_slug")));

			// Stored times are read as seconds and multiplied into milliseconds for
			// SimpleDateFormat; for example, startdate 3600 becomes 3600000. getLong keeps the
			// product in long arithmetic.
			long startDate = returnCursor.getLong(returnCursor.getColumnIndex("startdate")) * 1000;
			long endDate = returnCursor.getLong(returnCursor.getColumnIndex("enddate")) * 1000;

			// Only the start date is printed; the end contributes its time alone, giving "date -
			// start hourWord end".
			String period = sdf.format(startDate) + " - " + sdfTime.format(startDate) + " "
					+ hourWord + " " + sdfTime.format(endDate);
			data.setName(period);

			// Rows with a null type are grouped under the null key, which HashMap allows.
			List<Entity> entityList = map.get(data.getType());
			if (entityList == null) {
				entityList = new ArrayList<Entity>();
				map.put(data.getType(), entityList);
			}

			entityList.add(data);
		}

		returnCursor.close();

		return map;
	}

	/**
	 * Each product gets an Attachment whose thumbnail list holds the attachment_source value, so
	 * getPhoto() on a product returns that value.
	 */
	protected static HashMap<String, List<Entity>> getProductsHashMap(Cursor returnCursor) {
		HashMap<String, List<Entity>> map = new HashMap<String, List<Entity>>();

		while (returnCursor.moveToNext()) {
			Entity data = new Entity("product");

			data.setId(returnCursor.getLong(returnCursor.getColumnIndex(BaseColumns._ID)));
			data.setName(returnCursor.getString(returnCursor.getColumnIndex("name")));
			data.setType(returnCursor.getString(returnCursor.getColumnIndex("type")));
			data.setEventSlug(returnCursor.getString(returnCursor.getColumnIndex("event_slug")));

			String attachmentSource = returnCursor
					.getString(returnCursor.getColumnIndex("attachment_source"));
			ArrayList<String> photoList = new ArrayList<String>();
			// The source is added even when null, so the list always has one element, and
			// getPhoto() then returns null.
			photoList.add(attachmentSource);

			Attachment attachment = new Attachment();
			attachment.setThumbnail(photoList);
			data.setAttachment(attachment);

			List<Entity> templist = map.get(data.getType());
			if (templist == null) {
				templist = new ArrayList<Entity>();
				map.put(data.getType(), templist);
			}

			templist.add(data);
		}

		returnCursor.close();

		return map;
	}

	/**
	 * Same grouping pattern as getEntityHashMap, but it builds Person objects and also reads
	 * company_name and photo for every row.
	 */
	public static HashMap<String, List<Person>> getPersonHashMap(Cursor returnCursor) {

		HashMap<String, List<Person>> map = new HashMap<String, List<Person>>();

		while (returnCursor.moveToNext()) {
			Person data = new Person();

			data.setId(returnCursor.getLong(returnCursor.getColumnIndex(BaseColumns._ID)));
			data.setName(returnCursor.getString(returnCursor.getColumnIndex("name")));
			data.setCompanyName(returnCursor.getString(returnCursor.getColumnIndex("company_name")));
			data.setType(returnCursor.getString(returnCursor.getColumnIndex("type")));
			data.setPhoto(returnCursor.getString(returnCursor.getColumnIndex("photo")));
			data.setEventSlug(returnCursor.getString(returnCursor.getColumnIndex("event_slug")));

			List<Person> templist = map.get(data.getType());
			if (templist == null) {
				templist = new ArrayList<Person>();
				map.put(data.getType(), templist);
			}

			templist.add(data);
		}

		returnCursor.close();

		return map;
	}

	/**
	 * The caller's entity name is applied to every row; name, type and event slug are always read.
	 */
	public static HashMap<String, List<Entity>> getEntityHashMap(String entity, Cursor returnCursor) {

		HashMap<String, List<Entity>> map = new HashMap<String, List<Entity>>();

		while (returnCursor.moveToNext()) {
			Entity data = new Entity(entity);

			data.setId(returnCursor.getLong(returnCursor.getColumnIndex(BaseColumns._ID)));
			data.setName(returnCursor.getString(returnCursor.getColumnIndex("name")));
			data.setType(returnCursor.getString(returnCursor.getColumnIndex("type")));
			data.setEventSlug(returnCursor.getString(returnCursor.getColumnIndex("event_slug")));

			// getColumnIndex returns -1 for a missing column, and the check > 0 reads the optional
			// column only when it appears at index 1 or later.
			int infoIndex = returnCursor.getColumnIndex("additional_info");
			if (infoIndex > 0) {
				data.setInfo(returnCursor.getString(infoIndex));
			}

			int photoIndex = returnCursor.getColumnIndex("photo");
			if (photoIndex > 0) {
				data.setPhoto(returnCursor.getString(photoIndex));
			}

			List<Entity> templist = map.get(data.getType());
			if (templist == null) {
				templist = new ArrayList<Entity>();
				map.put(data.getType(), templist);
			}

			templist.add(data);
		}

		returnCursor.close();

		return map;
	}

	/**
	 * Delegates with the application's current event slug.
	 */
	protected static ArrayList<Hyperlink> retrieveHyperlinksByEntityId(String entity, long entityId) {
		return retrieveHyperlinksByEntityId(entity, entityId,
				AppgradeApplication.getCurrentEventSlug());
	}

	protected static ArrayList<Hyperlink> retrieveHyperlinksByEntityId(String entity, long entityId,
			String eventSlug) {

		Cursor returnHyperlinkCursor = AppgradeDatabase.getInstance().retrieveHyperlinksByEntityId(
				entity, entityId, eventSlug);

		ArrayList<Hyperlink> hyperlinks = new ArrayList<Hyperlink>();

		// Each row becomes a Hyperlink with id, icon, name and url in cursor order; an empty
		// cursor gives an empty list.
		while (returnHyperlinkCursor.moveToNext()) {
			Hyperlink link = new Hyperlink();

			link.setId(returnHyperlinkCursor.getLong(returnHyperlinkCursor
					.getColumnIndex(BaseColumns._ID)));
			link.setIcon(returnHyperlinkCursor.getString(returnHyperlinkCursor.getColumnIndex("icon")));
			link.setName(returnHyperlinkCursor.getString(returnHyperlinkCursor.getColumnIndex("name")));
			link.setUrl(returnHyperlinkCursor.getString(returnHyperlinkCursor.getColumnIndex("url")));

			hyperlinks.add(link);
		}

		returnHyperlinkCursor.close();

		return hyperlinks;
	}

}
