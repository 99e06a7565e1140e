import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void tapsOnTheSoundBoxesAnswerTheQuestion() {
		// The boxes' positions are checked against a 240 by 320 canvas.
		GameCanvas canvas = new GameCanvas(midlet, null, 240, 320);
		// Inside the bottom-left and bottom-right boxes; their edges and the rest match nothing.
		assertEquals(0, canvas.findButton(10, 300));
		assertEquals(1, canvas.findButton(230, 310));
		assertEquals(-1, canvas.findButton(0, 300));
		assertEquals(-1, canvas.findButton(120, 300));

		GameCanvas.waiting = true;
		canvas.pointerPressed(10, 300);
		assertTrue(GameUtil.soundOn);
		assertTrue(GameCanvas.musicOn);
		assertFalse(GameCanvas.waiting);

		// Once answered, further taps change nothing.
		canvas.pointerPressed(230, 310);
		assertTrue(GameUtil.soundOn);

		GameCanvas.waiting = true;
		// The right box answers no and turns off both sound and music.
		canvas.pointerPressed(230, 310);
		assertFalse(GameUtil.soundOn);
		assertFalse(GameCanvas.musicOn);
	}
}
