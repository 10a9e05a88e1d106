/*
 * Wraps one org.json JSONObject and reads or writes its fields without throwing. Every accessor
 * first checks for a missing object and falls back to a fixed value or a caller default, and
 * JSONException is caught and printed rather than raised. The object comes from parsing a string,
 * from an existing JSONObject or later through setData; if parsing fails it stays null, which
 * isNull reports. set only changes an existing object, while the put overloads create an empty one
 * on first use, and fullUrl combines get and set to prefix a stored value.
 */
package com.brinotec.base.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回json
 */
public class JsonBean {
    /**
     * Null until a parse succeeds or an object is supplied; every method tests it before use.
     */
    protected JSONObject jsonObject;

    public JsonBean() {
    }

    public JsonBean(String json) {
        try {
            // On malformed input the constructor throws nothing and the field simply stays null.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JsonBean(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setData(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String get(String key) {
        if (jsonObject == null) return null;
        String value = jsonObject.optString(key);
        // optString gives an empty string for a missing key and the text "null" for a JSON null;
        // that text, whether from a JSON null or a literal string, becomes an empty string.
        if ("null".equals(value)) {
            value = "";
        }
        return value;
    }

    public String get(String key, String defaultValue) {
        if (jsonObject == null) return defaultValue;
        // The has check returns defaultValue for a missing key directly; a present JSON null, read
        // as "null", also falls back to defaultValue below.
        if (!jsonObject.has(key)) return defaultValue;
        String value = jsonObject.optString(key, defaultValue);
        if ("null".equals(value)) {
            value = defaultValue;
        }
        return value;
    }

    public int getInt(String key) {
        // A missing object gives -1, while a missing or non-numeric key gives 0 from optInt.
        if (jsonObject == null) return -1;
        return jsonObject.optInt(key);
    }

    public int getInt(String key, int defaultValue) {
        if (jsonObject == null) return defaultValue;
        return jsonObject.optInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (jsonObject != null) return jsonObject.optBoolean(key, defaultValue);
        return defaultValue;
    }

    public double getDouble(String key) {
        if (jsonObject == null) return 0;
        // A missing object gives 0, but optDouble gives NaN for a missing or non-numeric key.
        return jsonObject.optDouble(key);
    }

    public JSONArray getArray(String key) {
        if (jsonObject == null) return null;
        return jsonObject.optJSONArray(key);
    }

    public boolean hasArray(String key) {
        JSONArray array = getArray(key);
        // False both for an absent key and for an empty array.
        return array != null && array.length() > 0;
    }

    public List<Long> getLongList(String key) {
        JSONArray jsonArray = getArray(key);
        // Stays null for a missing or empty array, so callers get null rather than an empty list.
        List<Long> datas = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                int length = jsonArray.length();
                datas = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // getLong throws on an element it cannot read as a long; the catch keeps the
                    // list filled up to that point, e.g. [1, 2, "x"] yields [1, 2].
                    long value = jsonArray.getLong(i);
                    datas.add(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    public JSONObject getObject() {
        return jsonObject;
    }

    public JSONObject getObject(String key) {
        // getJSONObject throws if the value is not an object; that is caught and null is returned
        // instead.
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                return jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //*********************************set******************************
    public void set(String key, String value) {
        // Unlike the put overloads, this does nothing when no object exists yet.
        if (jsonObject == null) return;
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, int value) {
        try {
            // Created lazily so a bean built with the empty constructor can be filled through put.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, boolean value) {
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray values) {
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(key, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void fullUrl(String key, String baseUrl) {
        if (jsonObject == null) return;
        if (TextUtils.isEmpty(baseUrl)) return;
        // Example: with the field holding "a.png" and baseUrl "img/", the field becomes
        // "img/a.png"; an empty base, an empty value or a value stored as "null" leaves it
        // untouched.
        String url = get(key);
        if (TextUtils.isEmpty(url)) return;
        set(key, baseUrl + url);
    }

    public boolean isNull() {
        return (jsonObject == null);
    }

    public long getLong(String key) {
        // Same split as getInt: -1 for a missing object, 0 from optLong for a missing key.
        if (jsonObject == null) return -1;
        return jsonObject.optLong(key);
    }

    public long getLongOrDefault(String key, long def) {
        if (jsonObject == null) return def;
        return jsonObject.optLong(key, def);
    }

    @Override
    public String toString() {
        // Returns the text "null" rather than a null reference.
        if (isNull()) return "null";
        return jsonObject.toString();
    }
}
