/*
 * Holds a 9x9 grid of piece types and drives one turn: it places random pieces, handles taps that
 * select, move or kick out a piece, and finds and scores lines. tapCell runs a depth-first search
 * for a free path before moving a piece. scoreCell and markLine gather the cells of qualifying
 * lines on the shared chain stack, and removeMarked clears them. The kick and shoe flags, the
 * level threshold and speedFactor live as statics in FruitGameCanvas. Point.x indexes rows and
 * Point.y columns throughout.
 */
import java.util.Random;

public final class Board {

 /**
  * Number of rows on the board.
  */
 int rows;
 /**
  * Number of columns on the board.
  */
 int columns;
 /**
  * The three piece types (1-6) placed on the next turn.
  */
 int[] nextPieces;
 /**
  * Random number generator for placing new pieces.
  */
 Random random;
 /**
  * The board grid. cells[row][col] holds a piece type (0 = empty).
  */
 public int[][] cells;
 /**
  * Per-cell flag, set to 1 when a piece is dropped onto the cell.
  */
 public int[][] cellMarks;
 /**
  * Currently selected cell position.
  */
 public Point selected;
 /**
  * Target cell position for a move in progress.
  */
 public Point target;
 /**
  * True when the player has selected a piece and is choosing a move target.
  */
 public boolean dragging;
 /**
  * Piece type of the line currently being checked.
  */
 private int lineValue;
 /**
  * Cells gathered for scoring or removal; placement pushes new pieces here too, and tapCell clears
  * it on every tap.
  */
 public PointStack chain;
 /**
  * Current search path from the selected cell; its top is the cell findPath expands next.
  */
 public PointStack visited;
 /**
  * Dead-end cells that findPath has backed out of, so it never enters them again in the same
  * search.
  */
 public PointStack excluded;
 /**
  * Four step offsets, reordered by setDirections so the steps toward the target are tried first.
  */
 public Offset[] directions;
 /**
  * Incremented once for each line that scoreCell scores.
  */
 public int moves;

 public Board() {
  initBoard();
 }

 /**
  * Rerolls the preview before placing, so the three placed pieces are a fresh draw;
  * placeNextPieces then draws the next preview.
  */
 public final void nextTurn() {
  pickNextPieces();
  placeNextPieces();
 }

 private boolean pickNextPieces() {
  for (int i = 0; i < 3; i++) {
   // A draw of 13 gives 13 % 6 + 1 = 2.
   nextPieces[i] = Math.abs(random.nextInt()) % 6 + 1;
  }
  return true;
 }

 /**
  * The preview is only redrawn when every piece fitted; false means the board filled part way, and
  * pieces already placed stay.
  */
 public final boolean placeNextPieces() {
  if (placePieces()) {
   pickNextPieces();
   return true;
  }
  return false;
 }

 private boolean placeRandomPiece(int value) {
  // This check is what lets the retry loop below end: with at least one empty cell, a random pick
  // eventually hits it.
  if (isFull()) return false;
  boolean placed = false;
  while (!placed) {
   // The shift happens before Math.abs, so the absolute value is never negative and the modulo
   // stays within 0 to rows - 1.
   int row = Math.abs(random.nextInt() >> 2) % rows;
   int col = Math.abs(random.nextInt() >> 2) % columns;
   if (cells[row][col] == 0) {
    cells[row][col] = value;
    cellMarks[row][col] = 1;
    if (!chain.contains(row, col))
     chain.push(row, col);
    placed = true;
   }
  }
  return true;
 }

 private boolean placePieces() {
  // Fewer pieces drop as the board fills: 30 occupied cells gives 2, and 51 or more gives 1.
  int count = 3;
  if (countPieces() > 25) count = 2;
  if (countPieces() > 50) count = 1;
  for (int k = 0; k < count; k++) {
   if (!placeRandomPiece(nextPieces[k]))
    return false;
  }
  return true;
 }

 private int countPieces() {
  int count = 0;
  for (int row = 0; row < rows; row++) {
   for (int col = 0; col < columns; col++) {
    if (cells[row][col] != 0) count++;
   }
  }
  return count;
 }

 public final boolean isFull() {
  for (int row = 0; row < rows; row++) {
   for (int col = 0; col < columns; col++) {
    if (cells[row][col] == 0) return false;
   }
  }
  return true;
 }

 public final boolean isEmpty() {
  for (int row = 0; row < rows; row++) {
   for (int col = 0; col < columns; col++) {
    if (cells[row][col] != 0) return false;
   }
  }
  return true;
 }

 /**
  * Returns 0 when nothing changes or after a kick, 1 when a piece is selected, and 2 when a piece
  * moved.
  */
 public final int tapCell(Point tapped) {
  chain.clear();
  if (dragging) {
   if (cells[tapped.x][tapped.y] != 0) {
    // This compares object identity, not coordinates.
    if (tapped == selected) return 0;
    // With the shoe held, tapping any occupied cell removes both that piece and the selected one
    // through kickOut.
    if (FruitGameCanvas.shoeSelected) {
     FruitGameCanvas.kicked = true;
     FruitGameCanvas.kickStartTime = System.currentTimeMillis();
     return kickOut(tapped);
    }
    if (cells[tapped.x][tapped.y] == 6)
     FruitGameCanvas.shoeSelected = true;
    selected.set(tapped);
    return 1;
   }
   // An empty cell while dragging is a move request.
   return tryMove(tapped);
  }
  // A first tap on a piece resets both kick flags, and piece type 6 arms the shoe.
  if (cells[tapped.x][tapped.y] != 0) {
   FruitGameCanvas.kicked = false;
   FruitGameCanvas.shoeSelected = false;
   if (cells[tapped.x][tapped.y] == 6)
    FruitGameCanvas.shoeSelected = true;
   dragging = true;
   selected.set(tapped);
   return 1;
  }
  return 0;
 }

 private int tryMove(Point destination) {
  target.set(destination);
  // The destination must be reachable through empty cells; if it is not, the selection stays and
  // dragging continues.
  if (hasPath()) {
   cells[target.x][target.y] = cells[selected.x][selected.y];
   cells[selected.x][selected.y] = 0;
   cellMarks[target.x][target.y] = cellMarks[selected.x][selected.y];
   cellMarks[selected.x][selected.y] = 0;
   dragging = false;
   return 2;
  }
  return 0;
 }

 private int kickOut(Point destination) {
  target.set(destination);
  // The target is written and then zeroed, so in effect both the selected cell and the target cell
  // end up empty.
  cells[target.x][target.y] = cells[selected.x][selected.y];
  cells[selected.x][selected.y] = 0;
  cells[target.x][target.y] = 0;
  cellMarks[target.x][target.y] = cellMarks[selected.x][selected.y];
  cellMarks[selected.x][selected.y] = 0;
  cellMarks[target.x][target.y] = 0;
  dragging = false;
  return 0;
 }

 private boolean hasPath() {
  setDirections(selected);
  excluded.clear();
  visited.clear();
  visited.push(selected);
  return findPath();
 }

 private boolean sameValue(int value, int piece) {
  return ((piece != 0) && (value == piece));
 }

 /**
  * Counts the run of cells equal to the origin's value, walking outward in both senses of offset.
  * Cells not yet on chain are pushed and counted in marked. The run is kept if total reaches the
  * level threshold; with threshold 5, three matches one way and one the other give 1 + 3 + 1 = 5,
  * which is kept. Otherwise exactly the cells this call pushed are popped.
  */
 private int markLine(Point origin, Offset offset) {
  int i, k;
  int total = 1;
  int marked = 0;
  lineValue = cells[origin.x][origin.y];
  i = origin.x + offset.dx;
  k = origin.y + offset.dy;
  while ((i >= 0 && i < rows) && (k >= 0 && k < columns) && sameValue(lineValue, cells[i][k])) {
   if (!chain.contains(i, k)) {
    chain.push(i, k);
    marked++;
   }
   total++;
   i += offset.dx;
   k += offset.dy;
  }
  i = origin.x - offset.dx;
  k = origin.y - offset.dy;
  while ((i >= 0 && i < rows) && (k >= 0 && k < columns) && sameValue(lineValue, cells[i][k])) {
   if (!chain.contains(i, k)) {
    chain.push(i, k);
    marked++;
   }
   total++;
   i -= offset.dx;
   k -= offset.dy;
  }
  if (!chain.contains(origin)) {
   chain.push(origin);
   marked++;
  }
  if (total >= FruitGameCanvas.levelTable[FruitGameCanvas.level - 1][0]) {
   // Piece type 7 also adds the occupied neighbours of every chained cell.
   if (lineValue == 7) markAdjacent();
   return total;
  }
  for (int j = 0; j < marked; j++) chain.pop();
  return 0;
 }

 private boolean markAdjacent() {
  int row, col;
  // Only cells present on entry are expanded; neighbours added in this pass are not expanded in
  // turn.
  int count = chain.count;
  for (int i = 0; i < count; i++) {
   row = chain.points[i].x;
   col = chain.points[i].y;
   if (!chain.contains(row, col - 1)) {
    if ((col - 1 >= 0) && (cells[row][col - 1] != 0))
     chain.push(row, col - 1);
   }
   if (!chain.contains(row, col + 1)) {
    if ((col + 1 < columns) && (cells[row][col + 1] != 0))
     chain.push(row, col + 1);
   }
   if (!chain.contains(row - 1, col)) {
    if ((row - 1 >= 0) && (cells[row - 1][col] != 0))
     chain.push(row - 1, col);
   }
   if (!chain.contains(row + 1, col)) {
    if ((row + 1 < rows) && (cells[row + 1][col] != 0))
     chain.push(row + 1, col);
   }
  }
  return true;
 }

 /**
  * Scores every chained cell against a copy, because scoreCell pushes onto chain while it runs.
  * Matched cells stay on chain and are not removed here; removeMarked must follow.
  */
 public final int scoreMarked() {
  int total = 0;
  PointStack snapshot = new PointStack();
  snapshot.pushAll(chain);
  chain.clear();
  for (int k = 0; k < snapshot.count; k++)
   total += scoreCell(snapshot.points[k], false);
  return total;
 }

 public final int scoreCell(Point cell, boolean clearAfter) {
  if (clearAfter) chain.clear();
  int total = 0;
  int length;
  if ((length = scoreHorizontal(cell)) > 0) {
   // Straight lines give 20 / speedFactor plus 2 per piece beyond 5; with speedFactor 2, a run of
   // 6 gives 10 + 2 = 12. Runs shorter than 5 make the bonus negative.
   total += 20 / FruitGameCanvas.speedFactor + ((length - 5) * 2);
   moves++;
  }
  if ((length = scoreVertical(cell)) > 0) {
   total += 20 / FruitGameCanvas.speedFactor + ((length - 5) * 2);
   moves++;
  }
  if ((length = scoreDiagonal(cell)) > 0) {
   // Both diagonal directions use base 30 instead of 20.
   total += 30 / FruitGameCanvas.speedFactor + ((length - 5) * 2);
   moves++;
  }
  if ((length = scoreAntiDiagonal(cell)) > 0) {
   total += 30 / FruitGameCanvas.speedFactor + ((length - 5) * 2);
   moves++;
  }
  if (total > 0) {
   if (!chain.contains(cell))
    chain.push(cell);
   if (clearAfter)
    removeMarked();
  }
  return total;
 }

 /**
  * Empties the cells and marks of every chain entry but leaves chain itself filled.
  */
 public final boolean removeMarked() {
  for (int p = 0; p < chain.count; p++) {
   cells[chain.points[p].x][chain.points[p].y] = 0;
   cellMarks[chain.points[p].x][chain.points[p].y] = 0;
  }
  return true;
 }

 /**
  * Greedy depth-first search over empty in-bounds cells. It steps into the first open direction in
  * target-first order and recurses. At a dead end it pops the top cell into excluded and retries
  * from the previous cell. It fails once only the start cell remains. An occupied target can never
  * be reached, because every step requires an empty cell.
  */
 private boolean findPath() {
  for (int dir = 0; dir < 4; dir++) {
   Point next = new Point(visited.peek());
   next.translate(directions[dir]);
   if (((next.x >= 0 && next.x < rows) && (next.y >= 0 && next.y < columns)) && (cells[next.x][next.y] == 0) && !visited.contains(next) && !excluded.contains(next)) {
    visited.push(next);
    if (next.x == target.x && next.y == target.y) return true;
    setDirections(next);
    return findPath();
   }
  }
  if (visited.size() > 1) {
   Point backStep = visited.pop();
   if (!excluded.contains(backStep))
    excluded.push(backStep);
   return findPath();
  }
  return false;
 }

 /**
  * From (2,2) toward (5,2), the offset in y is 0, so the order becomes (1,0), (0,1), (-1,0),
  * (0,-1). When the y offset is nonzero, the y step toward the target comes first, then the x step
  * (+1 when the x offset is 0), then their reverses.
  */
 private void setDirections(Point current) {
  int xOffset = target.x - current.x;
  int yOffset = target.y - current.y;
  if (yOffset == 0) {
   if (xOffset >= 0) {
    directions[0].dx = 1;
    directions[0].dy = 0;
    directions[2].dx = -1;
    directions[2].dy = 0;
   } else {
    directions[0].dx = -1;
    directions[0].dy = 0;
    directions[2].dx = 1;
    directions[2].dy = 0;
   }
   if (yOffset >= 0) {
    directions[1].dx = 0;
    directions[1].dy = 1;
    directions[3].dx = 0;
    directions[3].dy = -1;
   } else {
    directions[1].dx = 0;
    directions[1].dy = -1;
    directions[3].dx = 0;
    directions[3].dy = 1;
   }
  } else {
   if (xOffset >= 0) {
    directions[1].dx = 1;
    directions[1].dy = 0;
    directions[3].dx = -1;
    directions[3].dy = 0;
   } else {
    directions[1].dx = -1;
    directions[1].dy = 0;
    directions[3].dx = 1;
    directions[3].dy = 0;
   }
   if (yOffset >= 0) {
    directions[0].dx = 0;
    directions[0].dy = 1;
    directions[2].dx = 0;
    directions[2].dy = -1;
   } else {
    directions[0].dx = 0;
    directions[0].dy = -1;
    directions[2].dx = 0;
    directions[2].dy = 1;
   }
  }
 }

 /**
  * Also draws the first preview, so nextPieces is valid before the first turn.
  */
 private void initBoard() {
  columns = 9;
  rows = 9;
  cells = new int[rows][];
  cellMarks = new int[rows][];
  for (int row = 0; row < rows; row++) {
   cells[row] = new int[columns];
   cellMarks[row] = new int[columns];
   for (int col = 0; col < columns; col++) {
    cells[row][col] = 0;
    cellMarks[row][col] = 0;
   }
  }
  chain = new PointStack();
  visited = new PointStack();
  excluded = new PointStack();
  directions = new Offset[4];
  for (int p = 0; p < directions.length; p++)
   directions[p] = new Offset(0, 0);
  nextPieces = new int[3];
  random = new Random();
  dragging = false;
  selected = new Point(0, 0);
  target = new Point(0, 0);
  moves = 0;
  pickNextPieces();
 }

 /**
  * Clears the grid and counters. The chain and search stacks are left as they are.
  */
 public final void restart() {
  for (int row = 0; row < rows; row++) {
   cells[row] = new int[columns];
   cellMarks[row] = new int[columns];
   for (int col = 0; col < columns; col++) {
    cells[row][col] = 0;
    cellMarks[row][col] = 0;
   }
  }
  moves = 0;
  dragging = false;
  pickNextPieces();
 }

 private int scoreHorizontal(Point cell) {
  // Each of these four methods walks one axis through markLine; this one steps the first (row)
  // index only.
  return markLine(cell, new Offset(-1, 0));
 }

 private int scoreVertical(Point cell) {
  return markLine(cell, new Offset(0, -1));
 }

 private int scoreDiagonal(Point cell) {
  return markLine(cell, new Offset(-1, -1));
 }

 private int scoreAntiDiagonal(Point cell) {
  return markLine(cell, new Offset(-1, 1));
 }
}
