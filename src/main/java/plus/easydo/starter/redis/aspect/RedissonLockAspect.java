/*
 * Wraps each method annotated with RedissonLock in a single Redisson lock named by the
 * annotation's key. It tries the lock with the annotation's wait, lease and time unit, and runs
 * the method only if the lock is taken. It then releases the lock if this thread still holds it. A
 * failed attempt throws LockFailedException, and the method does not run.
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
import plus.easydo.starter.redis.annotation.RedissonLock;

/**
 * 基于 Redisson RLock 的分布式锁切面
 *
 */
@Aspect
public class RedissonLockAspect {
    Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    RedissonClient redissonClient;

    @Around("@annotation(plus.easydo.starter.redis.annotation.RedissonLock)")
    public Object redissonLock(ProceedingJoinPoint point) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) point.getSignature();
        Method method = methodSignature.getMethod();
        // The annotation is read from the signature's method, and if it is absent there the call
        // simply proceeds without a lock.
        RedissonLock annotation = method.getAnnotation(RedissonLock.class);
        if(annotation==null){
            return point.proceed();
        }
        // 通过 redis.getLock 加锁
        RLock lock = redissonClient.getLock(annotation.key());
        try {
            // The wait is passed through unchanged; the default of 0 makes one try without waiting.
            boolean result = lock.tryLock(annotation.waitTime(), annotation.leaseTime(), annotation.timeUnit());
            if (!result) {
                logger.error("线程：{} 获取锁失败", Thread.currentThread().getName());
                throw new LockFailedException(annotation.lockFailedMessage());
            }
            return point.proceed();
        } finally {
            // This check is needed because the finally block also runs after a failed tryLock, or
            // after the lease expired during the call. Unlocking a lock this thread does not hold
            // would throw, and that exception would replace the original outcome.
            if (lock.isLocked() && lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

}
