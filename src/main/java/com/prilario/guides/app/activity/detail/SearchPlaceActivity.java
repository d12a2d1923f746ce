/*
 * Runs a full-screen search over the places and categories of one city, which is passed in the
 * launching intent. Each edit of the search field cancels the previous background request. Once
 * the text is longer than two characters, it enqueues a SearchPlacesWorker job carrying the typed
 * word. Results arrive as a SearchPlaceResultEvent on the application bus, and onEvent turns them
 * into adapters for the two result lists or into a no-result notice. The city must be read before
 * the views are set up, because the default notice and the analytics call both use its name.
 */
package com.prilario.guides.app.activity.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.activity.detail.seedoo.SearchFullScreenAdapter;
import com.prilario.guides.app.event.SearchPlaceResultEvent;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.navigation.Navigator;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.PreCachingLayoutManager;
import com.prilario.guides.app.worker.SearchPlacesWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class SearchPlaceActivity extends BaseActivity {
    private PreCachingLayoutManager MyLayoutManager;

    LinearLayout llSearchPlaces, llSearchCategories, llSearchNotice;
    TextView tvSearchNotice;
    ArrayList<Place> listPlace;
    ArrayList<CategoryInfo> listCAtegory;
    /**
     * City read from the intent extra "KEY_INTENT_CITY". Its getName is called without a null
     * check, so the intent has to carry this extra.
     */
    FCity mFCity;
    ImageView imvBack, imvClear;
    EditText etSearch;
    RecyclerView rvPlaces, rvCategories;
    Bus bus;
    Navigator navigator;
    RelativeLayout rlSearch;
    /**
     * The work manager and the most recent request are kept so the next keystroke can cancel that
     * request. Both stay null until the first search is started.
     */
    WorkManager mWorkManager;
    OneTimeWorkRequest mRequest;
    SearchFullScreenAdapter searchFullScreenAdapterPlace, searchFullScreenAdapterCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the translucent status bar for a solid grey one. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set for setStatusBarColor to have any effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.md_grey_300));

        setContentView(R.layout.activity_search_place);
        bus = TipApplication.getTipApplication().getBus();
        // Registering here, before any search can be enqueued, lets result events reach onEvent.
        bus.register(this);
        navigator = new Navigator(this);
        // Must run before initView, since initView calls showSearchDefault, which formats mFCity's
        // name into the notice.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        if (getIntent() != null && getIntent().hasExtra("KEY_INTENT_CITY"))
            mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");
    }


    private void initView() {
        llSearchPlaces = findViewById(R.id.ll_search_places);
        llSearchCategories = findViewById(R.id.ll_search_categories);
        FontUtils.setFont(llSearchPlaces);
        FontUtils.setFont(llSearchCategories);
        llSearchNotice = findViewById(R.id.ll_search_notice);
        tvSearchNotice = findViewById(R.id.tv_search_notice2);
        FontUtils.setFont(tvSearchNotice);
        // Starting state: both result sections are hidden and the notice shows the search prompt
        // for the city.
        showSearchDefault();

        rlSearch = findViewById(R.id.vg_search_actionbar);
        FontUtils.setFont(rlSearch);
        rlSearch.setVisibility(View.VISIBLE);

        etSearch = findViewById(R.id.et_search);
        FontUtils.setFont(etSearch, 2);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stops the request for the previous text so a still-pending search for an older
                // word is not left running. This happens on every change, including the one that
                // clears the field.
                if (mWorkManager != null && mRequest != null)
                    mWorkManager.cancelWorkById(mRequest.getId());
                // Three characters is the minimum. For example, "ro" (length 2) falls back to the
                // default notice, while "rom" (length 3) logs the query and starts a worker.
                if (s.length() > 2) {
                    String word = etSearch.getText().toString();
                    AnalyticsHelper.logSearchContent("search_in_places", mFCity.getName(), word);
                    loadSearchPlacesWorker(word);
                } else
                    showSearchDefault();

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed here, by hiding the keyboard. Returning false
                // leaves any other action to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        imvBack = findViewById(R.id.iv_search_back);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imvClear = findViewById(R.id.iv_search_clear);
        imvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which cancels any pending request and
                // restores the default notice.
                clear();
            }
        });
        initRvPlaces();
        initRvCAtegories();
        etSearch.requestFocus();
    }

    public void initRvPlaces() {
        rvPlaces = findViewById(R.id.rv_search_place_result);
        rvPlaces.setHasFixedSize(true);
        CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(false);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvPlaces.setLayoutManager(mLayoutManager);
        rvPlaces.setNestedScrollingEnabled(false);
    }

    public void initRvCAtegories() {
        rvCategories = findViewById(R.id.rv_search_cat_result);
        rvCategories.setHasFixedSize(true);
        CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(false);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvCategories.setLayoutManager(mLayoutManager);
        rvCategories.setNestedScrollingEnabled(false);
    }

    private void clear() {
        etSearch.setText("");
    }

    @Subscribe
    public void onEvent(SearchPlaceResultEvent event) {
        listCAtegory = event.getListCAtegory();
        listPlace = event.getListPlace();
        // The no-result notice is shown only when both lists are empty. One non-empty list is
        // enough to take the result branch.
        if (listPlace.size() == 0 && listCAtegory.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoResult();
                }
            });
        } else {
            // The same adapter class serves both sections: the places adapter gets a null category
            // list and the category adapter gets a null place list. When a list is empty its old
            // adapter field is left untouched, but that section is hidden below.
            if (listPlace.size() != 0)
                searchFullScreenAdapterPlace = new SearchFullScreenAdapter(this, listPlace, null, 0, mFCity, navigator);
            if (listCAtegory.size() != 0)
                searchFullScreenAdapterCategory = new SearchFullScreenAdapter(this, null, listCAtegory, 0, mFCity, navigator);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each section's visibility follows its own list. For example, 3 places and 0
                    // categories hide the notice, show the places section with its new adapter,
                    // and hide the categories section.
                    llSearchNotice.setVisibility(View.GONE);
                    if (listPlace.size() != 0) {
                        llSearchPlaces.setVisibility(View.VISIBLE);
                        rvPlaces.setAdapter(searchFullScreenAdapterPlace);
                    } else
                        llSearchPlaces.setVisibility(View.GONE);

                    if (listCAtegory.size() != 0) {
                        llSearchCategories.setVisibility(View.VISIBLE);
                        rvCategories.setAdapter(searchFullScreenAdapterCategory);
                    } else
                        llSearchCategories.setVisibility(View.GONE);
                }
            });

        }

    }

    /**
     * Shared by both notice states so no stale result list stays visible behind the notice.
     */
    private void hideRvs() {
        llSearchPlaces.setVisibility(View.GONE);
        llSearchCategories.setVisibility(View.GONE);
    }

    private void showNoResult() {
        hideRvs();
        llSearchNotice.setVisibility(View.VISIBLE);
        tvSearchNotice.setText(R.string.search_no_result);
    }

    private void showSearchDefault() {
        hideRvs();
        llSearchNotice.setVisibility(View.VISIBLE);
        // The search_notice string is formatted with the city name as its argument.
        tvSearchNotice.setText(String.format(getResources().getString(R.string.search_notice), mFCity.getName()));
    }

    public void loadSearchPlacesWorker(String word) {
        // Uses the no-argument getInstance, which returns the process-wide WorkManager.
        mWorkManager = WorkManager.getInstance();
        // Create a one-time work request
        mRequest =
                new OneTimeWorkRequest.Builder(SearchPlacesWorker.class)
                        .setInputData(createInputData(word))
                        .build();
        mWorkManager.enqueue(mRequest);
        // The observer does nothing but detach itself from this request's LiveData once the work
        // ends, succeeded, failed or cancelled by the next keystroke.
        final LiveData<WorkInfo> workInfoLiveData = mWorkManager.getWorkInfoByIdLiveData(mRequest.getId());
        workInfoLiveData
                .observeForever(new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        if (workInfo != null && workInfo.getState().isFinished()) {
                            workInfoLiveData.removeObserver(this);
                        }
                    }
                });
    }

    private Data createInputData(String word) {

        // The query is passed to the worker as a single string entry under the key "word".
        Data.Builder builder = new Data.Builder();

        builder.putString("word", word).build();

        return builder.build();
    }

    /**
     * Returns the placeService field held by the application object, so callers share that one
     * instance.
     */
    public PlaceService getPlaceService() {
        return TipApplication.getTipApplication().placeService;
    }

    /**
     * Hides the soft keyboard
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the window token from the focused view. When nothing has focus, a new unattached
        // View is used so the call still has a view to read a token from.
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


}
