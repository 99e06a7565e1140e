import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the start-up screen, which starts the game.
 */
public class Main extends MIDlet {

	public static Main instance;

	protected void startApp() {
		// startApp runs again after every pause, so the start-up screen is made on the first call
		// only.
		if ( instance == null ) {
			instance = this;
			// The start-up screen is 240 by 320 and starts the game itself.
			new GameCanvas( this, null, 240, 320 );
		}
	}

	/**
	 * The emulator pauses the MIDlet without hiding its screen, so the game screen is told here:
	 * that stops the music and shows the return screen.
	 */
	protected void pauseApp() {
		if ( GameCanvas2.instance != null ) {
			GameCanvas2.instance.hideNotify();
		}
	}

	/**
	 * Nothing is held here to release.
	 */
	protected void destroyApp( boolean unconditional ) {
	}
}
