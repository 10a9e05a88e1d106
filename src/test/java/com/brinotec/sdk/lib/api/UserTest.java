/*
 * Checks the early-expiry margins of User tokens: an access token counts as expired 5 minutes
 * before its expiry, and a refresh token 1 hour before.
 */
package com.brinotec.sdk.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinotec.sdk.lib.util.TimeUtil;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Test
    public void accessTokenCountsAsExpiredFiveMinutesEarlyAndRefreshTokenOneHourEarly() {
        // Right after init, the server time zone offset equals the default zone's raw offset.
        TimeUtil.init();
        assertEquals(TimeZone.getDefault().getRawOffset(), TimeUtil.getServerTimezoneOffset());
        long now = TimeUtil.getServerNowTimestamp();
        User user = new User();
        user.setAccessToken("access");
        user.setRefreshToken("refresh");
        // Both expiries are one second past their margins (now+5m+1s and now+1h+1s), so both
        // tokens are still valid now.
        user.setExpires(now + Duration.ofMinutes(5).plusSeconds(1).toMillis());
        user.setRefreshExpires(now + Duration.ofHours(1).plusSeconds(1).toMillis());
        assertTrue(user.isValidToken());
        assertTrue(user.isValidRefreshToken());

        // One second later, now sits exactly on each margin, which already counts as invalid for
        // both tokens.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertFalse(user.isValidToken());
        assertFalse(user.isValidRefreshToken());
    }
}
