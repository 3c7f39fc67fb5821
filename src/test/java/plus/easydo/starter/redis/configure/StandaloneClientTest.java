/*
 * Starts a standalone-mode client from spring.redis.port and an empty password. It checks that
 * this client is the only RedissonClient bean and round-trips a value through one key.
 */
package plus.easydo.starter.redis.configure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

import plus.easydo.starter.redis.annotation.EnableRedisson;

/**
 * Standalone mode against the Redis server on 127.0.0.1:6379
 */
@SpringBootTest(classes = StandaloneClientTest.Application.class,
        properties = {"spring.redis.port=6379", "spring.redis.redisson.password="})
class StandaloneClientTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableRedisson(standalone = true)
    static class Application {
    }

    @Autowired
    Map<String, RedissonClient> clients;

    @Test
    void standaloneClientWritesAndReadsBack() {
        // Standalone mode is expected to register exactly one client, under this name.
        assertEquals(Collections.singleton("redissonClientStandalone"), clients.keySet());
        RBucket<String> bucket = clients.get("redissonClientStandalone").getBucket("standalone-test");
        bucket.set("value");
        assertEquals("value", bucket.get());
        // Deletes the key so the test leaves the server as it found it.
        bucket.delete();
    }
}
