/*
 * Robolectric tests that open a downloaded TEHRAN on CityActivity and check several parts of it:
 * the cover fragment, switching between bottom navigation tabs, and the action bar title. They
 * also check the places tabs with their list counts and row clicks, an empty category, paging on
 * scroll, and that closing the activity leaves no fragment registered on the bus. The expected
 * counts and texts follow the server replacement's data for that city.
 */
package com.prilario.guides.app.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.tools.ToolsFragment;
import com.prilario.guides.app.model.FCity;

import org.junit.Test;

/** The city screen, its cover, its bottom navigation and the places tabs with their paged lists. */
public class CityScreenTest extends CityGuideTestBase {

    @Test
    public void downloadedCityOpensOnItsCoverAndNavigatesBetweenTabs() {
        CityActivity city = openCity(TEHRAN);
        // The cover is found by its tag "1" and must be the visible fragment right after opening.
        Fragment cover = city.getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(cover.isVisible());
        CollapsingToolbarLayout collapsing = cover.getView().findViewById(R.id.cover_collapsing);
        assertEquals("تهران", collapsing.getTitle().toString());
        // the layout draws that title only with a Toolbar among its children
        boolean toolbar = false;
        // Checks the collapsing layout's direct children for any Toolbar.
        for (int i = 0; i < collapsing.getChildCount(); i++) toolbar |= collapsing.getChildAt(i) instanceof Toolbar;
        assertTrue(toolbar);
        assertEquals("پایتخت پرجنب‌وجوش", ((TextView) cover.getView().findViewById(R.id.cover_name_city)).getText().toString());
        // With the server data, the cover's place list has four rows and the first collection one.
        // The second collection block is shown and the third stays hidden.
        assertEquals(4, count(cover.getView(), R.id.cardView));
        assertEquals(1, count(cover.getView(), R.id.cardViewC1));
        assertTrue(shown(cover.getView().findViewById(R.id.llCollection2)));
        assertFalse(shown(cover.getView().findViewById(R.id.llCollection3)));

        assertTrue(tab(city, R.id.nav_places) instanceof PlacesTabsFragment);
        // Selecting another tab must hide the cover rather than leave it visible.
        assertFalse(cover.isVisible());
        assertTrue(tab(city, R.id.nav_explore) instanceof ToolsFragment);
        TextView title = city.findViewById(R.id.title_actionbar);
        // The explore tab puts its own title in the action bar; the bucket list and cover tabs are
        // expected to leave it empty.
        assertEquals("دانستنی‌ها", title.getText().toString());
        assertTrue(tab(city, R.id.nav_bucketlist) instanceof BucketListFragment);
        // back from another screen, the title still follows the tab that is shown
        cityController.pause().resume();
        assertEquals("", title.getText().toString());
        // Reselecting the cover must bring back the same fragment instance.
        assertTrue(tab(city, R.id.nav_cover) == cover);
        assertEquals("", title.getText().toString());
        assertNoSubscriberFailed();
    }

    @Test
    public void placesTabsShowHomeEachCategoryAllPlacesAndACollection() {
        CityActivity city = openCity(TEHRAN);
        PlacesTabsFragment places = (PlacesTabsFragment) tab(city, R.id.nav_places);
        // home, 5 categories with places, all places, 2 collections
        assertEquals(9, ((com.google.android.material.tabs.TabLayout) places.getView().findViewById(R.id.tl_places_tabs)).getTabCount());
        Fragment home = placesTab(places, 0);
        assertTrue(home instanceof HomeFragment);
        assertEquals(4, count(home.getView(), R.id.cardView));
        // Clicking a row's logo is expected to start DetailPlaceActivity.
        clickRow(home.getView(), R.id.cardView, 0, R.id.imvLogo);
        next(city, DetailPlaceActivity.class);

        Fragment sights = placesTab(places, 1);
        assertEquals(2, count(sights.getView(), R.id.cardView));
        clickRow(sights.getView(), R.id.cardView, 1, R.id.imvLogo);
        next(city, DetailPlaceActivity.class);
        Fragment food = placesTab(places, 2);
        assertEquals(2, count(food.getView(), R.id.cardView));
        // Tab 6 is all places with five rows; tabs 7 and 8 are the two collections, with four and
        // two rows.
        assertEquals(5, count(placesTab(places, 6).getView(), R.id.cardView));
        Fragment collection = placesTab(places, 7);
        assertTrue(collection instanceof CollectionPlacesFragment);
        assertEquals(4, count(collection.getView(), R.id.cardView));
        clickRow(collection.getView(), R.id.cardView, 3, R.id.imvLogo);
        next(city, DetailPlaceActivity.class);
        assertEquals(2, count(placesTab(places, 8).getView(), R.id.cardView));

        // the home tab again, then back to a category tab: its list is still there
        placesTab(places, 0);
        // Coming back must give exactly two rows again, so the list is neither lost nor doubled.
        assertEquals(2, count(placesTab(places, 1).getView(), R.id.cardView));
        assertNoSubscriberFailed();
    }

    @Test
    public void emptyCategoryShowsItsEmptyText() {
        CityActivity city = openCity(TEHRAN);
        PlacesTabsFragment places = (PlacesTabsFragment) tab(city, R.id.nav_places);
        // "getting there" counts only the airport and the station, which are home-tab info pages
        View transit = placesTab(places, 4).getView();
        // Tab 4 is that category: its empty text shows and its list has no rows.
        assertTrue(shown(transit.findViewById(R.id.tv_empty_places)));
        assertEquals(0, count(transit, R.id.cardView));
    }

    @Test
    public void categoryListGrowsByPagesAsItScrolls() throws Exception {
        FCity tehran = downloadCity(TEHRAN);
        addPlaces(TEHRAN, 20);
        CityActivity city = openCity(tehran);
        PlacesTabsFragment places = (PlacesTabsFragment) tab(city, R.id.nav_places);
        View food = placesTab(places, 2).getView();
        // the first page: 15 places and the loading row
        assertEquals(16, count(food, R.id.cardView));
        NestedScrollView scroll = food.findViewById(R.id.nestedScrollView);
        // Scrolling far past the end asks for the next page, and idling lets it arrive.
        scroll.scrollTo(0, 100000);
        idle();
        // 22 equals the category's 2 places shown before plus the 20 added cafes.
        assertEquals(22, count(food, R.id.cardView));
    }

    @Test
    public void closedCityLeavesNoFragmentOnTheBus() {
        CityActivity city = openCity(TEHRAN);
        PlacesTabsFragment places = (PlacesTabsFragment) tab(city, R.id.nav_places);
        // These are the cover, the places container, three places tabs and the bucket list, and
        // each must be registered while it is shown.
        Fragment[] fragments = {city.getSupportFragmentManager().findFragmentByTag("1"), places, placesTab(places, 0),
                placesTab(places, 2), placesTab(places, 7), tab(city, R.id.nav_bucketlist)};
        for (Fragment f : fragments) assertTrue(app.getBus().isRegistered(f));
        // Full teardown must unregister every one of them. Collecting the class names of those
        // still registered shows which fragment stayed.
        cityController.pause().stop().destroy();
        java.util.List<String> left = new java.util.ArrayList<>();
        for (Fragment f : fragments) if (app.getBus().isRegistered(f)) left.add(f.getClass().getSimpleName());
        assertEquals("[]", left.toString());
    }
}
