/*
 * Builds the month list in code, hands it to a MonthSelectionAdapter and sends each change of the
 * search box to the adapter's filter. A tapped month is put in the result intent under
 * SELECTED_MONTH with RESULT_OK and the screen closes. Leaving by back or by the toolbar arrow
 * sets no result, so the caller gets RESULT_CANCELED.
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
import com.beldatro.common.adapter.MonthSelectionAdapter;
import com.beldatro.model.Month;

import java.util.ArrayList;

/**
 * Lists the twelve months and returns the tapped Month under SELECTED_MONTH.
 */
public class MonthSelectionActivity extends BaseActivity {
    public static final String SELECTED_MONTH = "selectedMonth";
    private EditText edSearch;
    private RecyclerView mRecyclerView;
    private MonthSelectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the toolbar, edSearch and mRecyclerView ids used below.
        setContentView(R.layout.activity_state_selection);
        // Order matters: the views are looked up before they are used, and initView creates
        // mAdapter, which setData needs on the next line.
        findViewById();
        initToolbar();
        initView();
        mAdapter.setData(getMonths());
    }

    /**
     * The id is the month number, the names are those of the wizard's month step.
     */
    private ArrayList<Month> getMonths() {
        // Ids run 1 to 12 in calendar order, so before any filtering a row's position plus one
        // equals its id.
        ArrayList<Month> months = new ArrayList<>();
        months.add(new Month(1, "Jan"));
        months.add(new Month(2, "Feb"));
        months.add(new Month(3, "Mar"));
        months.add(new Month(4, "April"));
        months.add(new Month(5, "May"));
        months.add(new Month(6, "June"));
        months.add(new Month(7, "July"));
        months.add(new Month(8, "Aug"));
        months.add(new Month(9, "Sept"));
        months.add(new Month(10, "Oct"));
        months.add(new Month(11, "Nov"));
        months.add(new Month(12, "Dec"));
        return months;
    }

    /**
     * This no-argument method sits beside Activity.findViewById(int); the calls inside pass an id,
     * so they go to the framework lookup, not back into this method.
     */
    private void findViewById() {
        edSearch = findViewById(R.id.edSearch);
        mRecyclerView = findViewById(R.id.mRecyclerView);
    }

    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, so the activity label does not replace it.
        mToolbar.setTitle(getString(R.string.used_select_month));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The arrow goes through onBackPressed, so it behaves like the system back button.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initView() {
        mAdapter = new MonthSelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new MonthSelectionAdapter.OnClickListener() {
            @Override
            public void onClick(Month month) {
                // A fresh intent holding only the month; setResult comes before finish so the
                // result reaches the caller.
                Intent intent = new Intent();
                intent.putExtra(SELECTED_MONTH, month);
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
                // Runs on each text change with the whole current text, not just the changed part.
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
        // Hides the keyboard whenever the screen is paused, including when it finishes after a
        // pick.
        hideSoftKeyboard(this);
    }
}
