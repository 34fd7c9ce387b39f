package util;

public abstract class ArrayUtils {
	public static final void copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
		java.util.Objects.requireNonNull(source, "<this>");
		java.util.Objects.requireNonNull(destination, "destination");
		// Upper index is exclusive: copies endIndex - startIndex elements, placed from destinationOffset.
		System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
	}
}
