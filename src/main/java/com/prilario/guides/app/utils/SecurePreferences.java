/*
 * Stores strings encrypted with AES in CBC mode with PKCS5 padding. put encrypts each value with a
 * fresh random IV and stores Base64 of the IV followed by the cipher text; getString decodes and
 * decrypts it back. The constructor loads or creates the 128-bit key that both directions share.
 * If the key file is lost, a new key is made and every earlier value fails to decrypt, so
 * getString returns null for it.
 */
package com.prilario.guides.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String store whose values are kept AES-encrypted in their own SharedPreferences file. The AES
 * key is generated once at random and kept in a second private file.
 */
public class SecurePreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public SecurePreferences(Context context) {
        preferences = context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
        SharedPreferences keyPreferences = context.getSharedPreferences("secure_prefs_key", Context.MODE_PRIVATE);
        String storedKey = keyPreferences.getString("key", null);
        if (storedKey == null) {
            // 16 random bytes give an AES-128 key.
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            storedKey = Base64.encodeToString(raw, Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before the constructor returns
            // and before any value is encrypted with it.
            keyPreferences.edit().putString("key", storedKey).commit();
        }
        key = new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
    }

    public void put(String key, String value) {
        // A null value fails inside encrypt and surfaces as IllegalStateException instead of being
        // stored.
        preferences.edit().putString(key, encrypt(value)).apply();
    }

    /**
     * Returns null when the key is absent or its value cannot be decrypted.
     */
    public String getString(String key) {
        String stored = preferences.getString(key, null);
        return stored != null ? decrypt(stored) : null;
    }

    public void removeValue(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean containsKey(String key) {
        // True even when the stored value no longer decrypts.
        return preferences.contains(key);
    }

    // The random IV goes in front of the cipher text.
    private String encrypt(String value) {
        try {
            // A new IV on each call makes equal values encrypt to different text.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout is 16 IV bytes, then the cipher text. For example, a 5-byte value pads to 16
            // cipher bytes, 32 bytes in all.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV. Input shorter than that throws here and ends in null
            // below.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("SecurePreferences", "decrypt: " + e.getMessage());
            return null;
        }
    }
}
