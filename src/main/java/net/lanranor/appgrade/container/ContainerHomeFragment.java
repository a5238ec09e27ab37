/*
 * Shows the container home screen: a list of superevent subevents, with a header for entering an
 * event passcode and a footer with register and about-app links. onCreateView builds the list
 * through the parent fragment, adds the header and footer, binds the views and applies texts and
 * colors. configureList fills the list from the database and shows the upcoming-events section
 * only when rows exist. The header switches between an idle mode (QR and search icons) and an
 * input mode (arrow and cancel) through the focus listener and cancelSearchEvent. A typed code, a
 * tapped row or a scanned QR result each opens a subevent screen through NavigationManager and
 * turns on the action bar's up arrow.
 */
package net.lanranor.appgrade.container;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.subevent.SubeventCursorAdapter;
import net.lanranor.appgrade.subevent.SubeventListFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class ContainerHomeFragment extends SubeventListFragment {

    /**
     * Its text is the code that accessEvent receives, and gaining focus switches the header into
     * input mode.
     */
    @Bind(R.id.container_header_passcode)
    TextView mContainerHeaderEventPasscode;

    @Bind(R.id.container_lock_icon)
    ColoredImageView mContainerLockIcon;

    @Bind(R.id.container_header_description)
    TextView mContainerHeaderDescription;

    @Bind(R.id.container_register_link_description)
    TextView mContainerRegisterLinkDescription;

    @Bind(R.id.container_register_link)
    TextView mContainerRegisterLink;

    @Bind(R.id.container_footer_title)
    TextView mContainerFooterTitle;

    @Bind(R.id.container_footer_link)
    ColoredTextView mContainerFooterLink;

    @Bind(R.id.upcoming_events_layout)
    View mUpcomingEventsLayout;

    @Bind(R.id.home_container_qrcode)
    ImageView mContainerQrcode;

    @Bind(R.id.home_container_search)
    ImageView mContainerSearch;

    @Bind(R.id.container_search_arrow)
    ImageView mSearchArrowButton;

    @Bind(R.id.container_cancel_button)
    TextView mContainerCancelButton;


    @Bind(R.id.container_home_header)
    CardView mContainerHomeHeader;

    /**
     * Header row inflated in onCreateView and added to the list, so it scrolls together with the
     * rows.
     */
    private View mHeaderView;

    private View mFooterView;

    public static final String CONTAINER_HOST = "container.example";

    public static final String IS_CONTAINER = "isContainer";

    /**
     * Passed to startActivityForResult in searchEventByQRCode and checked again in
     * onActivityResult, so both places must use this same value.
     */
    public static final int BARCODE_REQUEST_CODE = 105;

    /**
     * Moves focus to the passcode field, which makes the focus listener switch the header into
     * input mode.
     */
    @OnClick(R.id.container_linear_layout)
    protected void setTextViewFocus() {
        mContainerHeaderEventPasscode.requestFocus();
    }

    @OnClick(R.id.home_container_qrcode)
    protected void searchEventByQRCode() {
        // The scanned text comes back through onActivityResult under BARCODE_REQUEST_CODE.
        Intent i = new Intent(getActivity(), BarcodeReaderActivity.class);
        i.putExtra("isContainer", true);

        startActivityForResult(i, BARCODE_REQUEST_CODE);
    }

    @OnClick(R.id.home_container_search)
    protected void openEventList() {
        // Opens the full superevent list, the same screen an empty scan result falls back to.
        NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", "superevent");
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Undoes what the focus listener does when the field gains focus: hides the arrow and cancel
     * button, shows the QR and search icons, restores the idle hint and lock colors, clears the
     * typed code and hides the keyboard. Focus is cleared so that a later tap on the field gains
     * focus again and re-enters input mode.
     */
    @OnClick(R.id.container_cancel_button)
    protected void cancelSearchEvent(){
        mContainerHeaderEventPasscode.clearFocus();
        mContainerCancelButton.setVisibility(View.GONE);
        mSearchArrowButton.setVisibility(View.GONE);
        mContainerQrcode.setVisibility(View.VISIBLE);
        mContainerSearch.setVisibility(View.VISIBLE);
        mContainerHeaderEventPasscode.setHintTextColor(ResourceManager.getColor(R.color.button_color));
        mContainerHeaderEventPasscode.setText("");
        mContainerLockIcon.setColorFilter(ResourceManager.getColor(R.color.button_color));
        KeyboardResources.hideKeyboard(getBaseActivity());
    }


    @OnClick(R.id.container_search_arrow)
    protected void searchArrowButton() {

        // An empty field is ignored, so tapping the arrow with no code neither hides the keyboard
        // nor navigates.
        if (!TextUtils.isEmpty(mContainerHeaderEventPasscode.getText().toString())) {
            accessEvent(mContainerHeaderEventPasscode.getText().toString());
        }
    }

    @OnClick(R.id.container_register_link)
    protected void openLogin() {
        NavigationManager.INSTANCE.open(getBaseActivity(), "login", "login");
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.container_footer_link)
    protected void openAboutApp() {
        getBaseActivity().switchContent(
                WebViewFragment.newInstance(ResourceManager.getString(R.string.html_lanranor),
                        ResourceManager.getString(R.string.about_app_title), false, false, "file", "Info About Appmaker"));

        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fragment arguments survive recreation of the fragment, so the list setup is kept in the
     * bundle: superevent type, opt -1, both flags false, and the app's event slug.
     */
    public static ContainerHomeFragment newInstance() {

        ContainerHomeFragment fragment = new ContainerHomeFragment();
        Bundle args = new Bundle();
        args.putString("type", "superevent");
        args.putInt("opt", -1);
        args.putBoolean("header_footer", false);
        args.putBoolean("past_events", false);
        args.putString("event_slug", AppgradeApplication.getAppEventSlug());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mListView is used right after this call, so the parent's view setup has to run first.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and attached to the list as header and footer, so they scroll
        // with the list rows.
        mHeaderView = inflater.inflate(R.layout.fragment_container_home_header, null);
        mFooterView = inflater.inflate(R.layout.fragment_container_home_footer, null);
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);


        // Binding comes after the header and footer are added and before any bound field is read;
        // configActionBar and the setup below would hit null fields without it.
        ButterKnife.bind(this, view);

        configActionBar();

        // The register link and its description are shown only to users who are not logged in.
        mContainerRegisterLink.setVisibility(User.isLoggedIn() ? View.GONE : View.VISIBLE);
        mContainerRegisterLinkDescription.setVisibility(User.isLoggedIn() ? View.GONE : View.VISIBLE);
        mContainerHeaderEventPasscode.setHint(ResourceManager.getString(R.string.container_header_hint_title));
        mContainerHeaderEventPasscode.setHintTextColor(ResourceManager.getColor(R.color.button_color));
        mContainerHeaderDescription.setText(ResourceManager.getString(R.string.container_header_description));
        mContainerRegisterLink.setText(ResourceManager.getString(R.string.container_register_link));
        mContainerRegisterLinkDescription.setText(ResourceManager.getString(R.string.container_register_link_description));
        mContainerFooterTitle.setText(ResourceManager.getString(R.string.container_footer_title));
        mContainerFooterLink.setText(ResourceManager.getString(R.string.container_footer_link));
        mContainerRegisterLink.setTextColor(ResourceManager.getColor(R.color.link_color));
        mContainerCancelButton.setText(ResourceManager.getString(R.string.cancel));

        // Only gaining focus is handled: losing focus leaves input mode in place, and only
        // cancelSearchEvent restores the idle layout.
        mContainerHeaderEventPasscode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mContainerQrcode.setVisibility(View.GONE);
                    mContainerSearch.setVisibility(View.GONE);
                    mSearchArrowButton.setVisibility(View.VISIBLE);
                    mContainerCancelButton.setVisibility(View.VISIBLE);
                    mContainerHeaderEventPasscode.setHintTextColor(ResourceManager.getColor(R.color.text));
                    mContainerLockIcon.setColorFilter(ResourceManager.getColor(R.color.hint_icon));

                }
            }
        });

        mContainerHeaderEventPasscode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On the Done action with a non-empty code, the code is looked up and false is
                // returned, so the editor's default Done handling still runs. For any other
                // action, or Done on an empty field, true consumes the event and nothing happens.
                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(mContainerHeaderEventPasscode.getText().toString())) {
                    accessEvent(mContainerHeaderEventPasscode.getText().toString());
                    return false;
                }


                return true;
            }
        });

        return view;
    }

    @Override
    protected void configureList() {
        // Uses the list type, category ids, search text and event slug held as fields of the
        // parent list fragment.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubeventByType(
                mListType,
                configureQuery(),
                true,
                mCategoryIds,
                mSearch,
                mEventSlug);

        SubeventCursorAdapter adapter = new SubeventCursorAdapter(getActivity(), cursor, true);

        // The default selector is saved and swapped for a transparent one, and it is restored only
        // when the cursor has rows. For example, a cursor with 0 rows leaves the upcoming-events
        // section hidden, the selector transparent and no item click listener set.
        Drawable selector = mListView.getSelector();
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);
        mListView.setAdapter(adapter);

        if (cursor.getCount() > 0) {
            mUpcomingEventsLayout.setVisibility(View.VISIBLE);
            mListView.setFastScrollEnabled(true);
            mListView.setSelector(selector);
            mListView.setDrawSelectorOnTop(true);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                    // id is the cursor row id from the adapter and is used to reload the full
                    // Subevent.
                    Subevent subevent = Subevent.retrieveData(id);
                    getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    // A subevent whose slug has a menu in the database opens through
                    // SubeventManager; otherwise its detail screen opens by id.
                    if (AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
                        SubeventManager.Companion.init(subevent, getBaseActivity()).access();
                    } else {
                        openSubeventDetail(id);
                    }
                }

                private void openSubeventDetail(long id) {
                    KeyboardResources.hideKeyboard(getActivity());
                    NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", id);
                }
            });
        } else {
            mUpcomingEventsLayout.setVisibility(View.GONE);
        }
    }

    private void configActionBar() {
        getBaseActivity().configureActionBar("");
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mContainerHomeHeader.setBackground(new ColorDrawable(AppgradeApplication.mainColor));
        mShadowLayout.setVisibility(View.GONE);
    }

    /**
     * Looks the typed code up as a subevent custom URL. A non-empty event slug on the result
     * counts as a match: it becomes the app's current event slug and the subevent screen opens. An
     * empty slug opens the code-not-found screen with the code. The up arrow is turned on in both
     * cases.
     */
    private void accessEvent(String eventAccessCode) {
        KeyboardResources.hideKeyboard(getBaseActivity());

        Subevent subevent = Subevent.retrieveDataByCustomURL(eventAccessCode);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        if (!TextUtils.isEmpty(subevent.getEventSlug())) {
            AppgradeApplication.setCurrentEventSlug(subevent.getEventSlug());
            NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", subevent.getId(), subevent.getEventSlug());
        } else {
            getBaseActivity().switchContent(ContainerCodeNotFoundFragment.newInstance(eventAccessCode));
        }
    }

    /**
     * Works like accessEvent but looks the subevent up by slug and has no not-found branch. A
     * result with an empty event slug changes nothing except the up arrow.
     */
    private void openEvent(String eventSlug) {
        Subevent subevent = Subevent.retrieveData(eventSlug);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!TextUtils.isEmpty(subevent.getEventSlug())) {
            AppgradeApplication.setCurrentEventSlug(subevent.getEventSlug());
            NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", subevent.getId(), subevent.getEventSlug());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, such as a cancelled scan, or any other request code is ignored. Empty
        // scanned text falls back to the full superevent list; otherwise the text is used as an
        // event slug.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BARCODE_REQUEST_CODE) {
                String result = data.getExtras().getString("captured_text");

                if (!TextUtils.isEmpty(result)) {

                    openEvent(result);
                } else {
                    NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", "superevent");
                    getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }
}
