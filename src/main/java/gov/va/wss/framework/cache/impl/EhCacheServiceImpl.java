package gov.va.wss.framework.cache.impl;

import gov.va.wss.framework.cache.CacheService;
import gov.va.wss.framework.util.Defense;

import java.util.ArrayList;
import java.util.Collection;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default CacheService implementation. This implementation assumes that all caches will use String
 * keys.
 */
@Component(EhCacheServiceImpl.BEAN_NAME)
public class EhCacheServiceImpl implements CacheService {

	/** The spring bean name of the CacheService. */
	public static final String BEAN_NAME = "EhCacheServiceImpl";

	/** The default page size when performing a query. */
	private static final int DEFAULT_PAGE_SIZE = 50;

	/** The wildcard character. */
	private static final String WILDCARD = "*";

	@Autowired
	private CacheManager cacheManager;

	/** The page size when performing a query. */
	private int queryPageSize = DEFAULT_PAGE_SIZE;

	/*
	 * (non-Javadoc)
	 * @see gov.va.wss.framework.cache.CacheService#evictWithKeyPrefix(java.lang.String)
	 */
	@Override
	public final void evictWithKeyPrefix(final String keyPrefix) {
		// Covers every cache; any cache not configured for search makes its query fail.
		evictWithKeyPrefix(keyPrefix, cacheManager.getCacheNames());
	}

	@Override
	public final void evictWithKeyPrefix(final String keyPrefix, final String... cacheNames) {
		Defense.notNull(cacheNames, "cacheNames cannot be null");
		for (final String cache : cacheNames) {
			evictWithKeyPrefix(keyPrefix, cache);
		}
	}

	/**
	 * Remove all of the values in the given cache that start with the given <code>keyPrefix</code>.
	 * This method assumes that the cache is configured for searching.
	 * 
	 * @param keyPrefix
	 * @param cacheName
	 */
	protected final void evictWithKeyPrefix(final String keyPrefix, final String cacheName) {
		Defense.notNull(keyPrefix, "keyPrefix cannot be null");
		Defense.notNull(cacheName, "cacheName cannot be null");
		final Ehcache cache = cacheManager.getEhcache(cacheName);
		if (cache == null) {
			// An unknown name throws instead of being skipped; caches earlier in a multi-name call
			// are already evicted.
			throw new IllegalArgumentException("Cannot find cache named [" + cacheName + "] for eviction");
		}

		// Build query
		final Query query = cache.createQuery().addCriteria(Query.KEY.ilike(keyPrefix + WILDCARD)).includeKeys();
		final Results results = query.execute();

		// Batch results
		final Collection<Object> keysToRemove = new ArrayList<Object>(results.size());
		// Reads results in pages: 120 results with page size 50 read ranges 0-49, 50-99 and
		// 100-119.
		for (int index = 0; index * queryPageSize < results.size(); index++) {
			for (Result result : results.range(index * queryPageSize, queryPageSize)) {
				keysToRemove.add(result.getKey());
			}
		}
		// Releases the query's resources before removal.
		results.discard();

		// Remove all
		if (!keysToRemove.isEmpty()) {
			// One bulk removal, skipped when nothing matched.
			cache.removeAll(keysToRemove);
		}
	}

	/**
	 * Must be above zero.
	 */
	public final void setQueryPageSize(final int queryPageSize) {
		this.queryPageSize = queryPageSize;
	}

}
