package com.brinotec.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void androidId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
    }

    @Test
    public void valuesAndNamesAreStoredEncryptedAndReadBackWithTheSameKey() {
        new SecurePreferences(context, "sp_round", "key-1", true).put("name", "value");
        String raw = context.getSharedPreferences("sp_round", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw, raw.contains("name") || raw.contains("value"));
        SecurePreferences again = new SecurePreferences(context, "sp_round", "key-1", true);
        assertEquals("value", again.getString("name"));
        // An empty value is a value: it reads back as such and the file keeps its entries.
        again.put("empty", "");
        assertEquals("", again.getString("empty"));
        assertEquals("value", again.getString("name"));
        again.put("name", null);
        assertNull(again.getString("name"));
    }

    @Test
    public void aChangedKeyIsRecoveredThroughTheAndroidIdElseTheFileIsWipedAndReKeyed() {
        String androidId = SecureKey.getAndroidId(context);
        new SecurePreferences(context, "sp_key", androidId, false).put("name", "value");
        // Opened with a key that no longer fits: the Android ID decrypts it and is kept as the key.
        assertEquals("value", new SecurePreferences(context, "sp_key", "stale-key", false).getString("name"));
        assertEquals(androidId, SecureKey.getKeyFromSp(context));

        // Written with the key SecureKey keeps (a random one): a stale key finds it there.
        SecureKey.reSaveKey(context, "6b1e0c52-uuid-key");
        new SecurePreferences(context, "sp_kept", "6b1e0c52-uuid-key", false).put("name", "value");
        assertEquals("value", new SecurePreferences(context, "sp_kept", "stale-key", false).getString("name"));
        assertEquals("6b1e0c52-uuid-key", SecureKey.getKeyFromSp(context));

        // Written with a key that is gone for good: nothing to recover, so the file starts over.
        new SecurePreferences(context, "sp_lost", "lost-key", false).put("name", "value");
        SecurePreferences lost = new SecurePreferences(context, "sp_lost", "other-key", false);
        assertNull(lost.getString("name"));
        assertTrue(context.getSharedPreferences("sp_lost", Context.MODE_PRIVATE).getAll().isEmpty());
        lost.put("name", "new");
        assertEquals("new", new SecurePreferences(context, "sp_lost", SecureKey.getKey(context), false).getString("name"));
    }
}
