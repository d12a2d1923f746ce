/*
 * Hosts one city's detail screen: it reads the city from the launching intent, picks or creates
 * that city's place service and enqueues a background places worker. It then swaps four fragments
 * (cover, places tabs, tools, bucket list) in one frame from the bottom navigation bar. Each
 * fragment is created on first selection and later only hidden or shown, and the `active` field
 * tracks which one is visible. When the application-wide guide flag is set, a chain of guide
 * bubbles walks through the navigation items and the places fragment's views. Skipping the guide
 * or pressing back clears that flag, so later visits do not run it again.
 */
package com.prilario.guides.app.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.prilario.guides.app.R;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.activity.detail.tools.ToolsFragment;
import com.prilario.guides.app.common.pojo.PoiFilter;
import com.prilario.guides.app.event.PlacesLoadingProgressEvent;
import com.prilario.guides.app.event.ViewsEvent;
import com.prilario.guides.app.fragment.BaseLocationActivity;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.service.PlaceService;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.Bus;
import com.prilario.guides.app.utils.DebouncingOnClickListener;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.LoggerFactory;
import com.prilario.guides.app.utils.Utils;
import com.prilario.guides.app.worker.CityPlacesWorker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Expects KEY_INTENT_CITY in its intent, because onCreate reads mFCity's id right after
 * getIntentData with no null check.
 */
public class CityActivity extends BaseLocationActivity {
	Toolbar toolbar_layout;

	public FCity mFCity;
	Drawer drawer;
	ImageView drawerTvCityImage;
	TextView drawerTvCityName;
	TextView drawerTvCityTime;
	TextView drawerTvTimePriod;
	ImageView ivBarShadow;
	FrameLayout flSearchLayer;
	RecyclerView rvSearch;
	ViewGroup vgEmptyView;
	TextView tvEmpty;
	Typeface sTypeface;
	ViewGroup vgActiveFilter;
	/**
	 * Holds 0 until a PlacesLoadingProgressEvent carries exactly 10000000. It is copied into the
	 * places fragment only when that fragment is first created, so a later event does not reach a
	 * fragment that already exists.
	 */
	int progress = 0;
	TextView tvFilterDetails;

	ViewGroup vgSearchActionBar;
	EditText etSearch;
	View ivSearchBack;
	View ivSearchClear;
	int currentSelectedDraweItem;
	/**
	 * Set per screen while a guide chain is showing. It is separate from the application's
	 * isGuideRun, which decides whether a new screen starts the guide at all.
	 */
	boolean isGuideRun = false;

	CoverFragment coverFragment;
	PlacesTabsFragment placesTabsFragment;
	ToolsFragment toolsFragment;
	BucketListFragment bucketListFragment;
	FragmentManager fm;
	/**
	 * Points at the fragment now shown in fragment_frame. The show methods for places, tools and
	 * bucket list hide it, so it must be set before any of them run. onCreate ensures that by
	 * calling showCoverFragment first.
	 */
	Fragment active;
	Bus bus;
	Context mContext;

	public TextView tvTitleActivity;
	View imgClose;
	BottomNavigationView bottomNavigationView;
	MenuItem searchMenuItem;

	TextView tv;

	TextView tv_showing;
	private GuideView.Builder builder;
	private GuideView mGuideView;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing the bundle after super stores nothing, including the fragment manager's saved
		// fragments. A re-created screen therefore starts with an empty frame and rebuilds its
		// fragments through the show methods, rather than holding restored fragments that its null
		// fragment fields know nothing about.
		outState.clear();

	}

	public String cityKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		fm = getSupportFragmentManager();
		bus = TipApplication.getTipApplication().getBus();
		bus.register(this);
		mContext = this;
		// Must run before the place-service lookup below, which reads mFCity's id.
		getIntentData();

		// One PlaceService per city id is kept until the city is downloaded again. setCity runs only
		// when the service is first made, and reopening the same city reuses it. The city opened
		// last becomes the application's current placeService.
		if (TipApplication.getTipApplication().placeServiceMap.containsKey(mFCity.get_id())) {
			TipApplication.getTipApplication().placeService = TipApplication.getTipApplication().placeServiceMap.get(mFCity.get_id());
		} else {
			TipApplication.getTipApplication().placeService = new PlaceService(this);
			TipApplication.getTipApplication().placeServiceMap.put(mFCity.get_id(), TipApplication.getTipApplication().placeService);
			getPlaceService().setCity(mFCity);
		}


		// A new one-time CityPlacesWorker request is enqueued on every onCreate with no unique
		// name, so reopening the screen queues another run rather than replacing one.
		OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CityPlacesWorker.class)
				.build();
		WorkManager.getInstance()
				.enqueue(oneTimeWorkRequest);
		Utils.setStatusBarColor(this, Color.TRANSPARENT);
		sTypeface = Typeface.createFromAsset(getAssets(), "IRANSans/IRANSansMobile(FaNum)_Bold.ttf");
		toolbar_layout = findViewById(R.id.vg_toolbar);
		toolbar.setTitle("");
		// The toolbar passed here is the inherited `toolbar` field, not toolbar_layout, which is
		// only recoloured further down.
		setSupportActionBar(toolbar);
		flSearchLayer = findViewById(R.id.fl_search_layer);
		rvSearch = findViewById(R.id.rv_search);
		vgEmptyView = findViewById(R.id.vg_empty_view);
		tvEmpty = findViewById(R.id.tv_empty);
		ivBarShadow = findViewById(R.id.iv_bar_shadow);
		vgSearchActionBar = findViewById(R.id.vg_search_actionbar);
		etSearch = findViewById(R.id.et_search);
		ivSearchBack = findViewById(R.id.iv_search_back);
		ivSearchBack.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void onDebouncedClick(View v) {
			}
		});
		ivSearchClear = findViewById(R.id.iv_search_clear);
		ivSearchClear.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void onDebouncedClick(View v) {
			}
		});
		tvTitleActivity = findViewById(R.id.title_actionbar);
		FontUtils.setFont(tvTitleActivity, 2);


		bottomNavigationView = findViewById(R.id.bottom_navigation);
		// A null tint list leaves the menu icons in their own drawable colours instead of tinting
		// them by selection state.
		bottomNavigationView.setItemIconTintList(null);
		// The cover item is selected before the listener is attached, so this call fires no
		// analytics event. The cover fragment is shown explicitly at the end of onCreate.
		bottomNavigationView.setSelectedItemId(R.id.nav_cover);
		bottomNavigationView.setOnNavigationItemSelectedListener(
				new BottomNavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem item) {
						// Any item id not matched here, nav_cover included, logs "cover" and shows
						// the cover fragment.
						switch (item.getItemId()) {
							case R.id.nav_bucketlist:
								AnalyticsHelper.logSelectContent(mFCity.getName(), "favorites", "menuitem_clicked");
								showBucketFragment();
								break;
							case R.id.nav_places:
								AnalyticsHelper.logSelectContent(mFCity.getName(), "places", "menuitem_clicked");
								showPlacesTabsFragment();
								break;
							case R.id.nav_explore:
								AnalyticsHelper.logSelectContent(mFCity.getName(), "tools", "menuitem_clicked");
								showToolsFragment();
								break;
							default:
								AnalyticsHelper.logSelectContent(mFCity.getName(), "cover", "menuitem_clicked");
								showCoverFragment();
						}
						// Returning true lets the bar mark the tapped item as selected.
						return true;
					}
				});

		imgClose = findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes through onBackPressed, so while the guide runs the close button only stops
				// the guide and does not finish the screen.
				CityActivity.this.onBackPressed();
			}
		});
		toolbar_layout.setBackgroundColor(getResources().getColor(R.color.transparent));
		// First call with active still null: showCoverFragment's create branch adds the fragment
		// without hiding anything, then sets active.
		showCoverFragment();


		// The guide starts one second later on the main thread, presumably so the bottom
		// navigation views it targets are laid out. It only starts while the application-level
		// flag is still set.
		if (TipApplication.getTipApplication().isGuideRun) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					runGuide();
				}
			}, 1000);
		}
	}

	/**
	 * The entry by city key (Navigator.startCityDetailTabs2): the city is looked up among the
	 * loaded cities, because this screen needs the whole FCity under KEY_INTENT_CITY.
	 */
	public static Intent startNewActivity(Context context, String cityKey, String cityName, String source) {
		Intent intent = new Intent(context, CityActivity.class);
		intent.putExtra("KEY_INTENT_CITY_KEY", cityKey);
		// If several loaded cities share the key, the last one wins. If none does, the intent
		// carries only KEY_INTENT_CITY_KEY.
		for (FCity city : TipApplication.getTipApplication().cityService.getCities()) {
			if (city.get_id().equals(cityKey))
				intent.putExtra("KEY_INTENT_CITY", city);
		}
		return intent;
	}

	/**
	 * mFCity and cityKey stay null unless the intent has KEY_INTENT_CITY. cityKey is taken from
	 * the city object itself, not from the KEY_INTENT_CITY_KEY extra.
	 */
	private void getIntentData() {
		if (getIntent() != null) {
			if (getIntent().hasExtra("KEY_INTENT_CITY")) {
				mFCity = (FCity) getIntent().getSerializableExtra("KEY_INTENT_CITY");
				cityKey = mFCity.get_id();
			}
		}
	}


	private void initDrawer() {

		currentSelectedDraweItem = 0;
		View header = getLayoutInflater().inflate(R.layout.header_drawer, null);
		drawerTvCityName = header.findViewById(R.id.tv_city_name);
		drawerTvCityTime = header.findViewById(R.id.tv_city_time);
		drawerTvCityImage = header.findViewById(R.id.iv_city_image);
		drawerTvTimePriod = header.findViewById(R.id.tv_city_time_period);

		PrimaryDrawerItem coverDrawerItem = initPrimaryDrawerItem(0, R.string.title_cover, R.drawable.icon_drawer_cover, R.drawable.icon_drawer_cover_na);
		PrimaryDrawerItem placesDrawerItem = initPrimaryDrawerItem(1, R.string.title_places, R.drawable.icon_drawer_places, R.drawable.icon_drawer_places_na);
		PrimaryDrawerItem toolsrDrawerItem = initPrimaryDrawerItem(2, R.string.title_ntk, R.drawable.icon_drawer_tools, R.drawable.icon_drawer_tools_na);
		PrimaryDrawerItem bucketlistDrawerItem = initPrimaryDrawerItem(3, R.string.title_favorites, R.drawable.icon_drawer_bucketlist, R.drawable.icon_drawer_bucketlist_na);


		if (toolbar != null) {
			drawer = new DrawerBuilder()
					.withActivity(this)
					.withToolbar(toolbar)
					.withFullscreen(true)
					.withSelectedItem(currentSelectedDraweItem)
					.addDrawerItems(
							coverDrawerItem,
							placesDrawerItem,
							toolsrDrawerItem,
							bucketlistDrawerItem
					).withHeader(header)
					.withStickyFooter(R.layout.footer_drawer)
					.withStickyFooterShadow(false)
					.withStickyFooterDivider(false)
					.withFooterClickable(true)
					.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
						@Override
						public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
							switch (position) {
								case 1:
									AnalyticsHelper.logSelectContent(mFCity.getName(), "cover", "menuitem_clicked");
									showCoverFragment();
									break;
								case 2:
									AnalyticsHelper.logSelectContent(mFCity.getName(), "places", "menuitem_clicked");
									showPlacesTabsFragment();
									break;
								case 3:
									AnalyticsHelper.logSelectContent(mFCity.getName(), "tools", "menuitem_clicked");
									showToolsFragment();
									break;
								case 4:
									AnalyticsHelper.logSelectContent(mFCity.getName(), "favorites", "menuitem_clicked");
									showBucketFragment();
									break;
							}
							return false;
						}
					})
					.withOnDrawerListener(new Drawer.OnDrawerListener() {
						@Override
						public void onDrawerOpened(View drawerView) {
							AnalyticsHelper.logSelectContent(mFCity.getName(), mFCity.get_id(), "menu_clicked");
						}

						@Override
						public void onDrawerClosed(View drawerView) {

						}

						@Override
						public void onDrawerSlide(View drawerView, float slideOffset) {

						}
					})
					.build();
		}

		drawer.getStickyFooter().setPadding(0, 0, 0, 0);
		drawer.getHeader().setPadding(0, 0, 0, 0);

		TextView tvAllCities = drawer.getStickyFooter().findViewById(R.id.tv_all_citites);
		FontUtils.setFont(tvAllCities, 1);
		drawer.getStickyFooter().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.logSelectContent(mFCity.getName(), "allcities", "menuitem_clicked");
				finish();

			}
		});
		drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		drawer.getActionBarDrawerToggle().setHomeAsUpIndicator(Utils.getResizedDrawable(CityActivity.this, R.drawable.icon_menu2, 30, 24, 0));
	}

	private PrimaryDrawerItem initPrimaryDrawerItem(long itemId, int nameResourceId, int iconResourceId, int iconPassiveResourceId) {
		return new PrimaryDrawerItem()
				.withIdentifier(itemId)
				.withName(nameResourceId)
				.withTextColorRes(R.color.material_drawer_primary_text)
				.withSelectedTextColorRes(R.color.material_drawer_selected_text)
				.withSelectedColorRes(R.color.material_drawer_selected)
				.withSelectedIcon(iconResourceId)
				.withIcon(iconPassiveResourceId)
				.withTypeface(FontUtils.sTypefaceBold);

	}


	/**
	 * Cover is the only fragment added without hiding `active`, since it is the first one shown
	 * when active is still null. On later calls, reselecting cover while it is active hides and
	 * shows the same fragment in one transaction, so it stays visible.
	 */
	private void showCoverFragment() {
		if (coverFragment == null) {
			coverFragment = new CoverFragment();
			coverFragment.mFCity = mFCity;
			coverFragment.cityKey = cityKey;
			// Tags "1" to "4" follow the drawer and menu order: cover, places, tools, bucket list.
			fm.beginTransaction().add(R.id.fragment_frame, coverFragment, "1").commit();
		} else {
			fm.beginTransaction().hide(active).show(coverFragment).commit();
		}
		active = coverFragment;
	}

	/**
	 * Public so other components can switch to the places tab. It relies on `active` having been
	 * set by an earlier show call.
	 */
	public void showPlacesTabsFragment() {
		if (placesTabsFragment == null) {
			placesTabsFragment = new PlacesTabsFragment();
			placesTabsFragment.progress = progress;
			placesTabsFragment.mFCity = mFCity;
			placesTabsFragment.cityKey = cityKey;
			// The new fragment is added hidden and then shown by the next transaction. The create
			// path and the reuse path therefore end in the same hide(active).show(...) step.
			fm.beginTransaction().add(R.id.fragment_frame, placesTabsFragment, "2").hide(placesTabsFragment).commit();
		}
		fm.beginTransaction().hide(active).show(placesTabsFragment).commit();
		active = placesTabsFragment;
	}

	/**
	 * Unlike the cover and places fragments, the tools fragment is given only the city, not
	 * cityKey.
	 */
	private void showToolsFragment() {
		if (toolsFragment == null) {
			toolsFragment = new ToolsFragment();
			toolsFragment.mFCity = mFCity;
			fm.beginTransaction().add(R.id.fragment_frame, toolsFragment, "3").hide(toolsFragment).commit();
		}
		fm.beginTransaction().hide(active).show(toolsFragment).commit();
		active = toolsFragment;
	}

	/**
	 * Same add-hidden-then-show pattern as the places and tools fragments, with tag "4".
	 */
	private void showBucketFragment() {
		if (bucketListFragment == null) {
			bucketListFragment = new BucketListFragment();
			bucketListFragment.mFCity = mFCity;
			fm.beginTransaction().add(R.id.fragment_frame, bucketListFragment, "4").hide(bucketListFragment).commit();
		}
		fm.beginTransaction().hide(active).show(bucketListFragment).commit();
		active = bucketListFragment;
	}

	/**
	 * Builds a fresh skip button for each guide step, because each GuideView built in runGuide
	 * gets its own button. Tapping it ends the whole chain through stopGuide.
	 */
	private Button skipBtn() {
		Button button = new Button(this);
		button.setText("عدم نمایش آموزش");
		button.setBackgroundColor(Color.alpha(0));
		button.setTextColor(Color.WHITE);
		FontUtils.setFont(button);
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final int verticalPadding = 100;
		final int horizontalPadding = 0;

		// Only the top has padding, 100 px, which pushes the text down inside the button. Left,
		// right and bottom are 0.
		button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopGuide();
			}
		});
		return button;
	}

	/**
	 * The single builder is reused for every step, so a step that sets no dismiss type keeps the
	 * previous step's. For example, the vOverlayMap step inherits targetView from the
	 * vg_active_filter step. Each step is chosen by the id of the view just dismissed: nav_cover →
	 * nav_places → second tab, then by that tab's id; vg_active_filter → map view → back-to-list
	 * view → place list; ll_places → nav_explore; a view with no id → filter view.
	 */
	private void runGuide() {
		isGuideRun = true;

		// each dismissed target leads to the next step of the guide
		builder = new GuideView.Builder(this)
				.setContentText("نمایش ویژه های شهر")
				.setGravity(Gravity.center)
				.setDismissType(DismissType.targetView)
				.setTargetView(bottomNavigationView.findViewById(R.id.nav_cover))
				.setContentTypeFace(sTypeface)
				.setTitleTypeFace(sTypeface)
				.setGuideListener(new GuideListener() {
					@Override
					public void onDismiss(View view) {
						// Once stopGuide has cleared the flag, a late dismissal from a view still
						// on screen shows nothing further.
						if (isGuideRun) {
							switch (view.getId()) {
								case R.id.nav_cover:
									builder.setContentText("نمایش مکان های شهر به تفکیک دسته")
											.setTargetView(bottomNavigationView.findViewById(R.id.nav_places))
											.setDismissType(DismissType.targetView);
									mGuideView = builder.build();
									mGuideView.addView(skipBtn());
									mGuideView.show();
									break;
								case R.id.nav_places:
									// The one-second delay gives the places fragment time to
									// appear before its second tab view is targeted.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// Skip or back within that second stopped the guide.
											if (isGuideRun) {
												builder.setContentText("برای تغییر دسته از این بخش استفاده کنید")
														.setTargetView(placesTabsFragment.getSecondTabView())
														.setDismissType(DismissType.targetView);
												mGuideView = builder.build();
												mGuideView.addView(skipBtn());
												mGuideView.show();
											}
										}
									}, 1000);
									break;
								// Final step. Its dismiss type is anywhere, and the dismissed
								// nav_explore view matches no case, so the default branch then
								// calls stopGuide and clears both flags.
								case R.id.ll_places:
									builder.setContentText("از اینجا اطلاعات بیشتری در مورد شهر کسب کنید\n\nآموزش تمام شد. امیدواریم از سفرنما لذت ببرید")
											.setTargetView(bottomNavigationView.findViewById(R.id.nav_explore))
											.setDismissType(DismissType.anywhere);
									mGuideView = builder.build();
									mGuideView.addView(skipBtn());
									mGuideView.show();
									break;
								case R.id.vg_active_filter:
									builder.setContentText("برای بزرگنمایی نقشه روی آن بزنید.")
											.setTargetView(placesTabsFragment.getMapView())
											.setDismissType(DismissType.targetView);
									mGuideView = builder.build();
									mGuideView.addView(skipBtn());
									mGuideView.show();
									break;
								case R.id.vOverlayMap:
									// No dismiss type is set here. It stays targetView from the
									// vg_active_filter step, because the builder is shared.
									builder.setContentText("با این دکمه نقشه را به حالت قبل برگردانید.")
											.setTargetView(placesTabsFragment.getBackToListView());
									mGuideView = builder.build();
									mGuideView.addView(skipBtn());
									mGuideView.show();
									break;
								case R.id.rlBackToList:
									builder.setContentText("با اسکرول کردن مکان های هر دسته را ببینید.\n\nبا لمس هر مکان جزئیات آن را مشاهده کنید.")
											.setTargetView(placesTabsFragment.getPlaceFragmentView())
											.setDismissType(DismissType.anywhere);
									mGuideView = builder.build();
									mGuideView.addView(skipBtn());
									mGuideView.show();
									break;

								// Matches a dismissed target with no id.
								case View.NO_ID:
									builder.setContentText("برای نمایش مکان\u200cهای اطراف یا فیلتر بیشتر در هر دسته از این دکمه استفاده کنید")
											.setTargetView(placesTabsFragment.getFilterView())
											.setDismissType(DismissType.anywhere);
									mGuideView = builder.build();
									mGuideView.addView(skipBtn());
									mGuideView.show();
									break;
								// Any id not listed, such as nav_explore after the last step, ends
								// the guide the same way the skip button does.
								default:
									stopGuide();
							}
						}

					}
				});


		// First step. Later steps replace mGuideView from inside the listener, so stopGuide always
		// dismisses the most recent one.
		mGuideView = builder.build();
		mGuideView.addView(skipBtn());
		mGuideView.show();
	}

	/**
	 * Clearing the application flag as well as the screen flag keeps the guide from starting again
	 * when another city screen opens. mGuideView is set by then, because every caller runs only
	 * after runGuide has built it.
	 */
	private void stopGuide() {
		TipApplication.getTipApplication().isGuideRun = false;
		isGuideRun = false;
		mGuideView.dismiss();

	}


	@Subscribe
	public void onEvent(PlacesLoadingProgressEvent placesLoadingProgressEvent) {
		// Only this exact value is recorded. Any other progress value leaves the field as it was.
		if (placesLoadingProgressEvent.getProgress() == 10000000) {
			progress = 10000000;
		}
	}


	/**
	 * Returns the application's current service, which onCreate set to this city's entry in
	 * placeServiceMap. Another city screen created later replaces it.
	 */
	public PlaceService getPlaceService() {
		return TipApplication.getTipApplication().placeService;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled. The application's current PoiFilter is
		// then passed to the places fragment.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				int poiCount = data.getIntExtra("extra:poi_count", 0);
				String poiId = data.getStringExtra("extra:poi_id");

				PoiFilter poiFilter = TipApplication.getTipApplication().getPoiFilter();
				List<?> subCategories = poiFilter.getSubCategories();
				int subCategoryCount = subCategories.size();

				placesTabsFragment.poiFilterResult(poiFilter);
			}
		}
	}

	/**
	 * Back first ends a running guide and needs a second press to leave. Otherwise it finishes the
	 * screen directly rather than calling super.
	 */
	@Override
	public void onBackPressed() {
		if (isGuideRun) {
			stopGuide();
		} else {
			finish();
		}
	}

	@Subscribe
	public void onEvent(ViewsEvent event) {
		if (event.isEnded()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}


	}

	/**
	 * Only logs the event. No fragments or cached places are released here.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LoggerFactory.error("CITY ACTIVITY: MEL");
	}

	private void initNavigation() {
	}


}
