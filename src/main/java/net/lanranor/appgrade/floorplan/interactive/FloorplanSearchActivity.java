/*
 * Lets the user pick a place to show on the floorplan. Companies come from a list in a fragment;
 * when the event has visible services, a service list is shown too. Every change of the search
 * text reloads the company list and, if shown, the service list with the same text. Tapping a
 * service ends the activity with RESULT_OK and the service's type and info as extras.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

/**
 * Looks for an exhibitor or a service to show on the floorplan. An exhibitor is returned by
 * FloorplanCompanyFragment as "companyId"; a service as "placeType" and "placeInfo".
 */
public class FloorplanSearchActivity extends AppCompatActivity {

    private AppgradeDatabase mDatabase;
    private FloorplanCompanyFragment mCompanyFragment;
    private ListView mServiceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floorplan_search);
        mDatabase = AppgradeDatabase.getInstance();

        mCompanyFragment = new FloorplanCompanyFragment();
        // The company list sits in FloorplanCompanyFragment inside the floorplan_company_list
        // container; mCompanyFragment is kept so that the search text can be passed to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.floorplan_company_list, mCompanyFragment).commit();

        mServiceList = (ListView) findViewById(R.id.floorplan_service_list);
        mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is its cursor moved to this row, so the columns read are
                // those of the tapped service.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                Intent data = new Intent();
                data.putExtra("placeType", cursor.getString(cursor.getColumnIndex("type")));
                data.putExtra("placeInfo", cursor.getString(cursor.getColumnIndex("info")));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Checked only here: a list hidden now stays hidden, because afterTextChanged reloads only
        // a visible one.
        if (mDatabase.hasAnyVisibleService()) {
            loadServices("");
        } else {
            mServiceList.setVisibility(View.GONE);
        }

        EditText searchField = (EditText) findViewById(R.id.floorplan_search_field);
        searchField.requestFocus();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCompanyFragment.loadList(s.toString());
                if (mServiceList.getVisibility() == View.VISIBLE) {
                    loadServices(s.toString());
                }
            }
        });
    }

    private void loadServices(String search) {
        // Builds a new adapter and cursor for each search. CursorAdapter needs an _id column in
        // the returned cursor, and only the info column is shown.
        mServiceList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                mDatabase.retrieveAllVisibleServicesName(search), new String[]{"info"},
                new int[]{android.R.id.text1}, 0));
    }
}
