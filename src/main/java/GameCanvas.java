/*
 * Runs a startup sequence on a full-screen canvas: a splash screen, a prompt asking whether to
 * enable sound, then a timed logo animation, after which the display is handed to GameContext. The
 * constructor shows the canvas and starts a thread whose run method moves through the phases using
 * the static flags firstRun, waiting, running and finished. paint chooses what to draw from the
 * static status value. Taps on two screen areas are turned into the confirm and cancel key codes,
 * and keyPressed ends the prompt phase when either one arrives. The animation steps through the
 * scenes table with sceneIndex, one row per frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Screen size passed in by the creator; paint and drawScene lay everything out against these
	 * values rather than querying the canvas.
	 */
	int width, height;
	MIDlet midlet;
	Displayable nextScreen;

	/**
	 * Set by the sound prompt; toggleSound reads it on the first animation frame to start or close
	 * the player.
	 */
	public static boolean musicOn = false;
	/**
	 * Keeps the animation loop in run going; cleared after the last scene or when loadImages fails
	 * inside paint.
	 */
	public static boolean running = true;
	/**
	 * While set, run shows the splash for two seconds and then opens the sound prompt; both run
	 * and paint clear it.
	 */
	public static boolean firstRun = true;
	/**
	 * While true, run repaints the prompt every 200 ms and keyPressed reacts to the confirm and
	 * cancel keys.
	 */
	public static boolean waiting = false;
	/**
	 * Set after the last scene; run then repaints until it has created GameContext and cleared
	 * this flag.
	 */
	public static boolean finished = false;

	Image buttonImage = null;
	Image soundAskImage = null;

	/**
	 * Phase drawn by paint: 0 is the splash, 1 is the splash with the sound prompt, and 2 is the
	 * logo animation. The value is static, so every instance shares it. The initial -1 matches no
	 * case and paints only black.
	 */
	private static int status = -1;
	private static byte MAX_SPEED = 5;
	private static byte MIN_SPEED = 3;
	private static boolean assetsLoaded = true;

	Image menuImage = null;
	Image menuBgImage = null;

	/**
	 * Key codes treated as confirm and cancel; pointerPressed also produces them from the
	 * on-screen button areas.
	 */
	int confirmKey = -6;
	int cancelKey = -7;

    /**
     * Touch areas given as x, y, width, height. Index 0 maps to confirmKey and index 1 to
     * cancelKey. Because pointInRect excludes the edges, the first area accepts x 1 to 47 and y
     * 296 to 319.
     */
    private static final int[][] buttonRects = new int[][]{
        {0, 295, 48, 25},
        {192, 295, 48, 25}
    };

	public void setStatus( int newStatus ) {
		if ( status != newStatus ) {
			status = newStatus;
		}
	}

	/**
	 * Loads the splash images once and reuses them on later paints. On an IOException both images
	 * are dropped, so a false result means neither one is usable.
	 */
	private boolean loadMenuImages() {
		try {
			if ( menuImage == null ) menuImage = Image.createImage( "/menu_" + 0 + ".png" );
			if ( menuBgImage == null ) menuBgImage = Image.createImage( "/b.png" );
			return true;
		} catch ( IOException ex ) {
			menuImage = null;
			menuBgImage = null;
			System.out.println("asd" + ex);
			return false;
		}
	}

	/**
	 * Uses the same lazy loading for the prompt image; a false result makes paint draw text in its
	 * place.
	 */
	private boolean loadSoundAskImage() {
		try {
			if ( soundAskImage == null ) soundAskImage = Image.createImage( "/soundAsk.png" );
			return true;
		} catch ( IOException ex ) {
			soundAskImage = null;
			return false;
		}
	}

	/**
	 * loadSound finishes before the thread starts, so the player is already prepared when the
	 * first animation frame calls toggleSound.
	 */
	public GameCanvas( MIDlet midlet, Displayable nextScreen, int width, int height ) {
		// The canvas is full screen
		this.setFullScreenMode( true );
		this.midlet = midlet;
		this.nextScreen = nextScreen;

		this.width = width;
		this.height = height;

		// Load sounds
		loadSound();

		// Show this screen
		Display.getDisplay( this.midlet ).setCurrent( this );

		// The thread runs this canvas's run method; stopThread clears the reference when run
		// exits.
		thread = new Thread( this );
		thread.start();

		setStatus( 0 );
	}

	/**
	 * Uses strict comparisons, so points on the border are outside: with rx 0 and rw 48, both mx 0
	 * and mx 48 miss.
	 */
	public boolean pointInRect( int mx, int my, int rx, int ry, int rw, int rh ) {
		return ( mx > rx && mx < rx + rw && my > ry && my < ry + rh );
	}

	/**
	 * Returns the index of the first rectangle in buttonRects that contains the point, or -1 when
	 * none does.
	 */
	public int findButton( int dx, int dy ) {
		int menuRect = -1;
		for ( int i = 0; i < buttonRects.length; ++i ) {
			if ( pointInRect( dx, dy, buttonRects[ i ][ 0 ], buttonRects[ i ][ 1 ], buttonRects[ i ][ 2 ], buttonRects[ i ][ 3 ] ) ) {
				menuRect = i;
				break;
			}
		}
		return menuRect;
	}

	/**
	 * Taps outside both areas are ignored; a tap inside one is handled exactly like the matching
	 * key press.
	 */
	protected void pointerPressed( int px, int py ) {
		int keyCode = 0;
		switch ( findButton( px, py ) ) {
			case 0: {
				keyCode = confirmKey;
				break;
			}
			case 1: {
				keyCode = cancelKey;
				break;
			}
			default: {
				return;
			}
		}
		keyPressed( keyCode );
	}

	/**
	 * Acts only while the prompt is waiting; other keys, and presses during other phases, do
	 * nothing. Confirm turns on both music and GameUtil sound, and cancel turns both off. Either
	 * key then moves to status 2 and drops the splash and prompt images. Clearing waiting lets run
	 * leave its polling loop.
	 */
	public void keyPressed( int keyCode ) {
		if ( waiting ) {
			if ( keyCode == confirmKey ) {
                GameUtil.soundOn = true;
				musicOn = true;
				running = true;
				waiting = false;
			} else if ( keyCode == cancelKey ) {
                GameUtil.soundOn = false;
				musicOn = false;
				running = true;
				waiting = false;
			}
			if ( keyCode == confirmKey || keyCode == cancelKey ) {
				setStatus( 2 );
				menuImage = null;
				menuBgImage = null;
				soundAskImage = null;
			}
		}
	}

	public void keyReleased( int keyCode ) {
	}

	public void paint( Graphics g ) {
		System.out.println("status:" + status);
		g.setColor( 0 );
		g.fillRect( 0, 0, width, height );

		switch ( status ) {
			case 0:
			case 1: {
				// If the splash images cannot be loaded, status jumps to 1 so that the prompt
				// still appears.
				if ( loadMenuImages() ) {
					g.setColor( 0 );
					g.fillRect( 0, 0, width, height );
					int offset = 5;

					// Limits the splash image to a 144-pixel band starting at y 10, inset 12
					// pixels on each side. Because the image is drawn at y -50, image rows 60 to
					// 203 are visible.
					g.setClip( 12, 10, width - 24, 144 );
					g.drawImage( menuImage, width / 2 - menuImage.getWidth() / 2, -50, Graphics.TOP | Graphics.LEFT);
					g.setClip( 0, 0, width, height );
					// Shift binds more loosely than minus, so this is (width - imageWidth) >> 1,
					// which centres the image. For example, width 240 and an image 200 wide give x
					// 20.
					g.drawImage( menuBgImage, width - menuBgImage.getWidth() >> 1, 167, Graphics.TOP | Graphics.LEFT);

					firstRun = false;
				} else {
					setStatus( 1 );
				}

	            if ( !assetsLoaded ) {
	            	setStatus(2);
	            	menuImage = null;
	            	menuBgImage = null;
	                return;
	            }

	            // The prompt is drawn only in phase 1, on top of the splash.
	            if(status == 1) {
		            g.setClip( 0, 0, width, height );
		            if ( loadSoundAskImage() ) {
		            	// Anchored at the bottom-left corner of the screen.
		            	g.drawImage( soundAskImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
		            } else {
		            	g.setColor(255, 255, 255);
		            	g.drawString("????????????????????????????????????", width / 2, height - 25, Graphics.BOTTOM | Graphics.HCENTER);
		            	g.drawString("????????", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
		            	g.drawString("????????", width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
		            }
		    	}
				break;
			}
			case 2: {
				// If the animation images fail to load, running is cleared so that run leaves its
				// animation loop.
				if(loadImages() == false) {
					running = false;
					return;
				}
				// The bounds check stops a repaint after the last frame from indexing past the end
				// of scenes.
				if ( running && sceneIndex < scenes.length )
					drawScene( g );
				break;
			}
		}

	}

	// <editor-fold defaultstate="collapsed" desc="Thread Controls">
	private volatile Thread thread;

	public synchronized void stopThread() {
		if ( thread != null ) {
			thread = null;
		}
	}
	// </editor-fold>

	public void run() {

		try {
			if ( firstRun ) {
				// The first phase paints the splash and holds it for two seconds, then switches to
				// the prompt and starts waiting.
				repaint();
				serviceRepaints();
				Thread.sleep( 2000 );
				setStatus( 1 );
				firstRun = false;
				waiting = true;
			}
			// Polls every 200 ms; keyPressed, on the event thread, clears waiting.
			while ( waiting ) {
				repaint();
				serviceRepaints();
				Thread.sleep( 200 );
			}
			while ( running ) {
				if ( sceneIndex == 0 )
					toggleSound();
				// Sound is started or dropped only once, on frame 0. Each row's entry 6 sets how
				// long that frame stays up: 500 ms for the first row, 1000 ms for the last and
				// frameDelay for the rest.
				repaint();
				serviceRepaints();

				// Scene delay
				Thread.sleep( scenes[ sceneIndex ][ 6 ] );

				// Increment after delay
				sceneIndex++;

				// Frame rate limit
				if ( lastFrameTime == 0 ) {
					// The first frame only records a timestamp. After that, if less than
					// frameDelay has passed since the previous frame, the thread sleeps for the
					// rest: 10 ms elapsed with frameDelay 40 sleeps 30 ms.
					lastFrameTime = System.currentTimeMillis();
				} else {
					long currentTime = System.currentTimeMillis();
					if ( currentTime - lastFrameTime < frameDelay ) {
						Thread.sleep( frameDelay - ( currentTime - lastFrameTime ) );
					}
					lastFrameTime = System.currentTimeMillis();
				}
				// Once past the last row, the animation ends and the handoff phase begins.
				if ( sceneIndex >= scenes.length ) {
					running = false;
					finished = true;
				}
			}

			// Keeps repainting the final frame until the handoff. GameContext is built with Main's
			// MIDlet, made the current screen and given its own thread, and then this canvas frees
			// its images and player.
			while ( finished ) {
				repaint();
				serviceRepaints();
				// The game starts once; clearing finished then ends this thread.
				if ( GameContext.instance == null ) {
					GameContext.instance = new GameContext( Main.instance );
					Display.getDisplay( Main.instance ).setCurrent( GameContext.screen );
					new Thread( GameContext.instance ).start();
					releaseResources();
					finished = false;
				}
			}
		} catch ( Exception e ) {
		} finally {
			// Runs whether run ends normally or through a swallowed exception, so the thread
			// reference is always cleared.
			stopThread();
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Assets">
	// Images
	Image backgroundImage = null;

	// Logo images
	Image logoTop = null;
	Image logoBottom = null;

	// Sounds
	public Player player;

	// Frame rate
	public static int frameDelay = 40;

	// Logo images
	Image[] logoImages;

	// Scroll and manage scenes
	public static int sceneIndex;

	/**
	 * Zero means no frame has been timed yet.
	 */
	long lastFrameTime = 0;

	// X-offsets for horizontal pixel alignment
	int[] xPositionsSmall = { 35, 88, 140 };
	/**
	 * Horizontal centres of the three columns; the small set is used on screens narrower than 240
	 * pixels and this set otherwise.
	 */
	int[] xPositionsLarge = { 48, 119, 191 };

	// Offset values
	int[] menuValues = { 16, 14, 5, 1, -3, -2, 2 };
	int[] offsets = { 16, 12, 2, -8, -12 };
	/**
	 * Used as y values in scene rows. For type 5, the values 18, 15 and -2 select the top piece,
	 * logoImages[5] and the bottom piece, and any other value draws nothing.
	 */
	int[] logoIndices = { 18, 15, -2, 0 };

	int yPos = 72;
	/**
	 * Each row describes one frame as three (type, y) pairs, one per column, followed by the delay
	 * at entry 6. Type -1 leaves a column empty, type 5 draws a logo piece, and other types index
	 * logoImages; types 3 and 4 also move the image to the first or last column. For example, { 3,
	 * 16, 2, 2, 5, -2, 40 } draws logoImages[3] in column 0 at y 150, logoImages[2] in column 1 at
	 * y 136, and logoBottom in column 2.
	 */
	int[][] scenes = {
		{ 2, menuValues[ 6 ], 0, menuValues[ 6 ], 1, menuValues[ 6 ], 500 }, // Time delay
		{ 2, menuValues[ 2 ], 0, menuValues[ 2 ], 1, menuValues[ 2 ], frameDelay },
		{ 2, menuValues[ 1 ], 0, menuValues[ 1 ], 1, menuValues[ 1 ], frameDelay },
		{ 2, menuValues[ 0 ], 0, menuValues[ 0 ], 1, menuValues[ 0 ], frameDelay, 2 },
		{ -1, logoIndices[ 0 ], -1, logoIndices[ 0 ], -1, logoIndices[ 0 ], frameDelay },
		{ -1, logoIndices[ 0 ], 5, logoIndices[ 0 ], -1, logoIndices[ 0 ], frameDelay },
		{ -1, logoIndices[ 0 ], 5, logoIndices[ 1 ], -1, logoIndices[ 0 ], frameDelay },
		{ -1, logoIndices[ 0 ], 5, logoIndices[ 2 ], -1, logoIndices[ 0 ], frameDelay },
		{ -1, logoIndices[ 0 ], 5, logoIndices[ 3 ], -1, logoIndices[ 0 ], frameDelay },
		{ -1, logoIndices[ 0 ], 5, logoIndices[ 0 ], -1, logoIndices[ 0 ], frameDelay },
		{ -1, logoIndices[ 0 ], 5, logoIndices[ 1 ], 5, logoIndices[ 0 ], frameDelay, 1 },
		{ -1, logoIndices[ 0 ], 5, logoIndices[ 2 ], 5, logoIndices[ 1 ], frameDelay },
		{ 5, logoIndices[ 0 ], 5, logoIndices[ 3 ], 5, logoIndices[ 2 ], frameDelay },
		{ 5, logoIndices[ 1 ], 5, logoIndices[ 0 ], 5, logoIndices[ 3 ], frameDelay },
		{ 5, logoIndices[ 2 ], 5, logoIndices[ 1 ], 5, logoIndices[ 0 ], frameDelay },
		{ 5, logoIndices[ 3 ], 5, logoIndices[ 2 ], 5, logoIndices[ 1 ], frameDelay },
		{ 5, logoIndices[ 0 ], 5, logoIndices[ 3 ], 5, logoIndices[ 2 ], frameDelay },
		{ 5, logoIndices[ 1 ], 5, logoIndices[ 0 ], 5, logoIndices[ 3 ], frameDelay },

		{ 5, logoIndices[ 2 ], 2, menuValues[ 0 ], 5, logoIndices[ 0 ], frameDelay },
		{ 5, logoIndices[ 3 ], 2, menuValues[ 1 ], 5, logoIndices[ 1 ], frameDelay },
		{ 5, logoIndices[ 0 ], 2, menuValues[ 2 ], 5, logoIndices[ 2 ], frameDelay },
		{ 5, logoIndices[ 1 ], 2, menuValues[ 3 ], 5, logoIndices[ 3 ], frameDelay },
		{ 5, logoIndices[ 2 ], 2, menuValues[ 4 ], 5, logoIndices[ 0 ], frameDelay },
		{ 5, logoIndices[ 3 ], 2, menuValues[ 5 ], 5, logoIndices[ 1 ], frameDelay },

		{ 3, menuValues[ 0 ], 2, menuValues[ 6 ], 5, logoIndices[ 2 ], frameDelay },
		{ 3, menuValues[ 1 ], 2, menuValues[ 6 ], 5, logoIndices[ 3 ], frameDelay },
		{ 3, menuValues[ 2 ], 2, menuValues[ 6 ], 5, logoIndices[ 0 ], frameDelay },
		{ 3, menuValues[ 3 ], 2, menuValues[ 6 ], 5, logoIndices[ 1 ], frameDelay },
		{ 3, menuValues[ 4 ], 2, menuValues[ 6 ], 5, logoIndices[ 2 ], frameDelay },
		{ 3, menuValues[ 5 ], 2, menuValues[ 6 ], 5, logoIndices[ 3 ], frameDelay },

		{ 4, menuValues[ 0 ], 2, menuValues[ 6 ], 3, menuValues[ 6 ], frameDelay },
		{ 4, menuValues[ 1 ], 2, menuValues[ 6 ], 3, menuValues[ 6 ], frameDelay },
		{ 4, menuValues[ 2 ], 2, menuValues[ 6 ], 3, menuValues[ 6 ], frameDelay },

		{ 4, menuValues[ 6 ], 2, menuValues[ 6 ], 3, menuValues[ 6 ], 1000 }, // Time delay
	};

	/**
	 * Loads each image only while it is still null, so repeated paints reuse them; any exception
	 * returns false.
	 */
	public boolean loadImages() {
		try {
            if ( backgroundImage == null ) backgroundImage = Image.createImage( "/bg.png" );
            if ( logoImages == null ) {
                // Six images, logo0 to logo5, indexed directly by the scene type values 0 to 5.
                logoImages = new Image[ 6 ];
                for ( int i = 0; i < 6; ++i ) logoImages[ i ] = Image.createImage( "/logo" + i + ".png" );
            }
            if ( logoTop == null ) logoTop = Image.createImage( "/logo51.png" );
            if ( logoBottom == null ) logoBottom = Image.createImage( "/logo52.png" );
			return true;
		} catch ( Exception ex ) {
			return false;
		}
	}

	/**
	 * Creates and realizes the MIDI player ahead of time so that toggleSound only has to start it;
	 * any failure is ignored.
	 */
	public void loadSound() {
		try {
			player = Manager.createPlayer( this.getClass().getResourceAsStream( "/sound1.mid" ), "audio/midi" );
			player.realize();
			player.setLoopCount( 1 ); // Only plays once
		} catch ( Exception e ) {
		}
	}

	/**
	 * Starts the prepared player when music is on, and otherwise closes it and drops the
	 * reference; exceptions are ignored.
	 */
	public void toggleSound() {
		try {
			if ( musicOn ) {
				if ( player != null ) {
					player.start();
				}
			} else {
				player.close();
				player = null;
			}
		} catch ( Exception e ) {
		}
	}

	/**
	 * Drops every image reference, then deallocates and closes the player if one remains.
	 */
	public void releaseResources() {
		buttonImage = null;
		soundAskImage = null;

		backgroundImage = null;
		logoTop = null;
		logoBottom = null;
		logoImages = null;

		if ( player != null ) {
			player.deallocate();
			player.close();
			player = null;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Render">
	public void drawScene( Graphics g ) {
		// Clear surface
		g.setClip( 0, 0, g.getClipWidth(), g.getClipHeight() );
		g.setColor( 0 );
		g.fillRect( 0, 0, g.getClipWidth(), g.getClipHeight() );
		// The background is centred horizontally and aligned to the top.
		g.drawImage( backgroundImage, ( width - backgroundImage.getWidth() ) / 2, 0, Graphics.TOP | Graphics.LEFT);

		// Three columns per frame, each drawn from one (type, y) pair of the current row.
		for ( int i = 0; i < 3; ++i ) {
			if ( scenes[ sceneIndex ][ i * 2 ] == -1 ) {
				continue;
			}
			int xOffset;
			// Each column keeps its own x position unless the type moves it.
			xOffset = ( width < 240 ) ? xPositionsSmall[ i ] : xPositionsLarge[ i ];
			// Frame type 3 uses the first column position, type 4 the last
			if ( scenes[ sceneIndex ][ i * 2 ] == 3 ) {
				xOffset = ( width < 240 ) ? xPositionsSmall[ 0 ] : xPositionsLarge[ 0 ];
			} else if ( scenes[ sceneIndex ][ i * 2 ] == 4 ) {
				xOffset = ( width < 240 ) ? xPositionsSmall[ 2 ] : xPositionsLarge[ 2 ];
			}

			// Logo images
			if ( scenes[ sceneIndex ][ i * 2 ] == 5 ) { // -1 skips the column; 5 selects one of the split logo pieces by its y value
				// Shifts the logo pieces one pixel left in columns 1 and 2.
				int[] pieceOffsets = {
					0, -1, -1
				};
				if ( scenes[ sceneIndex ][ i * 2 + 1 ] == logoIndices[ 0 ] ) {
					g.drawImage( logoTop, xOffset + pieceOffsets[ i ], 107, Graphics.TOP | Graphics.HCENTER);

				} else if ( scenes[ sceneIndex ][ i * 2 + 1 ] == logoIndices[ 1 ] ) {
                    // The type here is 5, so this draws logoImages[5] centred on y 134.
                    g.drawImage( logoImages[scenes[ sceneIndex ][ i * 2 ]], xOffset, 134, Graphics.VCENTER | Graphics.HCENTER);

				} else if ( scenes[ sceneIndex ][ i * 2 + 1 ] == logoIndices[ 2 ] ) {
					g.drawImage( logoBottom, xOffset + pieceOffsets[ i ], 106, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				// Centres logoImages[type] on y plus 134; for example, y 16 draws at 150 and y -3
				// at 131.
				g.drawImage( logoImages[ scenes[ sceneIndex ][ i * 2 ] ], xOffset, scenes[ sceneIndex ][ i * 2 + 1 ] + 100 + 34, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}
	// </editor-fold>
}
