/*
 * Generic cache of at most size entries keyed by K, filled lazily. On a miss, get asks the
 * registered creators in order and stores the first non-null value. A full cache evicts the entry
 * with the oldest timestamp, which each hit refreshes, so eviction is least-recently-used. A
 * low-memory report from ActivityManager empties the cache. Every eviction, clear or removal
 * passes the payload to the registered listeners so they can release it. Only get and remove are
 * synchronized.
 */
package com.melnemex.common.bitmap;

import android.app.ActivityManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixedSizeCache<K, V, C> {
	
	/**
	 * Receives the payload of each entry leaving the cache.
	 */
	public interface CacheListener<V> {
		void expire(V payload);
	}

    /**
     * Returning null lets the next registered creator try.
     */
    public interface Creator<K, V, C> {
        V create(K id, C context);
    }

    /**
     * The timestamp is set at creation and by touch, and it orders entries for eviction.
     */
    public static class Entry<V> {
        private long timestamp;
        private V payload;

        public Entry(V payload) {
            timestamp = System.currentTimeMillis();
            this.payload = payload;
        }
        
        public V getPayload() {
            return payload;
        }
        
        public long getTimestamp() {
            return timestamp;
        }

        public void setPayload(V payload) {
            this.payload = payload;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void touch() {
            this.timestamp = System.currentTimeMillis();
        }
    }
    
    private Map<K, Entry<V>> cache = new HashMap<K, Entry<V>>();
    private List<Creator<K, V, C>> creators = new ArrayList<Creator<K, V, C>>();
    /**
     * Capacity is checked only on insertion, and each insertion evicts at most one entry. A
     * smaller value set by setSize therefore does not shrink the cache at once.
     */
    private int size;
    private List<CacheListener<V>>listeners = new ArrayList<CacheListener<V>>();
    private ActivityManager activityManager;
    
    public FixedSizeCache(int size, ActivityManager activityManager) {
        this.size = size;
        this.activityManager = activityManager;
    }

    /**
     * Creators are asked in registration order and the first non-null value wins. The result is
     * null when none is registered or none produces one.
     */
    private V create(K id, C context) {
        for (Creator<K, V, C> creator:creators) {
            V v = creator.create(id, context);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Eviction happens before the put: with size 3 and 3 entries the oldest goes, and the count
     * stays at 3. The low-memory check then runs on every insertion and can leave the new entry as
     * the only one. An existing id is not checked for, so its old entry is overwritten without
     * notifying listeners.
     */
    public void addToCache(K id, Entry<V> entry) {
        if (cache.size() >= size) {
            expire();
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryInfo.lowMemory) {
        	expireAll();
        }
        cache.put(id, entry);
    }

    public void clearCache() {
        expireAll();
    }

    public void clearCreators() {
        creators.clear();
    }

    /**
     * A linear scan finds the smallest timestamp, and a tie keeps the first entry in HashMap
     * iteration order. On an empty map selectedKey stays null, so remove(null) changes nothing and
     * expireEntry ignores the null entry.
     */
    public void expire() {
        Entry<V> selectedEntry = null;
        K selectedKey = null;
        long timestamp = Long.MAX_VALUE;
        for (K id:cache.keySet()) {
            Entry<V> entry = cache.get(id);
            if (entry.getTimestamp() < timestamp) {
                selectedKey = id;
                selectedEntry = entry;
                timestamp = entry.getTimestamp();
            }
        }
        cache.remove(selectedKey);
        expireEntry(selectedEntry);
    }

    /**
     * Listeners are notified for every entry before the map is cleared.
     */
    public void expireAll() {
        for (K id:cache.keySet()) {
            expireEntry(cache.get(id));
        }
        cache.clear();
    }

    public void expireEntry(Entry<V> entry) {
        if (entry != null) {
	        for (CacheListener<V> listener:listeners) {
	            listener.expire(entry.getPayload());
	        }
        }
    }

    /**
     * A hit refreshes the entry's timestamp. On a miss the created value is stored and returned.
     * If no creator yields a value, nothing is cached, so the next get for that key tries the
     * creators again.
     */
    public synchronized V get(K id, C context) {
        Entry<V> entry = cache.get(id);
        if (entry == null) {
        	Log.i("cache", "miss");
            V v = create(id, context);
            if (v != null) {
                entry = new Entry<V>(v); 
                addToCache(id, entry);
            }
        } else {
            entry.touch();
        }
        // no creator could produce a value for this key
        if (entry == null) {
            return null;
        }
        return entry.getPayload();
    }

    public int getSize() {
        return size;
    }

    public void registerCreator(Creator<K, V, C> creator) {
        creators.add(creator);
    }

    public void registerListener(CacheListener<V> listener) {
        listeners.add(listener);
    }

    /**
     * Listeners are notified only when the key was present.
     */
    public synchronized void remove(K id) {
        Entry<V> entry = cache.remove(id);
        if (entry != null) {
        	expireEntry(entry);
        }
    }

    public void setSize(int size) {
        this.size = size;
    }
}
