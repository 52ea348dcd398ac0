/*
 * Shows the countries from the countries.json asset in a searchable list, then returns the tapped
 * country's name and dial code with RESULT_OK. getCountryList reads the asset through
 * readFileFromAssets, parses it with Gson and sorts it. The search listener switches the adapter
 * between the full list and a filtered copy from getFilterCountry. The click handler checks
 * whether the query is blank to choose which list to index. That works only while mCountryList and
 * mCountrySearchList match what the adapter shows.
 */
package com.milador.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milador.R;
import com.milador.adapter.CountryAdapter;
import com.milador.custom.MyTextView;
import com.milador.util.App;
import com.milador.util.BaseActivity;
import com.milador.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SelectCountryActivity extends BaseActivity {

    private MyTextView tvActionBarTitle;
    private SearchView searchView;

    /**
     * mCountryList is the full sorted list; mCountrySearchList holds the latest filter result and
     * stays null until the first non-blank query.
     */
    private List<Country> mCountryList, mCountrySearchList;
    private CountryAdapter mCountryAdapter;
    private Utils objUtils;

    /**
     * Keeps countries whose lower-cased name contains the lower-cased filter, in the full list's
     * order. For example, "an" keeps both "France" and "Japan", and an empty filter keeps every
     * country.
     */
    private List<Country> getFilterCountry(String filterString) {
        List<Country> filterList = new ArrayList<>();
        for (int i = 0; i < mCountryList.size(); i++) {
            if (mCountryList.get(i).getName().toLowerCase().contains(filterString.toLowerCase())) {
                filterList.add(mCountryList.get(i));
            }
        }
        return filterList;
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(App.getApp().setLocale(base));
    }

    /**
     * Collections.sort needs Country to be Comparable. On any read or parse failure the error is
     * printed and the empty list is returned, so the screen shows no countries.
     */
    public List<Country> getCountryList() {
        List<Country> countryList = new ArrayList<>();
        try {
            JSONObject json_data = new JSONObject(readFileFromAssets("countries.json"));
            Gson gson = new GsonBuilder().create();
            // Arrays.asList gives a fixed-size list; sorting it in place still works, but adding
            // or removing elements would throw.
            countryList = Arrays.asList(gson.fromJson(json_data.getJSONArray("countries").toString(), Country[].class));
            Collections.sort(countryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryList;
    }

    void initControls() {
        setupToolbar();
        tvActionBarTitle = (MyTextView) findViewById(R.id.tvActionBarTitle);
        ListView lvCountry = (ListView) findViewById(R.id.lvCountry);
        // The adapter starts with an empty list, which is replaced once the asset has been parsed.
        mCountryList = new ArrayList<>();
        mCountryAdapter = new CountryAdapter(SelectCountryActivity.this, mCountryList);
        lvCountry.setAdapter(mCountryAdapter);

        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseActivity.hideKeyboard(getCurrentFocus(), SelectCountryActivity.this);
                Country country;
                // The position must index whichever list the adapter holds: the full list for an
                // blank query, the filtered list otherwise. searchView is only assigned in
                // onCreateOptionsMenu.
                if (TextUtils.isEmpty(searchView.getQuery().toString().trim())) {
                    country = mCountryList.get(position);
                } else {
                    country = mCountrySearchList.get(position);
                }
                Intent intent = new Intent();
                intent.putExtra("country_name", country.getName());
                intent.putExtra("country_code", country.getDialCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tvActionBarTitle.setText(getString(R.string.title_activity_select_country));
        // The parsed list replaces the empty one in both the field and the adapter, keeping the
        // click handler's index in step.
        mCountryList = getCountryList();
        mCountryAdapter.setCountries(mCountryList);
        onChangeLanguage();
    }

    void onChangeLanguage() {
        tvActionBarTitle.setTypeface(objUtils.getTypeface(), Typeface.BOLD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        objUtils = new Utils(this);
        initControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("Select Country");
        searchView.findViewById(R.id.search_src_text);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A blank or space-only query brings back the full list, sorted again, and takes
                // focus away from the search view.
                if (query.trim().length() > 0) {
                    mCountrySearchList = getFilterCountry(query);
                    mCountryAdapter.setCountries(mCountrySearchList);
                } else {
                    Collections.sort(mCountryList);
                    mCountryAdapter.setCountries(mCountryList);
                    searchView.clearFocus();
                }
                // Returning false leaves the SearchView free to run its default handling as well.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins the asset's lines with no separator between them. If an error occurs, it returns
     * whatever was read so far, which may be an empty string.
     */
    public String readFileFromAssets(String filename) {
        BufferedReader reader = null;
        StringBuilder fileContent = new StringBuilder();
        try {
            InputStream is = this.getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileContent.toString();
    }

}
