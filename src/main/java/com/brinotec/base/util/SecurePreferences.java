/*
 * Wraps a named SharedPreferences file so that each value is AES-encrypted and Base64-encoded, and
 * entry names are encrypted as well when encryptKeys is set. The key material is the SHA-256 of a
 * caller-supplied string. writer and reader use CBC with a fixed IV; keyWriter uses ECB, so a
 * given name always maps to the same stored name. The typed getters all go through getString. When
 * a decrypt fails there, getString tries the key stored by SecureKey and then the Android ID, and
 * if neither works it wipes the file and re-keys from SecureKey.getKey. The ciphers are
 * re-initialised in place, so every later call uses whichever key was set last.
 */
package com.brinotec.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores and retrieves preferences with encrypted values and, optionally, encrypted keys.
 */
public class SecurePreferences {

    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
    private static final String CHARSET = "UTF-8";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * writer and reader share one key and IV, and initCiphers rebuilds all three ciphers whenever
     * the key changes.
     */
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;
    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    /**
     * Holds the string the current ciphers were built from. reDecrypt compares candidates against
     * it to skip a retry with the same key.
     */
    private String secureKey;
    private String preferenceName;
    private final Context context;

    /**
     * Constructor.
     *
     * @param secureKey      the sensitive key, such as a user's password or PIN
     * @param encryptKeys    set to true to encrypt preference keys
     */
    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
        // Every algorithm or encoding failure is rethrown unchecked as SecurePreferencesException.
        try {
            this.context = context;
            writer = Cipher.getInstance(TRANSFORMATION);
            reader = Cipher.getInstance(TRANSFORMATION);
            keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
            initCiphers(secureKey);

            this.preferenceName = preferenceName;
            this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {

            throw new SecurePreferencesException(e);
        }
    }

    protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        this.secureKey = secureKey;
        // The AES block is 16 bytes, so the IV is the first 16 bytes of defIV.
        byte[] iv = new byte[writer.getBlockSize()];
        String defIV = "gjsuwlpqfhvualadfiogsuiqjqqoweqwegf";
        System.arraycopy(defIV.getBytes(), 0, iv, 0, writer.getBlockSize());
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        SecretKeySpec key = getSecretKey(secureKey);

        writer.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        reader.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

        // ECB takes no IV, so equal names encrypt to equal text. getRealKey needs this to find an
        // entry again.
        keyWriter.init(Cipher.ENCRYPT_MODE, key);
    }

    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(key);
        // The SHA-256 digest is 32 bytes, which makes this a 256-bit AES key.
        return new SecretKeySpec(keyBytes, TRANSFORMATION);
    }

    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        return md.digest(key.getBytes(CHARSET));
    }

    /**
     * Re-keys the ciphers with nKey and reads the entry again. Because getRealKey runs after
     * initCiphers, an encrypted name is recomputed with nKey as well. An empty nKey, or one equal
     * to the current key, returns null without touching the ciphers. The ciphers stay on nKey even
     * when this decrypt fails.
     */
    private String reDecrypt(String key,String nKey) throws Exception{
        if(!TextUtils.isEmpty(nKey)&&!TextUtils.equals(nKey,secureKey)) {
            initCiphers(nKey);
            return decrypt(preferences.getString(getRealKey(key), ""));
        }
        return null;
    }

    private String getRealKey(String key) {
        return encryptKeys ? encrypt(key, keyWriter) : key;
    }

    /**
     * Remove a key/value pair
     */
    public void remove(String key) {
        try {
            // The name is encrypted first so that the stored entry is the one matched.
            preferences.edit().remove(getRealKey(key)).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clear(){
        try {
            // Removes every entry in the file, including entries not written through this class.
            preferences.edit().clear().apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Insert or update a key/value pair
     */
    public void put(String key, String value) {
        try {
            // A null value deletes the entry instead of storing anything.
            if (value == null) {
                preferences.edit().remove(getRealKey(key)).apply();
            } else {
                preferences.edit().putString(getRealKey(key), encrypt(value, writer)).apply();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get the string value for a given key
     */
    public String getString(String key) {
        final String realKey = getRealKey(key);
        // A missing entry or an empty stored string returns null without any recovery attempt.
        if (!preferences.contains(realKey)) {
            return null;
        }
        String encrypted = preferences.getString(realKey, "");
        if (TextUtils.isEmpty(encrypted)) return null;
        // decrypt returns null when doFinal fails; an empty string is a stored empty value.
        String value =  decrypt(encrypted); //解密失败要考虑后补救，两种情况，第一种才能是真实Key值被修改，第二种可能是误删了配置文件
        if (value == null) {// 补救真实Key值被修改的情况
            String nKey = null;
            String nValue = null;
            try {
                nKey = SecureKey.getKeyFromSp(context);// 从默认Sp中直接取新值,可能与当前Key值就是同一个
                nValue = reDecrypt(key, nKey);
                if (nValue == null) {
                    nKey = SecureKey.getAndroidId(context);
                    nValue = reDecrypt(key, nKey);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Neither candidate worked, so the file is cleared, the stored key is dropped, and the
            // ciphers are rebuilt from getKey, which now derives a fresh key. The result is null.
            if(nValue == null) { // 说明配置文件被误删，新初始化一份空的配置文件
                clearAllModelSP();
                SecureKey.removeKey();
                try{
                    initCiphers(SecureKey.getKey(context));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{// 可能的结果换了一个新的key
                // Recovery succeeded, so the key that worked is stored back for later runs.
                SecureKey.reSaveKey(context,nKey);
            }
            value = nValue;
        }
        return value;
    }

    /**
     * Returns the stored text as it is, so names and values stay encrypted and Base64-encoded.
     */
    public Map<String, String> getAll(){
        Map<String, ?> values = preferences.getAll();
        Map<String, String> map = new HashMap<>();
        for(Map.Entry<String, ?> entry: values.entrySet()){
            if(entry.getValue() != null)
                map.put(entry.getKey(), entry.getValue().toString());
        }
        return map;
    }

    /**
     * Get the string value for a given key
     */
    public String getString(String key, String defaultValue) {
        final String s = getString(key);
        // An empty result counts as missing and yields the default.
        return !TextUtils.isEmpty(s) ? s : defaultValue;
    }

    /**
     * Get the int value for a given key
     */
    public int getInt(String key, int defaultValue) {
        String s = getString(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                // Text that does not parse is logged and gives the default.
                return Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Get the long value for a given key
     */
    public long getLong(String key, long defaultValue) {
        String s = getString(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                return Long.parseLong(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Get the float value for a given key
     */
    public float getFloat(String key, float defaultValue) {
        String s = getString(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                return Float.parseFloat(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Get the boolean value for a given key
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String s = getString(key);
        if (!TextUtils.isEmpty(s)) {
            try {
                // parseBoolean never throws. Any text other than "true", in any letter case,
                // returns false rather than the default.
                return Boolean.parseBoolean(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Check if a key/value pair exists
     */
    public boolean contains(String key) {
        return preferences.contains(getRealKey(key));
    }


    /**
     * Taking the cipher as a parameter lets one routine serve both values (writer) and names
     * (keyWriter).
     */
    protected String encrypt(String value, Cipher writer) throws SecurePreferencesException {
        byte[] secureValue;
        try {
            secureValue = convert(writer, value.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        return Base64.encodeToString(secureValue, Base64.NO_WRAP);
    }

    protected String decrypt(String securedEncodedValue) {
        byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] value = convert(reader, securedValue);
        if (value != null) {
            try {
                return new String(value, CHARSET);
            } catch (UnsupportedEncodingException e) {
                throw new SecurePreferencesException(e);
            }
        } else {
            return null;
        }
    }


    private byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferencesException {
        try {
            // Any doFinal failure yields null. SecureKey's stored entry stays, since getString tries
            // it first and drops it only when no key decrypts.
            return cipher.doFinal(bs);
        } catch (Exception e) {
            return null;
        }
    }

    private void clearAllModelSP() {
        // Reopens the same file by name and empties it.
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Unchecked, so constructors and getters can wrap crypto failures without declaring them.
     */
    public static class SecurePreferencesException extends RuntimeException {

        public SecurePreferencesException(Throwable e) {
            super(e);
        }

    }
}
