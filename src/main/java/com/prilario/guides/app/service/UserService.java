/*
 * Manages the app user's session against a remote subscriber API. At construction it restores the
 * cached user from the local options database, then either replays stored credentials through
 * login2 or registers a guest; the token, mobile and password are kept in secure preferences and
 * reused by later requests. Each network method builds a form map and calls the inherited
 * makeRequest, passing the session token where needed. On success it updates shared state (user,
 * credentials, view count, subscription list), and most methods then post an event on the
 * application bus. Sign-up and password recovery are multi-step flows that callers drive in order,
 * with step strings carried in the posted events.
 */
package com.prilario.guides.app.service;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.Request;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Document;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilario.guides.app.TipApplication;
import com.prilario.guides.app.event.CardEvent;
import com.prilario.guides.app.event.DetailUserEvent;
import com.prilario.guides.app.event.LoginEvent;
import com.prilario.guides.app.event.LogoutEvent;
import com.prilario.guides.app.event.RegisterEvent;
import com.prilario.guides.app.event.RememberEvent;
import com.prilario.guides.app.event.SubscriptionsBuyedEvent;
import com.prilario.guides.app.event.SubscriptionsEvent;
import com.prilario.guides.app.event.VerifyEvent;
import com.prilario.guides.app.model.Subscription;
import com.prilario.guides.app.model.User;
import com.prilario.guides.app.model.UserSubs;
import com.prilario.guides.app.utils.AnalyticsHelper;
import com.prilario.guides.app.utils.MSharedPreferences;
import com.prilario.guides.app.utils.SecureDate;
import com.prilario.guides.app.utils.SharedPrefsCache;
import com.prilario.guides.app.utils.Utils;
import com.prilario.guides.app.utils.VolleyCallback;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseService, which supplies the mContext field assigned in the constructor and the
 * makeRequest method that every network call here goes through.
 */
public class UserService extends BaseService {

    /**
     * Current user profile, null until getLocalUser finds a stored row or saveUser parses a server
     * response. orderStatus and isGuest dereference it directly, so callers need a loaded user
     * before using them.
     */
    private User user;
    /**
     * Set true by setToken right after it issues its login or guest request, and again in each
     * success callback that stores new credentials.
     */
    public boolean isLoaded = false;
    /**
     * Mirrors the "logedin" preference written by logedin(); it starts false in each new instance
     * and stays false for guest sessions.
     */
    public boolean isLogedin = false;

    /**
     * Kept from getLocalUser; selects every row of the options database.
     */
    Query optionsQuery;

    /**
     * Cached copy of the secure "views" preference; the constructor seeds it, and setViews,
     * minusViews and checkViews update the field and the stored value together.
     */
    private int views = 0;
    private MSharedPreferences mSharedPreferences;

    /**
     * Subscription plans from the last successful subscriptionAPI or checkoutAPI response; null
     * before either one succeeds.
     */
    private List<Subscription> subscriptions;

    SharedPrefsCache sharedPrefsCache;

    /**
     * Order matters here: the view count and cached user are loaded from local storage first, so
     * they are in place before setToken starts the network login or guest registration. A missing
     * views value leaves views at 0, while a non-numeric one makes Integer.parseInt throw.
     */
    public UserService(Context mContext) {
        this.mContext = mContext;
        mSharedPreferences = MSharedPreferences.getInstance(mContext);
        sharedPrefsCache = TipApplication.getTipApplication().getSharedPrefsCache();

        String sharedViews = getSharedViews();
        if (sharedViews != null)
            views = Integer.parseInt(sharedViews);

        getLocalUser();
        this.setToken(false);
    }

    /**
     * Converts each row's "options" dictionary into a User. With several rows the last one read
     * wins, and with none, user keeps its current value. Unknown properties are ignored, so stored
     * keys without a matching User field don't abort the conversion. Query failures are only
     * logged.
     */
    private void getLocalUser() {
        try {
            this.optionsQuery = QueryBuilder.select(SelectResult.all())
                    .from(DataSource.database(TipApplication.getTipApplication().dbMgr.optionsDatabase));
            ResultSet rows = optionsQuery.execute();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (Result row : rows) {
                Map<String, Object> item = row.getDictionary("options").toMap();
                user = objectMapper.convertValue(item, User.class);
            }
        } catch (CouchbaseLiteException e){
            Log.e("getLocalUser::",e.getLocalizedMessage());
        }
    }

    /**
     * Only a changed token triggers any work. The previous value is kept as fcm_old_token, and the
     * updated flag is cleared before the upload, so fcm_token_updated turns true only in APIFCM's
     * success callback. Objects.equals also handles the first run, when no token has been stored
     * yet.
     */
    public void setFCMToken(String token) {
        String firebaseToken = getSharedFCMToken();
        if (!Objects.equals(firebaseToken, token)) {
            mSharedPreferences.putString("fcm_old_token", firebaseToken);
            mSharedPreferences.putString("fcm_token", token);
            mSharedPreferences.putBoolean("fcm_token_updated", false);
            this.APIFCM(token, firebaseToken);
        }
    }

    /**
     * Sends nothing unless a session token is stored, in which case fcm_token_updated stays false.
     * The old token is added to the request only when one is known.
     */
    public void APIFCM(String token, String oldToken) {
        Map<String, String> data = new HashMap<>();
        data.put("FCMToken", token);
        if (oldToken != null)
            data.put("FCMOldToken", oldToken);
        if (getSharedToken() != null) {
            this.makeRequest("https://service.example/api/v1/subscriber/fcm-update", getSharedToken(), data, Request.Method.POST, new VolleyCallback() {

                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    // This flag is the only record that the server accepted the current token.
                    mSharedPreferences.putBoolean("fcm_token_updated", true);
                }

                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError(String response) throws Exception {
                    Log.e("APIFCM::", response);
                }
            });
        }
    }

    /**
     * Chooses how to obtain a session. When ignore is set, which is what the 401 handlers pass, a
     * new guest registration is forced; a missing stored mobile or password leads to the same
     * path. Otherwise the stored pair is replayed silently through login2. Both getters return ""
     * instead of null, so the equals("") checks are enough here.
     */
    public void setToken(boolean ignore) {
        String mobile = getSharedMobile();
        String password = getSharedPassword();
        if (ignore || mobile.equals("") || password.equals(""))
            registerGuest(null, null, ignore);
        else
            login2(mobile, password);

        this.isLoaded = true;
    }

    private String getSharedMobile() {
        String mobile = mSharedPreferences.getSecurePreferences().getString("mobile");
        return mobile != null ? mobile : "";
    }

    private String getSharedPassword() {
        String password = mSharedPreferences.getSecurePreferences().getString("password");
        return password != null ? password : "";
    }

    public String getCurrentToken() {
        return this.getSharedToken();
    }

    private String getSharedToken() {
        return mSharedPreferences.getSecurePreferences().getString("token");
    }

    private String getSharedFCMToken() {
        return mSharedPreferences.getString("fcm_token", null);
    }

    /**
     * Returns the raw stored string or null; callers parse it themselves.
     */
    private String getSharedViews() {
        return mSharedPreferences.getSecurePreferences().getString("views");
    }

    /**
     * Interactive login. Unlike login2, it reports the outcome through LoginEvent and passes false
     * as the second argument to AnalyticsHelper.logLogin. Stored views are sent only when a failed
     * ViewsApi left the viewapi marker set to this same mobile, so a pending count is handed over
     * once; the marker is removed on success. old_email_phone carries the mobile of the session
     * being replaced.
     */
    public void login(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email_phone", mobile);
        params.put("password", password);
        params.put("vcode", String.valueOf(350));
        params.put("vname", "3.5");
        params.put("uid", Utils.getUniquePsuedoID());
        params.put("market", "direct");
        String viewapi = mSharedPreferences.getSecurePreferences().getString("viewapi");
        if (viewapi != null && viewapi.equals(mobile))
            params.put("views", getSharedViews());
        params.put("old_email_phone",getSharedMobile());

        String token = getSharedFCMToken();
        if (token != null)
            params.put("FCMToken", token);
        this.makeRequest("https://service.example/api/v1/subscriber/login", null, params, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // The success branch runs when the response's error field is missing or null; any
                // value there sends its text to the failure branch.
                boolean hasError = response.isNull("error");
                if (hasError) {
                    mSharedPreferences.getSecurePreferences().removeValue("viewapi");
                    String timestamp = response.getString("timestamp");
                    // The response timestamp goes to SecureDate, whose getDate supplies "today"
                    // for hasSubscription and deadLineSubscription.
                    SecureDate.getInstance().storeServerDate(timestamp);
                    String str_user = response.getString("user");
                    saveUser(str_user);
                    String token = response.getString("token");
                    // The password the user typed is stored, so setToken can replay it through
                    // login2 on the next start.
                    setCridentals(mobile, password, token);
                    isLoaded = true;
                    TipApplication.getTipApplication().getBus().post(new LoginEvent(true, "", false));
                    // A mobile containing "xx" is still stored and used, but it does not set the
                    // logged-in flag, so isLogedin keeps its previous value.
                    if(!mobile.contains("xx"))
                         logedin(true);
                    AnalyticsHelper.logLogin(mobile,false);
                    AdTrace.trackEvent(new AdTraceEvent("LOGIN_EVENT_TOKEN"));
                } else {
                    TipApplication.getTipApplication().getBus().post(new LoginEvent(false, response.getString("error"), true));
                }
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                // A "401" first replaces the session with a fresh guest registration, and the
                // LoginEvent below is still posted. Error text containing NoConnectionError
                // produces "dialog" as the event message; any other error produces a fixed error
                // message.
                if (response.equals("401"))
                    setToken(true);
                if (response.contains("NoConnectionError")) {
                    TipApplication.getTipApplication().getBus().post(new LoginEvent(false, "dialog", true));
                } else {
                    TipApplication.getTipApplication().getBus().post(new LoginEvent(false, "خطایی رخ داده", true));
                    Log.e("login::", response);
                }
            }
        });
    }

    private void setCridentals(String mobile, String password, String token) {
        mSharedPreferences.getSecurePreferences().put("token", token);
        mSharedPreferences.getSecurePreferences().put("mobile", mobile);
        mSharedPreferences.getSecurePreferences().put("password", password);
    }

    /**
     * Silent login used by setToken. It sends the same request as login, but it also leaves out an
     * empty FCM token, posts no LoginEvent, passes true to logLogin, and falls back to guest
     * registration on a server error.
     */
    public void login2(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email_phone", mobile);
        params.put("password", password);
        params.put("vcode", String.valueOf(350));
        params.put("vname", "3.5");
        params.put("uid", Utils.getUniquePsuedoID());
        params.put("market", "direct");
        String viewapi = mSharedPreferences.getSecurePreferences().getString("viewapi");
        if (viewapi != null && viewapi.equals(mobile))
            params.put("views", getSharedViews());
        params.put("old_email_phone",getSharedMobile());

        String token = getSharedFCMToken();
        if (token != null && !token.isEmpty())
            params.put("FCMToken", token);

        this.makeRequest("https://service.example/api/v1/subscriber/login", null, params, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean hasError = response.isNull("error");
                if (hasError) {
                    mSharedPreferences.getSecurePreferences().removeValue("viewapi");
                    String timestamp = response.getString("timestamp");
                    SecureDate.getInstance().storeServerDate(timestamp);
                    String str_user = response.getString("user");
                    saveUser(str_user);
                    String token = response.getString("token");
                    setCridentals(mobile, password, token);
                    isLoaded = true;
                    if(!mobile.contains("xx"))
                        logedin(true);
                    AnalyticsHelper.logLogin(mobile,true);
                    AdTrace.trackEvent(new AdTraceEvent("LOGIN_EVENT_TOKEN"));
                } else {
                    // Stored credentials that the server rejects are replaced by a new guest
                    // session through setToken(true).
                    setToken(true);
                }
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                Log.e("login2::", response);
            }
        });
    }

    /**
     * Refreshes the user from the server with the current token. On success the user is saved and
     * a DetailUserEvent is posted; if the saved data shows an active subscription, the purchase
     * event and tracking call follow. A response with an error field posts nothing, while a
     * transport error posts DetailUserEvent(false).
     */
    public void detailAPI() {
        this.makeRequest("https://service.example/api/v1/subscriber/detail", this.getSharedToken(), null, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean hasError = response.isNull("error");
                if (hasError) {
                    String str_user = response.getString("user");
                    saveUser(str_user);
                    TipApplication.getTipApplication().getBus().post(new DetailUserEvent(true, ""));
                    // This runs after saveUser, so hasSubscription checks the data just received.
                    if (hasSubscription()) {
                        AdTrace.trackEvent(new AdTraceEvent("SUBSCRIPTION_EVENT_TOKEN"));
                        TipApplication.getTipApplication().getBus().post(new SubscriptionsBuyedEvent(true, ""));
                    }
                }

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                Log.e("detailAPI::", response);
                TipApplication.getTipApplication().getBus().post(new DetailUserEvent(false, ""));
            }
        });
    }

    /**
     * Returns true when any subscription's end time is at or after SecureDate's current date;
     * compareTo <= 0 means an end equal to today still counts as active. With no user, or no
     * subscription data, the result is false.
     */
    public boolean hasSubscription() {
        Date today = SecureDate.getInstance().getDate();
        if (user == null || user.getSubs_data() == null) {
            return false;
        }
        for (UserSubs userSubs : user.getSubs_data()) {
            if (today.compareTo(userSubs.endDateTime) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only checks that subscription records exist, whatever their end dates. A user with an active
     * subscription also passes, so an expired-only state is the case where this returns true while
     * hasSubscription returns false.
     */
    public boolean hasExpiredSubscription() {
        return (user != null && user.getSubs_data() != null && user.getSubs_data().length > 0);
    }

    /**
     * Formats the time left until the latest subscription end as Persian text with at most two
     * units. Any exception is logged and turns into a fixed error string instead of propagating.
     */
    public String deadLineSubscription() {
        try {
            Date today = SecureDate.getInstance().getDate();
            Date date_tmp = SecureDate.getInstance().getDate();
            if (user == null || user.getSubs_data() == null) {

            } else {
                // keep the latest end date among the subscriptions
                for (UserSubs userSubs : user.getSubs_data()) {
                    // Only an end date at or after the current candidate replaces it. Past
                    // subscriptions therefore never move date_tmp, and the loop finishes on the
                    // latest end that is not in the past.
                    if (date_tmp.compareTo(userSubs.endDateTime) <= 0) {
                        date_tmp = userSubs.endDateTime;
                    }
                }
            }
            // When no end date moved date_tmp, it holds its own clock reading; null is returned
            // only if that compares equal to today, and otherwise the difference is formatted.
            if (date_tmp.compareTo(today) != 0) {
                long diff = date_tmp.getTime() - today.getTime();

                // Each unit is the remainder after the next larger one. For example, diff =
                // 90,061,000 ms gives 1 second, 1 minute, 1 hour and 1 day.
                long diffSeconds = (diff / 1000) % 60;
                long diffMinutes = (diff / (60 * 1000)) % 60;
                long diffHours = (diff / (60 * 60 * 1000)) % 24;
                long diffDays = diff / (24 * 60 * 60 * 1000);

                // The largest non-zero unit leads, followed by the next one only when that is
                // non-zero. For example, 1 day 1 hour gives the day-and-hour text, exactly 2 days
                // gives the days-only text, and 30 seconds falls through to the seconds text.
                if (diffDays > 0) {
                    if (diffHours != 0)
                        return diffDays + "روز و " + diffHours + "ساعت دیگر ";
                    else
                        return diffDays + "روز دیگر ";
                } else if (diffHours > 0) {
                    if (diffMinutes != 0)
                        return diffHours + "ساعت و " + diffMinutes + "دقیقه دیگر ";
                    else
                        return diffHours + "ساعت دیگر ";
                } else if (diffMinutes > 0) {
                    return diffMinutes + "دقیقه دیگر ";
                } else {
                    return diffSeconds + "ثانیه دیگر ";
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("deadLineSubscription::", e.getMessage());
            return "خطا";
        }

    }

    /**
     * Returns true when a subscription with this order id has its status set. It requires user and
     * its subscription data to be loaded, because both are read directly.
     */
    public boolean orderStatus(String id) {
        for (UserSubs userSubs : user.getSubs_data()) {
            if (userSubs.getOrderId().equals(id) && userSubs.status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the server's user JSON and mirrors it into the options database as the single
     * document "userdata" and into preferences. The stored map is converted from the parsed User,
     * so fields that User doesn't declare are dropped from the stored copy. The old document is
     * deleted before the new one is saved, and a failed delete is logged while the save is still
     * attempted. An exception anywhere skips the remaining steps; if readValue itself fails, user
     * keeps its previous value.
     */
    private void saveUser(String userStr) {
        try {
            ObjectMapper objectMapper = (new ObjectMapper()).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            user = objectMapper.readValue(userStr, User.class);
            noticeTag();
            Map<String, Object> mutableEntry = objectMapper.convertValue(user, HashMap.class);
            MutableDocument entry = new MutableDocument("userdata", mutableEntry);

            Document document = TipApplication.getTipApplication().dbMgr.optionsDatabase.getDocument("userdata");
            if (document != null) {
                MutableDocument mutableDocument = document.toMutable();
                try {
                    TipApplication.getTipApplication().dbMgr.optionsDatabase.delete(mutableDocument);
                } catch (CouchbaseLiteException e) {
                    Log.e("saveUser1::", e.getMessage());
                }
            }
            try {
                TipApplication.getTipApplication().dbMgr.optionsDatabase.save(entry);
            } catch (CouchbaseLiteException e) {
                Log.e("saveUser2::", e.getMessage());
            }

            // The server's view count overwrites the local one in both the field and the
            // preference.
            setViews(user.getViews());

            // Favorites are written to the cache only when the list is non-empty, so an empty or
            // missing list leaves the cached places untouched.
            if (user.getFavorites() != null && user.getFavorites().size() > 0)
                sharedPrefsCache.savePlaces(user.getFavorites());

        } catch (Exception ex) {
            Log.e("saveUser::", ex.getMessage());
        }

    }

    /**
     * Sends the current views and FCM token, then takes the mobile, password, token and user
     * returned by the server as the new session and clears the logged-in flag. Failures post an
     * error LogoutEvent, and a 401 also starts a guest registration.
     */
    public void logout() {
        String token = getSharedFCMToken();
        Map<String, String> data = new HashMap<>();
        if (token != null)
            data.put("FCMToken", token);
        data.put("uid", Utils.getUniquePsuedoID());
        data.put("views", getSharedViews());

        this.makeRequest("https://service.example/api/v1/subscriber/logout", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                String token;
                String timestamp = response.getString("timestamp");
                SecureDate.getInstance().storeServerDate(timestamp);
                AnalyticsHelper.logLogout(getSharedMobile());
                TipApplication.getTipApplication().getBus().post(new LogoutEvent(true, "", false));
                logedin(false);
                String mobile = response.getString("mobile");
                String password = response.getString("password");
                token = response.getString("token");
                setCridentals(mobile, password, token);
                isLoaded = true;
                String str_user = response.getString("user");
                saveUser(str_user);
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                Log.e("logout::", response);
                TipApplication.getTipApplication().getBus().post(new LogoutEvent(false, "", true));
            }
        });
    }

    /**
     * Writes the preference and the field together so that the two agree.
     */
    private void logedin(boolean islogedin) {
        this.mSharedPreferences.putBoolean("logedin", islogedin);
        this.isLogedin = islogedin;
    }

    /**
     * Step 1 of password recovery. RememberEvent carries the step "1", the mobile and an error
     * flag, along with the server's message on success or its error text on failure.
     */
    public void remember(String mobile) {
        Map<String, String> data = new HashMap<>();
        data.put("email_phone", mobile);
        this.makeRequest("https://service.example/api/v1/subscriber/remember1", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean hasError = response.isNull("error");
                if (hasError) {
                    TipApplication.getTipApplication().getBus().post(new RememberEvent(response.getString("message"), "1", mobile, false));
                } else {
                    TipApplication.getTipApplication().getBus().post(new RememberEvent(response.getString("error"), "1", mobile, true));
                }
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                Log.e("logrememberout::", response);
                TipApplication.getTipApplication().getBus().post(new RememberEvent("خطایی رخ داده", "1", mobile, true));
            }

        });
    }
    /**
     * Step 2 of recovery sends the SMS code for the mobile; its events carry step "2" and follow
     * the same message and error convention as step 1.
     */
    public void rememberVerify(String mobile,String verify) {
        Map<String, String> data = new HashMap<>();
        data.put("email_phone", mobile);
        data.put("sms_token", verify);
        this.makeRequest("https://service.example/api/v1/subscriber/remember2", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean hasError = response.isNull("error");
                if (hasError) {
                    TipApplication.getTipApplication().getBus().post(new RememberEvent(response.getString("message"), "2", mobile, false));
                } else {
                    TipApplication.getTipApplication().getBus().post(new RememberEvent(response.getString("error"), "2", mobile, true));
                }
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                Log.e("rememberVerify::", response);
                TipApplication.getTipApplication().getBus().post(new RememberEvent("خطایی رخ داده", "2", mobile, true));
            }

        });
    }
    /**
     * Step 3 of recovery sets a new password. On success the session switches to this mobile, the
     * new password is stored as the credential, and the user is marked logged in. A server failure
     * with state 4 is reported as step "4"; any other failure is reported as step "3".
     */
    public void rememberPassword(String mobile,String password,String confirmPassword) {
        Map<String, String> data = new HashMap<>();
        data.put("email_phone", mobile);
        data.put("password", password);
        data.put("password_confirmation", confirmPassword);
        data.put("uid", Utils.getUniquePsuedoID());
        this.makeRequest("https://service.example/api/v1/subscriber/remember3", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean hasError = response.isNull("error");
                if (hasError) {
                    String timestamp = response.getString("timestamp");
                    SecureDate.getInstance().storeServerDate(timestamp);
                    String str_user = response.getString("user");
                    saveUser(str_user);
                    String token = response.getString("token");
                    setCridentals(mobile, password, token);
                    isLoaded = true;
                    String fcmToken = response.getString("fcmToken");
                    String firebaseToken = getSharedFCMToken();
                    // The argument order sends the locally stored FCM token as the new one and the
                    // token held by the server as the old one, so the server record follows this
                    // device. Nothing is sent when no local token exists or the two already match.
                    if (firebaseToken != null)
                        if (!fcmToken.equals(firebaseToken)) {
                            APIFCM(firebaseToken, fcmToken);
                        }
                    TipApplication.getTipApplication().getBus().post(new RememberEvent(response.getString("message"), "3", mobile, false));
                    logedin(true);
                } else {
                    int status = response.getInt("state");
                    if(status == 4)
                         TipApplication.getTipApplication().getBus().post(new RememberEvent(response.getString("error"), "4", mobile, true));
                    else
                         TipApplication.getTipApplication().getBus().post(new RememberEvent(response.getString("error"), "3", mobile, true));
                }
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                Log.e("rememberPassword::", response);
                TipApplication.getTipApplication().getBus().post(new RememberEvent("خطایی رخ داده", "3", mobile, true));
            }

        });
    }

    /**
     * Step 1 of sign-up. It sends the current views count, device fields and a fresh password, and
     * posts RegisterEvent with step "1"; success also records the sign-up in analytics and
     * tracking.
     */
    public void register(String mobile) {
        String token = getSharedFCMToken();
        Map<String, String> data = new HashMap<>();
        if (token != null)
            data.put("FCMToken", token);
        data.put("mobile", mobile);
        // Each sign-up gets its own random password, kept until registerVerify stores it alongside
        // the returned token (the app may be closed while the user reads the SMS).
        String password = UUID.randomUUID().toString();
        mSharedPreferences.getSecurePreferences().put("register_password", password);
        data.put("password", password);
        data.put("views", String.valueOf(views));
        data.put("uid", Utils.getUniquePsuedoID());
        data.put("vcode", String.valueOf(350));
        data.put("vname", "3.5");
        data.put("market", "direct");
        this.makeRequest("https://service.example/api/v1/subscriber/register2", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean hasError = response.isNull("error");
                if (hasError) {
                    AnalyticsHelper.logSignup(mobile);
                    AdTrace.trackEvent(new AdTraceEvent("SIGNUP_EVENT_TOKEN"));
                    TipApplication.getTipApplication().getBus().post(new RegisterEvent(response.getString("message"), "1", mobile, false));
                } else {
                    TipApplication.getTipApplication().getBus().post(new RegisterEvent(response.getString("error"), "1", mobile, true));
                }
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                Log.e("register::", response);
                TipApplication.getTipApplication().getBus().post(new RegisterEvent("خطایی رخ داده", "1", mobile, true));
            }

        });
    }

    /**
     * Step 2 of sign-up checks the SMS code. On success the returned user and token are stored
     * together with the mobile, and the user is marked logged in. old_email_phone sends the mobile
     * of the session being replaced. Failures post VerifyEvent with the error flag set.
     */
    public void registerVerify(String mobile, String verify) {
        Map<String, String> data = new HashMap<>();
        data.put("mobile", mobile);
        data.put("sms_token", verify);
        data.put("old_email_phone",getSharedMobile());
        data.put("views", String.valueOf(views));
        data.put("uid", Utils.getUniquePsuedoID());
        this.makeRequest("https://service.example/api/v1/subscriber/verify2", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                boolean hasError = response.isNull("error");
                if (hasError) {
                    String timestamp = response.getString("timestamp");
                    SecureDate.getInstance().storeServerDate(timestamp);
                    String str_user = response.getString("user");
                    saveUser(str_user);
                    String token = response.getString("token");
                    // This matches the password that register sent for this mobile.
                    setCridentals(mobile, mSharedPreferences.getSecurePreferences().getString("register_password"), token);
                    isLoaded = true;
                    logedin(true);
                    TipApplication.getTipApplication().getBus().post(new VerifyEvent(response.getString("message"), mobile, false));
                } else {
                    TipApplication.getTipApplication().getBus().post(new VerifyEvent(response.getString("error"), mobile, true));
                }
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                if (response.equals("401"))
                    setToken(true);
                TipApplication.getTipApplication().getBus().post(new VerifyEvent("خطایی رخ داده است", mobile, true));
                Log.e("registerVerify::", response);
            }
        });
    }

    /**
     * Creates a session without user input; the server returns the mobile, password and token to
     * store, and the logged-in flag is cleared. Mobile and password are sent only when both are
     * given. Views are sent only when ignore is true, which is the path where an existing session
     * is being replaced. This method has no 401 handling, so it never re-enters setToken.
     */
    public void registerGuest(String mobile, String password, Boolean ignore) {
        String firebaseToken = getSharedFCMToken();
        Map<String, String> data = new HashMap<>();
        data.put("tkn","GUEST_REGISTER_TOKEN");
        if (firebaseToken != null)
            data.put("FCMToken", firebaseToken);
        if (mobile != null && password != null) {
            data.put("mobile", mobile);
            data.put("password", password);
        }
        if(ignore)
            data.put("views", String.valueOf(this.getViews()));
        data.put("uid", Utils.getUniquePsuedoID());
        data.put("vcode", String.valueOf(350));
        data.put("vname", "3.5");
        data.put("market", "direct");
        this.makeRequest("https://service.example/api/v1/subscriber/guest_register", null, data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                String timestamp = response.getString("timestamp");
                SecureDate.getInstance().storeServerDate(timestamp);
                String mobile = response.getString("mobile");
                String password = response.getString("password");
                String token = response.getString("token");
                setCridentals(mobile, password, token);
                logedin(false);
                isLoaded = true;
                // The server's views value replaces the local count, and a non-numeric value makes
                // parseInt throw inside the callback.
                setViews(Integer.parseInt(response.getString("views")));

                String fcmToken = response.getString("fcmToken");
                String firebaseToken = getSharedFCMToken();
                if (firebaseToken != null)
                    if (!fcmToken.equals(firebaseToken)) {
                        APIFCM(firebaseToken, fcmToken);
                    }

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                // Only connection errors reach listeners, through a RegisterEvent with step "1"
                // and a null mobile; every other failure is only logged.
                if (response.contains("NoConnectionError")) {
                    TipApplication.getTipApplication().getBus().post(new RegisterEvent(response, "1", null, true));
                }
                Log.e("registerGuest::", response);
            }

        });
    }

    /**
     * Treats any stored mobile that contains "x" as a guest; the user must be loaded before this
     * is called.
     */
    public boolean isGuest() {
        if (user.getMobile().contains("x"))
            return true;
        return false;
    }

    /**
     * Fetches plans only when a session token exists; method 1 is Volley's POST constant. A
     * successful parse replaces subscriptions with the fixed-size list from Arrays.asList, while
     * parse failures and transport errors post SubscriptionsEvent(false).
     */
    public void subscriptionAPI() {
        Map<String, String> data = new HashMap<>();
        data.put("market", "direct");
        if (this.getSharedToken() != null) {
            this.makeRequest("https://service.example/api/v1/subscriptions", this.getSharedToken(), null, 1, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String str_subscriptions = response.getString("subscriptions");
                        ObjectMapper objectMapper = (new ObjectMapper()).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        subscriptions = Arrays.asList(objectMapper.readValue(str_subscriptions, Subscription[].class));
                        TipApplication.getTipApplication().getBus().post(new SubscriptionsEvent(true, "ok"));
                    } catch (Exception ex) {
                        Log.e("subscriptionAPI1::", ex.getMessage());
                        TipApplication.getTipApplication().getBus().post(new SubscriptionsEvent(false, "nok"));
                    }
                }

                @Override
                public void onSuccess(String response) throws JSONException {

                }

                @Override
                public void onError(String response) throws Exception {
                    TipApplication.getTipApplication().getBus().post(new SubscriptionsEvent(false, "nok"));
                    Log.e("subscriptionAPI2::", response);
                }
            });
        }
    }

    /**
     * Starts a purchase for sku and type, and only when a session token exists. The order's oid
     * and the response's url are posted in a successful CardEvent. A missing field throws inside
     * the try block and posts the failure event instead.
     */
    public void cardAPI(String sku, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("sku", sku);
        data.put("type", type);
        if (this.getSharedToken() != null) {
            this.makeRequest("https://service.example/api/v1/card", this.getSharedToken(), data, 1, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject order = response.getJSONObject("order");
                        String oid = order.getString("oid");

                        String src = response.getString("url");
                        TipApplication.getTipApplication().getBus().post(new CardEvent(true, oid, src, null, "ok"));

                    } catch (Exception ex) {
                        Log.e("cardAPI1::", ex.getMessage());
                        TipApplication.getTipApplication().getBus().post(new CardEvent(false, null, null, null, "nok"));
                    }
                }

                @Override
                public void onSuccess(String response) throws JSONException {

                }

                @Override
                public void onError(String response) throws Exception {
                    TipApplication.getTipApplication().getBus().post(new CardEvent(false, null, null, null, "nok"));
                    Log.e("cardAPI2::", response);
                }
            });
        }
    }

    /**
     * Confirms order oid; like subscriptionAPI, it replaces subscriptions from the response before
     * posting a successful SubscriptionsEvent, and it requires a session token.
     */
    public void checkoutAPI(String oid) {
        Map<String, String> data = new HashMap<>();
        data.put("oid", oid);
        if (this.getSharedToken() != null) {
            this.makeRequest("https://service.example/api/v1/checkout", this.getSharedToken(), data, 1, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String str_subscriptions = response.getString("subscriptions");
                        ObjectMapper objectMapper = (new ObjectMapper()).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        subscriptions = Arrays.asList(objectMapper.readValue(str_subscriptions, Subscription[].class));
                        TipApplication.getTipApplication().getBus().post(new SubscriptionsEvent(true, "ok"));
                    } catch (Exception ex) {
                        Log.e("checkoutAPI1::", ex.getMessage());
                        TipApplication.getTipApplication().getBus().post(new SubscriptionsEvent(false, "ok"));
                    }
                }

                @Override
                public void onSuccess(String response) throws JSONException {

                }

                @Override
                public void onError(String response) throws Exception {
                    Log.e("checkoutAPI2::", response);
                    TipApplication.getTipApplication().getBus().post(new SubscriptionsEvent(false, "ok"));
                }
            });
        }
    }

    /**
     * Sends the coordinates as decimal strings; the response is ignored and errors are only
     * logged.
     */
    public void locationApi(Location location) {
        Map<String, String> data = new HashMap<>();
        data.put("lat", Double.toString(location.getLatitude()));
        data.put("long", Double.toString(location.getLongitude()));
        this.makeRequest("https://service.example/api/v1/subscriber/location", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                Log.e("locationApi::", response);
            }
        });
    }

    /**
     * Sends a log type, and every outcome is only written to the log.
     */
    public void logApi(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        this.makeRequest("https://service.example/api/v1/subscriber/log", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                Log.e("locationApi::", "dfsfsdf");
            }

            @Override
            public void onSuccess(String response) {
                Log.e("locationApi::", response);
            }

            @Override
            public void onError(String response) throws Exception {
                Log.e("locationApi::", response);
            }
        });
    }

    /**
     * Pushes the local count to the server. On failure the current mobile is stored as viewapi,
     * which makes the next login or login2 for that same mobile send the stored views again; a
     * success clears the marker.
     */
    public void ViewsApi() {
        Map<String, String> data = new HashMap<>();
        data.put("views", Integer.toString(this.getViews()));
        this.makeRequest("https://service.example/api/v1/subscriber/views-update", this.getSharedToken(), data, 1, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                mSharedPreferences.getSecurePreferences().removeValue("viewapi");
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                Log.e("ViewsApi::", response);
                mSharedPreferences.getSecurePreferences().put("viewapi",getSharedMobile());
            }
        });
    }
    /**
     * Uploads the cached places string, sending "none" in place of an empty cache so that the
     * field is never empty.
     */
    public void favoritesApi() {
        Map<String, String> data = new HashMap<>();
        if(sharedPrefsCache.getSavedPlaces().equals(""))
            data.put("fav", "none");
        else
            data.put("fav", sharedPrefsCache.getSavedPlaces());
        this.makeRequest("https://service.example/api/v1/subscriber/favorites-update", this.getSharedToken(), data, Request.Method.POST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String response) throws Exception {
                Log.e("favoritesApi::", response);
            }
        });
    }
    public User getUser() {
        return this.user;
    }

    /**
     * Returns null before the first successful subscriptionAPI or checkoutAPI.
     */
    public List<Subscription> getSubscriptions() {
        return this.subscriptions;
    }

    /**
     * Reloads the stored view count and returns whether any views remain;
     * if so and consume is set, one view is used up.
     */
    public boolean checkViews(boolean consume) {
        // The count is re-read from secure preferences on every call and replaces the cached
        // field. A missing value makes parseInt throw. For example, a stored "3" with consume true
        // becomes 2, is stored, ViewsApi runs, and true is returned; a stored "0" returns false
        // and consumes nothing.
        String viewsCount = mSharedPreferences.getSecurePreferences().getString("views");
        views = Integer.parseInt(viewsCount);
        if(views<=0)
            return false;
        if (consume) {
            minusViews();
        }
        return true;
    }

    public int getViews() {
        return views;
    }

    /**
     * Updates the field and persists it as a string without contacting the server; saveUser and
     * registerGuest use this to apply server counts.
     */
    public void setViews(int views) {
        this.views = views;
        TipApplication.getTipApplication().getSecurePreferences().put("views", String.valueOf(views));
    }

    /**
     * Has no floor of its own; checkViews calls it only when views is above zero. Every decrement
     * is stored and then pushed to the server through ViewsApi.
     */
    public void minusViews() {
        this.views--;
        TipApplication.getTipApplication().getSecurePreferences().put("views", String.valueOf(views));
        ViewsApi();
    }

    private void noticeTag() {
    }
}
