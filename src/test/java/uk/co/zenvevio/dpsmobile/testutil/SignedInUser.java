/*
 * Builds a signed-in user without a sign-in screen. It clears four cached singletons and starts
 * the local stub server. It then creates an MSAL multiple-account client from the common config
 * and silently gets a token for the fixed username and scope. The token, a localhost environment
 * and the MSAL account id become a User, which UserInfoManager saves in three steps: the bare
 * user, then the user with the DPS username and grade once the JWT is decoded, then the user with
 * the passcode. The order matters because each later step starts from getUser(), the user the step
 * before saved.
 */
package uk.co.zenvevio.dpsmobile.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.applock.AppLockManager;
import uk.co.zenvevio.dpsmobile.helper.BackgroundDetector;
import uk.co.zenvevio.dpsmobile.helper.JWTUtil;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.userinfo.EnvironmentInfo;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Stores the signed-in user as WelcomeActivityFragment does after the sign-in, the user info
 * request and the passcode set-up, for the environment whose addresses are "localhost", and
 * starts the local replacement server. The values are those of the first entry of V2_Config.json.
 */
public final class SignedInUser {

    public static final String USERNAME = "jane.smith@firm.example";
    public static final String DPS_USERNAME = "JSMITH";
    public static final String GRADE = "A";
    public static final String PASSCODE = "1234";
    /**
     * Used both for the silent token request and as the scope stored in TokenInfo.
     */
    public static final String SCOPE = "api://dps-mobile-test/.default";

    private SignedInUser() {
    }

    /**
     * Signs Jane Smith in through the sign-in stand-in and returns the stored user. The core
     * singletons that a previous test left behind (they hold its context) are dropped first.
     */
    public static User signIn(Context context) throws Exception {
        // Only these four are reset here; a caller that also depends on other singletons has to
        // clear them itself, as StartTesting.fresh does.
        for (Class<?> c : new Class<?>[]{UserInfoManager.class, AppLockManager.class, BackgroundDetector.class,
                AppSettingsManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        StubServer.start();
        // A one-slot array lets the anonymous listener hand the created client back to this
        // method.
        IMultipleAccountPublicClientApplication[] created = new IMultipleAccountPublicClientApplication[1];
        PublicClientApplication.createMultipleAccountPublicClientApplication(context, R.raw.msal_config_common,
                new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        created[0] = application;
                    }

                    @Override
                    public void onError(MsalException exception) {
                        // A failed creation is thrown as an unchecked exception instead of leaving
                        // created[0] null.
                        throw new IllegalStateException(exception);
                    }
                });
        // The creation answer is delivered on the main looper, so without this idle created[0]
        // would still be null on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        IMultipleAccountPublicClientApplication application = created[0];
        IAccount account = application.getAccount(USERNAME);
        // This overload returns the result directly rather than through a callback; the authority
        // is the configuration's default one.
        IAuthenticationResult result = application.acquireTokenSilent(new String[]{SCOPE}, account,
                application.getConfiguration().getDefaultAuthority().getAuthorityURL().toString());

        TokenInfo tokenInfo = new TokenInfo(new Date(), result.getExpiresOn(), result.getAccessToken(),
                R.raw.msal_config_common, SCOPE, "https://graph.microsoft.com");
        EnvironmentInfo environmentInfo = new EnvironmentInfo("5.4", "Test", "localhost", "localhost", "localhost",
                "5e1b7c2a-9d3f-4a61-8c0e-2f4b6a8d9c10");
        // The user name and id come from the MSAL account in the result, not from the USERNAME
        // constant.
        User user = new User(result.getAccount().getUsername(), environmentInfo, tokenInfo, true,
                null, null, null, result.getAccount().getId());
        UserInfoManager userInfoManager = UserInfoManager.getInstance(context);
        userInfoManager.save(user);
        // It is given only the context, not the token, so it runs after the first save has stored
        // the user.
        JWTUtil.decodeJWTAccessToken(context);
        // newUserWithUserInfo starts from getUser(), so the DPS username and grade are added to
        // the user saved just before.
        userInfoManager.save(userInfoManager.getUser().newUserWithUserInfo(DPS_USERNAME, GRADE));
        // The returned user is the one from this last save, with user info and passcode.
        return userInfoManager.save(userInfoManager.getUser().newUserWithPasscode(new User.Passcode(PASSCODE, true)));
    }
}
