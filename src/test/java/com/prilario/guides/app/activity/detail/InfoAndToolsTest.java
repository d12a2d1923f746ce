/*
 * Drives the city screen's home tab and tools tab under Robolectric and checks each screen they
 * open. Each test opens a city through the base class and clicks a row or view. It then builds the
 * launched activity through start from the intent that next returns, so the screen has run its
 * full setup before its title and list sizes are read. Isfahan's missing info page is checked by
 * no screen being started plus the latest toast. The last test binds both content adapters
 * directly to check that a reused row resets its visibility.
 */
package com.prilario.guides.app.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.detail.tools.ToolBudgetActivity;
import com.prilario.guides.app.activity.detail.tools.ToolCityOverviewActivity;
import com.prilario.guides.app.activity.detail.tools.ToolNeighborhoodsActivity;
import com.prilario.guides.app.activity.detail.tools.ToolTransportActivity;
import com.prilario.guides.app.model.Content;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The home tab's info screens and the city tools. */
public class InfoAndToolsTest extends CityGuideTestBase {

    /**
     * Builds the activity of the given type from the intent next returns for it after a click on
     * from, and runs it through setup, so its views exist before the caller reads them; the click
     * must come first.
     */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    private View homeTab(CityActivity city) {
        // Page 0 of the places tab's pager serves as the home tab here; its view is read from the
        // fragment the tab helper returns.
        return placesTab((PlacesTabsFragment) tab(city, R.id.nav_places), 0).getView();
    }

    @Test
    public void homeTabOpensGettingAroundEmergencyAndGetToKnow() {
        CityActivity city = openCity(TEHRAN);
        View home = homeTab(city);
        // All three home rows open TransportActivity and only the title tells them apart, so each
        // start must directly follow its own click.
        home.findViewById(R.id.rlDetailGettingAround).performClick();
        TransportActivity around = start(city, TransportActivity.class);
        assertEquals("رفت و آمد در شهر", text(around, R.id.title_actionbar));
        // the airport and the station: each name, then its two content blocks
        assertEquals(6, count(around.getWindow().getDecorView(), R.id.rvContent));
        home.findViewById(R.id.rlPracticalEmergency).performClick();
        TransportActivity emergency = start(city, TransportActivity.class);
        assertEquals("شماره‌های اضطراری", text(emergency, R.id.title_actionbar));
        // Emergency numbers and get-to-know each show two content rows for Tehran.
        assertEquals(2, count(emergency.getWindow().getDecorView(), R.id.rvContent));
        home.findViewById(R.id.rlPracticalGetToKnow).performClick();
        TransportActivity info = start(city, TransportActivity.class);
        assertEquals("آشنایی با شهر", text(info, R.id.title_actionbar));
        assertEquals(2, count(info.getWindow().getDecorView(), R.id.rvContent));
    }

    @Test
    public void infoPageTheCityLacksIsComingSoon() {
        CityActivity city = openCity(ISFAHAN);
        homeTab(city).findViewById(R.id.rlPracticalGetToKnow).performClick();
        // Isfahan has no get-to-know page, so the click starts nothing and only shows a toast; the
        // spelling is matched exactly, so changing the message text breaks this assertion.
        assertNull(nextScreen(city));
        assertEquals("Comming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolsOpenOverviewTransportNeighbourhoodsAndBudget() {
        CityActivity city = openCity(TEHRAN);
        Fragment tools = tab(city, R.id.nav_explore);
        // The tools list has four rows, and the clicks below rely on rows 0 to 3 being overview,
        // transport, budget and neighbourhoods in that order.
        assertEquals(4, count(tools.getView(), R.id.tools_rv));

        // The last argument names the view inside the row that takes the click, so the tool's
        // listener must sit on tool_item_container.
        clickRow(tools.getView(), R.id.tools_rv, 0, R.id.tool_item_container);
        ToolCityOverviewActivity overview = start(city, ToolCityOverviewActivity.class);
        assertEquals("پایتخت پرجنب‌وجوش", text(overview, R.id.tv_strapline));
        assertEquals(4, count(overview.getWindow().getDecorView(), R.id.rvContent));

        clickRow(tools.getView(), R.id.tools_rv, 1, R.id.tool_item_container);
        ToolTransportActivity transport = start(city, ToolTransportActivity.class);
        assertEquals("رسیدن به تهران", text(transport, R.id.tv_arrive_title));
        // The transport tool splits its content into an arrive list and an around list, each with
        // two rows for Tehran.
        assertEquals(2, count(transport.getWindow().getDecorView(), R.id.rv_arrive));
        assertEquals(2, count(transport.getWindow().getDecorView(), R.id.rv_around));

        clickRow(tools.getView(), R.id.tools_rv, 2, R.id.tool_item_container);
        ToolBudgetActivity budget = start(city, ToolBudgetActivity.class);
        assertEquals("اقتصادی", text(budget, R.id.tv_budget_low_titile));
        // The money section must be visible, and its body must mention the currency word.
        assertTrue(shown(budget.findViewById(R.id.ll_money)));
        assertTrue(text(budget, R.id.tv_money_body).contains("ریال"));

        clickRow(tools.getView(), R.id.tools_rv, 3, R.id.tool_item_container);
        ToolNeighborhoodsActivity areas = start(city, ToolNeighborhoodsActivity.class);
        // Advances the main looper by 600 ms so main-thread work posted with a delay runs before
        // the map fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the polygons are drawn once Play services hands over the map
        assertTrue(areas.getSupportFragmentManager().findFragmentById(R.id.map) instanceof MySupportMapFragment);
    }

    @Test
    public void aRecycledContentRowShowsOnlyItsNewBlock() {
        // Two hand-made blocks with type codes "ti" and "te", whose rows are expected to show
        // tvTitle and tvText respectively.
        Content title = new Content();
        title.setType("ti");
        title.setCnt("عنوان");
        Content text = new Content();
        text.setType("te");
        text.setCnt("متن");
        List<Content> blocks = Arrays.asList(title, text);
        // Both adapters get the same pair of blocks, so the loop fails if either one leaves the
        // title view visible from the first bind.
        for (RecyclerView.Adapter<ContentViewHolder> adapter : Arrays.<RecyclerView.Adapter<ContentViewHolder>>asList(
                new DetailCityContentAdapter(app, blocks), new DetailPlaceContentAdapter(app, blocks))) {
            // the row that showed the title is reused for the text
            ContentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            // Binding position 0 and then 1 to the same holder mimics RecyclerView recycling a
            // row; the second bind has to hide the title view the first one showed.
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
            assertEquals(View.GONE, row.tvTitle.getVisibility());
            assertEquals(View.VISIBLE, row.tvText.getVisibility());
        }
    }
}
