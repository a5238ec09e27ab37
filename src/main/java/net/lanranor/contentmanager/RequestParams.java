/*
 * Carries the arguments of one listing request, with defaults for the device locale's language,
 * the source tag, page 1 and the configured rows per page.
 */
package net.lanranor.contentmanager;

import java.util.Locale;

import net.lanranor.BuildConfig;
import net.lanranor.database.AppgradeDatabase;

/**
 * What one request needs, kept so that its callback can ask for the next page with the same
 * client.
 */
public class RequestParams {
    public static final String SOURCE = "android";

    public RalfRequest request;
    public String eventSlug;
    public String type;
    public long lastUpdate;
    public String language = Locale.getDefault().getLanguage();
    public String source = SOURCE;
    public int page = 1;
    public int rpp = BuildConfig.RALF_RPP_REQUEST;
    public boolean hasPagination;

    public RequestParams(RalfRequest request, boolean hasPagination) {
        this.request = request;
        this.hasPagination = hasPagination;
    }

    public RequestParams(RalfRequest request, String eventSlug, String type, boolean hasPagination) {
        this(request, hasPagination);
        this.eventSlug = eventSlug;
        this.type = type;
        // lastUpdate is read from the database for this type and event when the object is built,
        // not when the request is sent.
        this.lastUpdate = AppgradeDatabase.getInstance().retrieveLastUpdateForType(type, eventSlug);
    }
}
