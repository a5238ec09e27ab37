/*
 * Declares, for a Retrofit 1 REST adapter, the calls made to the event backend. Each method
 * returns void and hands its parsed reply or error to the callback given as its last argument, so
 * every call is asynchronous. Most methods come in pairs, one per content kind: both send a GET to
 * /{type} with last_update, language and source, and the second also adds page and rpp. The pairs
 * differ only in the callback class that receives the reply. The remaining methods use fixed paths
 * for users, leads, bookmarks, notes, mail and other posts, and callers pass RequestParams.SOURCE
 * as source.
 */
package net.lanranor.contentmanager;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.lanranor.contentmanager.callback.get.MetaCallback;
import net.lanranor.contentmanager.callback.get.MenuCallback;
import net.lanranor.contentmanager.callback.get.CompanyCallback;
import net.lanranor.contentmanager.callback.get.OnGoingCallback;
import net.lanranor.contentmanager.callback.get.WebViewCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.EntryCallback;
import net.lanranor.contentmanager.callback.get.ProductCallback;
import net.lanranor.contentmanager.callback.get.PlaceCallback;
import net.lanranor.contentmanager.callback.get.CategoryCallback;
import net.lanranor.contentmanager.callback.get.AdvertisementCallback;
import net.lanranor.contentmanager.callback.get.SubeventCallback;
import net.lanranor.contentmanager.callback.get.HyperlinkCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Bookmark;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The event backend's API, relative to one event's endpoint (".../event/&lt;slug&gt;").
 */
public interface RalfRequest {

    /**
     * {type} is filled from the first argument, so one declaration can fetch any resource name;
     * the long and int arguments are sent as decimal query parameters.
     */
    @GET("/{type}")
    void responseMeta(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, MetaCallback callback);

    /**
     * Paged form of the call above. RequestParams holds page and rpp for it, starting at page 1
     * with BuildConfig.RALF_RPP_REQUEST rows.
     */
    @GET("/{type}")
    void responseMeta(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, MetaCallback callback);

    /**
     * Same request shape as responseMeta; only the callback class that receives the reply differs.
     */
    @GET("/{type}")
    void responseMenu(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, MenuCallback callback);

    @GET("/{type}")
    void responseMenu(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, MenuCallback callback);

    @GET("/{type}")
    void responseCompany(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, CompanyCallback callback);

    @GET("/{type}")
    void responseCompany(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, CompanyCallback callback);

    @GET("/{type}")
    void responseOnGoing(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, OnGoingCallback callback);

    @GET("/{type}")
    void responseOnGoing(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, OnGoingCallback callback);

    @GET("/{type}")
    void responseWebView(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, WebViewCallback callback);

    @GET("/{type}")
    void responseWebView(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, WebViewCallback callback);

    /**
     * Person listings go through PersonCallback, while getSinglePerson further down fetches one
     * person by id.
     */
    @GET("/{type}")
    void responsePerson(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, PersonCallback callback);

    @GET("/{type}")
    void responsePerson(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, PersonCallback callback);

    @GET("/{type}")
    void responseEntry(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, EntryCallback callback);

    @GET("/{type}")
    void responseEntry(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, EntryCallback callback);

    @GET("/{type}")
    void responseProduct(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, ProductCallback callback);

    @GET("/{type}")
    void responseProduct(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, ProductCallback callback);

    @GET("/{type}")
    void responsePlace(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, PlaceCallback callback);

    @GET("/{type}")
    void responsePlace(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, PlaceCallback callback);

    @GET("/{type}")
    void responseCategory(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, CategoryCallback callback);

    @GET("/{type}")
    void responseCategory(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, CategoryCallback callback);

    @GET("/{type}")
    void responseAdvertisement(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, AdvertisementCallback callback);

    @GET("/{type}")
    void responseAdvertisement(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, AdvertisementCallback callback);

    @GET("/{type}")
    void responseSubevent(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, SubeventCallback callback);

    @GET("/{type}")
    void responseSubevent(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, SubeventCallback callback);

    @GET("/{type}")
    void responseHyperlink(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, HyperlinkCallback callback);

    @GET("/{type}")
    void responseHyperlink(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, HyperlinkCallback callback);

    /**
     * Last of the paired listing calls; in every pair the query parameters appear in the same
     * order, with page and rpp after source.
     */
    @GET("/{type}")
    void responseQuestion(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, QuestionCallback callback);

    @GET("/{type}")
    void responseQuestion(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
            @Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, QuestionCallback callback);

    /**
     * Posts the User object as the JSON body; skip_creation is sent in the query as true or false.
     */
    @POST("/user/attendee")
    void userAttendee(@Body User user, @Query("skip_creation") boolean skipCreation, @Query("source") String source,
            UserAttendeeCallback callback);

    /**
     * Same path with /passhash added, and a UserPasshash body in place of the User.
     */
    @POST("/user/attendee/passhash")
    void userAttendeePasshash(@Body UserPasshash user, @Query("skip_creation") boolean skipCreation,
            @Query("source") String source, UserAttendeePasshashCallback callback);

    /**
     * PUT to /{type}/{id}: the caller picks both the resource name and the id, and the PersonBody
     * is the content sent.
     */
    @PUT("/{type}/{id}")
    void editMyParticipant(@Path("type") String type, @Path("id") long id, @Body PersonBody person,
            @Query("source") String source, EditMyParticipantCallback callback);

    /** Sent to the accounts server's endpoint. */
    @POST("/password/recovery")
    void sendPasswordRecovery(@Body Map<String, String> body, @Query("source") String source, Callback<Response> callback);

    /**
     * Takes the same CreateLead body as /lead but posts it to the organization path; the reply is
     * a list of ids handed to the caller's callback.
     */
    @POST("/organization/lead")
    void createOrganizationLead(@Body CreateLead lead, @Query("source") String source, Callback<List<? extends Long>> callback);

    /**
     * The single person comes in the same RequestJson wrapper as the listings, and RequestsManager
     * stores it through PersonQuery.
     */
    @GET("/person/{id}")
    void getSinglePerson(@Path("id") long id, @Query("source") String source, Callback<RequestJson<RawPerson>> callback);

    /**
     * Filtered by person and last_update; RequestsManager.getMails passes the participant id and
     * 0.
     */
    @GET("/mail")
    void getMails(@Query("person") long personId, @Query("last_update") long lastUpdate, @Query("source") String source,
            Callback<RequestJson<RawMail>> callback);

    /**
     * Filtered by person and bookmark type; RequestsManager asks for Bookmark.TYPE_RECOMMENDATION
     * and reads the list from json.content.
     */
    @GET("/bookmark")
    void getBookmarks(@Query("person") long personId, @Query("type") String type, @Query("source") String source,
            Callback<RequestJson<Bookmark>> callback);

    /**
     * RequestsManager passes rsvp as type, the entity's kind as mode and its id as link, then
     * reads the integer under count in the reply.
     */
    @GET("/bookmark/count")
    void getBookmarkCount(@Query("type") String type, @Query("mode") String mode, @Query("link") long link,
            @Query("page") int page, @Query("source") String source, Callback<JsonObject> callback);

    /**
     * LeadManager.sync calls this with the participant id and last_update 0, then stores the reply
     * through LeadQuery.
     */
    @GET("/lead")
    void getLeads(@Query("person") long personId, @Query("last_update") long lastUpdate, @Query("source") String source,
            Callback<RequestJson<RawLead>> callback);

    /**
     * The reply is a list of ids; LeadManager takes the first as the lead's ralf_id, and only
     * after that can it send updates.
     */
    @POST("/lead")
    void createLead(@Body CreateLead lead, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * The path id is the server's ralf_id, not the local row id; LeadManager sends here only once
     * ralf_id is nonzero.
     */
    @PUT("/lead/{id}")
    void updateLead(@Path("id") long id, @Body CreateLead lead, @Query("source") String source, Callback<JsonObject> callback);

    /**
     * Bookmarks are sent as a free map, so the keys are whatever the caller puts in it.
     */
    @PUT("/bookmark/{id}")
    void updateBookmark(@Path("id") long id, @Body Map<String, Object> bookmark, @Query("source") String source,
            Callback<JsonObject> callback);

    /**
     * Creation counterpart of updateBookmark; the reply is a list of new ids.
     */
    @POST("/bookmark")
    void createBookmark(@Body Map<String, Object> bookmark, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * NoteManager posts here the notes that have no ralf_id and stores the first returned id as
     * their ralf_id.
     */
    @POST("/note")
    void createNote(@Body Map<String, Object> note, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * NoteManager sends here the notes that already have a ralf_id, using it as the path id.
     */
    @PUT("/note/{id}")
    void updateNote(@Path("id") long id, @Body Map<String, Object> note, @Query("source") String source, Callback<JsonObject> callback);

    /**
     * RequestsManager puts the user's login and pass hash in this body along with the new member's
     * person id and email.
     */
    @POST("/team/member")
    void addTeamMember(@Body Map<String, Object> member, @Query("source") String source, Callback<JsonObject> callback);

    /**
     * Question, mail and feedback posts all return a list of new ids; RequestsManager ignores that
     * list for questions and feedback.
     */
    @POST("/question")
    void createQuestion(@Body Map<String, Object> question, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Once this post succeeds, RequestsManager fetches the mails again.
     */
    @POST("/mail")
    void createMail(@Body Map<String, Object> mail, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * The map carries type, value, info, active, pub_date and from_person, as built by
     * RequestsManager.sendFeedback.
     */
    @POST("/feedback")
    void createFeedback(@Body Map<String, Object> feedback, @Query("source") String source, Callback<List<Long>> callback);
}
