/*
 * A year picker that needs no network. onCreate builds the list of years in memory from the device
 * calendar and passes it to the adapter once. The search field then filters those year strings. A
 * tap returns the chosen Year under SELECTED_YEAR and closes the screen.
 */
package com.beldatro.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.BaseActivity;
import com.beldatro.R;
import com.beldatro.common.adapter.YearSelectionAdapter;
import com.beldatro.model.Year;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the years of manufacture and returns the tapped Year under SELECTED_YEAR.
 */
public class YearSelectionActivity extends BaseActivity {
    public static final String SELECTED_YEAR = "selectedYear";
    /**
     * Oldest year offered; the loop in getYears stops after adding it.
     */
    private static final int FIRST_YEAR = 1980;
    private EditText edSearch;
    private RecyclerView mRecyclerView;
    private YearSelectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_selection);
        findViewById();
        initToolbar();
        initView();
        // initView has to run before this line, because it creates mAdapter.
        mAdapter.setData(getYears());
    }

    /**
     * This year back to FIRST_YEAR, newest first, with ids from 1.
     */
    private ArrayList<Year> getYears() {
        ArrayList<Year> years = new ArrayList<>();
        int current = Calendar.getInstance().get(Calendar.YEAR);
        // y and id move in opposite directions: in calendar year C, the list has C − 1979 entries,
        // and the last one is 1980 with id C − 1979.
        for (int y = current, id = 1; y >= FIRST_YEAR; y--, id++) {
            years.add(new Year(id, String.valueOf(y)));
        }
        return years;
    }

    private void findViewById() {
        edSearch = findViewById(R.id.edSearch);
        mRecyclerView = findViewById(R.id.mRecyclerView);
    }

    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, so the activity label does not replace it.
        mToolbar.setTitle(getString(R.string.used_select_year));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initView() {
        mAdapter = new YearSelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new YearSelectionAdapter.OnClickListener() {
            @Override
            public void onClick(Year year) {
                Intent intent = new Intent();
                intent.putExtra(SELECTED_YEAR, year);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches digits anywhere in the year, so typing "98" keeps 1980 to 1989 and 1998.
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard(this);
    }
}
