/*
 * Builds the city cover from the shared place service and the city in mFCity. mFCity must be set
 * before the view is created, since it is read without a null check. onViewCreated binds the
 * views, hides every collection row, sets up the lists and calls initData. initData fills the
 * specials and the collection rows once each, then initRecyclerViews attaches the adapters a
 * single time. Collection clicks arrive as ClickCollectionEvent and open the place tabs; the
 * search bar and the toolbar search action both open place search.
 */
package com.prilario.guides.app.activity.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.detail.seedoo.CollectionHomeAdapter;
import com.prilario.guides.app.activity.detail.seedoo.SeeDoHomeAdapter;
import com.prilario.guides.app.event.ClickCollectionEvent;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.fragment.BaseFragment;
import com.prilario.guides.app.model.CategoryInfo;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.SVprogressHUD.SVProgressHUD;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * City cover screen: a collapsing toolbar with the city image, a horizontal specials list and up
 * to five rows of collections. Data loads once the place service holds places; until then
 * loading progress events try again.
 */
public class CoverFragment extends BaseFragment  {

	public FCity mFCity;
	Bus bus;
	public String cityKey;
	CollapsingToolbarLayout collapsingToolbar;
	ImageView imvCity;
	TextView tvSubName, tvCoverTitle;

	View view ;

	ImageView imvToolbarShadow;
	/**
	 * recyclerViewCollection, llCollection and tvCollectionName are parallel arrays of five, where
	 * index i is on-screen row i+1.
	 */
	RecyclerView  recyclerViewCollection[], recyclerViewSpecialPalces ;
	ArrayList<Place> listSpecialPlaces = new ArrayList<Place>();
	SVProgressHUD mSVProgressHUD;
	List<CategoryInfo> categoryInfoList;
	MenuItem searchMenuItem;
	TextView tvTitleToolbar;
	TextView tvCategoryName;
	TextView tvViewAll;
    TextView tvSearchTitle;
    LinearLayout llSpecialPlaces;
    LinearLayout llCollection[];
    TextView tvCollectionName[];
	LinearLayout llSearch;

	/**
	 * Collections grouped by row index. It stays empty until the city has at least one collection,
	 * then holds exactly five inner lists.
	 */
	ArrayList<ArrayList<Collection> > listCollections = new ArrayList<ArrayList<Collection>>();

	/**
	 * busRegistered keeps a recreated view from registering the same instance twice; rvLoaded
	 * makes initRecyclerViews run once per instance.
	 */
	boolean busRegistered = false;
	boolean rvLoaded = false;
	boolean isLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_cover, container, false);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if( !busRegistered)
		{
			bus = TipApplication.getTipApplication().getBus();
			bus.register(this);
			busRegistered = true;
		}

		this.view = view;
		initCollapsingToolbar();

		tvSubName = view.findViewById(R.id.cover_name_city);
		FontUtils.setFont(tvSubName);
		tvSubName.setText(mFCity.getSub_name());

		imvCity = view.findViewById(R.id.cover_image);
		// The image loads only when the value contains "http"; otherwise the layout's own image
		// stays.
		if( mFCity.getImage() != null && mFCity.getImage().contains("http"))
			Glide.with(getActivity()).load(mFCity.getImage() ).into(imvCity);

		llSearch = view.findViewById(R.id.ll_search);
		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchClicked();
			}
		});
        tvSearchTitle = view.findViewById(R.id.tv_search_title);
		FontUtils.setFont(tvSearchTitle);
        // The localized template takes the city name as its format argument.
        tvSearchTitle.setText(String.format( getResources().getString(R.string.search_city_title), mFCity.getName()));

        llSpecialPlaces = view.findViewById(R.id.llCategory1);

		tvCategoryName = view.findViewById(R.id.tvCategoryName);
		FontUtils.setFont(tvCategoryName, 1);
		tvViewAll = view.findViewById(R.id.tvViewAll);
		FontUtils.setFont(tvViewAll, 1);

		llCollection = new LinearLayout[5];
		llCollection[0] = view.findViewById(R.id.llCollection1);
		llCollection[1] = view.findViewById(R.id.llCollection2);
		llCollection[2] = view.findViewById(R.id.llCollection3);
		llCollection[3] = view.findViewById(R.id.llCollection4);
		llCollection[4] = view.findViewById(R.id.llCollection5);

		tvCollectionName = new TextView[5];
		tvCollectionName[0]  = view.findViewById(R.id.tvCollectionName1);
		tvCollectionName[1]  = view.findViewById(R.id.tvCollectionName2);
		tvCollectionName[2]  = view.findViewById(R.id.tvCollectionName3);
		tvCollectionName[3]  = view.findViewById(R.id.tvCollectionName4);
		tvCollectionName[4]  = view.findViewById(R.id.tvCollectionName5);

		// Rows start hidden; initRecyclerViews shows only the rows that received collections.
		for( int i=0; i< 5; i++)
		{
			FontUtils.setFont(tvCollectionName[i], 1);
			llCollection[i].setVisibility(View.GONE);
		}

		setSpecialPlacesView(view);
		setCollectionsView(view);
		initData() ;
	}

    public void setSpecialPlacesView(View view)
	{
        recyclerViewSpecialPalces = view.findViewById(R.id.cardView);
        recyclerViewSpecialPalces.setHasFixedSize(true);

		CustomLinearLayoutManager llm = new CustomLinearLayoutManager(getActivity());
		llm.setSmoothScrollbarEnabled(false);
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerViewSpecialPalces.setLayoutManager(llm);
		recyclerViewSpecialPalces.setNestedScrollingEnabled(false);
	}

	public void setCollectionsView(View view)
	{
		recyclerViewCollection = new RecyclerView[5];
		recyclerViewCollection[0] = view.findViewById(R.id.cardViewC1);
		recyclerViewCollection[1] = view.findViewById(R.id.cardViewC2);
		recyclerViewCollection[2] = view.findViewById(R.id.cardViewC3);
		recyclerViewCollection[3] = view.findViewById(R.id.cardViewC4);
		recyclerViewCollection[4] = view.findViewById(R.id.cardViewC5);
		for( int i=0; i< 5; i++) {
			recyclerViewCollection[i].setHasFixedSize(true);

			CustomLinearLayoutManager llm = new CustomLinearLayoutManager(getActivity());
			llm.setSmoothScrollbarEnabled(false);
			llm.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerViewCollection[i].setLayoutManager(llm);
			recyclerViewCollection[i].setNestedScrollingEnabled(false);
		}
	}

	private void initData()
	{
		if( getPlaceService()    == null) return ;
		if( getPlaceService().getCount() == 0) return ;

		tvCategoryName.setText(R.string.specials);
		// Specials are read only while the list is empty, so repeated initData calls add no
		// duplicates.
		if( listSpecialPlaces.size() == 0 )
        {
            for (int i = 0; i < getPlaceService().getSCount(); i++)
            {
                // A failure on one item skips just that place, and the rest still load.
                try
                {
                    Place place = getPlaceService().getSItem(i);
                    place.setPlaceKey(place.get_id());
                    listSpecialPlaces.add(place);
                }catch (Exception pe){pe.printStackTrace();}
            }
            // Sorted by PlaceComparatorPriority once, after all specials have been added.
            Collections.sort(listSpecialPlaces, new Place.PlaceComparatorPriority());
        }

        // Only the first row receives a title here.
        tvCollectionName[0].setText(R.string.collections);
		if( listCollections.size() == 0 )
		{
			List<Collection> collectionList;
			collectionList = mFCity.getCollections();

			// With no collections, listCollections stays empty, the next initData tries again, and
			// every collection row stays hidden.
			if (collectionList.size() > 0)
			{
				// Five empty rows are created first, so rows 0 to 4 can be filled in any order.
				for (int i = 0; i < 5; i++)
					listCollections.add( i, new ArrayList<Collection>());

				for( Collection col : collectionList)
				{
					// Each collection's places are requested from the service as the collection is
					// grouped.
					getPlaceService().loadCategoryPlaces( col );
					// getRow() picks the row: a collection with row 2 goes to the third row,
					// llCollection3. A row outside 0 to 4 throws IndexOutOfBoundsException.
					listCollections.get(col.getRow()).add(col);
				}
			}
		}

		// Adapters are attached only by the first call that gets this far.
		if( !rvLoaded ) initRecyclerViews();
	}

	private void initRecyclerViews()
	{
		isLoaded = true;
		rvLoaded = true;
		SeeDoHomeAdapter mPlacesAdapter = new SeeDoHomeAdapter(getActivity(),listSpecialPlaces, mFCity);
		mPlacesAdapter.setNavigator(navigator);
		// Casts the host to CityActivity, so this fragment only works inside that activity.
		mPlacesAdapter.setCityActivity( (CityActivity) getActivity());
		recyclerViewSpecialPalces.setAdapter(mPlacesAdapter);
		// An empty specials list hides the whole specials block.
		if( listSpecialPlaces.size() == 0 )
		{
			llSpecialPlaces.setVisibility(View.GONE);
		}

		if( listCollections.size() > 0)
		{
			for (int i = 0; i < 5; i++)
			{
				// A row with no collections keeps the GONE state set in onViewCreated.
				if( listCollections.get(i).size() > 0 )
				{
					llCollection[i].setVisibility(View.VISIBLE);
					CollectionHomeAdapter mAdapter = new CollectionHomeAdapter(getActivity(), listCollections.get(i), mFCity);
					recyclerViewCollection[i].setAdapter(mAdapter);
				}
			}
		}

	}

	private void initCollapsingToolbar() {
		collapsingToolbar = view.findViewById(R.id.cover_collapsing);
		collapsingToolbar.setTitle(mFCity.getName());
		collapsingToolbar.setCollapsedTitleTypeface(FontUtils.sTypefaceBold);
		collapsingToolbar.setExpandedTitleTypeface(FontUtils.sTypefaceBold);
		collapsingToolbar.setExpandedTitleColor(Color.WHITE);
		final AppBarLayout appBarLayout = view.findViewById(R.id.cover_app_bar_layout);
		appBarLayout.setExpanded(true);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			boolean isShow = false;
			int scrollRange = -1;

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The scroll range is read on the first callback and then reused. verticalOffset
				// runs from 0 when expanded to minus the range when collapsed, so the sum is the
				// pixels left before collapse. With a range of 600 and an offset of -450 the sum
				// is 150, which is at most 200, so search appears.
				if (scrollRange == -1) {
					scrollRange = appBarLayout.getTotalScrollRange();
				}
				// show the search action once the toolbar is nearly collapsed
				if (scrollRange + verticalOffset <= 200) {
					searchMenuItem.setVisible(true);
					isShow = true;
				} else if (isShow) {
					// The item hides only once after being shown, because isShow is cleared here.
					searchMenuItem.setVisible(false);
					isShow = false;
				}
			}
		});
	}
	@Subscribe
	public void onEvent(ClickCollectionEvent event)
	{
		// Opens the place tabs for the collection with the host activity's city, not this
		// fragment's mFCity.
		navigator.startPlaceTab( ( (CityActivity)getActivity()).mFCity, event.getCollection(), null );
	}

	@Subscribe
	public void onEvent(PlacesLoadingProgressEvent event)
	{
		// Runs initData only when progress equals the city's scount. The work is posted to the UI
		// thread because initData touches views. Exceptions are swallowed, for example when
		// getActivity() is null after detach.
		if( event.getProgress() == getPlaceService().getCity().getScount())
		{
			try
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						initData();
					}
				});
			}catch( Exception ex){}
		}

	}

	public PlaceService getPlaceService()
	{
		// Read on every call, so it reflects whatever service the application holds at that
		// moment, and it may be null.
		return TipApplication.getTipApplication().placeService;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The other half of the registration in onViewCreated, made once per instance.
		TipApplication.getTipApplication().getBus().unregister(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_detail_tabs, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// Starts hidden; the offset listener in initCollapsingToolbar toggles it.
		searchMenuItem = menu.findItem(R.id.action_search);
		if (searchMenuItem != null) {
			searchMenuItem.setIcon( getResources().getDrawable( R.drawable.icon_search ));
			searchMenuItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_search) {
			// Does the same as tapping the search bar on the cover.
			searchClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void searchClicked() {
		navigator.startSearchPlaceActivity(mFCity);
	}
}
