/*
 * Tests the session UserService keeps in SecurePreferences: a fresh guest registration, a repeat
 * login, and a new guest when the token is rejected.
 */
package com.prilario.guides.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilario.guides.app.AppTest;
import com.prilario.guides.app.utils.SecureDate;
import com.prilario.guides.app.utils.SecurePreferences;

import org.junit.Test;

/** The session the app sets up at process start. */
public class SessionTest extends AppTest {

    @Test
    public void freshInstallGetsGuestAccountAndServerClock() {
        awaitSession();
        SecurePreferences secure = app.getSecurePreferences();
        String mobile = secure.getString("mobile");
        // A registered guest's mobile contains "x", and its stored password must equal the server
        // account's.
        assertTrue(mobile.contains("x"));
        assertEquals(secure.getString("password"), server.getAccount(mobile).password);
        long serverTime = Long.parseLong(secure.getString("date"));
        // The stored "date" is the server time in milliseconds; SecureDate must read within 60000
        // ms of it.
        assertTrue(Math.abs(SecureDate.getInstance().getDate().getTime() - serverTime) < 60000);
    }

    @Test
    public void storedCredentialsLogInAgain() {
        awaitSession();
        SecurePreferences secure = app.getSecurePreferences();
        String mobile = secure.getString("mobile");
        String token = secure.getString("token");
        // Building a new UserService is enough to log in again: the stored token changes while the
        // mobile stays.
        app.userService = new UserService(app);
        await(() -> !token.equals(secure.getString("token")));
        assertEquals(mobile, secure.getString("mobile"));
    }

    @Test
    public void unknownTokenRegistersGuestAgain() {
        awaitSession();
        SecurePreferences secure = app.getSecurePreferences();
        String mobile = secure.getString("mobile");
        secure.put("token", "expired");
        // With a token the server does not know, detailAPI ends in a new guest: a new mobile known
        // to the server and a token other than "expired".
        app.userService.detailAPI();
        await(() -> !mobile.equals(secure.getString("mobile")));
        assertNotNull(server.getAccount(secure.getString("mobile")));
        assertNotEquals("expired", secure.getString("token"));
    }
}
