package plus.easydo.starter.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * RedLock 分布式锁注解
 *
 */
@Target(value = {ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedissonRedLock {


    /**
     * 分布式锁key，通过 redisson RedLock 加锁
     */
    String[] key();

    /**
     * 不调用 unlock 情况下，自动解锁时间
     */
    long leaseTime() default 5;

    /**
     * 获取锁尝试时间，须大于 0：Redisson 加锁期间以 waitTime * 2 作为各 key 的租期
     */
    long waitTime() default 1;

    /**
     * 时间类型，默认为秒
     */
    TimeUnit timeUnit() default TimeUnit.SECONDS;

    /**
     * 获取锁失败的提示信息
     */
    String lockFailedMessage() default "系统繁忙，请稍候再试";
}
