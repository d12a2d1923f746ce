/*
 * Exercises the home screen's city search, the province list shown when the query is too short,
 * and the notify-and-vote path for a city that is not available yet. openSearch runs before each
 * test: it turns onboarding off, builds HomeActivity, waits until the city service has loaded all
 * cities and focuses the search field. type, rows, list and row read whichever fragment is on top
 * of the home container, so they must follow the click that put the wanted list there. Clicks that
 * change fragments are followed by idle, so the main looper has run the change before the next
 * read.
 */
package com.prilario.guides.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.home.CityVoteWebViewActivity;
import com.prilario.guides.app.activity.home.HomeActivity;
import com.prilario.guides.app.model.FCity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Searching cities, browsing provinces, voting for a city that is not available yet. */
public class CitiesSearchTest extends AppTest {

    private HomeActivity home;
    private EditText search;

    @Before
    public void openSearch() {
        awaitSession();
        app.getSharedPrefsCache().setShowOnboarding(false);
        home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup().get();
        // The search reads the city list, so the test waits until the service exists, reports
        // loaded and has its cities.
        await(() -> app.cityService != null && app.cityService.isLoaded && app.cityService.getAllCities() != null);
        search = home.findViewById(R.id.et_search);
        search.requestFocus();
        idle();
    }

    private void idle() {
        // Advances the main looper's clock by 500 ms, running every task posted with a delay up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Texts of the rows of a list on screen, each row's title or name. */
    private String rows(int list) {
        // Rows are joined with |, headers included, as the expected strings show:
        // header|city|city.
        return rows(list(list), R.id.tv_title);
    }

    /** Types a query; the results come from the adapter's Filter, on its own thread. */
    private String type(String text) {
        search.setText("");
        search.setText(text);
        RecyclerView results = home.findViewById(R.id.rv_search);
        // One-character queries show the provinces instead of results, so the wait ends at once
        // for them, while longer ones wait for at least one row or the empty view; ت returns
        // straight away, and لندن waits for the empty view.
        await(() -> text.length() < 2 || results.getAdapter().getItemCount() > 0 || home.findViewById(R.id.vg_empty_view).isShown());
        idle();
        return rows(R.id.rv_search);
    }

    /** The list on top: the province's cities hide the search, which hides the grid. */
    private RecyclerView list(int id) {
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.vg_home_fragments);
        // Searched inside the top fragment's view, so a list with the same id in a hidden fragment
        // is not found.
        return top.getView().findViewById(id);
    }

    private View row(int list, String name) {
        RecyclerView rv = list(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // City and province rows carry tv_name and search rows tv_title; only rows laid out
            // now are scanned, and null is returned when none matches.
            TextView text = rv.getChildAt(i).findViewById(R.id.tv_name) != null ? rv.getChildAt(i).findViewById(R.id.tv_name) : rv.getChildAt(i).findViewById(R.id.tv_title);
            if (name.contentEquals(text.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void searchListsMatchesAndEmptyQueryShowsProvincesThatOpenTheirCities() {
        String available = home.getString(R.string.section_search_cities_available);
        String soon = home.getString(R.string.section_search_cities_unavailable);
        String provinces = home.getString(R.string.header_available_continents) + "|تهران|اصفهان|فارس|آذربایجان شرقی";
        // The province list starts with its header and keeps a fixed order.
        assertEquals(provinces, rows(R.id.rv_continents));
        // Two available matches come under the available header, then the unavailable header with
        // its one match.
        assertEquals(available + "|تهران|اصفهان|" + soon + "|کاشان", type("ان"));
        // every match downloadable: no "coming soon" header over nothing
        assertEquals(available + "|شیراز", type("شیراز"));
        type("لندن");
        assertTrue(home.findViewById(R.id.vg_empty_view).isShown());
        // A one-character query goes back to the province list and hides the empty view.
        type("ت");
        assertTrue(home.findViewById(R.id.rv_continents).isShown());
        assertFalse(home.findViewById(R.id.vg_empty_view).isShown());
        assertEquals(provinces, rows(R.id.rv_continents));

        // A province opens a list of its cities, and choosing the city shows it by name on the
        // home screen.
        row(R.id.rv_continents, "اصفهان").performClick();
        idle();
        assertEquals("اصفهان", rows(R.id.rv_cities));
        row(R.id.rv_cities, "اصفهان").performClick();
        idle();
        assertEquals("اصفهان", ((TextView) home.findViewById(R.id.tv_city_name)).getText().toString());
    }

    @Test
    public void unavailableCityOpensVoteFormWhoseAnswerReturnsTheCity() {
        assertEquals(home.getString(R.string.section_search_cities_unavailable) + "|تبریز", type("تبریز"));
        // Tapping an unavailable city opens the notify dialog, which is found by its fragment tag.
        CityNotifyDialogFragment notify = openNotifyDialog("تبریز");
        assertEquals(String.format(home.getString(R.string.text_city_notify_me), "تبریز"),
                ((TextView) notify.getDialog().findViewById(R.id.tv_description)).getText().toString());
        // Confirming dismisses the dialog and starts the vote page for this city.
        notify.getDialog().findViewById(R.id.notify_ok_action).performClick();
        idle();
        assertFalse(notify.isAdded());
        Intent next = shadowOf(home).getNextStartedActivity();
        CityVoteWebViewActivity vote = Robolectric.buildActivity(CityVoteWebViewActivity.class, next).setup().get();
        WebView web = vote.findViewById(R.id.webView1);
        // The form address ends with the city's name, URL-encoded, as its pre-filled answer.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("=" + Uri.encode("تبریز")));
        // A finished load of the form-response address counts as a sent vote: the page finishes
        // with result code 999 and the city, whose id must be tabriz.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://docs.google.com/forms/d/e/form/formResponse");
        assertTrue(vote.isFinishing());
        assertEquals(999, shadowOf(vote).getResultCode());
        assertEquals("tabriz", ((FCity) shadowOf(vote).getResultIntent().getSerializableExtra("extra:city")).get_id());
    }

    @Test
    public void voteOfflineShowsConnectionDialogWhoseLaterClosesBoth() {
        type("تبریز");
        CityNotifyDialogFragment notify = openNotifyDialog("تبریز");
        // With no active network, confirming must show the connection error instead of starting
        // the vote page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notify.getDialog().findViewById(R.id.notify_ok_action).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_text_conn_err_vote_for_city), ((TextView) error.findViewById(R.id.tv_text)).getText().toString());
        // The decline button closes both the error dialog and the notify dialog, and nothing is
        // started.
        error.findViewById(R.id.bt_decline).performClick();
        idle();
        assertFalse(error.isShowing());
        assertFalse(notify.isAdded());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private CityNotifyDialogFragment openNotifyDialog(String name) {
        row(R.id.rv_search, name).performClick();
        idle();
        // Idled first so the fragment transaction has run and the tag lookup finds the dialog.
        return (CityNotifyDialogFragment) home.getSupportFragmentManager().findFragmentByTag("notification-dialog");
    }
}
