package util;

import e3.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils extends u1.c	{
	/**
	 * Negative sizes come back unchanged. From 3 up, sizing for the 0.75 load factor avoids a
	 * rehash: 12 gives 17.
	 */
	public static int mapCapacity(int expectedSize) {
		if (expectedSize >= 0) {
			if (expectedSize < 3) {
				expectedSize = expectedSize + 1;
			}
			else if (expectedSize < (int) 1073741824) {
				expectedSize = (int) (expectedSize / 0.75F + 1.0F);
			}
			else {
				expectedSize = Integer.MAX_VALUE;
			}
		}

		return expectedSize;
	}

	/**
	 * Empty input returns f3.e_2.a, one pair an immutable singleton map, and more pairs a map in
	 * insertion order.
	 */
	public static Map toMap(ArrayList pairs) {
		Map  map = f3.e_2.a;

		switch (pairs.size()) {
			case 0:
				break;

			case 1:
				a_2  pair = (a_2) pairs.get(0);

				i3.c.e(pair, "pair");
				map = Collections.singletonMap(pair.a, pair.b);
				i3.c.d(map, "singletonMap(pair.first, pair.second)");
				break;

			default:
				map = (Map) (new LinkedHashMap(mapCapacity(pairs.size())));
				putAllPairs(pairs, (LinkedHashMap) map);
				break;
		}

		return map;
	}

	/**
	 * A duplicate key overwrites the earlier value but keeps the key's first position.
	 */
	public static final void putAllPairs(ArrayList aPairs, LinkedHashMap aDestination) {
		LinkedHashMap  destination = aDestination;
		Iterator  iterator = aPairs.iterator();

		while (iterator.hasNext()) {
			a_2  pair = (a_2) iterator.next();

			destination.put(pair.a, pair.b);
		}
	}
}
