/*
 * Shows one subevent, loaded by the id and event slug in the fragment arguments. The screen has a
 * header with the name, dates and address, a banner image, an about card when there is info text,
 * and a button that opens the subevent. onCreate must run before onCreateView, because every view
 * step reads mSubevent. The view steps work inside mLinearLayoutInformation, which onCreateView
 * sets before calling them. Tapping the banner opens a zoom screen. Tapping the button, at most
 * once a second, sends a click event and passes the subevent to SubeventManager.
 */
package net.lanranor.appgrade.subevent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.model.Subevent;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ImageViewUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * @see {@link DetailFragment}
 */
@SuppressLint("InflateParams")
public class SubeventDetailFragment extends DetailFragment {

    private Subevent mSubevent;
    private long mLastClickTime = 0;
    /**
     * Uptime in milliseconds of the last accepted button tap. Starting at zero lets the first tap
     * through, because uptime is far beyond one second by the time the screen is shown.
     */
    private long mLastSubeventClickTime = 0;
    /**
     * Copied from the app-wide main color in onCreate and used to tint the header background.
     */
    private int mMainColor;

    public static SubeventDetailFragment newInstance(long objectId, String eventSlug) {
        SubeventDetailFragment f = new SubeventDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSubevent = Subevent.retrieveData(getArguments().getLong("objectId"), getArguments().getString("eventSlug"));

        // Capitalizes only the first letter of the type, so "subevent" gives "Subevent" and a
        // screen name of "Subevent Detail - " followed by the name. The type must be non-empty, or
        // charAt(0) throws.
        mModuleType = Character.toUpperCase(mSubevent.getType().charAt(0)) + mSubevent.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mSubevent.getName();
        mMainColor = AppgradeApplication.mainColor;
        mEntity = mSubevent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View v = mInflater.inflate(R.layout.fragment_entity_subevent_detail, container, false);
        v.findViewById(R.id.header_background).setBackgroundColor(mMainColor);
        // Set before the config steps run, because getSubeventImageView and addOpenEventButton
        // both work inside this layout.
        mLinearLayoutInformation = (LinearLayout) v.findViewById(R.id.linearLayoutInformation);

        getBaseActivity().configureActionBar("");
        setHasOptionsMenu(true);

        configHeader(v);

        // The button is added after any about card, so it appears below it. The banner proportion
        // is applied last.
        configImage();
        addAboutCard();
        addOpenEventButton();
        setBannerImageSizeProportion();

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setBannerImageSizeProportion() {
        ImageViewUtils.INSTANCE.applyProportion(getSubeventImageView(), getContext());
    }

    private void addAboutCard() {
        if (!TextUtils.isEmpty(mSubevent.getInfo())) {
            // The card appears only when the info text is neither null nor empty.
            LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_about));
            addText(cardView, "", mSubevent.getInfo());
        }
    }

    private void addOpenEventButton() {
        // Inflated with no parent, then appended to the end of the information layout.
        LinearLayout ln = (LinearLayout) mInflater.inflate(R.layout.cell_button, null);
        mLinearLayoutInformation.addView(ln);

        Button button = (Button) ln.findViewById(R.id.button_detail);
        button.setText(ResourceManager.getString(R.string.subevent_access));
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastSubeventClickTime < 1000) {
                    return;
                }
                // The time is recorded only for accepted taps, so a burst is measured from its
                // first tap. For taps at 0, 600 and 1,100 ms, the action runs at 0 and 1,100 only.
                mLastSubeventClickTime = SystemClock.elapsedRealtime();

                Analytics.sendClickEvent("Subevent", mSubevent.getSlug(), mSubevent.getEntity(), mSubevent.getId());

                SubeventManager.Companion.init(mSubevent, getBaseActivity()).access();
            }
        });
    }

    private void configHeader(View v) {
        ((TextView) v.findViewById(R.id.textViewTitle)).setText(mSubevent.getName());
        // A start time of zero or less means no date, and the date line stays hidden.
        if (mSubevent.getStartTime() > 0) {
            TextView textViewSubtitle2 = (TextView) v.findViewById(R.id.textViewSubtitle2);
            textViewSubtitle2.setVisibility(View.VISIBLE);

            String dateFormat = ResourceManager.getString(R.string.date_format);
            // Times are stored in seconds and the formatter takes milliseconds, hence the factor
            // of 1000. Both dates use the subevent's own time zone.
            String startDate = DateFormatter.format(mSubevent.getStartTime() * 1000, dateFormat, mSubevent.getTimezone());
            String endDate = DateFormatter.format(mSubevent.getEndTime() * 1000, dateFormat, mSubevent.getTimezone());

            // A start on the 10th and an end on the 12th prints both dates joined by " - ". Start
            // and end on the same day or on adjacent days print the start date only.
            if (isMoreThanOneDayApart(mSubevent.getStartTime(), mSubevent.getEndTime())) {
                textViewSubtitle2.setText(startDate + " - " + endDate);
            } else {
                textViewSubtitle2.setText(startDate);
            }
        }

        if (!TextUtils.isEmpty(mSubevent.getAddress())) {
            TextView textViewSubtitle3 = (TextView) v.findViewById(R.id.textViewSubtitle3);
            textViewSubtitle3.setVisibility(View.VISIBLE);
            textViewSubtitle3.setText(mSubevent.getAddress());
        }

        // The logo and the first subtitle are always hidden on this screen.
        ImageView logoImage = (ImageView) v.findViewById(R.id.imageViewLogo);
        logoImage.setVisibility(View.GONE);

        TextView textViewSubtitle = (TextView) v.findViewById(R.id.textViewSubtitle);
        textViewSubtitle.setVisibility(View.GONE);
    }

    private void configImage() {
        ImageView imageView = getSubeventImageView();
        // Only the first image is shown and zoomed. An empty list hides the banner instead.
        final List<String> subeventImages = mSubevent.getAttachment().getImage();

        if (!subeventImages.isEmpty()) {
            // One placeholder covers both a missing URL and a failed load. The image is cached in
            // memory and on disk.
            DisplayImageOptions subeventOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .showImageOnLoading(Placeholder.loadingThumbnailImage()).cacheInMemory(true).cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(subeventImages.get(0), imageView, subeventOptions);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the final list, so the zoom screen opens the same
                    // first URL the banner shows.
                    getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(subeventImages.get(0)));
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private ImageView getSubeventImageView() {
        // Searches only inside the information layout, so the image view must be one of its
        // descendants.
        return (ImageView) mLinearLayoutInformation.findViewById(R.id.imageViewTop);
    }

    // True when the times (in seconds) lie more than one day apart
    private boolean isMoreThanOneDayApart(long start, long end) {
        // Each time is set to midnight in the device's default time zone, so the difference counts
        // whole calendar days.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(start * 1000);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(end * 1000);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        long dif = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

        // 86,400,000 ms fits in an int. Any times on the 1st and the 2nd differ by exactly this, so
        // the result is false. The 1st and the 3rd differ by 172,800,000, giving true.
        return dif > (1000 * 60 * 60 * 24);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mSubevent;
    }
}
