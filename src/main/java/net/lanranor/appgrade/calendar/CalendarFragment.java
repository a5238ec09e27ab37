/*
 * Rebuilds the agenda list each time the screen resumes. update collects the sessions of every
 * type stored for the current event, then meetings and appointments. It sorts everything by start
 * time and hands the list to an OnGoingAdapter shown in a sticky-header list. Sessions also get
 * their alarm, bookmarks and RSVP flag, while mails get only the columns shared in read. A tap
 * opens the row as a mail or as a session, depending on its type.
 */
package net.lanranor.appgrade.calendar;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingAdapter;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The logged-in attendee's agenda by day: favourite and RSVP'd sessions, meetings and
 * appointments.
 */
public class CalendarFragment extends ContentFragment {

    /**
     * Navigation mode used for rows of type meeting or appointment.
     */
    private static final String MODE_MAIL = "mail";

    private OnGoingAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ongoing_list, container, false);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.calendar_title));
        mEmptyView = (TextView) view.findViewById(R.id.ongoing_empty);
        mEmptyView.setText(ResourceManager.getString(R.string.calendar_empty));

        StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.ongoing_list);
        // Starts empty and is filled by update in onResume.
        mAdapter = new OnGoingAdapter(getActivity(), new ArrayList<OnGoing>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Meetings and appointments are mails, told apart by the mail's type.
                String type = ((OnGoing) mAdapter.getItem(position)).getType();
                boolean isMail = "meeting".equals(type) || "appointment".equals(type);
                NavigationManager.INSTANCE.open(getBaseActivity(), isMail ? MODE_MAIL : OnGoing.ENTITY, id);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateOnMails runs first, so update reads the tables after it has finished.
        updateOnMails();
        update();
    }

    @Override
    public void update() {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        ArrayList<OnGoing> items = new ArrayList<>();

        // Each distinct type stored for the current event is read separately through
        // retrieveAllCalendarOnGoingsByType.
        Cursor types = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT DISTINCT type FROM ongoing WHERE event_slug = ?",
                new String[]{AppgradeApplication.getCurrentEventSlug()});
        while (types.moveToNext()) {
            Cursor cursor = database.retrieveAllCalendarOnGoingsByType(types.getString(0));
            while (cursor.moveToNext()) {
                OnGoing onGoing = read(cursor);
                // alarm is only read from the session cursor; mails keep the default.
                onGoing.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
                onGoing.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(onGoing));
                // RSVP is enabled only when the meta value is exactly "1"; a missing value leaves
                // it off.
                onGoing.setRSVPEnable("1".equals(database.retrieveMeta(OnGoing.ENTITY, onGoing.getId(), "rsvp_enable")));
                items.add(onGoing);
            }
            cursor.close();
        }
        types.close();

        Cursor meetings = database.retrieveMeetingsAndAppointments();
        while (meetings.moveToNext()) {
            items.add(read(meetings));
        }
        meetings.close();

        // Long.compare avoids the overflow a subtraction of millisecond values could cause.
        // Collections.sort is stable, so rows with equal start times keep their read order:
        // sessions by type first, then mails.
        Collections.sort(items, new Comparator<OnGoing>() {
            @Override
            public int compare(OnGoing a, OnGoing b) {
                return Long.compare(a.getStartDate(), b.getStartDate());
            }
        });
        mAdapter.updateData(items);
        // The empty text shows only when neither query returned any row.
        mEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sessions and mails share these columns; dates are stored in seconds.
     */
    private static OnGoing read(Cursor cursor) {
        OnGoing onGoing = new OnGoing();
        onGoing.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        onGoing.setName(cursor.getString(cursor.getColumnIndex("name")));
        onGoing.setType(cursor.getString(cursor.getColumnIndex("type")));
        // Example: a stored 90 becomes 90000 milliseconds.
        onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
        onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
        // An empty category list, so rows read here carry no category.
        onGoing.setCategory(new ArrayList<Category>());
        return onGoing;
    }
}
