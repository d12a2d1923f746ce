/*
 * Shows the places of one collection as a vertical list inside a detail page, hosted by a
 * PlacesTabsFragment that owns the place service and the current collection. setPlacesTabsFragment
 * must run before the view is created, because onViewCreated builds the list, sends touches to the
 * tabs fragment as MapClick, and loads data from it. The fragment stays registered on the
 * application bus for its whole lifetime. A TabChangeCollectionEvent reloads the list through
 * initData after the first load.
 */
package com.prilario.guides.app.activity.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.detail.seedoo.SeeDoFullScreenAdapter;
import com.prilario.guides.app.event.TabChangeCollectionEvent;
import com.prilario.guides.app.fragment.BaseFragment;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.interfaces.MapClick;
import com.prilario.guides.app.model.Collection;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CollectionPlacesFragment extends BaseFragment
{
	Collection collection;
	FCity mFCity;
	List<Place> listPlace = new ArrayList<>();
	List<Place> listPlaceFiltered = new ArrayList<>();
	RecyclerView recyclerViewCollection ;
	ImageView imvFilter;
	TextView tvCategoryName;
	TextView tvViewAll;
	PlacesTabsFragment placesTabsFragment;
	CityActivity detailTabsActivity;
	Bus bus ;
	MapClick mapClick;
	SeeDoFullScreenAdapter seeDoFullScreenAdapter;

	/**
	 * Stores the host tabs fragment, which also receives touches on the page through the MapClick
	 * interface.
	 */
	public void setPlacesTabsFragment(PlacesTabsFragment placesTabsFragment)
	{
		this.placesTabsFragment = placesTabsFragment;
		mapClick = placesTabsFragment;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bus = TipApplication.getTipApplication().getBus();
		// Paired with unregister in onDestroy, so the subscription spans the fragment's lifetime
		// rather than its view's.
		bus.register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		bus.unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_detail_place_place_info, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The list must be set up before initData, which attaches its adapter.
		setCollectionView(view);
		initView(view);
		initData() ;
	}

	private void initView(View view) {
		nestedScrollView = view.findViewById(R.id.nestedScrollView);
		goToTop();

		tvCategoryName = view.findViewById(R.id.tvCategoryName);
		tvViewAll = view.findViewById(R.id.tvViewAll);
		tvViewAll.setVisibility(View.GONE);

		imvFilter = view.findViewById(R.id.imvFilter);
		imvFilter.setVisibility(View.GONE);

		// Each touch event on this view, whether down, move or up, is passed to the tabs fragment.
		// Returning false leaves the event to normal handling.
		view.findViewById(R.id.view).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mapClick.MapClicked(v);
				return false;
			}
		});
	}

	@Subscribe
	public void onEvent(TabChangeCollectionEvent event)
	{
		// An event without a collection leaves the shown list unchanged.
		if( event.getCollection() != null)
		{
			collection = event.getCollection();
			initData();
		}
	}

	public void setCollectionView(View view)
	{
		recyclerViewCollection = view.findViewById(R.id.cardView);
		recyclerViewCollection.setHasFixedSize(true);

		CustomLinearLayoutManager llm = new CustomLinearLayoutManager(getActivity());
		llm.setSmoothScrollbarEnabled(false);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerViewCollection.setLayoutManager(llm);
		// Nested scrolling is off, so the list does not dispatch nested scroll events to its
		// parents.
		recyclerViewCollection.setNestedScrollingEnabled(false);
		// Both listeners return false, so flings and touches keep the RecyclerView's default
		// behaviour; the fling listener only logs.
		recyclerViewCollection.setOnFlingListener( new RecyclerView.OnFlingListener() {
			@Override
			public boolean onFling(int velocityX, int velocityY)
			{
				LoggerFactory.d("recyclerViewCollection onFling....");
				return false;
			}
		});
		recyclerViewCollection.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
	}

	private void initData()
	{
		// Returns quietly until the tabs fragment's place service exists and holds places. A later
		// TabChangeCollectionEvent calls this again.
		if( placesTabsFragment.getPlaceService()    == null) return ;
		if( placesTabsFragment.getPlaceService().getCount() == 0) return ;
		collection = placesTabsFragment.collection;

		if( collection != null)
		{
			// Places are looked up by the collection's name, so two collections with the same name
			// show the same list.
			listPlace = placesTabsFragment.getPlaceService().getCollectionsPlaces(collection.getName());

			if( (  (BaseLocationActivity)getActivity()).locationStatus( mFCity, false ))
				showLocation = true;

			// A new adapter is built on every load instead of the old one being updated, and the
			// view then scrolls back to the top.
			seeDoFullScreenAdapter = new SeeDoFullScreenAdapter(  getActivity(), listPlace, 0 ,  placesTabsFragment.mFCity,  showLocation);
			seeDoFullScreenAdapter.setActivity(getActivity());
			recyclerViewCollection.setAdapter(seeDoFullScreenAdapter);
			goToTop();
		}
	}
}
