final class Offset {

	//
	// Maintains x/y offsets
	//
	public int dx, dy;


	//----------------------------------------
	// Create an offset of x/y
	//
	public Offset( int dx, int dy ) {
		this.dx = dx;
		this.dy = dy;
	}

}
