/*
 * Verifies one Google Play purchase twice with the same token as a logged-in visitor. The first
 * verify gets state 0 and echoes the order id GPA.9; the repeat gets state 2.
 */
package com.brinotec.sdk.lib.api;

import static com.brinotec.sdk.lib.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.brinotec.base.bean.JsonBean;
import com.brinotec.sdk.lib.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayVerifyTest {
    @Test
    public void googlePayVerifyGetsState0ThenState2ForTheSameToken() throws Exception {
        SdkTestSupport.startLoggedInVisitor();
        List<JSONObject> results = new ArrayList<>();
        // Each call waits for its own result before the next is sent, so the first verify is on
        // record when the second arrives. expected is copied to a final local so the lambda can
        // read it.
        for (int i = 0; i < 2; i++) {
            Api.googlePayVerify("area-1", "gem_100", "Gems", "0.99", 1, "GPA.9", "role-1",
                            "com.pellevel.ophelper", "tok-verify", "ext-1")
                    .doOnNext((JsonBean bean) -> results.add(bean.getObject("result")))
                    .subscribe();
            int expected = i + 1;
            waitFor(() -> results.size() == expected);
        }
        assertEquals(0, results.get(0).getInt("state"));
        assertEquals("GPA.9", results.get(0).getString("orderId"));
        assertEquals(2, results.get(1).getInt("state"));
    }
}
