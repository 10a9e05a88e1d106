/*
 * Supplies a per-install secret string, realKey, and keeps it in a SharedPreferences file whose
 * name is derived from the package name. The value is stored DES-encrypted under a hashed entry
 * name. getKey resolves the secret in this order: the in-memory copy, then the decrypted stored
 * copy, then the Android ID, then a random UUID; the last two are written back through reSaveKey.
 * The DES key and IV both come from the package-derived desKey. All state is static and shared by
 * every caller.
 */
package com.brinotec.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureKey {
    private static String secureKey = ""; // 存储真实 key 的 SP 键名（"secure_key" 的 md5 值）
    private static SharedPreferences keyPreferences;  //用于存储真实的realKey值
    private static String realKey = ""; // 真实的 key
    private static String TAG = "SecureKey";
    private static String desKey = "";

    /**
     * Copies the first min(source, destination) bytes. A longer key is truncated and a shorter one
     * leaves the remaining bytes zero; for example, a 32-character key feeding an 8-byte block
     * uses only its first 8 bytes.
     */
    static void copyArray(byte[] source, byte[] destination) {
        int sourceLength = source.length;
        int destinationLength = destination.length;

        int i = 0;
        while (i < sourceLength && i < destinationLength) {
            destination[i] = source[i];
            i++;
        }
    }

    /**
     * Fills destination from the end of source. For a source "abcdefgh12" and an 8-byte
     * destination, the result is "21hgfedc".
     */
    static void copyArrayReverse(byte[] source, byte[] destination) {
        int sourceLength = source.length;
        int destinationLength = destination.length;

        int i = 0;
        while (i < sourceLength && i < destinationLength) {
            destination[i] = source[sourceLength - i - 1];
            i++;
        }
    }

    static String CHARSET = "UTF-8";
    /**
     * The DES block is 8 bytes, so the key is the first 8 bytes of the key string and the IV is
     * its last 8 bytes reversed. The output is Base64 without line breaks so that it fits in one
     * preference string.
     */
    static String encryptDES(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        byte[] byteKey = key.getBytes(CHARSET);

        byte[] desKeyData = new byte[cipher.getBlockSize()];
        byte[] desIvData = new byte[cipher.getBlockSize()];

        copyArray(byteKey, desKeyData); // key copy
        copyArrayReverse(byteKey, desIvData); // key reverse copy

        SecretKeySpec secretKey = new SecretKeySpec(desKeyData, "DES");
        IvParameterSpec ivParam = new IvParameterSpec(desIvData);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParam);

        byte[] secretData = src.getBytes(CHARSET);
        byte[] encipheredData = cipher.doFinal(secretData);

        return Base64.encodeToString(encipheredData, Base64.NO_WRAP);
    }

    /**解密*/
    static String decryptDES(String dest, String key) throws Exception {
        // Mirror of encryptDES and needs the same key string. With a different key, doFinal either
        // throws a padding exception or returns garbled text.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        byte[] byteKey = key.getBytes(CHARSET);

        byte[] desKeyData = new byte[cipher.getBlockSize()];
        byte[] desIvData = new byte[cipher.getBlockSize()];

        copyArray(byteKey, desKeyData);
        copyArrayReverse(byteKey, desIvData);

        SecretKeySpec secretKey = new SecretKeySpec(desKeyData, "DES");
        IvParameterSpec ivParam = new IvParameterSpec(desIvData);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParam);

        byte[] secretData = Base64.decode(dest, Base64.NO_WRAP);
        byte[] sourceData = cipher.doFinal(secretData);

        return new String(sourceData, CHARSET);
    }

    public static String getKey(Context context) {
        if (!TextUtils.isEmpty(realKey)) return realKey; //优先在内存中取值，如果存在说明已经初始化过，直接返回

        // The assignment inside the condition also sets the cache. A failed read leaves realKey
        // null, and the next branch overwrites it.
        if (!TextUtils.isEmpty(realKey = getKeyFromSp(context))) {  //从SP中取值
            return realKey;
        }

        if (!TextUtils.isEmpty(realKey = getAndroidId(context))) {   //用设备Id
            reSaveKey(context, realKey);  //重新保存真实Key值
            return realKey;
        }

        // randomUUID text is never empty, so this branch always ends the search.
        if (!TextUtils.isEmpty(realKey = UUID.randomUUID().toString())) { //系统UUID
            reSaveKey(context, realKey);  //重新保存真实Key值
            return realKey;
        }

        return null;
    }

    private static String getSecureKey() {
        if (TextUtils.isEmpty(secureKey)) {
            // The entry name is a hash of a fixed string, computed once and then cached.
            secureKey = MD5Util.crypt16("secure_key");
        }
        return secureKey;
    }

    private static SharedPreferences getSp(Context context) {
        if (keyPreferences == null) {
            // Package name plus ".key", Base64-encoded and then hashed with crypt16. The result is
            // cached in keyPreferences after the first call.
            String preName = context.getApplicationContext().getPackageName() + ".key";
            preName = Base64.encodeToString(preName.getBytes(), Base64.NO_WRAP);
            preName = MD5Util.crypt16(preName);
            keyPreferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }
        return keyPreferences;
    }


    private static String getDesKey(Context context) {
        if (TextUtils.isEmpty(desKey)) {

            // Only the first 8 bytes of this string become the DES key, and its last 8 bytes,
            // reversed, become the IV.
            String pkgName = Base64.encodeToString(context.getApplicationContext().getPackageName().getBytes(), Base64.NO_WRAP);
            desKey = MD5Util.crypt(pkgName);
        }
        return desKey;
    }

    public static String getKeyFromSp(Context context) {
        SharedPreferences sp = getSp(context);
        // Returns null both when the entry is missing and when decryption fails, so callers treat
        // the two cases alike.
        String desKeyV = sp != null ? sp.getString(getSecureKey(), "") : null; //拿到desKeyV的加密值
        if (!TextUtils.isEmpty(desKeyV)) {
            try {
                return decryptDES(desKeyV, getDesKey(context));  //解密desKeyV
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 获取设备AndroidId
     */
    public static String getAndroidId(Context context) {
        try {
            Log.i(TAG, "requestAndroidId");
            // Any exception yields null, which lets getKey move on to the UUID fallback.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Overwrites the stored entry only and leaves the in-memory realKey unchanged.
     */
    public static void reSaveKey(Context context, String realKey) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            try {
                String desKeyV = encryptDES(realKey, getDesKey(context));  //desKeyV的加密值
                sp.edit().putString(getSecureKey(), desKeyV).apply();  //保存desKeyV到sp
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If getSp has never run in this process, keyPreferences is null and nothing is cleared, not
     * even realKey.
     */
    public static void removeKey() {
        if (keyPreferences != null) {
            realKey = "";
            keyPreferences.edit().remove(getSecureKey()).apply();
        }
    }

}
