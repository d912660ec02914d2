package gov.va.wss.framework.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The CachePartialKeyEvict annotation indicates that a method (or all methods on a class)
 * trigger(s) eviction of the cache entries whose key starts with the computed key prefix.
 * It is picked up by the {@link CachePartialKeyEvictBeanPostProcessor}.
 */

@Target( { ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface CachePartialKeyEvict {

	/**
	 * Names of the caches to evict. If empty, all caches are used.
	 * 
	 * @return the names of the caches
	 */
	String[] value() default {};

	/**
	 * Spring 'Expression Language' (SpEL) expression for computing the key prefix dynamically.
	 * The expression is evaluated with the annotated method as its root object.
	 * 
	 * @return SpEL expression for computing the key dynamically.
	 */
	String key();

}
