/*
 * Wraps one media Player for a sound resource. The constructor realizes and prefetches it with a
 * loop count, so start only has to begin playback, and setVolume goes through its VolumeControl.
 * If the resource is missing or creation fails, the player stays null, and start, setVolume and
 * release then skip it. release closes the player and drops the controls.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {


	private Player player;
        private VolumeControl volumeControl;
	private ToneControl toneControl;


	private int level;


	public SoundPlayer() {

	}


	public SoundPlayer( String filename, String mimetype, int loopCount ) {

            InputStream is;


            try {

                if ( ( is = getClass().getResourceAsStream( filename ) ) != null ) {
                    player = Manager.createPlayer( is, mimetype );
                    player.addPlayerListener( this );
                    player.stop();
                    player.realize();
                    player.prefetch();
                    // Under the media API, -1 loops forever and 0 is rejected.
                    player.setLoopCount( loopCount );

                    volumeControl = (VolumeControl)player.getControl( "VolumeControl" );
                }

            }catch ( IOException e ) {
                e.printStackTrace();
            }catch ( MediaException e ) {
                e.printStackTrace();
            }
	}


	//
	// Start sound unless the player is closed or already playing
	//
	public final void start() {


		try {
			// Starting a closed Player throws IllegalStateException rather than MediaException, so
			// closed players are filtered out first.
			if ( player != null &&
				player.getState() != Player.CLOSED &&
				player.getState() != Player.STARTED )

				player.start();
		}catch ( MediaException e ) {
			e.printStackTrace();
		}

	}


	//
	// Release performs a cleanup
	//
	public final void release() {

		try {
			if ( player != null )
				player.close();

                        if ( toneControl != null )
                            toneControl = null;


                        if ( volumeControl != null )
                            volumeControl = null;

			System.gc();
		}catch ( Exception e ) {
			e.printStackTrace();
		}

	}


    public final void playerUpdate(Player player, String s, Object obj)
    {
    }

	public final void setVolume( int volume ) {
            // The level is stored even when there is no control; VolumeControl takes values from 0
            // to 100.
            this.level = volume;
            if ( volumeControl != null )
		this.volumeControl.setLevel( level );
	}





}
