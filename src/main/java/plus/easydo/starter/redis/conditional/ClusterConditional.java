/*
 * A Spring condition that holds when EnableRedisson is found with its cluster attribute set to
 * true. It walks the registry's bean definitions in order and stops at the first annotated
 * definition carrying EnableRedisson. It returns that definition's cluster flag. If no such
 * definition exists, the result is false.
 */
package plus.easydo.starter.redis.conditional;

import org.springframework.beans.factory.annotation.AnnotatedGenericBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.annotation.MergedAnnotations;
import org.springframework.core.type.AnnotatedTypeMetadata;

import plus.easydo.starter.redis.annotation.EnableRedisson;

public class ClusterConditional implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        BeanDefinitionRegistry registry = conditionContext.getRegistry();
        String[] definitionNames = registry.getBeanDefinitionNames();
        for (String definitionName : definitionNames) {
            BeanDefinition beanDefinition = registry.getBeanDefinition(definitionName);
            // Only definitions registered from annotated classes are examined. Definitions of
            // other types, such as those from component scanning, are skipped even if their class
            // carries the annotation.
            if (beanDefinition instanceof AnnotatedGenericBeanDefinition) {
                AnnotatedGenericBeanDefinition agb = (AnnotatedGenericBeanDefinition) beanDefinition;
                MergedAnnotations ans = agb.getMetadata().getAnnotations();
                if (ans.isPresent(EnableRedisson.class)) {
                    // The first match decides the result: with two annotated classes, the earlier
                    // one in the registry wins even if the later one sets cluster.
                    return ans.get(EnableRedisson.class).getBoolean(EnableRedisson.CLUSTER);
                }
            }
        }
        return false;
    }

}
