/*
 * Starts each node linked to itself as a one-element circular list; values stays null until
 * assigned.
 */
package pool;

import java.util.ArrayList;

// A group of the LRU map: its key, its values and its neighbours (itself while unlinked).
public class LruNode {
    public final CacheKey key;
    public LruNode prev = this;
    public LruNode next = this;
    public ArrayList<Object> values;

    public LruNode(CacheKey key) {
        this.key = key;
    }
}
