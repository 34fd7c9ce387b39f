package app.base;

import java.util.TreeMap;

/**
 * Raw TreeMap adding nothing; keys must be mutually comparable for sorting.
 */
public final class SortedStringMap extends TreeMap
{
}
