package cn.braravik.sso.client.filter;

/**
 * Key of the request attribute that holds the cached user JSON string set by the filter.
 */
public class Ssoconstant {
    /**
     * request给参数赋值，将SSO判定成功后的userinfo放在request中，key是常量SSO_CLIENT_REQUEST_KEY
     * <p/>
     * 例如：
     * String userid = (String) request.getAttribute(Ssoconstant.SSO_CLIENT_REQUEST_KEY);
     * JSONObject jsonObject = JSONObject.parseObject(userid);
     * String accessToken = jsonObject.getString("accesstoken");
     */
    public static final String SSO_CLIENT_REQUEST_KEY = "fulongsso_userjson";

}
