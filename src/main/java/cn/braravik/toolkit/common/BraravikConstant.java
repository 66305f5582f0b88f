/*
 * Holds shared constants, here the Redis user-info lifetime in seconds.
 */
package cn.braravik.toolkit.common;

public class BraravikConstant {
    /**
     * redis中用户信息的过期时间，单位秒（30分钟）
     */
    public static final int REDIS_USERINFO_EXPIRE_TIME = 30 * 60;

}
