import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest extends GameTestBase {

	@Test
	public void loaderGivesEachObjectItsRecordsPlaceAndHitbox() {
		Companion monster = object(3);
		assertEquals(3, monster.type);
		assertEquals(400, monster.x);
		assertEquals(320, monster.y);
		// Hitbox corners are relative to x, y: the box spans 15 pixels each way round the monster.
		assertEquals(-7, monster.hitX1);
		assertEquals(-7, monster.hitY1);
		assertEquals(7, monster.hitX2);
		assertEquals(7, monster.hitY2);
		assertEquals(1, object(5).scriptParams[3]);
		assertNotNull(monster.sprite);
		// The hero enters at entry 0, his followers on his spot, and the camera follows him.
		assertSame(Companion.hero, object(2));
		assertEquals(80, Companion.hero.x);
		// Followers start on the hero's spot, so a follower's y equals the entry y of 80.
		assertEquals(80, object(1).y);
		assertSame(Companion.hero, Camera.focus);
	}

	/**
	 * Pushes the hero with velocity vx, vy from x, y and returns where tick leaves him.
	 */
	private int[] push(int x, int y, int vx, int vy) {
		placeHero(x, y);
		Companion.hero.vx = vx;
		Companion.hero.vy = vy;
		Companion.hero.tick();
		return new int[]{Companion.hero.x, Companion.hero.y};
	}

	@Test
	public void blockedCellsStopTheHeroAtTheirEdgeFromEachSide() {
		// The left border, column 0; the block of columns 22-23 from both sides; the top border;
		// the block of rows 16-17 from above.
		assertArrayEquals(new int[]{23, 100}, push(12, 100, -8, 0));
		// The numbers fit 16-pixel cells with the hero reaching 7 pixels each side. Column 22
		// starts at 352, so he stops at 344, and coming back from the right, at 384 + 7 = 391.
		assertArrayEquals(new int[]{344, 200}, push(350, 200, 8, 0));
		assertArrayEquals(new int[]{391, 200}, push(390, 200, -8, 0));
		assertArrayEquals(new int[]{80, 23}, push(80, 20, 0, -8));
		assertArrayEquals(new int[]{160, 248}, push(160, 250, 0, 8));
		// Half past the block's top corner, the hero slides up round it.
		assertArrayEquals(new int[]{344, 118}, push(350, 126, 8, 0));
	}

	@Test
	public void followerReplaysTheLeadersTrailFourPointsBack() {
		Companion follower = object(1);
		// Six steps of 8 pixels; the follower ends 32 behind, four steps back on the leader's
		// trail.
		for(int step = 1; step <= 6; ++step) {
			Companion.hero.x = 80 + step * 8;
			follower.updateMovement();
		}
		assertEquals(Companion.hero.x - 32, follower.x);
		// Standing still, the leader pulls nobody onto himself.
		follower.updateMovement();
		assertEquals(Companion.hero.x - 32, follower.x);
	}

	@Test
	public void followerInMode3JumpsToTheOldestOfFivePointsOnceFarBehind() {
		Companion.aiState = 3;
		Companion follower = object(1);
		for(int step = 1; step <= 4; ++step) {
			Companion.hero.x = 80 + step * 8;
			follower.updateMovement();
			// In mode 3 the follower holds at 80 while fewer than five points are recorded. At the
			// fifth (120) it jumps to the oldest, 88.
			assertEquals(80, follower.x);
		}
		Companion.hero.x = 120;
		follower.updateMovement();
		assertEquals(88, follower.x);
		assertEquals(7, follower.frame);
		// The leader stands: the follower turns to its idle sequence.
		follower.updateMovement();
		assertEquals(3, follower.frame);
	}

	@Test
	public void flyKeyShowsTheStorePromptOrTheNoFlyingTitle() throws Exception {
		press(8);
		Companion.hero.tick();
		assertEquals(17, GameContext.currentState);
		assertEquals("试用结束\n请在商城购买穿云覆雨", game.title);
		assertFalse(GameContext.achievements[0]);
		runUntilWalking(100);
		assertEquals(3, GameContext.currentState);

		game.enterMap(1, 0);
		press(8);
		Companion.hero.tick();
		assertEquals("此地不能飞行", game.title);
	}
}
