package collect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SetMultiMap<K,V> extends AbstractMultiMap<K, V, Set<V>> {

	private final SetType type;

	protected SetMultiMap(Map<K, Set<V>> backingMap, SetType type) {
		super(backingMap);
		this.type = type;
	}

	// creates a multimap backed by a HashMap
	public static <K,V> SetMultiMap<K,V> create(SetType type) {
		return new SetMultiMap<K, V>(new HashMap<K, Set<V>>(), type);
	}

	@Override
	protected Set<V> createCollection() {
		Set<V> pick;
		// CopyOnWriteArraySet copies its array on every add, trading write cost for iteration
		// without locking.
		switch (type) {
			case REGULAR: {
				pick = new HashSet<V>();
				break; }
			case THREAD_SAFE: {
				pick = new CopyOnWriteArraySet<V>();
				break; }
			default:
				// Reached only by a SetType constant with no case above.
				throw new IllegalStateException("Unknown set type: " + type);
		}
		return pick;
	}

	public enum SetType {
		REGULAR,
		THREAD_SAFE
	}
}
