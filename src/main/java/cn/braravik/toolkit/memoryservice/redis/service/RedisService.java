/*
 * Wraps a Jedis connection pool so each call borrows a connection, runs one Redis command on it,
 * and returns it to the pool through try-with-resources.
 */
package cn.braravik.toolkit.memoryservice.redis.service;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisService {

    private JedisPool jedisPool;

    public RedisService(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public boolean exists(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.exists(key);
        }
    }

    /**
     * Sets the key's time to live to the given number of seconds and discards the command's
     * result.
     */
    public void expire(String key, int seconds) {
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.expire(key, seconds);
        }
    }

    // 取出SSO服务端写入的值（用户JSON字符串）
    public Object getObject(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return jedis.get(key);
        }
    }

}
