/*
 * Robolectric tests of JWTUtil.decodeJWTAccessToken, which reads the stored user's access token
 * and saves the token's tenant id and unique name back onto that user. The first test copies the
 * signed-in user's token into a TokenInfo built without claims, saves it, decodes it, and reads
 * the result back through a new UserInfoManager. The second test stores a token that is not a JWT
 * and expects a JSONException with no tenant stored.
 */
package uk.co.zenvevio.dpsmobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import uk.co.zenvevio.dpsmobile.helper.JWTUtil;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/** JWTUtil: the signed-in user's tenant and unique name come from the claims of the bearer token. */
@RunWith(RobolectricTestRunner.class)
public class SignInTokenTest {

    @Test
    public void theTokensTenantAndUniqueNameAreStoredWithTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User signedIn = SignedInUser.signIn(app);
        // As Welcome does on resume when the stored user has no tenant yet.
        TokenInfo bare = signedIn.getTokenInfo();
        // The six-argument constructor keeps the token text but leaves the tenant unset, which the
        // next assertion confirms before decoding.
        TokenInfo token = new TokenInfo(bare.getCreatedTime(), bare.getExpiredTime(), bare.getToken(),
                bare.getResource(), bare.getScope(), bare.getGraphResource());
        UserInfoManager.getInstance(app).save(signedIn.newUserWithTokenInfo(token, true));
        assertNull(UserInfoManager.getInstance(app).getUser().getTokenInfo().getTid());

        JWTUtil.decodeJWTAccessToken(app);

        // A new manager reads from storage, so this proves the claims were saved and not only held
        // in memory.
        User stored = new UserInfoManager(app).getUser();
        // The tenant and unique name come from the claims of the token that SignedInUser issues,
        // and the unique name also replaces the user's username.
        assertEquals("firm-tenant-0001", stored.getTokenInfo().getTid());
        assertEquals(SignedInUser.USERNAME, stored.getTokenInfo().getUniqueName());
        assertEquals(SignedInUser.USERNAME, stored.getUsername());
    }

    @Test
    public void aTokenThatIsNoJwtIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User signedIn = SignedInUser.signIn(app);
        UserInfoManager.getInstance(app).save(signedIn.newUserWithTokenInfo(
                new TokenInfo(new Date(), new Date(), "opaque-token", 0, SignedInUser.SCOPE, null), true));
        try {
            JWTUtil.decodeJWTAccessToken(app);
            fail("decoded an opaque token");
        } catch (JSONException expected) {
            // The failed decode leaves the stored user without a tenant.
            assertNull(UserInfoManager.getInstance(app).getUser().getTokenInfo().getTid());
        }
    }
}
