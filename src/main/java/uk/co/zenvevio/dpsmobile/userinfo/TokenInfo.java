/*
 * Access token record: the created and expiry times, the token string, an int resource, the scope
 * and the graph resource are fixed at construction, while tid and uniqueName are set afterwards.
 * UserInfoManager writes each value under the matching key constant and rebuilds the object from
 * them.
 */
package uk.co.zenvevio.dpsmobile.userinfo;

import java.util.Date;

public class TokenInfo {

    public final static String CREATED_TIME_KEY = "createdTime";
    public final static String EXPIRED_TIME_KEY = "expiredTime";
    public final static String TOKEN_KEY = "tokenKey";
    public final static String REDIRECT_URI_KEY = "cookieKey";
    public final static String RESOURCE_KEY = "resourceKey";
    public final static String SCOPE_KEY = "scopeKey";
    public final static String CLIENT_ID_KEY = "clientIdKey";
    public final static String GRAPH_RESOURCE_KEY = "graphResourceKey";
    public final static String TID_KEY = "tid";
    public final static String UNIQUE_NAME_KEY = "uniqueName";

    /**
     * tid and uniqueName are mutable and left null by the constructor; UserInfoManager.getUser
     * sets them after building the object.
     */
    private String tid;
    private String uniqueName;

    private final Date createdTime;
    private final Date expiredTime;
    private final String token;
    private final int resource;
    private final String scope;
    private final String graphResource;

    public TokenInfo(Date createdTime, Date expiredTime, String token, int resource, String scope, String graphResource) {
        this.createdTime = createdTime;
        this.expiredTime = expiredTime;
        this.token = token;
        this.resource = resource;
        this.scope = scope;
        this.graphResource = graphResource;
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

    public int getResource() {
        return resource;
    }

    public String getScope() {
        return scope;
    }

    public String getGraphResource() {
        return graphResource;
    }

    public String getTid() {
        return tid;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /**
     * Same 85% rule as GraphTokenInfo.isExpired. When both times default to 0, as
     * UserInfoManager.getUser sets them for missing keys, the lifetime is 0 and the token reads as
     * expired at once.
     */
    public Boolean isExpired() {
        Long tokenExpiryTime = expiredTime.getTime() - createdTime.getTime();
        Long validTime = (tokenExpiryTime / 100) * 85;
        return (new Date().getTime() - createdTime.getTime()) > validTime;
    }
}
