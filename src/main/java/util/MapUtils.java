/*
 * Builds maps from lists of android.util.Pair, choosing the map form by how many pairs there are.
 * A hash map is presized from the expected count.
 */
package util;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public abstract class MapUtils {
	/**
	 * Sizes 0 to 2 add one (2 gives 3). From 3 up, the capacity is size / 0.75 + 1, so 12 gives 17
	 * and fits under the default load factor. From 2^30 it is Integer.MAX_VALUE. Negative sizes
	 * come back unchanged.
	 */
	public static int mapCapacity(int expectedSize) {
		if (expectedSize >= 0) {
			if (expectedSize < 3) {
				expectedSize = expectedSize + 1;
			}
			else if (expectedSize < 1073741824) {
				expectedSize = (int) (expectedSize / 0.75F + 1.0F);
			}
			else {
				expectedSize = Integer.MAX_VALUE;
			}
		}

		return expectedSize;
	}

	/**
	 * Empty input returns the empty map, one pair an immutable singleton map, and more pairs a map in
	 * insertion order.
	 */
	public static Map toMap(ArrayList pairs) {
		Map  map = Collections.emptyMap();

		switch (pairs.size()) {
			case 0:
				break;

			case 1:
				Pair  pair = (Pair) pairs.get(0);

				// A null single pair throws NullPointerException with the message "pair".
				Objects.requireNonNull(pair, "pair");
				map = Collections.singletonMap(pair.first, pair.second);
				Objects.requireNonNull(map, "singletonMap(pair.first, pair.second)");
				break;

			default:
				map = new LinkedHashMap(mapCapacity(pairs.size()));
				putAllPairs(pairs, (LinkedHashMap) map);
				break;
		}

		return map;
	}

	/**
	 * A later pair with an equal first value overwrites the earlier value but keeps the key's
	 * original position.
	 */
	public static final void putAllPairs(ArrayList pairs, LinkedHashMap destination) {
		Iterator  iterator = pairs.iterator();

		while (iterator.hasNext()) {
			Pair  pair = (Pair) iterator.next();

			destination.put(pair.first, pair.second);
		}
	}
}
