package gov.va.wss.framework.cache.annotation;

import gov.va.wss.framework.cache.CacheService;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.BridgeMethodResolver;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.ClassUtils;

/**
 * Interceptor that evicts cache entries by key prefix after the intercepted method returns.
 */
public class WssCacheInterceptor implements MethodInterceptor, Ordered {

	private final CacheService cacheService;

	/**
	 * Constructor.
	 * 
	 * @param cacheService the cache service the cacheAdvisor uses
	 */
	public WssCacheInterceptor(final CacheService cacheService) {
		this.cacheService = cacheService;
	}

	/**
	 * Eviction runs only after proceed returns normally; if the target throws, nothing is evicted.
	 */
	@Override
	public final Object invoke(MethodInvocation invocation) throws Throwable {
		// Find target class
		Class< ? > targetClass = null;
		if (invocation.getThis() != null) {
			targetClass = AopUtils.getTargetClass(invocation.getThis());
		}
		// Find target method
		Method specificMethod = ClassUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
		// Resolve the implementation method, skipping bridge methods, so annotations declared on
		// the target class are found and not only those on the interface.
		specificMethod = BridgeMethodResolver.findBridgedMethod(specificMethod);
		// Run method and get return value
		Object returnValue = invocation.proceed();
		// Process evict
		processEviction(specificMethod);
		return returnValue;
	}

	/**
	 * Performs eviction with given caches if annotation present.
	 * 
	 * @param method
	 */
	private void processEviction(Method method) {
		// Perform eviction with given caches if annotation present
		String[] cacheNames = getCacheNames(method);
		// Null when the expression evaluates to null; it is passed on unchanged.
		String partialKey = getKey(method);
		// An empty value() on the annotation means every cache the manager knows.
		if (cacheNames != null && cacheNames.length > 0) {
			cacheService.evictWithKeyPrefix(partialKey, cacheNames);
		} else {
			cacheService.evictWithKeyPrefix(partialKey);
		}
	}

	/**
	 * Get specific caches to evict
	 * 
	 * @param method
	 * @return array of caches or null
	 */
	protected final String[] getCacheNames(Method method) {
		CachePartialKeyEvict annotation = getAnnotation(method);
		if (annotation == null) {
			return null;
		}
		return annotation.value();
	}

	/**
	 * Helper method to get the key from annotation
	 * 
	 * @param method
	 * @return the evaluated key, or null
	 */
	protected final String getKey(Method method) {
		CachePartialKeyEvict annotation = getAnnotation(method);
		if (annotation != null) {
			ExpressionParser parser = new SpelExpressionParser();
			Expression exp = parser.parseExpression(annotation.key());
			// The root object is the Method, not the call arguments, so key "name" gives the
			// method name. The expression is parsed again on every call.
			EvaluationContext context = new StandardEvaluationContext(method);
			Object value = exp.getValue(context);
			if (value != null) {
				return value.toString();
			}
		}
		return null;
	}

	/**
	 * Get either method or class annotation
	 * 
	 * @param method
	 * @return the annotation, or null
	 */
	private CachePartialKeyEvict getAnnotation(Method method) {
		// A method annotation takes precedence over one on the declaring class.
		CachePartialKeyEvict annotation = AnnotationUtils.findAnnotation(method, CachePartialKeyEvict.class);
		if (annotation == null) {
			annotation = AnnotationUtils.findAnnotation(method.getDeclaringClass(), CachePartialKeyEvict.class);
		}
		return annotation;
	}

	@Override
	public final int getOrder() {
		// AbstractPointcutAdvisor takes its order from Ordered advice, so where advisors are
		// sorted this one is outermost and evicts after inner advice has finished.
		return Ordered.HIGHEST_PRECEDENCE;
	}

}
