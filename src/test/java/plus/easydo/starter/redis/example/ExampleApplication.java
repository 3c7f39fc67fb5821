/*
 * Starts the context and calls each locked method once while its keys are free. It then takes some
 * of the keys on another thread and calls both methods again to show the refusals. Results and
 * LockFailedException messages go to standard output, and try-with-resources closes the context at
 * the end.
 */
package plus.easydo.starter.redis.example;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

import plus.easydo.core.exception.LockFailedException;
import plus.easydo.starter.redis.annotation.EnableRedisson;
import plus.easydo.starter.redis.annotation.RedissonLock;
import plus.easydo.starter.redis.annotation.RedissonRedLock;

/**
 * Example: a standalone Redisson client on localhost:6379 and one bean with a locked method of each kind
 */
@SpringBootApplication
@EnableRedisson(standalone = true)
public class ExampleApplication {

    /**
     * A bean whose methods run under a distributed lock
     */
    @Component
    public static class Orders {

        @RedissonLock(key = "example:order")
        public String placeOrder() {
            return "order placed";
        }

        @RedissonRedLock(key = {"example:stock:1", "example:stock:2", "example:stock:3"})
        public String reserveStock() {
            return "stock reserved";
        }
    }

    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            Orders orders = context.getBean(Orders.class);
            RedissonClient client = context.getBean(RedissonClient.class);

            print("@RedissonLock", orders::placeOrder);
            print("@RedissonRedLock", orders::reserveStock);

            // Takes example:order and two of the three stock keys, so the single lock is fully
            // blocked and the red lock has only one of its three keys free.
            RLock[] taken = holdInAnotherThread(client, "example:order", "example:stock:1", "example:stock:2");
            print("@RedissonLock while its key is taken", orders::placeOrder);
            print("@RedissonRedLock while most of its keys are taken", orders::reserveStock);
            // Frees the keys straight away instead of waiting out the ten-second lease.
            // forceUnlock is needed because the locks belong to the finished holder thread.
            for (RLock lock : taken) {
                lock.forceUnlock();
            }
        }
    }

    /**
     * Prints what the call returned, or the message of the LockFailedException it threw.
     */
    private static void print(String what, Callable<String> call) throws Exception {
        try {
            System.out.println(what + " -> " + call.call());
        } catch (LockFailedException e) {
            System.out.println(what + " -> LockFailedException: " + e.getMessage());
        }
    }

    /**
     * Takes the keys for ten seconds in a thread of its own, as another caller would.
     */
    private static RLock[] holdInAnotherThread(RedissonClient client, String... keys) throws InterruptedException {
        RLock[] locks = new RLock[keys.length];
        Thread holder = new Thread(() -> {
            for (int i = 0; i < keys.length; i++) {
                locks[i] = client.getLock(keys[i]);
                // Leased for ten seconds, so the keys free themselves even if main never reaches
                // the forceUnlock loop.
                locks[i].lock(10, TimeUnit.SECONDS);
            }
        });
        holder.start();
        // join makes the holder thread's writes to the array visible to the caller before the
        // array is returned.
        holder.join();
        return locks;
    }
}
