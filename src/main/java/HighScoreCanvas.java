/*
 * Keeps a ten-entry high score table with names in a record store and shows the top five on a
 * full-screen canvas. Scores and flags live in the static 52-byte saveData array and names in the
 * static names array. initScores fills both from record 1, or resets them and writes defaults, and
 * every accessor needs that to have run first. After a game, showNameEntry calls insertScore,
 * which places the score and saves, then opens a name form. The form's OK command stores the name,
 * saves again and shows the table. saveScores writes the 52 bytes followed by each name as a
 * length and two bytes per char.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class HighScoreCanvas extends Canvas implements CommandListener {

 	//Images, midlet, and labels
    private Image backImage;
    private Image rankImage;
    private Image topBarImage;
    private Image fenceImage;
    /**
     * Text columns and rows used by paint; the five rows start at rowY and step 20 pixels, so the
     * last row lands at y 200.
     */
    int nameX = 70;
    int scoreX = 160;
    int headerY = 90;
    int rowY = 120;


   GameMidlet  midlet;

   //Name entry form
   Form nameForm;

   //Commands
   Command okCommand;
   Command backCommand;
   TextField nameField;

   //Currently selected high score
   int selectedRow = -1;


	//Screen size
    int width, height;

    /**
     * Bytes 0-3 hold flags set by setFlag, and bytes 4-51 hold twelve big-endian ints at 4 +
     * index*4; index 11 is the slot insertScore compares against.
     */
    private static byte[] saveData = null;
    /**
     * Ten names, one per score row, so name i pairs with getScore(i).
     */
    private static StringBuffer[] names = null;


	//Handle user-selected options on entering name
	public final void commandAction( Command c, Displayable d ) {

        //If selected option is OK
        if ( c == okCommand ) {

            //If a score was actually entered
            if ( selectedRow != -1 ) {
                // Reactivates the game menu flag only when a real row was chosen.
                FarmGameCanvas.menuActive = true;
            }

            //Set the name of the selected row and save it
            setName( selectedRow,  nameField.getString() );
            // Persists the new name; insertScore already saved the score, so the name shift done
            // in showNameEntry reaches storage only here.
            HighScoreCanvas.saveScores();

            //Switch to highscore screen
            midlet.display.setCurrent( this );
        }

        // Returns to the menu screen, leaving the table as last saved.
        if( c == backCommand ) {
			FarmGameCanvas.menuActive = true;
			midlet.switchTo( GameMidlet.SCREEN_MENU );
        }
	}

	//Display text entry for name entry
    public final boolean showNameEntry( int score ) {


		// insertScore has already shifted the scores and saved; a row of 5 to 9 means the score
		// made the ten-entry table but not the five shown, so no name is asked.
		selectedRow = insertScore( score );
		if ( selectedRow < 0 || selectedRow >= 5 ) {
			return false;
		}

		// Moves names down to follow the shifted scores; for example selectedRow 1 copies row 4 to
		// 5, 3 to 4, 2 to 3 and 1 to 2, leaving row 1 for the new name, and only rows up to 5
		// move.
		for ( int i = 5; i > selectedRow; --i ) {
			setName( i, names[ i - 1 ].toString() );
		}

		nameForm = new Form("输入你的名字");
		// Prefilled with a default name and limited to four characters.
		nameField = new TextField("", "AAA", 4, TextField.ANY);

		okCommand = new Command("确定", Command.OK, 2);

		nameForm.append( nameField );
		nameForm.addCommand( okCommand );
		nameForm.setCommandListener( this );

		// Shows the form in place of this canvas; commandAction brings the table back on OK.
		midlet.display.setCurrent( nameForm );
		return true;

    }


    //Create the highscores screen with background and highscore text
    public HighScoreCanvas( GameMidlet midlet ) {


        this.midlet = midlet;


        width = getWidth();
        height = getHeight();

        setFullScreenMode( true );

        // Starts at row 0; showNameEntry overwrites it with the result of insertScore.
        selectedRow = 0;

		// Load failures are only printed, and the canvas is still built.
		try {
			rankImage = Image.createImage( "/paihang.png" );
			topBarImage = Image.createImage( "/yingjiu.png" );
			fenceImage = Image.createImage( "/zhalan.png" );
			backImage = Image.createImage( "/fanhui.png" );

		}catch ( Exception err ) {
			err.printStackTrace();
		}


		//Load scores from save data, loaded also on initial startup
        initScores();

    }


 
    
    //Paint all of the scores, using graphics context
    public final void paint( Graphics g ) {


		g.setColor( 0x43f3f3 );
		// Coordinates here assume a 240 by 320 screen rather than the stored width and height.
		g.fillRect( 0, 0, 240, 320 );
		g.setColor( 0x81511c );
		g.fillRect( 30, 65, 180, 4 );
		g.fillRect( 30, 252, 180, 4 );
		g.drawRect( 30, 70, 180, 180 );

		g.drawImage( topBarImage, 2, 2, Graphics.TOP|Graphics.LEFT );


		// Drawn at the same spot as topBarImage, so it covers it where they overlap.
		g.drawImage( rankImage, 2, 2, Graphics.TOP|Graphics.LEFT );
		// The fence is drawn twice along the bottom, once shifted 75 pixels left and once centred;
		// the centring halves with >> 1, so a 100-wide image gives x 70.
		g.drawImage( fenceImage, -75, 320 - fenceImage.getHeight() - 2, Graphics.TOP|Graphics.LEFT );
		g.drawImage( fenceImage, (240 - fenceImage.getWidth()) >> 1, 320 - fenceImage.getHeight() - 2, Graphics.TOP|Graphics.LEFT );
		// Puts the back image at the bottom right with a 2-pixel margin.
		g.drawImage( backImage, 238 - backImage.getWidth(), 320 - backImage.getHeight() - 2, Graphics.TOP|Graphics.LEFT );

		//Draw the scores
		g.setColor( 0x0000ff );
		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
		// Resets the clip to the whole screen so the text is not cut off.
		g.setClip( 0, 0, width, height );
		g.drawString( "名字", nameX, headerY,  Graphics.TOP|Graphics.LEFT );
		g.drawString( "积分", scoreX, headerY, Graphics.TOP|Graphics.LEFT );
		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );

		g.setColor( 0xff0000 );
		for( int i = 0; i < 5; ++i ) {

			g.drawString( getName(i), nameX, rowY + i*20, Graphics.TOP|Graphics.LEFT );
			// Scores are read from saveData on each paint, so changes show on the next repaint.
			g.drawString( ""+getScore( i ), scoreX, rowY + i*20, Graphics.TOP|Graphics.LEFT );

		}


    }
   

	public static final byte[] loadData() {
		byte[] buf = null;
		try {
			// true creates the store if it is absent; a missing record 1 leaves buf null, which
			// loadScores treats as no save.
			RecordStore db = RecordStore.openRecordStore( "Five#Game", true );

			try {
				//recID 1 == save data record
				buf = db.getRecord( 1 );
			}catch ( Exception err ) { }

			db.closeRecordStore();
		}catch ( Exception err ) { }
		return buf;
	}

   
	public static final void saveData( byte[] buf ) {
		try {
			RecordStore db = RecordStore.openRecordStore( "Five#Game", true );

			// RMS record ids start at 1, so on an empty store addRecord creates record 1 and
			// setRecord below overwrites it with the same bytes; any failure is dropped silently.
			if ( db.getNumRecords() <= 0 )
				db.addRecord( buf, 0, buf.length );

			//recID 1 == save data record
			db.setRecord( 1, buf, 0, buf.length );
			db.closeRecordStore();

		}catch ( Exception err ) { }

	}


	public static final void resetData() {
		// Fresh arrays replace any loaded data and every byte starts at zero, so among the calls
		// below only flag 0 changes a value.
		saveData = new byte[ 52 ];
		names = new StringBuffer[ 10 ];

		for ( int i = 0; i < names.length; ++i ) {
			names[ i ] = new StringBuffer();
		}

		setFlag( 0, 1 );
		setFlag( 2, 0 );
		setFlag( 3, 0 );

		setScore( 0, 0 );
		setScore( 0, 0 );
		setScore( 1, 0 );
		setScore( 2, 0 );
		setScore( 3, 0 );
		setScore( 4, 0 );
		setScore( 5, 0 );
		setScore( 6, 0 );
		setScore( 7, 0 );
		setScore( 8, 0 );
		setScore( 9, 0 );

		setScore( 11, 0 );

		setName( 0, "nessun" );
		setName( 1, "nessun" );
		setName( 2, "nessun" );
		setName( 3, "nessun" );
		setName( 4, "nessun" );
		setName( 5, "nessun" );
		setName( 6, "nessun" );
		setName( 7, "nessun" );
		setName( 8, "nessun" );
		setName( 9, "nessun" );
	}
	

	public static final boolean loadScores() {

		byte[] buf = loadData();
		if ( buf == null ) {
			return false;
		}

		// The fixed part is the first 52 bytes, and names follow in the layout saveScores writes;
		// a shorter record would throw here.
		saveData = new byte[ 52 ];
		names = new StringBuffer[ 10 ];

		System.arraycopy( buf, 0 ,     saveData, 0 ,	52					);

		short len;
		char c;
		int offset = 52;
		for ( int i = 0; i < names.length; ++i ) {
			// Reads a big-endian length, with masking to drop sign extension; bytes 0x00 0x03 give
			// 3.
			len = (short)( (((short)buf[ offset           ]<<8)&0xff00)|				(((short)buf[ offset + 1 ])&0xff)						);
			offset += 2;
			names[ i ] = new StringBuffer();
			for ( int j = 0; j < len; ++j ) {
				// Each char is stored as two big-endian bytes.
				c = (char)( ((char)((int)buf[ offset ]<<8)&0xff00)|			(((char)buf[ offset + 1 ])&0xff)				);
				offset += 2;
				names[ i ].append( c );
			}
		}


		return true;
	}   	

	public static final void saveScores() {
		int i;
		int bufLen = 52;

		for ( i = 0; i < names.length; ++i ) {
			// Two bytes of length plus two per char; ten six-letter names add 10*14 = 140, giving
			// 192 bytes.
			bufLen += ( names[ i ].length() + 1 ) * 2;
		}
		byte[] buf = new byte[ bufLen ];

		System.arraycopy( saveData, 0 ,     buf, 0 ,	52				);

		short len;
		int offset = 52;
		for( i = 0; i < names.length; ++i ) {
			len = (short) names[ i ].length();
			buf[ offset     ]   = (byte)((len >> 8) & 0xff);
			buf[ offset + 1 ] = (byte)(len & 0xff);
			offset += 2;

			for ( int j = 0; j < names[ i ].length(); ++j ) {
				buf[ offset   ] =   (byte)((names[i].charAt( j) >> 8) & 0xff);
				buf[ offset + 1 ] = (byte)(names[ i ].charAt( j) & 0xff);

				offset += 2;
			}
		}

		saveData( buf );
	}


	/**
	 * Must run before any getter or setter, since the static arrays stay null until loadScores or
	 * resetData creates them.
	 */
	public static final void initScores() {
		if ( !loadScores() ) {
			resetData();
			saveScores();
		}
	}


	public static final void setFlag( int index, int val ) {
		saveData[ 0 + index ] = (byte)val;
	}


	public static final int getScore( int index ) {
		// Rebuilds the int from four big-endian bytes, with masks so negative bytes do not
		// sign-extend; 0x00 0x00 0x01 0x2C gives 300.
		return 	(((int)saveData[ 4 + index * 4 + 0 ]<<24)&0xff000000)  |
				(((int)saveData[ 4 + index * 4 + 1 ]<<16)&0xff0000)    |
				(((int)saveData[ 4 + index * 4 + 2 ]<<8) &0xff00   )   |
				(((int)saveData[ 4 + index * 4 + 3 ])    &0xff      ) ;
	}


	public static final void setScore( int index, int val ) {
		saveData[ 4 + index * 4 + 0 ]  = (byte)( (val >> 24) & 0xff );
		saveData[ 4 + index * 4 + 1 ]  = (byte)( (val >> 16) & 0xff );
		saveData[ 4 + index * 4 + 2 ]  = (byte)( (val >> 8) & 0xff   );
		saveData[ 4 + index * 4 + 3 ]  = (byte)( val         & 0xff  );
	}


	public static final String getName( int index ) {
		return names[ index ].toString();
	}


	public static final void setName( int index, String str ) {
		names[ index ] = new StringBuffer( str );
	}


	//Insert score into the sorted table, returns its row or -1
	public final int insertScore( int score ) {

		int row = 10;

		// The candidate goes into slot 11, so the loop compares stored values and slot 11 is saved
		// with the rest.
		setScore( 11, score );

		int i, j;
		for ( i = 0; i < 10; ++i ) {
			// Strict > puts a tie below the existing entry. Example: with scores 500, 300 and 200,
			// a new 350 stops at i 1, slots 9 down to 2 take their upper neighbour, the lowest
			// score drops out, and slot 1 gets 350.
			if ( getScore( 11 ) > getScore( i ) ) {
				row = i;
				for ( j = 9; j > i; --j ) {
					setScore( j, getScore( j - 1 ) );
				}

				setScore( i, getScore( 11 ) );

				saveScores();
				return row;
			}
		}

		// No row was beaten, so only slot 11 changed, and it is still saved.
		saveScores();
		return -1;


	}
	
	 protected final void keyPressed( int keyCode ) {
	
		// If pressed key is the right soft key
		switch ( keyCode ) {
			// Only key code -7 is handled; every other key is ignored.
			case -7:
			FarmGameCanvas.menuActive = true;
			midlet.switchTo( GameMidlet.SCREEN_MENU );
			break;
		}
	}
}
