/*
 * Builds a read-only lead report from the total handed in at creation and two database queries.
 * One card counts leads per rating; the other counts leads per day of the event. newInstance
 * stores the total in the arguments. onCreateView reads the total back, sets up the action bar and
 * adds the rating card and then the day card, each built through addCard and addRow. mInflater and
 * mTotalLeads are set in onCreateView before either card is built, because the helpers inflate
 * rows with the one and size each bar against the other.
 */
package net.lanranor.appgrade.lead;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

/**
 * The team's lead statistics: the total, the leads by rating and the leads by day of the event.
 */
public class LeadReportFragment extends ContentFragment {

    /**
     * Argument key under which newInstance stores the total and onCreateView reads it back.
     */
    private static final String TOTAL_LEADS = "totalLeads";
    /**
     * Indexed by rating value 0 to 5. RATING_COLORS runs in parallel with the same length, so one
     * index picks both a row's label and its bar colour.
     */
    private static final int[] RATING_STRINGS = {R.string.lead_rating_0, R.string.lead_rating_1, R.string.lead_rating_2,
            R.string.lead_rating_3, R.string.lead_rating_4, R.string.lead_rating_5};
    private static final int[] RATING_COLORS = {R.color.rating0, R.color.rating1, R.color.rating2,
            R.color.rating3, R.color.rating4, R.color.rating5};

    /**
     * Kept from onCreateView so that addCard and addRow can inflate their layouts.
     */
    private LayoutInflater mInflater;
    /**
     * Becomes the weight sum of every bar track in addRow, so each bar is drawn as a share of this
     * total.
     */
    private int mTotalLeads;

    /**
     * The fragment must be built here: onCreateView reads the total from these arguments, and a
     * missing key would read as 0.
     */
    public static LeadReportFragment newInstance(int totalLeads) {
        LeadReportFragment fragment = new LeadReportFragment();
        Bundle args = new Bundle();
        args.putInt(TOTAL_LEADS, totalLeads);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // If the total is 0, addRow still uses a weight sum of 1, so empty rows draw no bar.
        mTotalLeads = getArguments().getInt(TOTAL_LEADS);
        View view = inflater.inflate(R.layout.fragment_lead_report, container, false);

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_report_button_title));
        // The banner is hidden while the report is shown.
        getBaseActivity().setBannerBehavior(View.GONE);

        ((TextView) view.findViewById(R.id.lead_report_total)).setText(String.valueOf(mTotalLeads));
        ((TextView) view.findViewById(R.id.lead_report_total_title)).setText(ResourceManager.getString(R.string.lead_generated_text));

        LinearLayout cards = (LinearLayout) view.findViewById(R.id.lead_report_cards);
        // The rating card is added before the day card, so it sits above it in the layout.
        addRatingCard(cards);
        addDayCard(cards);

        return view;
    }

    private void addRatingCard(LinearLayout cards) {
        // A lead without a rating counts as not qualified (0).
        int[] counts = new int[RATING_STRINGS.length];
        // Each cursor row adds one to the count of its value, so counts[v] ends as the number of
        // rows with rating v. Values outside 0 to 5, such as -1 or 7, are skipped rather than
        // overflowing the array.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadsCountByQuality();
        while (cursor.moveToNext()) {
            int value = cursor.isNull(cursor.getColumnIndex("value")) ? 0 : cursor.getInt(cursor.getColumnIndex("value"));
            if (value >= 0 && value < counts.length) {
                counts[value]++;
            }
        }
        // The cursor is closed before any view is built, since only the counts array is needed
        // from here on.
        cursor.close();

        LinearLayout card = addCard(cards, ResourceManager.getString(R.string.lead_report_by_rating));
        // Rows go from the highest index down, so rating 5 is the top row and rating 0 the bottom
        // one.
        for (int i = counts.length - 1; i >= 0; i--) {
            addRow(card, ResourceManager.getString(RATING_STRINGS[i]), counts[i], ResourceManager.getColor(RATING_COLORS[i]));
        }
    }

    private void addDayCard(LinearLayout cards) {
        // From the start of the event's first day to the end of its last day, in seconds.
        Calendar start = Calendar.getInstance();
        // The resource holds seconds since the epoch, so it is multiplied by 1000 for Calendar.
        // The time of day is then set back to midnight in the device's time zone.
        start.setTimeInMillis(Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);

        // The display pattern comes from resources and is applied in the device's default locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        LinearLayout card = addCard(cards, ResourceManager.getString(R.string.lead_report_by_day));
        // The bounds are converted back to seconds, the unit the stored timestamps use.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadsCountByDay(start.getTimeInMillis() / 1000, end.getTimeInMillis() / 1000);
        while (cursor.moveToNext()) {
            // Each row's timestamp is in seconds and is multiplied by 1000 for Date. The formatted
            // date becomes the row's label.
            String day = dateFormatter.format(new Date(cursor.getLong(cursor.getColumnIndex("timestamp")) * 1000L));
            // All day bars share the app's main colour; only the rating bars are coloured by
            // value.
            addRow(card, day, cursor.getInt(cursor.getColumnIndex("lead_count_by_date")), AppgradeApplication.mainColor);
        }
        cursor.close();
    }

    /**
     * Inflates one card, adds it to the container and returns the card's inner layout, which
     * addRow fills with rows.
     */
    private LinearLayout addCard(LinearLayout cards, String title) {
        View card = mInflater.inflate(R.layout.view_category, cards, false);
        TextView titleView = (TextView) card.findViewById(R.id.textViewTitle);
        titleView.setText(title);
        titleView.setTextColor(AppgradeApplication.listSectionColor);
        cards.addView(card);
        return (LinearLayout) card.findViewById(R.id.linearLayoutTextViews);
    }

    /**
     * Adds one labelled row with its count and a bar sized by count over mTotalLeads.
     */
    private void addRow(LinearLayout card, String label, int count, int color) {
        View row = mInflater.inflate(R.layout.row_lead_report, card, false);
        ((TextView) row.findViewById(R.id.label)).setText(label);
        ((TextView) row.findViewById(R.id.lead_report_count)).setText(String.valueOf(count));

        // The bar's share of the row is the share of the total.
        ((LinearLayout) row.findViewById(R.id.lead_report_bar_track)).setWeightSum(Math.max(mTotalLeads, 1));
        // The bar's weight is the count set against the track's weight sum. With a total of 40 and
        // a count of 10, the bar fills a quarter of the track.
        View bar = row.findViewById(R.id.lead_report_bar);
        ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight = count;
        bar.setBackgroundColor(color);

        card.addView(row);
    }
}
