/*
 * Stores a board of coloured cells in a flat array indexed row * columns + column, where odd rows
 * hold one cell fewer and each cell has up to six neighbours whose offsets depend on row parity.
 * Values are loaded from an integer list or copied from another board. setValue keeps the
 * per-colour counts, the filled count and the used-row count in step, and recount rebuilds them
 * all. findRegion floods out from a cell over the cached neighbour lists, using visited as a
 * scratch copy of values so that each cell is taken once.
 */
package app.game2;

import app.geometry.Point2;
import app.geometry.PooledPoint;
import common.text.MessageFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Board {

	// Six neighbour offsets of a cell, for even and for odd rows
	public static PooledPoint[] evenOffsets = {
			PooledPoint.obtain(-1, -1), 
			PooledPoint.obtain(-1, 0),
			PooledPoint.obtain(1, -1),
			PooledPoint.obtain(1, 0),
			PooledPoint.obtain(0, -1),
			PooledPoint.obtain(0, 1),
	};
	public static PooledPoint[] oddOffsets = {
			PooledPoint.obtain(-1, 0), 
			PooledPoint.obtain(-1, 1),
			PooledPoint.obtain(1, 0),
			PooledPoint.obtain(1, 1),
			PooledPoint.obtain(0, -1),
			PooledPoint.obtain(0, 1),
	};

	/**
	 * Indexed by colour value; slot 0 is never incremented because empty cells are skipped.
	 */
	public int[] colorCounts;
	public int[] values;

	public int rows;
	public int columns;
	/**
	 * Index of the first empty row plus one; see updateRowCount.
	 */
	public int usedRows;
	public int filledCount;

	public Cell[][] neighbours;
	/**
	 * Scratch copy of values used by collectRegion, which zeroes each matched cell.
	 */
	public int[] visited;

	/**
	 * Reads the row count, the column count, then rowLength(i) values per row, starting at offset;
	 * with 8 columns, even rows take 8 values and odd rows take 7. setValue runs here before
	 * colorCounts exists, so it only bumps filledCount, and recount then rebuilds every total.
	 */
	public Board(List<Integer> ints, int offset) {
		int k = offset;
		int rows = ints.get(k++);
		this.rows = 10*10;
		this.columns = ints.get(k++);
		this.values = new int[this.rows * columns];
		Arrays.fill(values, 0);

		for(int i = 0; i < rows; ++i) {
			int length = rowLength(i);
			for(int j = 0; j < length; ++j) {
				int val = ints.get(k++);
				if (val != 0)
					setValue(i, j, val);
			}
		}
		recount();
	}
	
	public List<Cell> findRegion(int x, int y) {
		initNeighbours();
		int value = getValue(x, y);
		if(value == 0)
			throw new RuntimeException("Can not perform search for empty cells colors");

		ArrayList<Cell> res = new ArrayList<Cell>();
		// Refreshing visited from values on each call undoes the zeroing left by earlier searches.
		System.arraycopy(values, 0, visited, 0, values.length);
		collectRegion(x, y, value, res);
		return res;
	}

	public int colorCount(int color) {
		if(color < 0 || color >= colorCounts.length)
			throw new RuntimeException("Color out of range: " + color + ", range: " + colorCounts.length);
		return colorCounts[color];
	}

	/**
	 * Built once and cached. Offsets that land off the board are dropped, so cell (0,0) on an even
	 * row keeps only (1,0) and (0,1).
	 */
	public final Cell[][] initNeighbours() {
		if(neighbours == null) {
			neighbours  = new Cell[rows * columns][];
			for(int i = 0; i < rows; ++i) {
				PooledPoint[] offsets = i % 2 == 0 
						? evenOffsets
								: oddOffsets;
				for(int j = 0; j < columns; ++j) {
					List<Cell> list = new ArrayList<Cell>();
					for(int k = 0; k < offsets.length; ++k) {
						PooledPoint o = offsets[k];
						Cell neighbour = new Cell(i + o.x, j + o.y);
						if(checkBounds(neighbour.x, neighbour.y, false))
							list.add(neighbour);
					}
					neighbours[i * columns + j] = list.toArray(new Cell[list.size()]);
				}
			}
		}
		return neighbours;
	}

	/**
	 * Zeroes visited across every cell reachable through non-zero entries, whatever their colour;
	 * neighbours must already be built.
	 */
	public final void clearRegion(int x, int y) {
		checkBounds(x, y, true);
		int index = x * columns + y;
		if(visited[index] == 0)
			return;
		visited[index] = 0;
		for(Point2 n : neighbours[index])
			clearRegion(n.x, n.y);
	}

	public final void collectRegion(int x, int y, int color, ArrayList<Cell> region) {
		checkBounds(x, y, true);
		int index = x * columns + y;
		if(visited[index] != color)
			return;
		// Zeroing before recursing stops a cell from being visited again through a cycle;
		// recursion depth grows with the size of the region.
		visited[index] = 0;
		region.add(new Cell(x, y));
		for(Point2 n : neighbours[index])
			collectRegion(n.x, n.y, color, region);
	}

	public int getValue(int x, int y) {
		return values[indexOf(x, y, true)];
	}

	public final int indexOf(int x, int y, boolean check) {
		if(check)
			checkBounds(x, y, true);
		return x * columns + y;
	}

	/**
	 * Odd rows are one cell shorter: with 8 columns, row 2 has 8 cells and row 3 has 7; rows past
	 * the end have length 0.
	 */
	public int rowLength(int row) {
		if(row >= rows)
			return 0;
		return columns - row % 2;
	}

	public Cell[] getNeighbours(int x, int y) {
		initNeighbours();
		int index = indexOf(x, y, true);
		return neighbours[index];
	}

	/**
	 * The exception flag chooses between throwing and returning false for an off-board cell.
	 */
	public final boolean checkBounds(int x, int y, boolean exception) {
		if(x < 0 || x >= rows) {
			if(exception)
				throw new RuntimeException(MessageFormatter.format("Row out of range: ", x));
			else
				return false;
		}
		if(y < 0 || y >= rowLength(x)) {
			if(exception)
				throw new RuntimeException(MessageFormatter.format("Column out of range: ", y));
			else
				return false;
		}
		return true;
	}

	public final void recount() {
		visited = new int[values.length];
		initNeighbours();
		updateRowCount();

		// Uses two passes: the first finds the largest colour to size colorCounts, the second
		// tallies. Values 3, 1, 3 give counts [0, 1, 0, 2] and filledCount 3.
		int maxColorId = 0;
		filledCount = 0;
		// Scanning up to usedRows, which may be rows + 1, reads no extra cell because rowLength
		// returns 0 past the last row.
		for(int i = 0; i < usedRows; ++i) {
			int length = rowLength(i);
			for(int j = 0; j < length; ++j) {
				int value = getValue(i, j);
				if(value != 0){
					maxColorId = Math.max(maxColorId, value);
					++filledCount;
				}
			}
		}
		colorCounts = new int[maxColorId + 1];
		Arrays.fill(colorCounts, 0);
		for(int i = 0; i < usedRows; ++i) {
			int length = rowLength(i);
			for(int j = 0; j < length; ++j) {
				int value = getValue(i, j);
				if(value != 0){
					++colorCounts[value];
				}
			}
		}
	}

	public void setValue(int x, int y, int value) {
		int prevValue = getValue(x, y);
		if(value != 0) {
			// Placing a colour requires an empty cell. Clearing with 0 decrements the old colour,
			// which needs colorCounts to be built already.
			if(prevValue != 0) {
				throw new RuntimeException("Trying to set value of none-empty position");
			}
			if(colorCounts != null) {
				// Grows the table for a new colour: a length of 4 and colour 6 give a length of 7.
				if(colorCounts.length <= value)
					colorCounts = Arrays.copyOf(colorCounts, value + 1);
				++colorCounts[value];
			}
			++filledCount;
		}
		else if(prevValue != 0) {
			--colorCounts[prevValue];
			--filledCount;
		}
		values[indexOf(x, y, true)] = value;
		updateRowCount();
	}

	public void updateRowCount() {
		// With rows 0 and 1 filled and row 2 empty, usedRows becomes 3.
		for(int i = 0; i < rows; ++i) {
			boolean empty = true;
			for(int j = 0; j < rowLength(i); ++j) {
				if(getValue(i, j) != 0) {
					empty = false;
					break;
				}
			}
			if(empty) {
				usedRows = i + 1;
				return;
			}
		}
		usedRows = rows + 1;
	}

	/**
	 * neighbours is still null here, so recount builds a fresh neighbour table along with visited
	 * and all the counts.
	 */
	public Board(Board other) {
		rows = other.rows;
		columns = other.columns;
		values = Arrays.copyOf(other.values, other.values.length);
		recount();
	}

	@Override
	public Object clone() {
		return new Board(this);
	}

	@Override
	public String toString() {
		// Writes rows and columns, then rowLength(i) values per row, in the order the list
		// constructor reads them.
		StringBuilder sb = new StringBuilder();
		sb.append(rows);
		sb.append(' ');
		sb.append(columns);
		sb.append('\n');
		for(int i = 0; i < rows; ++i) {
			int length = rowLength(i);
			for(int j = 0; j < length; ++j) {
				int value = getValue(i, j);
				sb.append(value);
				sb.append(' ');
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
