package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.NoteManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;

/**
 * The account sent on login and registration, and the static login state of the device, kept
 * per event slug. The getters without a slug read the current event.
 */
public class User {

    private static final String LAST_USERNAME = "last_username";

    private String id;
    private String name;
    private String password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private static SharedPreferences preferences(String eventSlug) {
        return AppgradeApplication.getContext().getSharedPreferences("user_" + eventSlug, Context.MODE_PRIVATE);
    }

    /**
     * Stores a successful login for the event. The last user name is kept for the login form.
     */
    public static void login(String eventSlug, String login, String passHash, String userId, long participantId,
                             long teamId, int premium) {
        preferences(eventSlug).edit()
                .putString("login", login)
                .putString("pass_hash", passHash)
                .putString("user_id", userId)
                .putLong("participant_id", participantId)
                .putLong("team_id", teamId)
                .putInt("premium", premium)
                .apply();
        setLastUsername(login);
    }

    /**
     * Ends the session of the event: the user's own bookmarks of the event are removed or detached
     * first, since that needs the participant id. The user's mails go too. A unified log out of the
     * app's event also ends the sessions that the unified login opened on the other stored events.
     */
    public static void logout(String eventSlug) {
        if (AppgradeApplication.isUnifiedLogin() && eventSlug.equals(AppgradeApplication.getAppEventSlug())) {
            for (String slug : Subevent.retrieveAccessed()) {
                if (!slug.equals(eventSlug) && isLoggedIn(slug)) {
                    logout(slug);
                }
            }
        }
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        database.removeUserIdFromBookmarks(eventSlug);
        database.removeUserRecommendations(eventSlug);
        database.removeUserRSVP(eventSlug);
        database.removeUserPollAnswers(eventSlug);
        database.removeUserRatings(eventSlug);
        database.removeUserAccessedEvents(eventSlug);
        database.deleteAllMails(eventSlug);
        preferences(eventSlug).edit().clear().apply();
    }

    public static boolean isLoggedIn() {
        return isLoggedIn(AppgradeApplication.getCurrentEventSlug());
    }

    public static boolean isLoggedIn(String eventSlug) {
        return !TextUtils.isEmpty(getUserId(eventSlug));
    }

    public static String getLogin(String eventSlug) {
        return preferences(eventSlug).getString("login", "");
    }

    public static String getPassHash(String eventSlug) {
        return preferences(eventSlug).getString("pass_hash", "");
    }

    public static String getUserId() {
        return getUserId(AppgradeApplication.getCurrentEventSlug());
    }

    public static String getUserId(String eventSlug) {
        return preferences(eventSlug).getString("user_id", "");
    }

    public static long getParticipantId() {
        return getParticipantId(AppgradeApplication.getCurrentEventSlug());
    }

    public static long getParticipantId(String eventSlug) {
        return preferences(eventSlug).getLong("participant_id", 0);
    }

    public static void setParticipantId(String eventSlug, long participantId) {
        preferences(eventSlug).edit().putLong("participant_id", participantId).apply();
    }

    public static long getTeamId() {
        return getTeamId(AppgradeApplication.getCurrentEventSlug());
    }

    public static long getTeamId(String eventSlug) {
        return preferences(eventSlug).getLong("team_id", 0);
    }

    public static void setTeamId(String eventSlug, long teamId) {
        preferences(eventSlug).edit().putLong("team_id", teamId).apply();
    }

    public static int getPremium() {
        return getPremium(AppgradeApplication.getCurrentEventSlug());
    }

    public static int getPremium(String eventSlug) {
        return preferences(eventSlug).getInt("premium", 0);
    }

    public static void setPremium(String eventSlug, int premium) {
        preferences(eventSlug).edit().putInt("premium", premium).apply();
    }

    public static String getLastUsername() {
        return AppgradeApplication.getContext().getSharedPreferences("application-preferences", Context.MODE_PRIVATE)
                .getString(LAST_USERNAME, "");
    }

    public static void setLastUsername(String username) {
        AppgradeApplication.getContext().getSharedPreferences("application-preferences", Context.MODE_PRIVATE)
                .edit().putString(LAST_USERNAME, username).apply();
    }

    public static long getSyncDate(String eventSlug) {
        return preferences(eventSlug).getLong("sync_date", 0);
    }

    public static void setSyncDate(String eventSlug, long syncDate) {
        preferences(eventSlug).edit().putLong("sync_date", syncDate).apply();
    }

    private PersonBody person;

    public PersonBody getPerson() {
        return person;
    }

    public void setPerson(PersonBody person) {
        this.person = person;
    }

    /**
     * Sends what the user changed on the device in the current event (leads, bookmarks, notes)
     * and fetches the user's leads, mails and recommendations. Nothing is sent before login.
     */
    public static void syncData() {
        String eventSlug = AppgradeApplication.getCurrentEventSlug();
        if (isLoggedIn(eventSlug)) {
            LeadManager.sync(eventSlug);
            BookmarkManager.sync(eventSlug);
            NoteManager.sync(eventSlug);
            RequestsManager.getMails(eventSlug);
            RequestsManager.getRecommendations(eventSlug);
        }
        // Messages and a mail thread read the app event's mails, inside a sub-event too.
        String appEventSlug = AppgradeApplication.getAppEventSlug();
        if (!appEventSlug.equals(eventSlug) && isLoggedIn(appEventSlug)) {
            RequestsManager.getMails(appEventSlug);
        }
    }

    public static void saveSyncDate() {
        setSyncDate(AppgradeApplication.getCurrentEventSlug(), System.currentTimeMillis() / 1000);
    }
}
