/*
 * Wraps the result object of the agreement entry response. It exposes the entry page URL, the
 * agreement version, and the user agreement and privacy policy URLs nested under subUrlMap.
 */
package com.brinotec.sdk.lib.agreement;

import com.brinotec.base.bean.JsonBean;

import org.json.JSONObject;

/**
 协议接口返回结果中的 result 部分
 */
public class AgreementResult extends JsonBean {
    public AgreementResult(JSONObject json) {
        super(json);
    }

    // 协议入口地址
    public String getUrl() {
        return get("url");
    }

    // 版本
    public long getVersion() {
        return getLong("version");
    }

    public String getUserAgreementUrl() {
        JSONObject sub = getObject("subUrlMap");
        // Null when subUrlMap is absent and empty when the key is missing; callers test both cases
        // with isEmpty.
        return sub != null ? sub.optString("userAgreement") : null;
    }

    public String getPrivacyPolicyUrl() {
        JSONObject sub = getObject("subUrlMap");
        return sub != null ? sub.optString("privacyPolicy") : null;
    }
}
