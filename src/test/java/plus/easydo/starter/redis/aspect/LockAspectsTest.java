/*
 * Checks the @RedissonLock and @RedissonRedLock aspects in a Spring Boot context that has a
 * standalone client on port 6379. Each test calls a method of the Locked bean and passes a
 * Callable body, so the body can observe the lock state from inside the locked call.
 * holdInAnotherThread takes keys on a separate thread, so the aspect finds them held by another
 * owner. releaseKeys force-unlocks all four keys after each test, so no lock carries over into the
 * next test.
 */
package plus.easydo.starter.redis.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;

import plus.easydo.core.exception.LockFailedException;
import plus.easydo.starter.redis.annotation.EnableRedisson;
import plus.easydo.starter.redis.annotation.RedissonLock;
import plus.easydo.starter.redis.annotation.RedissonRedLock;

/**
 * The two lock aspects around bean methods annotated with their key only
 */
@SpringBootTest(classes = LockAspectsTest.Application.class, properties = "spring.redis.port=6379")
class LockAspectsTest {

    /**
     * The exact message the aspects are expected to put in LockFailedException when a lock is
     * refused.
     */
    private static final String BUSY = "系统繁忙，请稍候再试";

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableRedisson(standalone = true)
    static class Application {
        @Bean
        Locked locked() {
            return new Locked();
        }
    }

    /**
     * Its methods only run the given body. The aspects act because the tests call these methods
     * through the injected Spring proxy.
     */
    static class Locked {
        @RedissonLock(key = "lock-test")
        public <T> T lock(Callable<T> body) throws Exception {
            return body.call();
        }

        @RedissonRedLock(key = {"red-a", "red-b", "red-c"})
        public <T> T redLock(Callable<T> body) throws Exception {
            return body.call();
        }

        /**
         * An empty key array, used to check that the aspect rejects it before the body runs.
         */
        @RedissonRedLock(key = {})
        public <T> T redLockWithoutKeys(Callable<T> body) throws Exception {
            return body.call();
        }
    }

    @Autowired
    Locked locked;

    @Autowired
    RedissonClient client;

    /**
     * Set only by bodies wrapped with body(), so a false value after a refused call proves the
     * method itself never ran.
     */
    private final AtomicBoolean ran = new AtomicBoolean();

    @AfterEach
    void releaseKeys() {
        for (String key : new String[]{"lock-test", "red-a", "red-b", "red-c"}) {
            // forceUnlock releases a lock whatever thread owns it. This matters because the locks
            // taken in holdInAnotherThread belong to a thread that has already ended.
            client.getLock(key).forceUnlock();
        }
    }

    /**
     * Takes the keys in a thread of its own, so that the test thread does not hold them.
     */
    private void holdInAnotherThread(String... keys) throws InterruptedException {
        Thread holder = new Thread(() -> {
            for (String key : keys) {
                // Leased for 30 seconds, so the key frees itself even if releaseKeys never runs.
                // The lock stays held after the thread ends.
                client.getLock(key).lock(30, TimeUnit.SECONDS);
            }
        });
        holder.start();
        // join ensures every key is held before the test calls the locked method.
        holder.join();
    }

    private <T> Callable<T> body(Callable<T> body) {
        return () -> {
            ran.set(true);
            return body.call();
        };
    }

    @Test
    void redissonLockHoldsItsKeyAndRefusesWhenTaken() throws Exception {
        // Inside the body the key is locked, and after the call it is free again, which shows the
        // aspect both takes and releases it.
        assertTrue(locked.lock(() -> client.getLock("lock-test").isLocked()));
        assertFalse(client.getLock("lock-test").isLocked());

        holdInAnotherThread("lock-test");
        LockFailedException refused = assertThrows(LockFailedException.class, () -> locked.lock(body(() -> "ran")));
        assertEquals(BUSY, refused.getMessage());
        assertFalse(ran.get());
        // The key is still locked after the refusal, so the aspect has not released a lock it
        // failed to take.
        assertTrue(client.getLock("lock-test").isLocked());
    }

    @Test
    void redissonLockPassesOnTheBodysExceptionAndReleasesTheKey() {
        IllegalStateException thrown = new IllegalStateException("body failed");
        // assertSame shows the aspect rethrows the body's own exception object rather than
        // wrapping it.
        assertSame(thrown, assertThrows(IllegalStateException.class, () -> locked.lock(() -> {
            throw thrown;
        })));
        assertFalse(client.getLock("lock-test").isLocked());
    }

    @Test
    void redissonRedLockHoldsEveryKeyAndRefusesWhenMostAreTaken() throws Exception {
        assertTrue(locked.redLock(() -> client.getLock("red-a").isLocked()
                && client.getLock("red-b").isLocked() && client.getLock("red-c").isLocked()));

        // With two of the three keys held, only one is left for this call, short of a majority, so
        // the red lock must fail.
        holdInAnotherThread("red-a", "red-b");
        LockFailedException refused = assertThrows(LockFailedException.class, () -> locked.redLock(body(() -> "ran")));
        assertEquals(BUSY, refused.getMessage());
        assertFalse(ran.get());
    }

    @Test
    void redissonRedLockRefusesAnEmptyKeyArray() {
        LockFailedException refused = assertThrows(LockFailedException.class,
                () -> locked.redLockWithoutKeys(body(() -> "ran")));
        assertEquals("the Key Of RedissonRedLock Cannot Be Empty", refused.getMessage());
        assertFalse(ran.get());
    }
}
