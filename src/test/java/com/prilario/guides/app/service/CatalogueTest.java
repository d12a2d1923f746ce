/*
 * Tests CityService against the test server and the app's Couchbase databases. Each test starts
 * from loadCatalogue, which waits for the session, puts a fresh CityService on the app and runs
 * its first load. The helpers then read the results back: city finds a list entry by id, state
 * reads a city document's downloadState, and count counts a database's documents. The tests check
 * the first load, a place's category name, Shiraz's download and removal, and a catalogue version
 * change.
 */
package com.prilario.guides.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.SelectResult;
import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.event.CitiesUpdeteEvent;
import com.prilario.guides.app.event.CityDataChanged;
import com.prilario.guides.app.event.CityDownloadingEvent;
import com.prilario.guides.app.model.FCity;
import com.prilario.guides.app.model.Place;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The city catalogue's first load, a city's download and removal and the update check, as its data layer does them. */
public class CatalogueTest extends AppTest {

    /**
     * Replacing app.cityService makes each test load through a new service, not one left over from
     * app start. Loading counts as done only when the last CityDataChanged has mode LOADED and
     * getAllCities is non-null.
     */
    private CityService loadCatalogue() {
        awaitSession();
        app.cityService = new CityService(app);
        app.cityService.loadCities(true);
        await(() -> last(CityDataChanged.class) != null && "LOADED".equals(last(CityDataChanged.class).getMode())
                && app.cityService.getAllCities() != null);
        return app.cityService;
    }

    private FCity city(CityService cityService, String id) {
        for (FCity city : cityService.getCities()) {
            if (id.equals(city.get_id())) return city;
        }
        return null;
    }

    private int state(String id) {
        // Reads the city's document in citiesDatabase directly; for a city with no document there,
        // getDocument gives null and this line throws NullPointerException.
        return app.dbMgr.citiesDatabase.getDocument(id).getInt("downloadState");
    }

    private static int count(Database database) throws Exception {
        int n = 0;
        // Counts documents by walking every row of a select-all query over the database; the row
        // contents are never read.
        for (Result ignored : QueryBuilder.select(SelectResult.all()).from(DataSource.database(database)).execute()) n++;
        return n;
    }

    @Test
    public void firstLoadStoresCatalogueWithAvailableHeader() throws Exception {
        CityService cityService = loadCatalogue();
        List<FCity> cities = cityService.getCities();
        // Before any download the list begins with the entry whose id is "-2"; after a download
        // the test below expects "-1" first and the city next.
        assertEquals("-2", cities.get(0).get_id());
        assertEquals(4, count(app.dbMgr.provinceDatabase));
        assertEquals(2, count(app.dbMgr.transportsDatabase));
        assertFalse(app.categoryInfoService.isFailed);
        assertNotNull(app.categoryInfoService.getCategoryByKey("cat-cafe"));
        assertEquals(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state(), state(TEHRAN));
        assertEquals(FCity.DownloadState.NOT_AVAILABLE.getDownload_state(), state("tabriz"));
    }

    /** A place that lists a category the catalogue lacks is named by the categories it has. */
    @Test
    public void placeIsNamedByItsKnownCategories() {
        loadCatalogue();
        Place place = new Place();
        place.setCategory_ids(Arrays.asList("cat-gone", "cat-cafe"));
        // The unknown "cat-gone" adds nothing, and the one known category's name comes out
        // followed by a single space.
        assertEquals("کافه ", place.getCategoriesName());
    }

    @Test
    public void downloadedCityMovesToMyGuidesAndRemovalDeletesItsPlaces() throws Exception {
        CityService cityService = loadCatalogue();
        cityService.downloadCity(SHIRAZ);
        await(() -> last(CityDownloadingEvent.class) != null
                && last(CityDownloadingEvent.class).getDownloadProgressStatus().getProgress() == 100);
        assertEquals(FCity.DownloadState.DOWNLOADED.getDownload_state(), state(SHIRAZ));
        assertTrue(count(DatabaseManager.getDatabaseByName(SHIRAZ)) > 0);
        List<FCity> cities = cityService.getCities();
        assertEquals("-1", cities.get(0).get_id());
        assertEquals(SHIRAZ, cities.get(1).get_id());

        // Removal resets the state to NOT_DOWNLOADED and leaves Shiraz's own database empty, with
        // no wait between the call and the checks.
        cityService.cityRemove(city(cityService, SHIRAZ));
        assertEquals(FCity.DownloadState.NOT_DOWNLOADED.getDownload_state(), state(SHIRAZ));
        assertEquals(0, count(DatabaseManager.getDatabaseByName(SHIRAZ)));
    }

    @Test
    public void newCatalogueVersionRefreshesCities() {
        CityService cityService = loadCatalogue();
        String version = server.version;
        try {
            // Appending "1" makes the server report a different version, for example "3" becomes
            // "31"; the finally block restores the old one even when the assertion fails.
            server.version = version + "1";
            cityService.citiesVersionAPI();
            assertTrue(awaitEvent(CitiesUpdeteEvent.class).isUpdated());
        } finally {
            server.version = version;
        }
    }
}
