/*
 * Builds a context that holds only the cluster-mode EnableRedisson configuration and checks the
 * client it produces against a three-master cluster. ApplicationContextRunner starts a fresh
 * context on every run. withClusterConfig adds extra properties to a single run, so each of its
 * calls sees its own settings on top of the shared nodes list.
 */
package plus.easydo.starter.redis.configure;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.ReadMode;
import org.redisson.config.SubscriptionMode;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import plus.easydo.starter.redis.annotation.EnableRedisson;

/**
 * Cluster mode against the three masters on 127.0.0.1:7000-7002 that .ci/run starts
 */
class ClusterClientTest {

    @EnableRedisson(cluster = true)
    static class Application {
    }

    /**
     * Lists only two of the three masters. The second entry has no scheme, which checks that one
     * gets added. The key loop still reaches the third master.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(Application.class)
            .withPropertyValues("spring.redis.redisson.nodes=redis://127.0.0.1:7000,127.0.0.1:7001");

    /**
     * Runs the check on the cluster settings that the client was built from.
     */
    private void withClusterConfig(Consumer<ClusterServersConfig> check, String... properties) {
        runner.withPropertyValues(properties).run(context -> {
            // on a config that already has cluster settings, useClusterServers returns them
            check.accept(context.getBean(RedissonClient.class).getConfig().useClusterServers());
        });
    }

    @Test
    void clusterClientWritesAndReadsOnEveryMaster() {
        runner.run(context -> {
            // Cluster mode is expected to register exactly one client bean, under this name.
            assertThat(context.getBeanNamesForType(RedissonClient.class)).containsExactly("redissonClientCluster");
            RedissonClient client = context.getBean(RedissonClient.class);
            assertThat(client.getConfig().useClusterServers().getNodeAddresses())
                    .extracting(Object::toString)
                    .containsExactly("redis://127.0.0.1:7000", "redis://127.0.0.1:7001");
            // slots 3300, 7365 and 15495: one on each master of the three-way split
            for (String key : new String[]{"b", "c", "a"}) {
                RBucket<String> bucket = client.getBucket(key);
                bucket.set("value of " + key);
                assertThat(bucket.get()).isEqualTo("value of " + key);
                bucket.delete();
            }
            // These checks pin each key's slot, so the loop above keeps covering all three
            // masters. In the even three-way split of 16384 slots, the masters own 0-5460,
            // 5461-10922 and 10923-16383.
            assertThat(client.getKeys().getSlot("b")).isLessThan(5461);
            assertThat(client.getKeys().getSlot("c")).isBetween(5461, 10922);
            assertThat(client.getKeys().getSlot("a")).isGreaterThan(10922);
        });
    }

    @Test
    void readAndSubscriptionModesFollowTheExactNames() {
        withClusterConfig(config -> {
            assertThat(config.getReadMode()).isEqualTo(ReadMode.MASTER);
            assertThat(config.getSubscriptionMode()).isEqualTo(SubscriptionMode.SLAVE);
        }, "spring.redis.redisson.read-mode=MASTER", "spring.redis.redisson.subscription-mode=SLAVE");
        withClusterConfig(config -> assertThat(config.getReadMode()).isEqualTo(ReadMode.MASTER_SLAVE),
                "spring.redis.redisson.read-mode=MASTER_SLAVE");
        // Lower-case names are not matched, so read mode falls back to SLAVE and subscription mode
        // to MASTER.
        withClusterConfig(config -> {
            assertThat(config.getReadMode()).isEqualTo(ReadMode.SLAVE);
            assertThat(config.getSubscriptionMode()).isEqualTo(SubscriptionMode.MASTER);
        }, "spring.redis.redisson.read-mode=master", "spring.redis.redisson.subscription-mode=slave");
    }
}
