package gov.va.wss.framework.cache;

/**
 * Provides convenient cache functionality such as bulk eviction.
 */
public interface CacheService {

	/**
	 * Evict all entries in all caches where the key starts with <code>keyPrefix</code>.
	 * 
	 * @param keyPrefix
	 */
	void evictWithKeyPrefix(String keyPrefix);

	/**
	 * Evict all entries in the named caches where the key starts with <code>keyPrefix</code>.
	 * 
	 * @param keyPrefix
	 * @param cacheNames
	 */
	void evictWithKeyPrefix(String keyPrefix, String... cacheNames);

}
