/*
 * Shows three selectable slots, each with a stored pair of values or a placeholder, backed by a
 * 255-byte blob kept as record 1 of its own record store. The constructor loads the blob, or
 * writes a default one, through initSave. Bytes 0-242 are single values and bytes 243-254 hold six
 * big-endian shorts read with getShort. Slot i shows short i, plus short i+3 when short i is not
 * -1. Arrow keys cycle the highlighted slot and repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class LevelSelectCanvas extends Canvas implements CommandListener {


    int selected;
    Command okCommand;
    Command backCommand;

    Font font;

    /**
     * Static and shared; it stays null until initSave runs, so setByte and the short accessors
     * need that first.
     */
    private static byte[] saveData = null;



    public LevelSelectCanvas( GameMidlet midlet ) {

        setFullScreenMode( true );

        getWidth();
        getHeight();

        selected = 0;
        okCommand = new Command( "OK", Command.OK, 2 );
        backCommand = new Command( "BACK", Command.BACK, 2 );

        addCommand( okCommand );
        addCommand( backCommand );

        setCommandListener( this );

        font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );

        initSave();

    }


    public final void commandAction( Command c, Displayable d ) {

    }


    public static final byte[] loadData() {
        byte[] buf = null;
        try {
            // Same load pattern as the score store but under a separate store name, so the two
            // saves never overlap.
            RecordStore db = RecordStore.openRecordStore( "Five#GameSave", true );

            try {
                //recID 1 == save data record
                buf = db.getRecord( 1 );
            }catch (Exception err ) { }

            db.closeRecordStore();
        }catch ( Exception err ) { }
        return buf;
    }

    public static final void saveData( byte[] buf ) {
        try {
            RecordStore db = RecordStore.openRecordStore( "Five#GameSave", true );

            // The first write adds record 1, then setRecord overwrites it; errors are dropped.
            if ( db.getNumRecords() <= 0 )
                db.addRecord( buf, 0, buf.length );

            //recID 1 == Level data record
            db.setRecord( 1, buf, 0, buf.length );
            db.closeRecordStore();

        }catch ( Exception err ) { }

    }


    public static final void resetData() {

        //243 byte values followed by six shorts
        saveData = new byte[ 255 ];

        //Setup default values
        for ( int i = 0; i < 243; ++i ) {
            setByte( i, 0 );
        }

        // -1 marks an empty slot, which paint shows as the placeholder text.
        for ( int i = 0; i < 6; ++i ) {
                setShort( i, -1 );
        }
    }


    public static final boolean loadSave() {
    byte[] buf;

        if ( (buf = loadData()) == null )
            return false;

        saveData = new byte[ 255 ];
        // Expects the record to be at least 255 bytes, as writeSave produces.
        System.arraycopy( buf, 0 ,     saveData, 0 ,	255		);

        return true;
    }

    public static final void writeSave() {

        byte[] buf = new byte[ 255 ];

        System.arraycopy( saveData, 0 ,     buf, 0 ,	255		);

        saveData( buf );
    }



    public static final void initSave() {
        if ( !loadSave() ) {
            resetData();
            writeSave();
        }
    }



    public static final void setByte( int index, int val ) {
        saveData[ 0 + index ] = (byte)val;
    }

    //Shorts are stored as two big-endian bytes
    public static final short getShort( int index ) {
        // Bytes 0xFF 0xFF give 0xFFFF, which the cast to short turns into -1, the empty marker.
        return (short) (((short)saveData[243 + index * 2]<< 8)&0xFF00   |
                        ((short)saveData[244 + index * 2]&0xFF) );
    }

    public static final void setShort( int index, int val ) {
        // Writes the high byte, then the low byte; only the low 16 bits of val are kept.
        saveData[ 243 + index*2 ]  = (byte)( ((short) val>> 8) & 0xFF   );
        saveData[ 244 + index*2 ]  = (byte)( ((short) val     ) & 0xFF   );
    }

    public final void keyPressed( int keyCode ) {

        int action = getGameAction( keyCode );
        // Selection wraps over three slots: up from 0 goes to 2, and down from 2 goes to 0.
        if ( action == Canvas.UP || action == Canvas.LEFT ) {
            selected--;
            if ( selected < 0 ) {
                selected = 2;
            }
        }
        if ( action == Canvas.DOWN || action == Canvas.RIGHT ) {
            selected++;
            if ( selected > 2 ) {
                selected = 0;
            }
        }
        repaint();



    }


    protected final void paint( Graphics g ) {

        short score, votes;
        int i;

        g.setFont( font );

        g.setColor(0xffffff);
        g.fillRect( 0, 0, getWidth(), getHeight() );

        g.setColor(0x0000ff);

        for ( i = 0; i < 3; i++ ) {
            // The box for slot i starts at y 25 + i*50, a 30-pixel box plus a 20-pixel gap.
            g.drawRoundRect( 25, (25 + i * (30 + 20)), 120, 30, 8, 8 );
        }

        g.setColor(0xff0000);

        for ( i = 0; i < 3; i++ ) {
            // Three outlines, each one pixel larger on every side, make a thick border; with
            // selected 1 their tops are at 75, 74 and 73.
            g.drawRoundRect( ( 25 - i ), (25 + selected * (30 + 20)) - i, ( 120 + i * 2 ), 30 + i * 2 , 8 + i, 8 + i );
        }


        g.setColor(0x000000);

        for ( i = 0; i < 3; i++ ) {

            // -1 means the slot is empty, so only the placeholder is drawn.
            if ( ( score = getShort( i ) ) == -1 ) {
                g.drawString( "nessun", 35, (25 + i * (30 + 20)), Graphics.TOP|Graphics.LEFT );
            }else {
                votes = getShort( i + 3 );

                g.drawString( ( "Passaggio =" ) + score, 35, (25 + i * (30 + 20) ), Graphics.TOP|Graphics.LEFT );
                g.drawString( ( "Voti =" ) + votes, 35, (25 + i * (30 + 20 )) + 15, Graphics.TOP|Graphics.LEFT );
            }

        }


    }
}
