package gov.va.wss.framework.cache.example;

import gov.va.wss.framework.cache.CacheService;
import gov.va.wss.framework.cache.annotation.CachePartialKeyEvict;
import gov.va.wss.framework.cache.config.WssCacheConfiguration;

import java.util.TreeSet;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Searchable;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Runnable example of the library, doing the caller's part: a Spring context that imports
 * {@link WssCacheConfiguration}, supplies the CacheManager and holds an annotated bean.
 */
public final class CacheExample {

	/** The caches of the example's CacheManager, in the order they are printed. */
	private static final String[] CACHE_NAMES = { "users", "orders" };

	/**
	 * Not instantiable.
	 */
	private CacheExample() {
	}

	/**
	 * The caller's configuration: two searchable caches keyed by Strings, and an annotated bean.
	 */
	@Configuration
	@Import(WssCacheConfiguration.class)
	public static class ExampleConfiguration {

		/**
		 * The CacheManager the library evicts from; the context shuts it down on close.
		 * 
		 * @return a CacheManager with the caches "users" and "orders"
		 */
		@Bean
		public CacheManager cacheManager() {
			final net.sf.ehcache.config.Configuration configuration = new net.sf.ehcache.config.Configuration();
			for (final String name : CACHE_NAMES) {
				configuration.addCache(new CacheConfiguration(name, 1000).searchable(new Searchable()));
			}
			return new CacheManager(configuration);
		}

		/**
		 * The annotated bean, proxied by the library.
		 * 
		 * @return a UserDirectory
		 */
		@Bean
		public UserDirectory userDirectory() {
			return new UserDirectory();
		}

	}

	/**
	 * A caller's bean: renaming users makes every "user." entry of the users cache stale.
	 */
	public static class UserDirectory {

		/**
		 * Renames the users; the library then evicts the "user." keys from the users cache.
		 */
		@CachePartialKeyEvict(value = "users", key = "'user.'")
		public void renameUsers() {
			System.out.println("renameUsers()");
		}

	}

	/**
	 * Puts each key into the cache, with the key as its value.
	 * 
	 * @param cache the cache
	 * @param keys the keys
	 */
	public static void put(final Ehcache cache, final String... keys) {
		for (final String key : keys) {
			cache.put(new Element(key, key));
		}
	}

	/**
	 * The keys of the cache, sorted.
	 * 
	 * @param cache the cache
	 * @return the keys
	 */
	@SuppressWarnings("unchecked")
	public static TreeSet<Object> keys(final Ehcache cache) {
		return new TreeSet<Object>(cache.getKeys());
	}

	private static void print(final CacheManager cacheManager) {
		for (final String name : CACHE_NAMES) {
			System.out.println("  " + name + ": " + keys(cacheManager.getEhcache(name)));
		}
	}

	/**
	 * Fills both caches, calls the annotated method, then evicts "user." from all caches.
	 * 
	 * @param args not used
	 */
	public static void main(final String[] args) {
		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				ExampleConfiguration.class);
		try {
			final CacheManager cacheManager = context.getBean(CacheManager.class);
			for (final String name : cacheManager.getCacheNames()) {
				put(cacheManager.getEhcache(name), "user.1", "user.2", "order.1");
			}
			print(cacheManager);
			context.getBean(UserDirectory.class).renameUsers();
			print(cacheManager);
			System.out.println("evictWithKeyPrefix(\"user.\")");
			context.getBean(CacheService.class).evictWithKeyPrefix("user.");
			print(cacheManager);
		} finally {
			context.close();
		}
	}

}
