/*
 * Builds a filter screen for used-tractor listings. A left list of five categories (Brand, Model,
 * Price, Hours Driven, City) switches the right panel between a checkbox list, a price slider, an
 * hours slider and a searchable city list. A filter JSON passed in the arguments restores earlier
 * choices into id lists and slider positions, and those ids decide which rows are checked each
 * time a list is rebuilt. Brands, models and cities reach the screen from local repositories
 * through LiveData, while Volley requests only refresh those repositories, so every network
 * response shows up through the observers. Before a tab is left, its adapter's rows are copied
 * back into the fragment's fields. Apply builds a new filter JSON from those fields and the
 * sliders and opens the listing fragment with it.
 */
package com.beldatro.usedTractor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.Constants;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.adapter.ListFilterCityItemAdapter;
import com.beldatro.model.Brand;
import com.beldatro.model.BrandResp;
import com.beldatro.model.City;
import com.beldatro.model.CityResp;
import com.beldatro.model.Data;
import com.beldatro.model.Model;
import com.beldatro.room.repository.BrandRepository;
import com.beldatro.room.repository.CityRepository;
import com.beldatro.room.repository.ModelRepository;
import com.beldatro.usedTractor.filter.ListFilterBrandItemAdapter;
import com.beldatro.usedTractor.filter.ListFilterModelItemAdapter;
import com.beldatro.util.MyClickListener;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that keeps all filter state in fields across tab switches. onCreateView builds the
 * views and restores the state, and onViewCreated then attaches the brand observer to the view
 * lifecycle.
 */
public class OthersUsedTractorListFilter extends Fragment {
    public static final String TAG = OthersUsedTractorListFilter.class.getSimpleName();
    private static final String TAG_GET_CITIES = "getCities";
    private RecyclerView mSubItemListRV, mFilterRecyclerView;
    private LinearLayout llSubDetailsMain, subListProgressBar;
    /**
     * filter holds the JSON string from the arguments; it is both the source of the restored
     * choices and the base object that Apply extends. lastFilter is the label of the tab last
     * opened. Its start value matches no case, so the first getListFromAdapter call copies
     * nothing.
     */
    private String filter, lastFilter = "jf";
    private ArrayList<String> filterItem;
    private FilterListAdapter mFilterAdapter;
    private FragmentManager mFragmentManager;
    private FragmentActivity activity;
    private CardView priceListFilter, hoursListFilter;
    private SeekBar priceSeekBar, hoursSeekBar;
    private TextView tvMinPrice, tvMaxPrice, tvMinHourse, tvMaxHourse, btnClearAll;
    private ListFilterBrandItemAdapter listFilterBrandItemAdapter;
    private ListFilterModelItemAdapter listFilterModelItemAdapter;
    private ListFilterCityItemAdapter listFilterCityItemAdapter;
    private EditText etFilter;
    /**
     * brandArray, modelList and cityList hold the rows last shown for each tab, with their checked
     * flags, and Apply reads the checked rows from them.
     */
    private ArrayList<Brand> brandArray;
    private ArrayList<Model> modelList;
    private ArrayList<City> cityList = new ArrayList<>();
    private ViewGroup container;
    /**
     * Ids of chosen models, restored from the JSON and synced from the Model adapter each time
     * that tab is left, so the choices survive the model list being rebuilt for other brands.
     */
    private ArrayList<Integer> selectedModelIds;
    private RippleView riApplyFilter;
    /**
     * Ids of chosen brands, restored from the JSON and rebuilt from the checked rows of brandArray
     * whenever the Model tab opens. The brand observer uses them to mark rows, and the model query
     * uses them as its input.
     */
    private ArrayList<Integer> selectedBrandIds;
    /**
     * Ids of chosen cities, filled from the JSON and, before each search, from the checked rows of
     * the city adapter.
     */
    private ArrayList<Integer> selectedCityIds;
    /**
     * Kept so the next getModelNames call can detach the observer of the previous query.
     */
    private LiveData<List<Model>> modelsLiveData;
    /**
     * Volley request tags that onPause uses to cancel pending brand and model requests.
     */
    private String tagGetBrandName = "getBrandName", tagGetModels = "getModels";
    /**
     * The three repositories are field-injected by the inject call in onCreateView, so they are
     * null until that call has run.
     */
    @Inject
    BrandRepository brandRepository;
    @Inject
    ModelRepository modelRepository;
    @Inject
    CityRepository cityRepository;

    /**
     * Inflates the layout, wires the search box, the sliders, the tab list and the Clear All and
     * Apply handlers, restores choices from the arguments and opens the Brand tab. The restore
     * runs after the sliders get their listeners, so setting their progress also updates the max
     * labels.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_list, container, false);
        // Injection must run before onViewCreated, because it reads brandRepository right away.
        AppController.getInstance().getAppComponent().inject(this);
        findViewById(view);
        activity = getActivity();
        this.container = container;
        // The caller passes the current filter JSON under the key filter. Without arguments,
        // filter stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            filter = bundle.getString("filter");
        }
        etFilter = view.findViewById(R.id.etFilter);
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before a new search narrows the city list, the checked cities in the visible
                // list are recorded in selectedCityIds. Without this, a checked city that the
                // search hides would drop out of the selection. This only adds ids and never
                // removes them.
                if (listFilterCityItemAdapter != null) {
                    cityList = (ArrayList<City>) listFilterCityItemAdapter.getCityList();

                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getSelected() && !selectedCityIds.contains(cityList.get(i).getId())) {
                            selectedCityIds.add(cityList.get(i).getId());
                        }
                    }
                    listFilterCityItemAdapter.getFilter().filter(s);                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mFilterRecyclerView = view.findViewById(R.id.filter_list);
        llSubDetailsMain = view.findViewById(R.id.llSubDetailsMain);
        mSubItemListRV = view.findViewById(R.id.filter_sub_item);
        priceListFilter = view.findViewById(R.id.priceListFilter);
        hoursListFilter = view.findViewById(R.id.hoursListFilter);

        tvMaxPrice = view.findViewById(R.id.tvMaxPrice);
        tvMinPrice = view.findViewById(R.id.tvMinPrice);
        priceSeekBar = view.findViewById(R.id.priceSeekBar);
        // The max label follows the slider on every progress change, including setProgress calls
        // made by the restore step and by Clear All. The min label is never changed here.
        priceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last reported progress, so onStopTrackingTouch writes the same value to
            // the label again.
            int progressChangedValue = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress;
                tvMaxPrice.setText("" + progressChangedValue);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                tvMaxPrice.setText("" + progressChangedValue);
            }
        });

        tvMinHourse = view.findViewById(R.id.tvMinHourse);
        tvMaxHourse = view.findViewById(R.id.tvMaxHourse);
        hoursSeekBar = view.findViewById(R.id.hoursSeekBar);
        // Same pattern as the price slider, for the maximum hours driven. Apply reads the value
        // with getProgress.
        hoursSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChangedValue = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress;
                tvMaxHourse.setText("" + progressChangedValue);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                tvMaxHourse.setText("" + progressChangedValue);
            }
        });
        mFilterRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Each label is also a case label in getSubItem and getListFromAdapter. A label that
        // matches no case there leaves its tab doing nothing.
        filterItem = new ArrayList<>();
        filterItem.add("Brand");
        filterItem.add("Model");
        filterItem.add("Price");
        filterItem.add("Hours Driven");
        filterItem.add("City");

        mFilterAdapter = new FilterListAdapter(filterItem);

        brandArray = new ArrayList<>();
        modelList = new ArrayList<>();
        selectedCityIds = new ArrayList<>();
        // The incoming filter JSON restores the earlier selection. If the JSON is null or does not
        // parse, the exception is caught and only logged. In that case selectedBrandIds or
        // selectedModelIds can stay null, and later calls such as contains or clear on them
        // would throw.
        try {
            // Example: {"brands":[{"brand_id":3}],"driven":{"max_driven":200}} gives
            // selectedBrandIds [3], an empty selectedModelIds and the hours slider set to 200,
            // clamped to the slider's range. The price and city sections are skipped because those
            // keys are absent.
            JSONObject jsonObject = new JSONObject(this.filter);
            selectedBrandIds = new ArrayList<>();
            if (jsonObject.has("brands")) {
                JSONArray brands = jsonObject.getJSONArray("brands");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject brand = brands.getJSONObject(i);
                    selectedBrandIds.add(brand.getInt("brand_id"));
                }
            }
            selectedModelIds = new ArrayList<>();
            if (jsonObject.has("models")) {
                JSONArray models = jsonObject.getJSONArray("models");
                for (int i = 0; i < models.length(); i++) {
                    JSONObject model = models.getJSONObject(i);
                    selectedModelIds.add(model.getInt("tractor_model_id"));
                }
            }
            if (jsonObject.has("price")) {
                JSONObject price = jsonObject.getJSONObject("price");
                // price_to is read as a string and parsed. A value that is not numeric or missing
                // (the list's default filter) throws, the catch skips the remaining city and hours
                // sections, and the earlier brand and model ids are kept.
                priceSeekBar.setProgress(Integer.parseInt(price.getString("price_to")));
            }
            if (jsonObject.has("city")) {
                JSONArray cities = jsonObject.getJSONArray("city");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject city = cities.getJSONObject(i);
                    selectedCityIds.add(city.getInt("city_id"));
                }
            }
            if (jsonObject.has("driven")) {
                hoursSeekBar.setProgress(jsonObject.getJSONObject("driven").getInt("max_driven"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mFilterRecyclerView.setAdapter(mFilterAdapter);

        // A tap on a tab label passes that label to getSubItem, which saves the open tab and shows
        // the new one.
        mFilterAdapter.setOnItemClickListener(new MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                getSubItem(filterItem.get(position));
            }
        });

        // Opens Brand first. brandArray is still empty here, so this starts the brand request or,
        // when offline, shows the activity's no-connection message. The rows appear later through
        // the observer attached in onViewCreated.
        getSubItem(filterItem.get(0));

        btnClearAll = view.findViewById(R.id.btnClearAll);
        // Clear All empties every id list and row list, moves both sliders to their top values and
        // redraws the tab that is showing.
        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBrandIds.clear();
                brandArray.clear();
                modelList.clear();
                selectedCityIds.clear();
                selectedModelIds.clear();

                // The labels are also written directly, because setProgress only triggers the
                // listener when the value actually changes. Example: a slider already at 1500000
                // would leave its label untouched without the setText that follows.
                priceSeekBar.setProgress(1500000);
                tvMinPrice.setText("0");
                tvMaxPrice.setText("1500000");
                hoursSeekBar.setProgress(50000);
                tvMinHourse.setText("0");
                tvMaxHourse.setText("50000");
                cityList.clear();
                // Passes the tab that was showing back to getSubItem so that tab is redrawn.
                getSubItem(lastFilter);
            }
        });
        riApplyFilter = view.findViewById(R.id.riApplyFilter);
        // Runs after the ripple animation completes. It hides the keyboard and saves the open
        // tab's adapter rows before it reads the row lists, so checks made on the current tab
        // count.
        riApplyFilter.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                try {
                    Constants.hideSoftKeyboard(activity);
                    getListFromAdapter();

                    // Starts from the incoming filter JSON, so keys other than the five written
                    // below pass through unchanged. A JSONException from parsing or from put is
                    // only logged, and no listing is opened.
                    JSONObject jsonObject = new JSONObject(filter);
                    JSONArray selectedBrandList = new JSONArray();
                    JSONArray selectedModelList = new JSONArray();
                    JSONArray selectedCityList = new JSONArray();
                    // Only checked rows are written, each as an object that holds one id. This is
                    // the same shape the restore step reads.
                    for (Brand item : brandArray) {
                        if (item.getSelected()) {
                            JSONObject obj = new JSONObject();
                            obj.put("brand_id", item.getId());
                            selectedBrandList.put(obj);
                        }
                    }

                    for (Model item : modelList) {
                        if (item.getSelected()) {
                            JSONObject obj = new JSONObject();
                            obj.put("tractor_model_id", item.getId());
                            selectedModelList.put(obj);
                        }
                    }

                    for (City item : cityList) {
                        if (item.getSelected()) {
                            JSONObject obj = new JSONObject();
                            obj.put("city_id", item.getId());
                            selectedCityList.put(obj);
                        }
                    }

                    // The Model and City lists fill only when their tab opens; until then the
                    // restored ids are the selection.
                    if (modelList.isEmpty())
                        for (Integer id : selectedModelIds)
                            selectedModelList.put(new JSONObject().put("tractor_model_id", id));
                    if (cityList.isEmpty())
                        for (Integer id : selectedCityIds)
                            selectedCityList.put(new JSONObject().put("city_id", id));

                    // The slider value is the upper bound, written under price_to, the key the
                    // restore step reads back into the slider.
                    JSONObject priceFilterObj = new JSONObject();
                    priceFilterObj.put("price_to", priceSeekBar.getProgress());
                    // price_from and min_driven are fixed at 0, because the sliders only set upper
                    // bounds.
                    priceFilterObj.put("price_from", 0);

                    JSONObject hoursDrivenObj = new JSONObject();
                    hoursDrivenObj.put("max_driven", hoursSeekBar.getProgress());
                    hoursDrivenObj.put("min_driven", 0);

                    // Updating keys in already existing jsonobject
                    jsonObject.put("brands", selectedBrandList);
                    jsonObject.put("models", selectedModelList);
                    jsonObject.put("price", priceFilterObj);
                    jsonObject.put("driven", hoursDrivenObj);
                    jsonObject.put("city", selectedCityList);

                    // The result goes to a new OthersUsedTractorList under the argument key
                    // filterValue, which is not the filter key that this fragment reads.
                    OthersUsedTractorList filterList = new OthersUsedTractorList();
                    Bundle bundle = new Bundle();
                    bundle.putString("filterValue", jsonObject.toString());
                    filterList.setArguments(bundle);
                    mFragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                    // Replaces whatever is in the activity's containerView. The transaction is
                    // added to the back stack under TAG, so Back brings this filter screen back.
                    int id = activity.findViewById(R.id.containerView).getId();
                    fragmentTransaction.replace(id, filterList).addToBackStack(TAG).commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * The observer is bound to the view lifecycle, so it stops when the view is destroyed and is
     * attached again with a new view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Brands come from the local repository through LiveData, observed once per view. The
        // network call in getBrandName only fills that repository, and this observer then rebuilds
        // the list. Selection is restored from selectedBrandIds every time the data changes.
        brandRepository.getOldTractorBrands().observe(getViewLifecycleOwner(), new Observer<List<Brand>>() {
            @Override
            public void onChanged(List<Brand> data) {
                subListProgressBar.setVisibility(View.GONE);
                try {
                    brandArray.clear();
                    for (Brand item : data) {
                        // Each emission replaces the contents of brandArray and creates a new
                        // adapter, and a row is checked exactly when its id is in
                        // selectedBrandIds. A check made in the adapter but not yet copied into
                        // selectedBrandIds is dropped when the table emits again.
                        if (selectedBrandIds.contains(item.getId()))
                            item.setSelected(true);
                        else item.setSelected(false);
                        brandArray.add(item);
                    }
                    listFilterBrandItemAdapter = new ListFilterBrandItemAdapter(brandArray);
                    mSubItemListRV.setAdapter(listFilterBrandItemAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only binds the progress bar. The other views are looked up inline in onCreateView.
     */
    private void findViewById(View view) {
        subListProgressBar = view.findViewById(R.id.subListProgressBar);
    }

    /**
     * Switches the right panel to the tab named by filter. getListFromAdapter runs before
     * lastFilter changes, so it still reads the adapter of the tab being left.
     */
    private void getSubItem(String filter) {
        getListFromAdapter();
        this.lastFilter = filter;
        mSubItemListRV.setHasFixedSize(true);
        mSubItemListRV.setLayoutManager(new LinearLayoutManager(activity));
        switch (filter) {
            case "Brand":
                // Brand rows are fetched only while brandArray is empty. Otherwise the kept rows,
                // with their checks, get a fresh adapter.
                if (brandArray.isEmpty()) {
                    if (Constants.isConnectionAvailable(activity)) {
                        getBrandName();
                    } else
                        if (activity instanceof MainActivity)
                        ((MainActivity) activity).noInternetConnection();
                } else {
                    listFilterBrandItemAdapter = new ListFilterBrandItemAdapter(brandArray);
                    mSubItemListRV.setAdapter(listFilterBrandItemAdapter);
                }
                etFilter.setVisibility(View.GONE);
                priceListFilter.setVisibility(View.GONE);
                hoursListFilter.setVisibility(View.GONE);
                llSubDetailsMain.setVisibility(View.VISIBLE);
                mSubItemListRV.setVisibility(View.VISIBLE);
                break;

            case "Model":
                modelList.clear();
                // selectedBrandIds is rebuilt from the checked brand rows, so the model query uses
                // the brands chosen now. Example: with brands 3 and 7 checked, the list becomes
                // [3, 7], and getModelNames asks the repository for the models of those two
                // brands.
                selectedBrandIds.clear();
                for (Brand brand : brandArray) {
                    if (brand.getSelected()) {
                        selectedBrandIds.add(brand.getId());
                    }
                }
                // Models are fetched on every visit, unlike brands and cities, because the chosen
                // brands may have changed.
                if (Constants.isConnectionAvailable(activity)) {
                    getModelNames();
                } else
                    ((MainActivity) activity).noInternetConnection();

                etFilter.setVisibility(View.GONE);
                priceListFilter.setVisibility(View.GONE);
                hoursListFilter.setVisibility(View.GONE);
                llSubDetailsMain.setVisibility(View.VISIBLE);
                mSubItemListRV.setVisibility(View.VISIBLE);
                break;

            // The Price and Hours Driven tabs only swap panels, because their values live in the
            // sliders.
            case "Price":
                etFilter.setVisibility(View.GONE);
                llSubDetailsMain.setVisibility(View.GONE);
                priceListFilter.setVisibility(View.VISIBLE);
                mSubItemListRV.setVisibility(View.GONE);
                hoursListFilter.setVisibility(View.GONE);
                break;

            case "Hours Driven":
                etFilter.setVisibility(View.GONE);
                llSubDetailsMain.setVisibility(View.GONE);
                hoursListFilter.setVisibility(View.VISIBLE);
                priceListFilter.setVisibility(View.GONE);
                mSubItemListRV.setVisibility(View.GONE);
                break;

            // Cities are fetched only while cityList is empty. Otherwise the kept list, with its
            // checks, gets a new adapter and the search box is shown.
            case "City":
                if (cityList.isEmpty()) {
                    if (Constants.isConnectionAvailable(activity)) {
                        getAllCities();
                    } else
                        if (activity instanceof MainActivity)
                        ((MainActivity) activity).noInternetConnection();
                } else {
                    listFilterCityItemAdapter = new ListFilterCityItemAdapter(cityList);
                    mSubItemListRV.setAdapter(listFilterCityItemAdapter);
                    llSubDetailsMain.setVisibility(View.VISIBLE);
                    etFilter.setVisibility(View.VISIBLE);
                    priceListFilter.setVisibility(View.GONE);
                    hoursListFilter.setVisibility(View.GONE);
                    mSubItemListRV.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Shows the loading state, observes the local city table and requests the city list from the
     * server. The response is only stored in the repository, and the observer turns each stored
     * list into checked rows.
     */
    private void getAllCities() {
        subListProgressBar.setVisibility(View.VISIBLE);
        llSubDetailsMain.setVisibility(View.VISIBLE);
        etFilter.setVisibility(View.GONE);
        priceListFilter.setVisibility(View.GONE);
        hoursListFilter.setVisibility(View.GONE);
        mSubItemListRV.setVisibility(View.VISIBLE);

        cityRepository.getCities().observe(this.getViewLifecycleOwner(), cities -> {
            cityList.clear();
            // A null or empty emission leaves the progress bar showing and sets no adapter, so the
            // panel waits for the network insert.
            if (cities != null && cities.size() != 0) {
                subListProgressBar.setVisibility(View.GONE);
                for (int i = 0; i < cities.size(); i++) {
                    // A city is marked checked only if its id is in selectedCityIds. Any check
                    // that was not first copied into that list is lost when the table emits again.
                    if (selectedCityIds.contains(cities.get(i).getId()))
                        cities.get(i).setSelected(true);
                    else
                        cities.get(i).setSelected(false);
                }
                cityList.addAll(cities);

                listFilterCityItemAdapter = new ListFilterCityItemAdapter(cityList);
                mSubItemListRV.setAdapter(listFilterCityItemAdapter);
                llSubDetailsMain.setVisibility(View.VISIBLE);
                etFilter.setVisibility(View.VISIBLE);
                priceListFilter.setVisibility(View.GONE);
                hoursListFilter.setVisibility(View.GONE);
                mSubItemListRV.setVisibility(View.VISIBLE);
            }
        });

        // GET on AppConfig.URL_COMMON plus city. Unlike the brand and model requests, this one is
        // marked cacheable, so Volley may answer it from its cache.
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL_COMMON + "city", null, response -> {
            try {
                CityResp cityResp = new Gson().fromJson(response.toString(), CityResp.class);
                // When the body flags an error, its first message is shown as a toast and the
                // table is not touched.
                if (!cityResp.isError())
                    cityRepository.insertAll(cityResp.getCity());
                else
                    Toast.makeText(activity, cityResp.getMsg().get(0), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network error only the progress bar is hidden, and the list keeps whatever the
            // table has already given.
            subListProgressBar.setVisibility(View.GONE);
        }) {
            // Every request here sends JSON content headers, with the stored TOKEN_ID preference
            // as the Authorization value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                headers.put("Authorization", SharedPreferenceUtils.getInstance(getActivity()).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(strReq, TAG_GET_CITIES);
    }

    /**
     * Copies the open tab's adapter rows, with their checked flags, back into the fragment's field
     * for that tab. An adapter that is still null, or a list that is not an ArrayList, throws
     * inside the try. The exception is only logged and the field is left as it was.
     */
    private void getListFromAdapter() {
        switch (lastFilter) {
            case "Brand":
                try {
                    brandArray = (ArrayList<Brand>) listFilterBrandItemAdapter.getBrandNameList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "Model":
                try {
                    modelList = (ArrayList<Model>) listFilterModelItemAdapter.getModelNameList();
                    // Checked models are added once, and unchecked ones are removed by value.
                    for (Model item : modelList) {
                        if (item.getSelected()) {
                            if (!selectedModelIds.contains(item.getId()))
                                selectedModelIds.add(item.getId());
                        } else {
                            // Integer.valueOf makes this call remove(Object), so the id is removed
                            // as a value and not taken as a list index.
                            selectedModelIds.remove(Integer.valueOf(item.getId()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The slider tabs keep no adapter, so there is nothing to copy; Apply reads the
            // sliders directly.
            case "Price":
                break;

            case "Hours Driven":
                break;


            case "City":
                try {
                    cityList = (ArrayList<City>) listFilterCityItemAdapter.getCityList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void getUpdatedList() {

        for (int i = 0; i < brandArray.size(); i++) {
            if (brandArray.get(i).getSelected()) {
                if (!selectedBrandIds.contains(brandArray.get(i).getId()))
                    selectedBrandIds.add(brandArray.get(i).getId());
            } else {
                selectedBrandIds.remove(brandArray.get(i).getId());
            }
        }

        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getSelected()) {
                if (!selectedCityIds.contains(cityList.get(i).getId()))
                    selectedCityIds.add(cityList.get(i).getId());
            } else {
                selectedCityIds.remove(cityList.get(i).getId());
            }
        }
    }

    /**
     * Loads the models for the brands in selectedBrandIds. The repository query feeds the list,
     * and a network request refreshes the stored models, which the query then emits again.
     */
    private void getModelNames() {

        // This observer is bound to the fragment, not the view lifecycle, and a new one is added
        // on each Model tab visit, after the earlier visit's one is removed (it would put back the
        // models of the brands checked then). The repository is queried with the selected brand
        // ids at call time.
        if (modelsLiveData != null) modelsLiveData.removeObservers(this);
        modelsLiveData = modelRepository.getModels(selectedBrandIds);
        // Each emission marks a model checked exactly when its id is in selectedModelIds, so
        // choices kept from earlier visits reappear.
        modelsLiveData.observe(this, models -> {
            modelList.clear();

            for (int i = 0; i < models.size(); i++) {
                if (selectedModelIds.contains(models.get(i).getId()))
                    models.get(i).setSelected(true);
                else
                    models.get(i).setSelected(false);
            }
            modelList.addAll(models);

            listFilterModelItemAdapter = new ListFilterModelItemAdapter(modelList);
            // Only a non-empty result is set on the list. An empty result shows a Snackbar
            // anchored on the container passed to onCreateView instead.
            if (modelList.size() == 0) {
                Snackbar.make(container, " Tractors Not Availble for sell Choose another Brand", Snackbar.LENGTH_LONG).show();
            } else
                mSubItemListRV.setAdapter(listFilterModelItemAdapter);
        });

        // The progress bar shows until the model request responds or fails.
        subListProgressBar.setVisibility(View.VISIBLE);
        try {
            // The request URL carries no brand ids, so the brands are narrowed by the repository
            // query and not by the request.
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                    AppConfig.URL + "new-tractor/brand/model", null, response -> {
                Log.d(TAG, "Response: " + response);
                subListProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // The data array holds objects that Gson maps to Data. The getData list of
                    // each one is inserted into the model repository when it is not null.
                    JSONArray dataObject = jObj.getJSONArray("data");
                    for (int i = 0; i < dataObject.length(); i++) {
                        JSONObject obj = dataObject.getJSONObject(i);
                        Data data = new Gson().fromJson(obj.toString(), Data.class);
                        if (data.getData() != null)
                            modelRepository.insertAll(data.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                subListProgressBar.setVisibility(View.GONE);
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(getActivity()).getStringValue("TOKEN_ID", ""));
                    return headers;
                }
            };
            // Adding request to request queue
            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq, tagGetModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the brand list and stores it in the repository, and the brand observer in
     * onViewCreated then draws the rows. The response also saves the brand base URL under
     * brandBaseURL in preferences. Errors are only logged.
     */
    private void getBrandName() {
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL + "brands", null, response -> {
            BrandResp brandResp = new Gson().fromJson(response.toString(), BrandResp.class);
            brandRepository.insertAll(brandResp.getBrand());
            SharedPreferenceUtils.getInstance(activity).setValue("brandBaseURL", brandResp.getBrandBaseUrl().getBrandBaseUrl());
        }, error -> {
            Log.e(TAG, "response Error: " + error.getMessage());
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                headers.put("Authorization", SharedPreferenceUtils.getInstance(getActivity()).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tagGetBrandName);
    }

    /**
     * Pausing cancels queued brand and model requests by their tags, so their callbacks are not
     * delivered after the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(tagGetBrandName);
            AppController.getInstance().cancelPendingRequests(tagGetModels);
        }
    }
}
