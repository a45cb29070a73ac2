/*
 * Immutable record of a graph token and its refresh token, with the time it was created and when
 * it expires; UserInfoManager stores each value under the key constants here.
 */
package uk.co.zenvevio.dpsmobile.userinfo;

import java.util.Date;

public class GraphTokenInfo {

    public final static String CREATED_TIME_KEY = "graphTokenCreatedTime";
    public final static String EXPIRED_TIME_KEY = "graphTokenExpiredTime";
    public final static String TOKEN_KEY = "graphTokenKey";
    public final static String REFRESH_TOKEN_KEY = "graphRefreshTokenKey";

    private final Date createdTime;
    private final Date expiredTime;
    private final String token;
    private final String refreshToken;

    public GraphTokenInfo(Date createdTime, Date expiredTime, String token, String refreshToken) {
        this.createdTime = createdTime;
        this.expiredTime = expiredTime;
        this.token = token;
        this.refreshToken = refreshToken;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Date getExpiredTime() {
        return expiredTime;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * The token counts as expired once 85% of its lifetime has passed, with the lifetime first
     * rounded down to whole hundredths. E.g. created at 0 and expiring at 3,600,000 ms gives
     * 36,000 * 85 = 3,060,000 ms, so it is expired from 51 minutes on.
     */
    public Boolean isExpired() {
        Long tokenExpiryTime = expiredTime.getTime() - createdTime.getTime();
        Long validTime = (tokenExpiryTime / 100) * 85;
        return (new Date().getTime() - createdTime.getTime()) > validTime;
    }
}
