package gov.va.wss.framework.cache.config;

import gov.va.wss.framework.cache.CacheService;
import gov.va.wss.framework.cache.annotation.CachePartialKeyEvictBeanPostProcessor;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.Role;

/**
 * Spring configuration for cache.
 */
@Configuration
@ComponentScan(basePackages = { "gov.va.wss.framework.cache" }, excludeFilters = @ComponentScan.Filter(Configuration.class))
public class WssCacheConfiguration {

	private static final Logger LOGGER = LoggerFactory.getLogger(WssCacheConfiguration.class);
	
	// Filled by the component scan above, which picks up the CacheService implementation in the
	// impl package.
	@Autowired
	private CacheService cacheService;

	/**
	 * The CachePartialKeyEvictBeanPostProcessor processes any of the beans which annotates any
	 * classes or methods with the {@link gov.va.wss.framework.cache.annotation.CachePartialKeyEvict}
	 * annotation.
	 * 
	 * @return A CachePartialKeyEvictBeanPostProcessor.
	 */
	@Bean(name = CachePartialKeyEvictBeanPostProcessor.BEAN_NAME)
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public CachePartialKeyEvictBeanPostProcessor cacheAdvisor() {
		return new CachePartialKeyEvictBeanPostProcessor(cacheService);
	}

	/**
	 * This default configuration is active for the local and default profiles. It sets a
	 * default multicastGroupPort if none is given.
	 */
	@Configuration
	@Profile({ "local_dev", "local_devint", "remote_client_sims", "default" })
	static class DefaultForEnvSpecificCacheConfig {

		static {
			// Runs once, when this class is initialised. An explicitly set multicastGroupPort is
			// never overwritten; only a blank value is replaced.
			if (StringUtils.isBlank(System.getProperty("multicastGroupPort"))) {
				LOGGER.warn("The env arg multicastGroupPort is not set, thus the app is using a hardcoded default."
						+ "  This could lead to cache bleedover if all environments use the default, only use this in local dev!");
				// Every environment falling back here shares this same port.
				System.setProperty("multicastGroupPort", "4445");
			} else {
				LOGGER.info(
						"Found the following multicastGroupPort env property: " + System.getProperty("multicastGroupPort"));
			}
		}

	}

}
