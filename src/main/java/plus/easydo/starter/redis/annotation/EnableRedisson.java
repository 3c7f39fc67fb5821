/*
 * Marks a configuration class to import the Redisson configuration and both lock aspects. The
 * three boolean attributes choose a connection mode, and each conditional class looks this
 * annotation up on a bean definition and reads one attribute.
 */
package plus.easydo.starter.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import plus.easydo.starter.redis.aspect.RedissonLockAspect;
import plus.easydo.starter.redis.aspect.RedissonRedLockAspect;
import plus.easydo.starter.redis.configure.CustomizeRedissonAutoConfig;

/**
 * 启用 Redisson 配置及分布式锁切面
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({CustomizeRedissonAutoConfig.class, RedissonLockAspect.class, RedissonRedLockAspect.class})
public @interface EnableRedisson {

    // These strings must match the attribute names below exactly, because the conditions pass them
    // to getBoolean to read the flags.
    String STANDALONE = "standalone";
    String CLUSTER = "cluster";
    String SENTINEL = "sentinel";

    boolean standalone() default false;

    boolean cluster() default false;

    boolean sentinel() default false;

}
