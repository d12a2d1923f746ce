/*
 * Covers search inside a city, the place detail screen with its save toggle, and the favourites
 * tab, each reached through the real city screen under Robolectric. Screens are opened by clicking
 * a view and building the activity from the intent next returns. Each text change on the search
 * field is followed by idle so queued searches finish before the lists are counted. Saving is
 * checked both in the local SharedPrefsCache and on the stub server account, the latter through
 * await. The last test builds and destroys a search screen in a helper so only a WeakReference to
 * it survives.
 */
package com.prilario.guides.app.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.prilario.guides.app.R;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;
import com.prilario.guides.app.utils.SharedPrefsCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/** Search in a city, a place's detail and saving it, and the favourites tab. */
public class PlaceFindAndSaveTest extends CityGuideTestBase {

    /**
     * Local overload that reads text from any view tree, since the search and detail checks look
     * inside the decor view rather than an activity.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchingPlacesAndCategoriesFromThreeLetters() {
        CityActivity city = openCity(TEHRAN);
        // Fragment tag "1" is the city's cover page, where the search bar and the place cards
        // below are found.
        city.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.ll_search).performClick();
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, next(city, SearchPlaceActivity.class)).setup().get();
        View root = search.getWindow().getDecorView();
        EditText field = search.findViewById(R.id.et_search);

        // Two letters are too few: the notice keeps its prompt naming the city, which shows that
        // search starts only from three letters.
        field.setText("با");
        idle();
        assertEquals("نام مکان یا دسته‌ای در تهران را بنویسید", text(root, R.id.tv_search_notice2));
        // A word that matches one place and one category fills both result sections with one row
        // each.
        field.setText("بازار");
        idle();
        assertTrue(shown(search.findViewById(R.id.ll_search_places)));
        assertEquals(1, count(root, R.id.rv_search_place_result));
        assertTrue(shown(search.findViewById(R.id.ll_search_categories)));
        assertEquals(1, count(root, R.id.rv_search_cat_result));
        // A query that matches a place but no category hides the category section instead of
        // leaving it empty.
        field.setText("کاخ");
        idle();
        assertEquals(1, count(root, R.id.rv_search_place_result));
        assertFalse(shown(search.findViewById(R.id.ll_search_categories)));
        clickRow(root, R.id.rv_search_place_result, 0, R.id.card_view);
        // The row click passes the chosen Place as a serializable extra under KEY_INTENT_PLACE, so
        // its name is read back from the intent.
        assertEquals("کاخ گلستان", ((Place) next(search, DetailPlaceActivity.class).getSerializableExtra("KEY_INTENT_PLACE")).getName());
        // A query with no match hides the places section and switches the notice to the no-result
        // text.
        field.setText("قطب شمال");
        idle();
        assertFalse(shown(search.findViewById(R.id.ll_search_places)));
        assertEquals("نتیجه‌ای پیدا نشد", text(root, R.id.tv_search_notice2));
    }

    @Test
    public void placeDetailShowsThePlaceAndSavesItAsFavourite() {
        CityActivity city = openCity(TEHRAN);
        // Clicks the logo inside the first place card on the cover page.
        clickRow(city.getSupportFragmentManager().findFragmentByTag("1").getView(), R.id.cardView, 0, R.id.imvLogo);
        DetailPlaceActivity detail = Robolectric.buildActivity(DetailPlaceActivity.class, next(city, DetailPlaceActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        // The id and name come from mPlace on the activity, so the checks do not depend on which
        // place happens to come first.
        String id = detail.mPlace.get_id();
        assertEquals(detail.mPlace.getName(), text(root, R.id.tv_name));
        assertTrue(shown(detail.findViewById(R.id.iv_photo)));
        assertEquals(2, count(root, R.id.rvContent));
        // The signed-in mobile keys the stub server account, whose favourites list must mirror the
        // local save.
        String mobile = app.getSecurePreferences().getString("mobile");

        // The first click saves: the local cache is checked at once, while the server list is
        // polled through await, as it need not be updated when the click returns.
        detail.findViewById(R.id.tv_save_place).performClick();
        assertTrue(app.getSharedPrefsCache().isPlacesSaved(id));
        await(() -> server.getAccount(mobile).favorites.equals(Collections.singletonList(id)));
        // A second click unsaves, emptying both the cache and the server list.
        detail.findViewById(R.id.tv_save_place).performClick();
        assertFalse(app.getSharedPrefsCache().isPlacesSaved(id));
        await(() -> server.getAccount(mobile).favorites.isEmpty());
    }

    @Test
    public void favouritesTabListsOnlyThisCitysSavedPlaces() {
        SharedPrefsCache saved = app.getSharedPrefsCache();
        CityActivity city = openCity(TEHRAN);
        // One Tehran id and one Isfahan id are saved before the tab is fetched; only one row
        // appears, so the tab lists only saved ids of the open city.
        saved.savePlace("thr-bazaar");
        saved.savePlace("isf-naqsh");
        Fragment favourites = tab(city, R.id.nav_bucketlist);
        assertEquals(1, count(favourites.getView(), R.id.rv_buckets));
        assertFalse(shown(favourites.getView().findViewById(R.id.ll_no_bucket_places)));
    }

    @Test
    public void withoutFavouritesTheEmptyStateOpensThePlacesTabUntilOneIsSaved() {
        CityActivity city = openCity(TEHRAN);
        Fragment favourites = tab(city, R.id.nav_bucketlist);
        View empty = favourites.getView().findViewById(R.id.ll_no_bucket_places);
        assertTrue(shown(empty));
        // The empty state's button shows the places tab (tag "2") while the favourites fragment
        // stays the same instance, as the identity check below proves.
        favourites.getView().findViewById(R.id.favorites_find_places_btn).performClick();
        idle();
        assertTrue(city.getSupportFragmentManager().findFragmentByTag("2").isVisible());
        assertTrue(tab(city, R.id.nav_bucketlist) == favourites);

        // a place saved on its screen is listed when the city screen comes back
        app.getSharedPrefsCache().savePlace("thr-museum");
        // The save happens outside the city screen, so a pause and resume of that screen must be
        // enough for the tab to reload the list from the cache.
        cityController.pause().resume();
        idle();
        assertFalse(shown(empty));
        assertTrue(shown(favourites.getView().findViewById(R.id.rv_buckets)));
        assertEquals(1, count(favourites.getView(), R.id.rv_buckets));
    }

    @Test
    public void favouritesListGrowsByTwentyAsItScrolls() {
        // The city is downloaded before the extra places are added, and its FCity is handed to
        // openCity.
        FCity tehran = downloadCity(TEHRAN);
        addPlaces(TEHRAN, 25);
        ArrayList<String> ids = new ArrayList<>();
        // The ids must match those of the 25 places added above, so every one of them is listed.
        for (int i = 0; i < 25; i++) ids.add("thr-cafe-" + i);
        app.getSharedPrefsCache().savePlaces(ids);
        View favourites = tab(openCity(tehran), R.id.nav_bucketlist).getView();
        // The list starts with a page of 20 of the 25 saved places; scrolling the nested scroll
        // view to its bottom has to load the remaining five.
        assertEquals(20, count(favourites, R.id.rv_buckets));
        ((NestedScrollView) favourites.findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
        // Lets the page load set off by the scroll finish before the rows are counted again.
        idle();
        assertEquals(25, count(favourites, R.id.rv_buckets));
    }

    @Test
    public void aClosedSearchScreenIsNotHeldByItsSearches() {
        WeakReference<SearchPlaceActivity> closed = searchAndClose(openCity(TEHRAN));
        // System.gc is only a hint, so it is retried up to five times with idle in between to
        // drain posted work, stopping as soon as the reference clears.
        for (int i = 0; i < 5 && closed.get() != null; i++) {
            System.gc();
            idle();
        }
        // Fails if anything still holds the destroyed search screen strongly, such as work started
        // by its searches.
        assertNull(closed.get());
    }

    /**
     * Kept in its own method so no local variable of the test still points at the activity when
     * the collector runs.
     */
    private WeakReference<SearchPlaceActivity> searchAndClose(CityActivity city) {
        city.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.ll_search).performClick();
        ActivityController<SearchPlaceActivity> search = Robolectric.buildActivity(SearchPlaceActivity.class, next(city, SearchPlaceActivity.class)).setup();
        ((EditText) search.get().findViewById(R.id.et_search)).setText("باز");
        ((EditText) search.get().findViewById(R.id.et_search)).setText("بازار");
        // Two edits in a row start searches; idle lets them run before the screen goes through
        // pause, stop and destroy.
        idle();
        search.pause().stop().destroy();
        // Only a weak reference leaves this method; the controller goes out of scope with it.
        return new WeakReference<>(search.get());
    }
}
