/*
 * Keeps province (NavContinent) and transport (TransportInfo) lists in memory, backed by two
 * Couchbase Lite databases held on the application's database manager. The load methods query
 * every document and map each row to a model with Jackson, ignoring unknown fields. They run only
 * while the matching list is still null, so after one successful load later calls return early.
 * The save methods replace a whole database from a JSON array string and set the in-memory list at
 * the same time. The single public isFailed flag is shared by all four operations and reflects
 * only the most recent one.
 */
package com.prilario.guides.app.service;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.database.DatabaseManager;
import com.prilario.guides.app.model.NavContinent;
import com.prilario.guides.app.model.TransportInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceService extends BaseService {

    List<NavContinent> provinces;
    List<TransportInfo> transports;
    Query provincesQuery;
    Query transportsQuery;
    public Boolean isFailed = false;


    /**
     * Provinces are loaded eagerly here, but transports are not. getTransports returns null until
     * loadTransport or saveTransports has run.
     */
    public ProvinceService(Context context) {
        mContext = context;
        loadProvinces();
    }

    public void loadProvinces() {


        if (provinces == null) {
            provincesQuery = QueryBuilder.select(SelectResult.all())
                    .from(DataSource.database(TipApplication.getTipApplication().dbMgr.provinceDatabase));

            try {
                ResultSet rs = provincesQuery.execute();
                List<NavContinent> provinceList = new ArrayList<>();
                for (Result result : rs) {
                    ObjectMapper oMapper = new ObjectMapper();
                    oMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // SelectResult.all() nests each row's document under the data source's name.
                    // The key "provinces" matches the name saveProvinces opens this database with.
                    NavContinent continent = oMapper.convertValue(result.getDictionary("provinces").toMap(), NavContinent.class);
                    provinceList.add(continent);
                }

                // An empty database counts as a failure and leaves provinces null, so the next
                // call runs the query again.
                if (!provinceList.isEmpty()) {
                    provinces = provinceList;
                    isFailed = false;
                }
                else
                {
                    isFailed= true;
                }
            } catch (CouchbaseLiteException ex) {
                // After a query error, provinces keeps its earlier value, which is null because
                // this block only runs while it is null.
                isFailed = true;
                Log.e("loadProvinces::", ex.getMessage());
            }

        }


    }

    public void loadTransport() {
        if (this.transports == null) {
            transportsQuery = QueryBuilder.select(SelectResult.all())
                    .from(DataSource.database(TipApplication.getTipApplication().dbMgr.transportsDatabase));

            try {
                ResultSet rs = transportsQuery.execute();
                List<TransportInfo> result = new ArrayList<>();
                for (Result res : rs) {
                    ObjectMapper oMapper = new ObjectMapper();
                    oMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The key "transports" matches the database name used in saveTransports, for
                    // the same reason as in loadProvinces.
                    TransportInfo info = oMapper.convertValue(res.getDictionary("transports").toMap(), TransportInfo.class);
                    result.add(info);
                }

                // As with provinces, an empty result sets isFailed and leaves transports null, so
                // the next call retries the query.
                if (!result.isEmpty()) {
                    transports = result;
                    isFailed = false;
                }
                else
                {
                    isFailed = true;
                }
            } catch (CouchbaseLiteException ex) {
                Log.e("loadTransport::", ex.getMessage());
                isFailed = true;
            }
        }
    }

    public List<NavContinent> getProvinces() {
        return this.provinces;
    }

    public List<TransportInfo> getTransports() {
        return this.transports;
    }


    public void saveProvinces(String jsonString) {
        try {
            // Deleting the whole database first keeps old documents from mixing with new ones. If
            // parsing fails after the reopen, the database stays empty while provinces keeps its
            // old contents.
            if (TipApplication.getTipApplication().dbMgr.provinceDatabase != null)
                TipApplication.getTipApplication().dbMgr.provinceDatabase.delete();

            TipApplication.getTipApplication().dbMgr.provinceDatabase = DatabaseManager.getDatabaseByName("provinces");

            ObjectMapper oMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            NavContinent[] continents = oMapper.readValue(jsonString, NavContinent[].class);
            // provinces is replaced before any document is saved. If a save fails partway through,
            // the in-memory list is complete while the database holds only the documents saved so
            // far.
            provinces = Arrays.asList(continents);

            int count=0;
            for (NavContinent continent: provinces)
            {
                // Priority is the element's position in the JSON array as a string; for example,
                // the third continent gets "2".
                continent.setPriority(Integer.toString(count));
                Map<String, Object> dic = oMapper.convertValue(continent, HashMap.class);
                // No document id is given, so Couchbase Lite generates one for each saved
                // document.
                MutableDocument newProvinceDoc = new MutableDocument(dic);
                TipApplication.getTipApplication().dbMgr.provinceDatabase.save(newProvinceDoc);
                count++;
            }

            isFailed = false;

        } catch (Exception ex) {
            Log.e("saveProvinces::", ex.getMessage());
            isFailed = true;
        }
    }

    /**
     * Follows the same delete, reopen, parse and save sequence as saveProvinces, but assigns no
     * priority, so documents keep only the fields from the JSON.
     */
    public void saveTransports(String jsonString) {
        try {
            if (TipApplication.getTipApplication().dbMgr.transportsDatabase != null)
                TipApplication.getTipApplication().dbMgr.transportsDatabase.delete();

            TipApplication.getTipApplication().dbMgr.transportsDatabase = DatabaseManager.getDatabaseByName("transports");

            ObjectMapper oMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            TransportInfo[] items = oMapper.readValue(jsonString, TransportInfo[].class);
            transports = Arrays.asList(items);


            for (TransportInfo item: transports)
            {
                Map<String, Object> dic = oMapper.convertValue(item, HashMap.class);
                MutableDocument newTransportDoc = new MutableDocument(dic);

                TipApplication.getTipApplication().dbMgr.transportsDatabase.save(newTransportDoc);
            }

            isFailed = false;
        } catch (Exception ex) {
            Log.e("saveTransports::", ex.getMessage());
            isFailed = true;
        }
    }

}
