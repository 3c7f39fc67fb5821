/*
 * Guards each method annotated with RedissonRedLock with one Redisson RedLock, built from one
 * RLock per key. The combined lock is tried with the annotation's wait, lease and time unit. The
 * method runs only if the lock is acquired, and the lock is released only after a successful
 * acquisition. An empty key array or a failed attempt throws LockFailedException before the method
 * runs.
 */
package plus.easydo.starter.redis.aspect;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import plus.easydo.core.exception.LockFailedException;
import plus.easydo.starter.redis.annotation.RedissonRedLock;

/**
 * 基于 Redisson RedLock 的分布式锁切面
 *
 */
@Aspect
public class RedissonRedLockAspect {
    Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    RedissonClient redissonClient;

    @Around("@annotation(plus.easydo.starter.redis.annotation.RedissonRedLock)")
    public Object redissonRedLock(ProceedingJoinPoint point) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) point.getSignature();
        Method method = methodSignature.getMethod();
        RedissonRedLock annotation = method.getAnnotation(RedissonRedLock.class);
        if(annotation==null){
            return point.proceed();
        }

        // Each key names a separate RLock, and the whole set is acquired or released together as
        // one RedLock.
        String[] key = annotation.key();
        if (key.length > 0) {
            // 通过 redis.getLock 加锁
            org.redisson.RedissonRedLock redissonRedLock = this.getRedissonRedLock(key);
            boolean locked = false;
            try {
                boolean result = redissonRedLock.tryLock(annotation.waitTime(), annotation.leaseTime(), annotation.timeUnit());
                if (!result) {
                    logger.error("线程：{} 获取锁失败", Thread.currentThread().getName());
                    throw new LockFailedException(annotation.lockFailedMessage());
                }
                locked = true;
                return point.proceed();
            } finally {
                // 仅在成功加锁后释放，避免覆盖获取锁失败的异常
                if (locked) {
                    redissonRedLock.unlock();
                }
            }
        } else {
            throw new LockFailedException("the Key Of RedissonRedLock Cannot Be Empty");
        }
    }

    /**
     * 通过 key 构建 RedissonRedLock 对象
     */
    private org.redisson.RedissonRedLock getRedissonRedLock(String[] key) {
        // Keys map to locks by position: keys {"a","b"} give locks[0] for "a" and locks[1] for
        // "b". A duplicated key yields two entries for the same lock name.
        RLock[] locks = new RLock[key.length];
        for (int i = 0; i < locks.length; i++) {
            locks[i] = redissonClient.getLock(key[i]);
        }
        // Redisson treats the RedLock as acquired only when a majority of these locks is taken
        // within the wait time.
        return new org.redisson.RedissonRedLock(locks);
    }

}
