package gov.va.wss.framework.cache.annotation;

import gov.va.wss.framework.cache.CacheService;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.ComposablePointcut;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;

/**
 * Advisor matching methods annotated with @CachePartialKeyEvict, as well as all methods of
 * classes annotated with @CachePartialKeyEvict.
 */
public class CachePartialKeyEvictAdvisor extends AbstractPointcutAdvisor {

	private final Advice advice;

	private final Pointcut pointcut;

	/**
	 * Create a new CachePartialKeyEvictAdvisor for the given cache service.
	 * 
	 * @param cacheService the cache service used to perform the eviction
	 */
	@SuppressWarnings("unchecked")
	public CachePartialKeyEvictAdvisor(final CacheService cacheService) {
		///////////////////////////////////////////////
		// Note, to extend to work with multiple annotations just have to
		// add props and build methods dynamically
		////////////////////////////////////////////////
		final Set<Class< ? extends Annotation>> evictAnnotationTypes = new HashSet<Class< ? extends Annotation>>();
		// The set holds exactly one type, so buildPointcut below never returns null here.
		evictAnnotationTypes.add(CachePartialKeyEvict.class);

		this.pointcut = buildPointcut(evictAnnotationTypes);
		this.advice = buildAdvice(cacheService);
	}

	@Override
	public final Pointcut getPointcut() {
		return this.pointcut;
	}

	@Override
	public final Advice getAdvice() {
		return this.advice;
	}

	/**
	 * Calculate a pointcut for the given annotation types, if any.
	 * 
	 * @param evictAnnotationTypes the annotation types to check for
	 * @return the applicable Pointcut object, or {@code null} if no annotations specified
	 */
	private Pointcut buildPointcut(final Set<Class< ? extends Annotation>> evictAnnotationTypes) {
		ComposablePointcut result = null;
		for (final Class< ? extends Annotation> annotationType : evictAnnotationTypes) {
			// Class-level match, with inherited annotations checked, so every method of an
			// annotated class or subclass is advised.
			final Pointcut cpc = new AnnotationMatchingPointcut(annotationType, true);
			// Method-level match on any class, since the class annotation type is null.
			final Pointcut mpc = new AnnotationMatchingPointcut(null, annotationType);
			if (result == null) {
				result = new ComposablePointcut(cpc).union(mpc);
			} else {
				// ComposablePointcut.union changes this instance and returns it, so result needs
				// no reassignment.
				result.union(cpc).union(mpc);
			}
		}
		// Null only when the set is empty.
		return result;
	}

	/**
	 * Build the advice to be used by intercepting the point cuts.
	 * 
	 * @param cacheService the cache service
	 * @return the advice object
	 */
	private Advice buildAdvice(final CacheService cacheService) {
		return new WssCacheInterceptor(cacheService);
	}

}
