/*
 * Checks the loaded events and images, the help and about pages, name entry, walking the city and
 * the pause menu, the home status pages with wardrobe and shoe shelf, and buying in shops. Each
 * test first returns to the menu or starts a new game, since the canvas is shared and keeps its
 * state between tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** 启动、主菜单、城里、我的小屋、商店 */
public class StartTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() {
		game = Phone.start();
	}

	/** Phone.start() 已等到主菜单 (screenState 1) */
	@Test
	public void startLoadsEventsAndImages() throws Exception {
		// Five events are loaded, and 16 activity images are checked below.
		assertEquals(5, game.eventList.length);
		Image drawn[] = { game.titleImage, game.mapImage, game.laceImage, game.bodyImage, game.faceImage, game.hairImage,
				game.cloth00Image, game.cloth01Image, game.shoes00Image, game.shoes01Image, game.boardImage, game.barImage,
				game.cloudImage, game.carImage, game.choiceImage, game.choicePressImage, game.roundImage, game.heartImage,
				game.clothesImage, game.barUpDownImage, game.npcImage, game.queenImage,
				Image.createImage("/logo1.png"), Image.createImage("/logo2.png"), Image.createImage("/320.png") };
		// The last three entries only prove those resources exist; the canvas holds no field for
		// them.
		for (int i = 0; i < drawn.length; i++) {
			assertNotNull("image " + i, drawn[i]);
		}
		assertEquals(16, game.eventImages.length);
		for (int i = 0; i < 16; i++) {
			assertNotNull("activity " + i, game.eventImages[i]);
		}
	}

	@Test
	public void newGameAsksNameThenShowsHome() {
		Phone.newGame("小明");
		assertEquals("小明", game.statNames[0]);
		assertEquals(2, game.screenState);
		assertEquals(7, game.subState);
		assertSame(game, Phone.display().getCurrent());
	}

	@Test
	public void helpAndAboutPageOnAndReturn() {
		Phone.toMainMenu();
		// The third menu item opens help (subState 3) and 53 turns to page 1; -7 returns and
		// resets the page to 0.
		Phone.press(-2, -2, 53);
		assertEquals(3, game.subState);
		Phone.press(53);
		assertEquals(1, game.textPage);
		Phone.press(-7);
		assertEquals(0, game.subState);
		assertEquals(0, game.textPage);
		// The cursor stays where it was after returning, so one more -2 reaches the about page
		// (subState 4).
		Phone.press(-2, 53);
		assertEquals(4, game.subState);
		Phone.press(-7);
		assertEquals(0, game.subState);
	}

	@Test
	public void cityWalkStatusAndPauseMenu() {
		Phone.newGame("小明");
		Phone.press(-7);
		assertEquals(0, game.subState);
		// A new player starts at place 5; -4 there and -3 at place 1 do not move, so the ends of
		// the city stop the walk.
		assertEquals(5, game.stats[0]);
		Phone.press(-4);
		Phone.sleep(800);
		assertEquals(5, game.stats[0]);
		Phone.walkTo(1);
		Phone.press(-3);
		Phone.sleep(800);
		assertEquals(1, game.stats[0]);
		Phone.walkTo(2);
		// -6 in the city goes straight home with homeState 0.
		Phone.press(-6);
		assertEquals(7, game.subState);
		assertEquals(0, game.homeState);
		Phone.press(-7, -7);
		assertEquals(6, game.subState);
		Phone.press(-1, 53);
		assertEquals(1, game.screenState);
		assertEquals(0, game.subState);
	}

	@Test
	public void homeStatusPagesWardrobeAndShoeShelf() {
		Phone.newGame("小明");
		Phone.press(-4);
		assertEquals(1, game.homeState);
		Phone.press(-3);
		assertEquals(0, game.homeState);
		// 已买来的上衣和鞋子
		game.topStock[1] = -2;
		// The asserts show -2 marks an item owned but not worn and -1 one being worn: wearing top
		// 1 turns top 0 back to -2, and wearing shoe 0 sets it to -1.
		game.shoeStock[0] = -2;
		int charm = game.stats[10], wisdom = game.stats[11], strength = game.stats[13];
		Phone.press(-2, 53, 53);
		assertEquals(1, game.stats[3]);
		assertEquals(-2, game.topStock[0]);
		// Top 1 adds 600 charm, 200 strength and 200 wisdom; the shoes then raise the totals to
		// 1400 charm and 400 wisdom.
		assertEquals(charm + 600, game.stats[10]);
		assertEquals(strength + 200, game.stats[13]);
		assertEquals(wisdom + 200, game.stats[11]);
		Phone.press(-2, 53, 53);
		assertEquals(0, game.stats[4]);
		assertEquals(-1, game.shoeStock[0]);
		assertEquals(charm + 1400, game.stats[10]);
		assertEquals(wisdom + 400, game.stats[11]);
	}

	/** 先选买不起的第二件，再买得起的第一件；钱在这一天结束时扣 */
	void buy(int place, int item, int money, int price) {
		game.stats[9] = money;
		Phone.walkTo(place);
		Phone.choose(item);
		Phone.press(-2, 53, 53);
		// 显示 抱歉，您的钱不够
		assertEquals(4, game.selectMode);
		// -1 moves back to the first, affordable item; 53 twice buys it and confirms, and subState
		// 8 shows the day has begun.
		Phone.press(-1, 53, 53);
		assertEquals(8, game.subState);
		Phone.waitDayEnd();
		// The price comes off only when the day ends, e.g. 250 - 188 leaves 62.
		assertEquals(money - price, game.stats[9]);
	}

	@Test
	public void shopsSellWhatMoneyCovers() {
		Phone.newGame("小明");
		buy(2, 0, 250, 188);
		assertEquals(0, game.stats[2]);
		assertEquals(-1, game.hairStock[0]);
		buy(2, 2, 500, 399);
		assertEquals(-2, game.topStock[1]);
		buy(2, 3, 500, 488);
		assertEquals(-2, game.shoeStock[0]);
		// 个人网站这天心情先 -1，到 60 时名气不再随心情浮动
		game.stats[6] = 61;
		// The website costs 200 and adds 200 fame; with mood held at 60 that day, fame does not
		// drift.
		int fame = game.stats[12];
		buy(3, 0, 300, 200);
		assertEquals(fame + 200, game.stats[12]);
	}
}
