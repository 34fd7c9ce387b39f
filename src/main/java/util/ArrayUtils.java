package util;

public abstract class ArrayUtils extends t1.f	{
	public static final void copyInto(Object[] aArray, Object[] aDestination, int aStart, int aFromIndex, int aToIndex) {
		i3.c.e(aArray, "<this>");
		i3.c.e(aDestination, "destination");
		// Upper index is exclusive: copies aToIndex - aFromIndex elements, placed from aStart.
		System.arraycopy(aArray, aFromIndex, aDestination, aStart, aToIndex - aFromIndex);
	}
}
