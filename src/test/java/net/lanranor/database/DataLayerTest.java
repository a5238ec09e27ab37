/*
 * Robolectric tests that push server-shaped JSON payloads through InsertionContentManager into
 * SQLite, then read them back through the model classes, ResourceManager, AppgradeDatabase queries
 * and raw COUNT queries. Before each test, setUp drops the AppgradeDatabase singleton by
 * reflection so getInstance opens the database for that test's application, and it sets the
 * current event slug to "ev". store builds the same RequestJson that Gson makes from a server
 * reply, so rows go in by the app's own insertion path. The checks cover inserts, updates,
 * deletion by active 0, last_update per event, schema upgrade, config overrides and the event
 * scoping of queries.
 */
package net.lanranor.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawMeta;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Company;
import net.lanranor.model.Lead;
import net.lanranor.model.MenuApp;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Subevent;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        // Calls below that take no slug are expected to read this event, which is why most
        // payloads are stored under "ev".
        AppgradeApplication.setCurrentEventSlug("ev");
    }

    /**
     * The singleton outlives a test's application, so each test opens the database of its own.
     */
    private static AppgradeDatabase resetDatabase() throws Exception {
        Field field = AppgradeDatabase.class.getDeclaredField("sDatabase");
        field.setAccessible(true);
        // With the field null, getInstance constructs a new instance; the upgrade test relies on
        // this to reopen a database file it has changed.
        field.set(null, null);
        return AppgradeDatabase.getInstance();
    }

    /**
     * Stores a payload as the server sends it: JSON read by Gson into the raw model.
     */
    private static void store(String type, Class<?> raw, String items, long lastUpdate, String eventSlug) {
        // Items are written with single quotes and every one becomes a double quote, so no value
        // may hold a literal apostrophe; for example "{'id':1}" with lastUpdate 0 becomes
        // {"content":[{"id":1}],"last_update":0}.
        String json = ("{'content':[" + items + "],'last_update':" + lastUpdate + "}").replace('\'', '"');
        // TypeToken gives Gson the parameterized type RequestJson<raw>, so the content items are
        // read as the given raw model class.
        RequestJson payload = new Gson().fromJson(json, TypeToken.getParameterized(RequestJson.class, raw).getType());
        InsertionContentManager.manageContent(type, payload, eventSlug);
    }

    private static int count(String sql) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(sql, null);
        // Callers pass only COUNT queries, which always return one row, so the first row's column
        // 0 is the count.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private static int rows(Cursor cursor) {
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void payloadsAreStoredAndReadBackThroughTheModels() {
        // A config row named app_name is expected to replace the packaged string, which is read
        // below through ResourceManager.getString.
        store("config", RawMeta.class, "{'id':1,'name':'app_name','info':'Expo','active':1}", 0, "ev");
        store("menu", RawMenu.class, "{'id':5,'name':'company','info':'Exhibitors','type':'main_menu','mode':'company',"
                + "'link':'exhibitor','sort':1,'active':1}", 0, "ev");
        store("category", RawCategory.class, "{'id':3,'name':'Cars','color':'#FF0000','active':1}", 0, "ev");
        store("place", RawPlace.class, "{'id':7,'type':'stand','name':'A1','x':1,'y':2,'active':1}", 0, "ev");
        // place and category hold the ids stored just above; retrieveData is expected to resolve
        // them to the A1 place and the Cars category.
        store("company", RawCompany.class, "{'id':10,'type':'exhibitor','name':'Acmé','place':[7],"
                + "'category':[3],'active':1}", 0, "ev");
        // company 10 links the product to the company above; the product is then found through
        // company.getProducts.
        store("product", RawProduct.class, "{'id':20,'name':'Widget','company':10,"
                + "'attachment':{'thumbnail':['t.png']},'active':1}", 0, "ev");
        store("person", RawPerson.class, "{'id':30,'name':'Ana','company':10,'company_name':'Acmé','active':1}", 0, "ev");
        // start_time is in seconds, and getStartDate is expected to return 1000 * 1000 = 1000000
        // milliseconds; meta rsvp_enable '1' makes isRSVPEnable true.
        store("ongoing", RawOnGoing.class, "{'id':40,'name':'Keynote','type':'conference','start_time':1000,"
                + "'end_time':2000,'company':10,'person':[30],'meta':{'rsvp_enable':'1'},'active':1}", 0, "ev");
        store("subevent", RawSubevent.class, "{'id':50,'type':'superevent','name':'Sub','slug':'sub',"
                + "'attachment':{'image':['i.png']},'active':1}", 0, "ev");
        store("entry", RawEntry.class, "{'id':60,'type':'news','name':'Hello','pub_date':1,'active':1}", 0, "ev");
        store("lead", RawLead.class, "{'id':70,'name':'Bia','pub_date':5,'type':'lead_retrieved','attachment':{'image':[]},"
                + "'active':1}", 0, "ev");
        store("hyperlink", RawHyperlink.class, "{'id':80,'name':'Site','mode':'company','link':'10','active':1}", 0, "ev");
        store("webview", RawWebView.class, "{'id':81,'name':'About','type':'page','active':1}", 0, "ev");
        store("question", RawQuestion.class, "{'id':82,'mode':'ongoing','link':'40','from_person':30,'status':1,"
                + "'active':1}", 0, "ev");
        store("advertisement", RawAdvertisement.class, "{'id':83,'type':'banner','photo':'b.png','active':1}", 0, "ev");

        AppgradeDatabase database = AppgradeDatabase.getInstance();
        assertEquals("Expo", ResourceManager.getString(R.string.app_name));
        // A PopupMenu supplies a real Menu under Robolectric; configMainMenu is expected to add
        // the main_menu entry titled by its info and to return it with its link.
        Menu menu = new PopupMenu(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication())).getMenu();
        List<MenuApp> menuApps = MenuApp.configMainMenu(menu);
        assertEquals("exhibitor", menuApps.get(0).getLink());
        assertEquals("Exhibitors", menu.getItem(0).getTitle().toString());
        assertEquals("Exhibitors", ResourceManager.getTitle("exhibitor"));

        Company company = Company.retrieveData(10, "ev");
        assertEquals("Acmé", company.getName());
        assertEquals("A1", company.getPlace().get(0).getName());
        assertEquals("Cars", company.getCategory().get(0).getName());
        // getProducts and getPersons return maps of lists, and these items are expected under the
        // null key.
        assertEquals("Widget", company.getProducts().get(null).get(0).getName());
        assertEquals("Ana", company.getPersons().get(null).get(0).getName());
        assertEquals("Site", company.getHyperlinks().get(0).getName());

        OnGoing onGoing = OnGoing.Companion.retrieveData(40, "ev");
        assertEquals(1000000, onGoing.getStartDate());
        assertTrue(onGoing.isRSVPEnable());
        assertEquals("Ana", onGoing.getPersons().get(null).get(0).getName());
        assertEquals("Acmé", onGoing.getCompany().getName());
        // The alarm is set locally, then the same ongoing id arrives again with a new name and
        // null meta values; the update must keep the alarm flag.
        database.updateAlarmByEntityId("ongoing", 40, true);
        store("ongoing", RawOnGoing.class, "{'id':40,'name':'Keynote 2','meta':{'place_name':null,'slido':null},'active':1}", 0, "ev");
        onGoing = OnGoing.Companion.retrieveData(40, "ev");
        assertEquals("Keynote 2", onGoing.getName());
        assertTrue(onGoing.isAlarm());

        assertEquals("i.png", Subevent.retrieveData("sub").getAttachment().getImage().get(0));
        assertEquals(1, count("SELECT COUNT(*) FROM entry WHERE name = 'Hello'"));
        // The sum is 3 only if each of the three lookups finds exactly one row: webview 81,
        // question 82 of ongoing 40 and the banner advertisement.
        assertEquals(3, rows(database.retrieveWebviewById(81)) + rows(database.retrieveQuestionsByOnGoingId(40L, 1))
                + rows(database.retrieveAdvertisementsByType("banner")));
        Lead lead = Lead.retrieveAllData(0, "lead_retrieved", "", "", "lead.pub_date", 0).get(0);
        assertEquals("Bia", lead.getName());
        // getRalfId is the id the server sent, 70 here.
        assertEquals(70, lead.getRalfId());

        // Payloads with active 0 are expected to remove the rows: the company leaves the exhibitor
        // list and its rel_company_place rows go, the ongoing goes with its rel_ongoing_person
        // rows, and the lead table empties.
        store("company", RawCompany.class, "{'id':10,'active':0}", 0, "ev");
        store("ongoing", RawOnGoing.class, "{'id':40,'active':0}", 0, "ev");
        store("lead", RawLead.class, "{'id':70,'active':0}", 0, "ev");
        // The type filter is passed with its SQL quotes included.
        assertTrue(Company.retrieveAllData(0, true, "'exhibitor'", "", false, false, "", "").isEmpty());
        assertEquals(0, count("SELECT COUNT(*) FROM rel_company_place"));
        assertEquals(0, count("SELECT COUNT(*) FROM ongoing") + count("SELECT COUNT(*) FROM rel_ongoing_person"));
        assertEquals(0, count("SELECT COUNT(*) FROM lead"));
    }

    @Test
    public void lastUpdateIsKeptPerTypeAndEvent() {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        assertEquals(0, database.retrieveLastUpdateForType("person", "ev"));
        store("person", RawPerson.class, "{'id':1,'name':'Ana','active':1}", 100, "ev");
        store("person", RawPerson.class, "{'id':2,'name':'Bia','active':1}", 200, "ev");
        // The value is kept per type and event slug: 200, from the latest payload, for person in
        // "ev", and 0 for another event or another type.
        assertEquals(200, database.retrieveLastUpdateForType("person", "ev"));
        assertEquals(0, database.retrieveLastUpdateForType("person", "other"));
        assertEquals(0, database.retrieveLastUpdateForType("company", "ev"));
    }

    @Test
    public void anOlderDatabaseIsBroughtToTheCurrentSchema() throws Exception {
        // The live connection is closed so the file can be rewritten as an older database: company
        // gets a two-column shape, a stray table is added and the version drops to 20.
        AppgradeDatabase.mSqliteDatabase.close();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("database.db").getPath();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("DROP TABLE company");
        old.execSQL("CREATE TABLE company (_id INTEGER, name TEXT)");
        old.execSQL("CREATE TABLE gone (_id INTEGER)");
        old.setVersion(20);
        old.close();

        resetDatabase();
        // Reopening is expected to upgrade to version 39, drop the table the schema does not know,
        // and rebuild company with its search_ascii column, which an insert of a plain-ASCII name
        // then fills with the name unchanged.
        assertEquals(39, AppgradeDatabase.mSqliteDatabase.getVersion());
        assertEquals(0, count("SELECT COUNT(*) FROM sqlite_master WHERE name = 'gone'"));
        store("company", RawCompany.class, "{'id':10,'type':'exhibitor','name':'Acme','active':1}", 0, "ev");
        assertEquals(1, count("SELECT COUNT(*) FROM company WHERE search_ascii = 'Acme'"));
    }

    @Test
    public void configOfAnEventOverridesThePackagedResource() {
        store("config", RawMeta.class, "{'id':1,'name':'main_bar_color','info':'#102030','active':1},"
                + "{'id':2,'name':'event_restricted','info':'1','active':1}", 0, "other");
        // The six-digit color '#102030' stored for event 'other' reads as the opaque ARGB value
        // 0xFF102030.
        assertEquals(0xFF102030, ResourceManager.getColor(R.color.main_bar_color, "other"));
        // The current event "ev" has no such config, so the packaged color resource is expected.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.main_bar_color),
                ResourceManager.getColor(R.color.main_bar_color));
        // info '1' reads as true for 'other'; "ev" has no such flag and reads false.
        assertTrue(ResourceManager.getFlag("event_restricted", "other"));
        assertFalse(ResourceManager.getFlag("event_restricted"));
    }

    @Test
    public void normalizerFoldsAccentsOnly() {
        // Only diacritics are removed while case and spaces, the leading one included, stay, so
        // "São" becomes "Sao" and "École" becomes "Ecole".
        assertEquals(" Sao Paulo Cafe Ecole", StringNormalizer.normalize(" São Paulo Café École"));
    }

    @Test
    public void queriesKeepToTheirEventAndArguments() {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        // Seconds, the unit of end_time, so now + 3600 puts the subevent's end one hour ahead.
        long now = System.currentTimeMillis() / 1000;
        // event_parent names the event "parent", and the subevent is stored under that slug; the
        // future-subevent query, made while "ev" is current, is expected to find it.
        store("config", RawMeta.class, "{'id':1,'name':'event_parent','info':'parent','active':1}", 0, "ev");
        store("subevent", RawSubevent.class, "{'id':50,'type':'superevent','name':'Sub','slug':'sub','end_time':"
                + (now + 3600) + ",'active':1}", 0, "parent");
        Cursor future = database.retrieveAllFutureSubeventsByType("superevent", "Sub");
        assertEquals(1, future.getCount());
        future.close();

        store("place", RawPlace.class, "{'id':7,'type':'stand','name':'A1','active':1}", 0, "ev");
        // A stand with no company does not count; once a company lists place 7, it does.
        assertFalse(database.hasExhibitorsWithStands());
        store("company", RawCompany.class, "{'id':10,'name':'Acme','place':[7],'active':1}", 0, "ev");
        assertTrue(database.hasExhibitorsWithStands());

        // Only Top has a child in its own event: Alone's child and Else sit in 'other', inserted
        // by raw SQL rather than through the "ev" payloads, and the test expects one super
        // category.
        store("category", RawCategory.class, "{'id':1,'name':'Top','active':1},{'id':2,'name':'Sub','parent':1,'active':1},"
                + "{'id':3,'name':'Alone','active':1}", 0, "ev");
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO category (_id, event_slug, name, parent) VALUES (4, 'other', 'Else', NULL), (5, 'other', 'Under alone', 3)");
        Cursor superCategories = database.retrieveSuperCategoryByEntity();
        assertEquals(1, superCategories.getCount());
        superCategories.close();

        // The same place-and-company shape stored under 'other' must resolve its stand when read
        // with that slug.
        store("place", RawPlace.class, "{'id':8,'type':'stand','name':'B2','active':1}", 0, "other");
        store("company", RawCompany.class, "{'id':11,'name':'Beta','place':[8],'active':1}", 0, "other");
        assertEquals("B2", Company.retrieveData(11, "other").getPlace().get(0).getName());
    }
}
