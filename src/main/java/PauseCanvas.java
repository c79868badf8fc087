/*
 * Draws a five-item pause menu over whatever the display last showed and sends the chosen item to
 * another screen of the midlet. The menu image is a strip whose left 151 by 75 half is drawn in
 * full. The right half is then shifted left and clipped to the selected 15-pixel row to highlight
 * it. Arrow keys cycle the selection, and FIRE, or the OK command mapped to FIRE, acts on it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PauseCanvas extends Canvas implements CommandListener {


    static int menuX = 30;
    static int menuY = 40;


    GameMidlet midlet;
    int selected;
    Image menuImage;

    int width;
    int height;

    Command backCommand;
    Command okCommand;

    public PauseCanvas( GameMidlet midlet ) {

        this.midlet = midlet;

        setFullScreenMode( true );

        selected = 0;
        width = getWidth();
        height = getHeight();


        try {
            menuImage = Image.createImage( "/pauseMenu.png" );
        }catch ( Exception err ) {
            err.printStackTrace();
        }

        // Centres the 151 by 75 menu; on a 240 by 320 screen x is 44 and y is 122.
        menuX = ( width - 151 ) / 2;
        menuY = ( height - 75 ) / 2;

        backCommand = new Command( "Back", Command.BACK, 2 );
        okCommand = new Command( "Ok", Command.OK, 2 );

        addCommand( backCommand );
        addCommand( okCommand );

        setCommandListener( this );
    }

    public final void commandAction( Command c, Displayable d ) {

        if ( c == backCommand ) {
            midlet.switchTo( GameMidlet.SCREEN_MENU );
        }
        if ( c == okCommand ) {
            // Reuses keyPressed by turning FIRE into this device's key code.
            keyPressed( getKeyCode( Canvas.FIRE ) );
        }
    }


    protected final void paint( Graphics g ) {

        g.setClip( menuX, menuY, 151, 75 );
        g.drawImage( menuImage, menuX, menuY, Graphics.TOP|Graphics.LEFT );

        // With selected 2 this clips to rows menuY+30 to menuY+45, where the right half shows the
        // highlighted row.
        g.setClip( menuX, menuY + selected * 15 , 151, 15 );
        g.drawImage( menuImage, menuX - 151, menuY, Graphics.TOP|Graphics.LEFT );



    }
 public final void keyPressed( int keyCode ) {

        switch ( getGameAction( keyCode ) ) {

            case Canvas.UP:
            case Canvas.LEFT:

                selected--;
                if ( selected < 0 ) {
                    // Wraps across items 0 to 4.
                    selected = 4;
                }
            break;

            case Canvas.DOWN:
            case Canvas.RIGHT:
                selected++;
                if ( selected > 4 ) {
                    selected = 0;
                }
            break;


            case Canvas.FIRE:

                switch ( selected ) {

                    case 2:

                    break;


                    case 3:
                        midlet.switchTo( GameMidlet.SCREEN_HELP );
                    break;

                    case 4:
			midlet.switchTo( GameMidlet.SCREEN_MENU );
                    break;

                    case 1:
                        midlet.switchTo( GameMidlet.SCREEN_BOARD );
                        // Resets the start time before the board restarts, so timing begins at
                        // zero.
                        FruitGameCanvas.startTime = System.currentTimeMillis();
                        midlet.boardScreen.restart();
                    break;


                    case 0:
                        midlet.switchTo( GameMidlet.SCREEN_BOARD );
                        //Resume: shift start time so elapsed seconds carry on
                        FruitGameCanvas.startTime = System.currentTimeMillis() - FruitGameCanvas.elapsedSeconds * 1000L * FruitGameCanvas.speedFactor;
                    break;

                }
            break;

        }

        // Repaints after every key so the highlight follows the selection.
        repaint();

    }

}
