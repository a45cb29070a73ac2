package uk.co.zenvevio.dpsmobile.helper;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Reads the claims of the stored access token (a JWT) into the stored user.
 */
public class JWTUtil {

    /**
     * Decodes the payload of the stored user's access token and saves its tenant id ("tid") and
     * unique name ("unique_name") with the user.
     */
    public static void decodeJWTAccessToken(Context context) throws JSONException {
        UserInfoManager userInfoManager = UserInfoManager.getInstance(context);
        User user = userInfoManager.getUser();
        TokenInfo tokenInfo = user.getTokenInfo();
        JSONObject claims = getClaims(tokenInfo.getToken());
        tokenInfo.setTid(claims.optString("tid", null));
        tokenInfo.setUniqueName(claims.optString("unique_name", null));
        userInfoManager.save(user);
    }

    private static JSONObject getClaims(String token) throws JSONException {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            throw new JSONException("Access token is not a JWT");
        }
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new JSONObject(new String(payload, StandardCharsets.UTF_8));
    }
}
