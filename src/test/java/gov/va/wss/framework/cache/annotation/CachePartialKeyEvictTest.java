/*
 * Tests the eviction that @CachePartialKeyEvict triggers on beans of a Spring context built from
 * the example configuration plus the two beans declared here. Each test gets a fresh context whose
 * users cache holds four keys and whose orders cache holds three, then checks which keys survive
 * annotated calls. A method annotation evicts its prefix from the named cache, and only when the
 * method returns. A class annotation applies to the class's unannotated methods, while a method's
 * own annotation takes its place.
 */
package gov.va.wss.framework.cache.annotation;

import static gov.va.wss.framework.cache.example.CacheExample.keys;
import static gov.va.wss.framework.cache.example.CacheExample.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import gov.va.wss.framework.cache.example.CacheExample.ExampleConfiguration;
import gov.va.wss.framework.cache.example.CacheExample.UserDirectory;

import java.util.Arrays;
import java.util.TreeSet;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Eviction after the annotated methods of a caller's beans return.
 */
public class CachePartialKeyEvictTest {

	/**
	 * A bean whose annotated method throws.
	 */
	public static class FailingDirectory {

		@CachePartialKeyEvict(value = "users", key = "'user.'")
		public void renameUsers() {
			// Because this throws, the eviction after return never runs, so the users cache keeps
			// all four keys.
			throw new IllegalStateException("rename failed");
		}

	}

	/**
	 * A bean whose methods evict their own name from all caches, but for one annotated itself.
	 */
	@CachePartialKeyEvict(key = "name")
	public static class Refresher {

		public void refresh() {
		}

		@CachePartialKeyEvict(value = "orders", key = "'order.'")
		public void dropOrders() {
		}

	}

	private AnnotationConfigApplicationContext context;

	private Ehcache users;

	private Ehcache orders;

	@Before
	public void setUp() {
		context = new AnnotationConfigApplicationContext(ExampleConfiguration.class, FailingDirectory.class,
				Refresher.class);
		final CacheManager cacheManager = context.getBean(CacheManager.class);
		users = cacheManager.getEhcache("users");
		orders = cacheManager.getEhcache("orders");
		// Each key matches exactly one prefix the tests use: "user.", "refresh" or "order.".
		put(users, "user.1", "user.2", "refresh.1", "order.1");
		// Orders also holds "user.1" so the tests can show that an annotation naming only users
		// leaves orders alone.
		put(orders, "user.1", "refresh.1", "order.1");
	}

	@After
	public void tearDown() {
		context.close();
	}

	@Test
	public void methodAnnotationEvictsPrefixFromNamedCachesOnlyWhenItReturns() {
		assertThrows(IllegalStateException.class, () -> context.getBean(FailingDirectory.class).renameUsers());
		assertEquals(4, users.getSize());

		context.getBean(UserDirectory.class).renameUsers();
		// Users goes from four keys to two, losing "user.1" and "user.2".
		assertEquals(set("refresh.1", "order.1"), keys(users));
		assertEquals(set("user.1", "refresh.1", "order.1"), keys(orders));
	}

	@Test
	public void classAnnotationEvictsMethodNameFromAllCachesUnlessTheMethodHasItsOwn() {
		final Refresher refresher = context.getBean(Refresher.class);
		refresher.refresh();
		// The class-level key "name" gives the prefix "refresh" here, which removes "refresh.1"
		// from both caches.
		assertEquals(set("user.1", "user.2", "order.1"), keys(users));
		assertEquals(set("user.1", "order.1"), keys(orders));

		// The method's own annotation takes the place of the class one, so only "order." is
		// evicted, and only from orders.
		refresher.dropOrders();
		assertEquals(set("user.1", "user.2", "order.1"), keys(users));
		assertEquals(set("user.1"), keys(orders));
	}

	private static TreeSet<Object> set(final Object... keys) {
		// A sorted set compares equal to the sorted set that keys returns, whatever the insertion
		// order.
		return new TreeSet<Object>(Arrays.asList(keys));
	}

}
