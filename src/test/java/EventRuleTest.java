/*
 * Tests GameEvent alone: the conditions tryTrigger checks against the shared game's stats, and
 * resolve's lookup from id to list index.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** 事件条件和按 id 找事件 */
public class EventRuleTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
		Phone.toMainMenu();
	}

	@Test
	public void conditionsAtLeastAndBelow() {
		GameEvent event = new GameEvent();
		event.id = 9;
		event.setConditionCount(2);
		// A negative value means below its size: stats[8] 29 passes and 30 fails. A positive value
		// means at least: stats[10] 50 passes and 49 fails. Success returns the event id, 9.
		event.addCondition(8, -30);
		event.addCondition(10, 50);
		game.stats[8] = 29;
		game.stats[10] = 50;
		assertEquals(9, event.tryTrigger(game));
		game.stats[8] = 30;
		assertEquals(-1, event.tryTrigger(game));
		game.stats[8] = 29;
		game.stats[10] = 49;
		assertEquals(-1, event.tryTrigger(game));
		game.stats[10] = 50;
		// A flag of -1 blocks the event even when every condition holds.
		event.flag = -1;
		assertEquals(-1, event.tryTrigger(game));
	}

	@Test
	public void resolveFindsIndexOfId() {
		// resolve returns the list index, 3, for id 4, not the id itself.
		assertEquals(3, GameEvent.resolve(4, game));
	}
}
