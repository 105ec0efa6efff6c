/*
 * Sparse table that stores its cells in a HashMap, under one long per coordinate pair.
 */
package pcms2.framework.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * A sparse two-dimensional table; a cell never put reads as null.
 */
public class Matrix {

	private final Map<Long, Object> cells = new HashMap<Long, Object>();

	public void put(int row, int column, Object value) {
		cells.put(key(row, column), value);
	}

	public Object get(int row, int column) {
		return cells.get(key(row, column));
	}

	private static Long key(int row, int column) {
		// The row goes in the high 32 bits and the column, masked, in the low 32. So (1, 2) gives
		// 0x100000002, and a negative column such as -1 cannot overwrite the row bits.
		return ((long) row << 32) | (column & 0xFFFFFFFFL);
	}

}
