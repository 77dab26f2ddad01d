package collect;

public class LongHashMap<T> {

    // A Map entry (key-value pair).
    public final static class Node<T> {

        // The key
        public final long key;

        // The value
        public T value;

        // The next entry in the hash map
        Node<T> next;

        // Creates new entry.
        Node(long key, T value, Node<T> next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }

    // The number of mappings in this hash map.
    private volatile int count;

    // The number of elements at which the bucket table should be resized.
    private int threshold;

    // The number of buckets.
    private int bucketCount;

    // The hash buckets.
    private Node<T> buckets[];

    /**
     * Creates an empty hash map with default bucket count
     */
    public LongHashMap() {
        this(16);
    }

    /**
     * Creates an empty hash map with the given bucket count
     *
     * @param capacity bucket count
     */
    @SuppressWarnings("unchecked")
    public LongHashMap(int capacity) {
        // Capacity must be positive; with zero, every lookup takes a remainder by zero and throws
        // ArithmeticException.
        bucketCount = capacity;
        // The threshold is a third above the bucket count, so 16 buckets hold 21 keys and the 22nd
        // doubles them to 32; chains average more than one node.
        threshold = (capacity * 4) / 3;
        buckets = new Node[capacity];
    }

    /**
     * Returns the value mapped to {@code key}.
     *
     * @return the value for {@code key}, or {@code null} if no matching key
     * exists
     */
    public T get(long key) {
        int keyHashcode = (int) (key ^ (key >>> 32)); // same as Long.hashCode()
        // Clearing the sign bit keeps the remainder in 0 to bucketCount-1, so bucketCount need not
        // be a power of two.
        int index = (keyHashcode & 0x7FFFFFFF) % bucketCount;

        Node<T> entry = buckets[index];
        while (entry != null) {
            if (entry.key == key) {
                return entry.value;
            }
            entry = entry.next;
        }
        return null;
    }

    /**
     * Returns all keys of this map.
     *
     * @return the keys currently stored in this map
     */
    public long[] keys() {
        long[] keys = new long[count];
        int add = 0;
        for (Node<T> entry : buckets) {
            while (entry != null) {
                keys[add++] = entry.key;
                entry = entry.next;
            }
        }
        return keys;
    }

    /**
     * Adds the given {@code key-value} pair to this map
     *
     * @return the old value associated with {@code key}, or {@code null} if there was none
     */
    public T put(long key, T value) {

        int keyHashcode = (int) (key ^ (key >>> 32)); // same as Long.hashCode()
        int index = (keyHashcode & 0x7FFFFFFF) % bucketCount;

        Node<T> first = buckets[index];
        // find the entry with same keys in the bucket
        Node<T> cur = first;
        while (cur != null) {
            if (cur.key == key) {
                T oldValue = cur.value;
                cur.value = value;
                return oldValue;
            }
            cur = cur.next;
        }

        // no entry exists, create a new entry and add it to the bucket.
        buckets[index] = new Node<T>(key, value, first);
        // Only new keys raise count and there is no removal, so count never falls; keys() relies
        // on it matching the node total.
        if (++this.count > threshold) {
            resize(bucketCount * 2);
        }
        return null;
    }

    /**
     * Rehashes all entries into {@code newCapacity} buckets. This method is
     * called automatically when the number of keys in this map exceeds its
     * threshold.
     *
     */
    public void resize(int newCapacity) {
        // create new bucket array
        @SuppressWarnings("unchecked")
        Node<T> newBuckets[] = new Node[newCapacity];

        for (Node<T> entry : buckets) {
            Node<T> cur = entry;
            while (cur != null) {
                long key = cur.key;
                // This inline hash equals the one in get and put; if they ever differ, moved
                // entries land where lookups never search.
                int index = ((((int) key) ^ ((int) (key >>> 32))) & 0x7FFFFFFF) % newCapacity;
                Node<T> next = cur.next;
                // Nodes are relinked, not copied, and each chain ends up reversed.
                cur.next = newBuckets[index];
                newBuckets[index] = cur;
                cur = next;
            }
        }
        buckets = newBuckets;
        bucketCount = newCapacity;
        threshold = (newCapacity * 4) / 3;
    }

    /**
     * Returns the number of key-value mappings in this map.
     *
     * @return the number of key-value mappings in this map
     */
    public int size() {
        return count;
    }
}
