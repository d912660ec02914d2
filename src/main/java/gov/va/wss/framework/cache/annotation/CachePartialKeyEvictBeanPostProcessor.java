package gov.va.wss.framework.cache.annotation;

import gov.va.wss.framework.cache.CacheService;

import org.springframework.aop.framework.AbstractAdvisingBeanPostProcessor;

public class CachePartialKeyEvictBeanPostProcessor extends AbstractAdvisingBeanPostProcessor {

	private static final long serialVersionUID = 4524132548017268744L;

	/**
	 * The name of the BeanPostProcessor bean.
	 */
	public static final String BEAN_NAME = "cachePartialKeyEvictBeanPostProcessor";

	/**
	 * Constructs the processor with an advisor for the given cache service.
	 * 
	 * @param cacheService The cacheService to use in the services.
	 */
	public CachePartialKeyEvictBeanPostProcessor(final CacheService cacheService) {

		// The inherited advisor field is what the parent applies to eligible beans, so it has to
		// be set before any bean is post-processed.
		this.advisor = new CachePartialKeyEvictAdvisor(cacheService);

	}
}
