package plus.easydo.starter.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 分布式锁注解
 *
 */
@Target(value = {ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedissonLock {

    /**
     * 分布式锁key
     */
    String key();

    /**
     * 不调用 unlock 情况下，自动解锁时间
     */
    long leaseTime() default 5;

    /**
     * 获取锁尝试时间，默认 0：只尝试一次，不等待
     */
    long waitTime() default 0;

    /**
     * 时间类型，默认为秒
     */
    TimeUnit timeUnit() default TimeUnit.SECONDS;

    /**
     * 获取锁失败的提示信息
     */
    String lockFailedMessage() default "系统繁忙，请稍候再试";
}
