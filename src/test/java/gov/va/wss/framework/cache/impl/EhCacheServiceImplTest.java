/*
 * Tests the CacheService bean that callers get from the context, using the example configuration's
 * two caches. Before each test, both caches hold 120 keys with the "user." prefix plus "order.1",
 * 121 entries in all. The tests cover eviction from all caches, eviction from named caches only,
 * and refusal of an unknown cache name or a null prefix.
 */
package gov.va.wss.framework.cache.impl;

import static gov.va.wss.framework.cache.example.CacheExample.keys;
import static gov.va.wss.framework.cache.example.CacheExample.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import gov.va.wss.framework.cache.CacheService;
import gov.va.wss.framework.cache.example.CacheExample.ExampleConfiguration;

import java.util.Collections;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The CacheService bean as a caller gets it from the context.
 */
public class EhCacheServiceImplTest {

	private AnnotationConfigApplicationContext context;

	private CacheService cacheService;

	private Ehcache users;

	private Ehcache orders;

	@Before
	public void setUp() {
		context = new AnnotationConfigApplicationContext(ExampleConfiguration.class);
		cacheService = context.getBean(CacheService.class);
		final CacheManager cacheManager = context.getBean(CacheManager.class);
		users = cacheManager.getEhcache("users");
		orders = cacheManager.getEhcache("orders");
		// More matches than the default page of 50 holds.
		for (int i = 0; i < 120; i++) {
			put(users, "user." + i);
			put(orders, "user." + i);
		}
		// "order.1" does not match "user.", so it is the one key expected to remain after
		// eviction.
		put(users, "order.1");
		put(orders, "order.1");
	}

	@After
	public void tearDown() {
		context.close();
	}

	@Test
	public void evictWithKeyPrefixRemovesEveryPageFromAllCaches() {
		// At 50 matches a page, the 120 keys span three pages (50, 50 and 20), and all of them
		// must go.
		cacheService.evictWithKeyPrefix("user.");
		assertEquals(Collections.singleton("order.1"), keys(users));
		assertEquals(Collections.singleton("order.1"), keys(orders));
	}

	@Test
	public void evictWithKeyPrefixRemovesFromNamedCachesOnly() {
		cacheService.evictWithKeyPrefix("user.", "orders");
		// Users is untouched: 120 "user." keys plus "order.1".
		assertEquals(121, users.getSize());
		assertEquals(Collections.singleton("order.1"), keys(orders));
	}

	@Test
	public void unknownCacheAndNullPrefixAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> cacheService.evictWithKeyPrefix("user.", "missing"));
		assertThrows(IllegalArgumentException.class, () -> cacheService.evictWithKeyPrefix((String) null));
		// Users still holds 121 entries, so neither refused call evicted anything, even though
		// "user." matches keys in users.
		assertEquals(121, users.getSize());
	}

}
