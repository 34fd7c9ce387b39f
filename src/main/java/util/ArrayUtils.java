package util;

public abstract class ArrayUtils {
	public static final void copyInto(Object[] aArray, Object[] aDestination, int aStart, int aFromIndex, int aToIndex) {
		java.util.Objects.requireNonNull(aArray, "<this>");
		java.util.Objects.requireNonNull(aDestination, "destination");
		// Upper index is exclusive: copies aToIndex - aFromIndex elements, placed from aStart.
		System.arraycopy(aArray, aFromIndex, aDestination, aStart, aToIndex - aFromIndex);
	}
}
