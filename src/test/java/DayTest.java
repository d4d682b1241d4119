/*
 * Plays whole days on the shared canvas through Phone and checks the stat changes of an activity,
 * a refusal when money runs short, a two-dialog event chain, a one-time event, saving by prayer
 * and loading it back, and the three-round contest with its endings. Each test starts its own
 * game, because state carries over on the single MIDlet. pickSecondEvent swaps game.random for a
 * stub, and realRandom puts a real Random back after every test.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** 一天的活动、事件、存档读档、比赛 */
public class DayTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
	}

	@After
	public void realRandom() {
		// Without this reset the forced stub would leak into later tests and make events fire
		// every day.
		game.random = new Random();
	}

	/** 抽中候选事件里的第二个，并且概率判定必中 */
	void pickSecondEvent() {
		// Only the no-argument nextInt() is fixed here; Random.nextInt(int) draws through
		// next(int), so calls to it stay random.
		game.random = new Random() {
			public int nextInt() {
				return 1;
			}
		};
	}

	@Test
	public void dayActivityMovesStatsAndDays() {
		Phone.newGame("小明");
		Phone.spendDay(1, 0); // 打工中介 钟点工
		// One day on a fresh game leaves stats[5] at 2 and returns to subState 7, the home screen
		// that sg's name command also opens.
		assertEquals(2, game.stats[5]);
		assertTrue(game.stats[9] > 300);
		assertEquals(95, game.stats[7]);
		assertEquals(7, game.subState);
	}

	@Test
	public void activityMoneyDoesNotCoverSaysSorry() {
		Phone.newGame("小明");
		game.stats[9] = 100;
		Phone.walkTo(2);
		Phone.choose(1); // 保健 三百元
		// 100 is less than the 300 price, so notEnoughMoney is set; half a second later subState
		// is 5 and stats[5] is still 0, so no day was used.
		assertEquals(1, game.notEnoughMoney);
		Phone.sleep(500);
		assertEquals(5, game.subState);
		assertEquals(0, game.stats[5]);
	}

	@Test
	public void eventChainShowsDialogsThenEffects() {
		Phone.newGame("小明");
		pickSecondEvent();
		// Mood starts at 50, so with the two gains it ends at 64.
		game.stats[6] = 50;
		int fame = game.stats[12];
		Phone.startDay(1, 3); // 当义工
		Phone.waitFor(() -> game.messageShown, 5000);
		assertTrue(game.eventActive);
		assertEquals(0, game.dialogKind);
		assertTrue(game.dialogText.startsWith("记者"));
		Phone.press(53);
		Phone.waitFor(() -> game.messageShown, 3000);
		assertTrue(game.dialogText.startsWith("第二天"));
		// The event's effects land when the first dialog is dismissed, before the closing one:
		// index 3 is current and fame is already up by 20.
		assertEquals(3, game.currentEventIndex);
		assertEquals(fame + 20, game.stats[12]);
		Phone.press(53);
		Phone.waitDayEnd();
		// 事件 +10，当义工 +4
		assertEquals(64, game.stats[6]);
	}

	@Test
	public void onceEventDoesNotComeBack() {
		Phone.newGame("小明");
		pickSecondEvent();
		game.stats[10] = 50;
		Phone.startDay(5, 1); // 上网
		Phone.waitFor(() -> game.messageShown, 5000);
		assertTrue(game.dialogText.contains("网络美女"));
		Phone.press(53);
		Phone.waitDayEnd();
		// After it runs, the one-time event's flag is -1, the value EventRuleTest shows makes
		// tryTrigger refuse.
		assertEquals(-1, game.eventList[4].flag);
		Phone.startDay(5, 1);
		// Even with the stub still forcing a hit, no event may start while the day runs in
		// subState 8.
		while (game.subState == 8) {
			assertFalse(game.eventActive);
			Phone.sleep(20);
		}
		Phone.waitDayEnd();
	}

	@Test
	public void prayerSavesAndLoadBringsItBack() {
		Phone.toMainMenu();
		Phone.press(-2, 53);
		// With no save yet, load shows this text and stays on the main menu in subState 0.
		assertEquals("\n  没有进度", game.dialogText);
		assertEquals(1, game.screenState);
		assertEquals(0, game.subState);
		Phone.press(53);

		Phone.newGame("小红");
		Phone.spendDay(5, 2); // 祈祷
		int money = game.stats[9], mood = game.stats[6];
		// Money and name are changed after the prayer's save, so the load can only pass if it
		// restores the saved values.
		game.stats[9] = 99999;
		game.statNames[0] = "别人";
		// Two -7 presses from home open the pause menu (subState 6), whose second item loads.
		Phone.press(-7, -7);
		assertEquals(6, game.subState);
		Phone.press(-2, 53);
		Phone.waitFor(() -> game.subState == 7, 3000);
		assertEquals("小红", game.statNames[0]);
		assertEquals(money, game.stats[9]);
		assertEquals(mood, game.stats[6]);

		game.stats[9] = 99999;
		Phone.toMainMenu();
		Phone.press(-2, 53);
		Phone.waitFor(() -> game.screenState == 2 && game.subState == 7, 3000);
		assertEquals(money, game.stats[9]);
	}

	/** 最后一天过完进入比赛 */
	void lastDay(String name) {
		Phone.newGame(name);
		// Day 364 makes this the last day, so the contest starts at stageIndex 0 when it ends.
		game.stats[5] = 364;
		Phone.startDay(5, 0); // 睡个懒觉
		Phone.waitFor(() -> game.subState == 10, 20000);
		assertEquals(0, game.stageIndex);
	}

	/** 看完一关的说明，等分数出来 */
	void round(int expectedScore) {
		Phone.press(-7);
		// A round counts as scored once stageIndex is even again.
		Phone.waitFor(() -> game.stageIndex % 2 == 0, 3000);
		assertEquals(expectedScore, game.score);
	}

	/** 三关都过，第三关的分数由名气决定 */
	void threeRounds(String name, int fame, int lastScore) {
		lastDay(name);
		game.stats[10] = 1500;
		game.stats[11] = 700;
		game.stats[13] = 600;
		game.stats[14] = 700;
		game.stats[16] = game.stats[17] = game.stats[18] = 1500;
		game.stats[12] = fame;
		Phone.press(-7);
		// The first two rounds score 100 and 75 with these stats; the third depends on fame, 3300
		// giving 110 and 3000 giving 100.
		int scores[] = { 100, 75, lastScore };
		for (int i = 0; i < 3; i++) {
			round(scores[i]);
			assertNotNull(game.image320);
			// 跳过计分动画
			game.scoreProgress = game.score;
			// Setting progress equal to the score skips the count-up animation, so the wait ends
			// at once.
			Phone.waitFor(() -> game.scoreProgress >= game.score, 40000);
			Phone.press(-7);
		}
		assertEquals(7, game.stageIndex);
	}

	@Test
	public void contestScoresThreeRoundsAndEndings() {
		threeRounds("小明", 3300, 110);
		assertEquals("超级男生冠军", game.statNames[1]);

		// 进了决赛但不是冠军：没能进入前三名
		threeRounds("小华", 3000, 100);
		assertEquals("超级男生第4名", game.statNames[1]);
		assertTrue(game.resultText.startsWith("小华努力了一年"));

		// 第一关就被淘汰，智力超群成了教授
		lastDay("小刚");
		// With charm, strength and stats[14] at 0 and wisdom at 2000, round one scores only 19,
		// which ends the contest with the professor result.
		game.stats[10] = 0;
		game.stats[11] = 2000;
		game.stats[13] = 0;
		game.stats[14] = 0;
		Phone.press(-7);
		round(19);
		Phone.waitFor(() -> game.scoreProgress >= game.score, 20000);
		Phone.press(-7);
		assertEquals(7, game.stageIndex);
		assertEquals("超级教授", game.statNames[1]);
		assertTrue(game.resultText.startsWith("小刚在残酷的比赛中被淘汰了"));
		Phone.press(-7);
		// The last -7 leaves the result screen and returns to the main menu.
		Phone.waitFor(() -> game.screenState == 1, 45000);
	}
}
