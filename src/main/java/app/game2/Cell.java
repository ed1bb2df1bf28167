/*
 * A board position whose x and y are also stored as row and column.
 */
package app.game2;

import app.geometry.Point2;

public class Cell extends Point2 {
	public float weight;
	public final int row, column;

	public Cell(int x, int y) { super(x, y); row = x; column = y; }
}
