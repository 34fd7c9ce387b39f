/*
 * Holds one fixed table of 27 int values in ascending order as a single public static array; the
 * abstract class has no other members, so this array is all it offers.
 */
package app.map;

public abstract class MapAttrs
{
	/**
	 * final fixes only the reference, so every reader shares one array whose entries can still be
	 * overwritten.
	 */
	public static final int[] attrs = new int[]{	2130903086,
													2130903103,
													2130903131,
													2130903132,
													2130903133,
													2130903134,
													2130903135,
													2130903136,
													2130903137,
													2130903309,
													2130903310,
													2130903311,
													2130903312,
													2130903397,
													2130903400,
													2130903401,
													2130903402,
													2130903608,
													2130903609,
													2130903610,
													2130903611,
													2130903612,
													2130903613,
													2130903614,
													2130903615,
													2130903617,
													2130903642 };
}
