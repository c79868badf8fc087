/**
 * Fixed-capacity stack of points that preallocates 81 Point objects and copies coordinates into
 * them, so pushes allocate nothing while pop and peek return live slots; count marks how many
 * leading slots are in use.
 */
public final class PointStack {

    /**
     * Capacity never grows; pushes fail once count reaches 81.
     */
    Point[] points = new Point[81];
    int count = 0;

    public PointStack() {
        for ( int i = 0; i < points.length; ++i )
        points[i] = new Point(0,0);
    }

    public final boolean push( Point pt ) {


        if( count < points.length ) {
            points[count].x = pt.x;
            points[count++].y = pt.y;
            return true;

        }else {
            return false;

        }

    }


    public final boolean push( int x, int y ) {

        if( count < points.length ) {
            points[count].x = x;
            points[count++].y = y;
            return true;

        }else {
            return false;

        }

    }


    public final boolean pushAll( PointStack pts ) {

        for( int i = 0; i < pts.count; i++ )
        push( pts.points[i].x, pts.points[i].y );

        // Overflowing points are dropped; true only if room remains, so exactly filling all 81
        // slots returns false.
        if( count < points.length ) {
            return true;

        }else {
            return false;

        }

    }


    public final Point pop() {

        // Caller must copy the returned point before the next push reuses its slot.
        if( (count) > 0 )
        return points[--count];
        else
        return null;

    }


    public final boolean contains( int x, int y ) {

        for( int i = 0; i < count; i++ )
        if( points[i].x == x && points[i].y == y )
        return true;

        return false;

    }



    public final boolean contains( Point pt ) {

        for( int i = 0; i < count; i++ )
        if( points[i].x == pt.x && points[i].y == pt.y )
        return true;

        return false;

    }


    public final Point peek() {

        if( (count) > 0 )
        return points[count - 1];
        else
        return null;

    }


    /**
     * Old coordinates stay in the slots but every read stops at count.
     */
    public final void clear() {
        count = 0;
    }


    public final int size() {
        return count;
    }
}
