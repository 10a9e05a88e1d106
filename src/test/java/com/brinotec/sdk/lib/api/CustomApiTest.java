/*
 * Checks Api.requestCustomApiAsync with two calls in flight at once. The first posts project_id as
 * JSON to the agreement entry endpoint and succeeds with code 0 and a URL ending in
 * /agreement.html. The second is a form GET to a path the server lacks, which fails with an
 * HttpResponseException carrying 404.
 */
package com.brinotec.sdk.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brinotec.base.bean.JsonBean;
import com.brinotec.base.net.DataFormat;
import com.brinotec.base.net.HttpResponseException;
import com.brinotec.base.net.ParamBuilder;
import com.brinotec.sdk.lib.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomApiTest {
    @Test
    public void successAndErrorReachTheirActionsOnTheMainThread() throws Exception {
        SdkTestSupport.startInitialized();
        // Each callback records its result and the looper it ran on, so the test can check where
        // both calls were delivered.
        List<Object> results = new ArrayList<>();
        List<Looper> loopers = new ArrayList<>();
        Api.requestCustomApiAsync(Api.yyAgreementEntryApi, "POST", DataFormat.JSON, null,
                ParamBuilder.create().add("project_id", SdkTestSupport.PROJECT_ID).build(),
                bean -> { results.add(bean); loopers.add(Looper.myLooper()); },
                error -> { results.add(error); loopers.add(Looper.myLooper()); });
        // A null body with the auth header, sent to a path that has no handler.
        Api.requestCustomApiAsync("api/no/such.json", "GET", DataFormat.FORM, Api.getAuthHeader(), null,
                bean -> { results.add(bean); loopers.add(Looper.myLooper()); },
                error -> { results.add(error); loopers.add(Looper.myLooper()); });
        // The two calls may finish in either order, so the results below are picked by type, not
        // by index.
        SdkTestSupport.waitFor(() -> results.size() == 2);

        JsonBean entry = (JsonBean) results.stream().filter(r -> r instanceof JsonBean).findFirst().get();
        assertEquals(0, entry.getInt("code"));
        assertTrue(entry.getObject("result").getString("url").endsWith("/agreement.html"));
        HttpResponseException error = (HttpResponseException) results.stream()
                .filter(r -> r instanceof HttpResponseException).findFirst().get();
        assertEquals(404, error.getResponseCode());
        // Whichever call finished first, both callbacks ran on the main looper.
        assertSame(Looper.getMainLooper(), loopers.get(0));
        assertSame(Looper.getMainLooper(), loopers.get(1));
    }
}
