/*
 * Starts a sentinel-mode client from two sentinel addresses given without a scheme and writes one
 * key through it. A separate standalone client then reads that key straight from the master's
 * database 1. This shows both that the sentinels led the client to the master and that the
 * database setting was applied.
 */
package plus.easydo.starter.redis.configure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

import plus.easydo.starter.redis.annotation.EnableRedisson;

/**
 * Sentinel mode against the sentinels on 127.0.0.1:26379 and 26380 that watch the master on 6380
 */
@SpringBootTest(classes = SentinelClientTest.Application.class, properties = {
        "spring.redis.redisson.nodes=127.0.0.1:26379,127.0.0.1:26380",
        "spring.redis.redisson.master-name=mymaster",
        "spring.redis.redisson.database=1"})
class SentinelClientTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableRedisson(sentinel = true)
    static class Application {
    }

    @Autowired
    Map<String, RedissonClient> clients;

    @Test
    void sentinelClientWritesToTheMastersDatabase() {
        // Injecting a map of every RedissonClient bean checks that sentinel mode registers exactly
        // one, under this name.
        assertEquals(Collections.singleton("redissonClientSentinel"), clients.keySet());
        clients.get("redissonClientSentinel").getBucket("sentinel-test", StringCodec.INSTANCE).set("value");

        Config config = new Config();
        config.useSingleServer().setAddress("redis://127.0.0.1:6380").setDatabase(1);
        RedissonClient master = Redisson.create(config);
        try {
            // getAndDelete both checks the value and removes the key, so the next run starts
            // clean. Using StringCodec on both clients keeps the stored bytes comparable.
            assertEquals("value", master.getBucket("sentinel-test", StringCodec.INSTANCE).getAndDelete());
        } finally {
            // Shut down in finally so the extra client's connections and threads are released even
            // when the assertion fails.
            master.shutdown();
        }
    }
}
