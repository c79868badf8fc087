final class Point {

	//
	// Maintains x/y coordinates
	//
	public int x, y;


	//----------------------------------------
	// Create a point at x, y
	//
	public Point( int x, int y ) {
		this.x = x;
		this.y = y;
	}


	//----------------------------------------
	// Create a copy of point
	//
	public Point( Point pt ) {
		this.x = pt.x;
		this.y = pt.y;
	}


	//----------------------------------------
	// Set point to same x/y coordinates
	//
	public final void set( Point pt ) {
		x = pt.x;
		y = pt.y;
	}


	//----------------------------------------
	// Translate point by x/y offset
	//
	public final void translate( Offset ofs ) {
		x += ofs.dx;
		y += ofs.dy;
	}


}
