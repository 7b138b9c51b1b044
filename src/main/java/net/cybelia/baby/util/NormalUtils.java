package net.cybelia.baby.util;

public class NormalUtils {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Whole days from start to end, both epoch milliseconds. */
	public static int getDay(long start, long end) {
		return (int) ((end - start) / DAY_MILLIS);
	}
}
