/*
 * Boots the sg MIDlet once in MicroEmulator's headless launcher on a 240x320 screen, then drives
 * GameCanvas by sending key codes and by writing its fields directly. The helpers stack: press
 * underlies walkTo and choose, startDay combines those two and adds a confirm, and spendDay adds
 * waitDayEnd. Every wait polls the condition and fails the running test with an assertion once its
 * time is up.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * 测试用：整个测试只启动一次真正的 MIDlet（MicroEmulator 无界面启动器），再用按键驱动 GameCanvas
 */
public class Phone {
	public static GameCanvas game = null;

	/**
	 * Synchronized with a null check so every test class shares the one launched MIDlet; later
	 * calls return the cached canvas.
	 */
	public static synchronized GameCanvas start() {
		if (game == null) {
			// The last argument names the MIDlet class to launch, sg.
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "sg"});
			// 开场画面约 9 秒
			waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.screenState == 1, 30000);
			game = GameCanvas.instance;
		}
		return game;
	}

	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// Fails with the message 等待超时 once the deadline passes.
			Assert.assertTrue("等待超时", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** 按键，等游戏读走后再等一帧 */
	public static void press(int... codes) {
		for (int code : codes) {
			game.keyPressed(code);
			long end = System.currentTimeMillis() + 2000;
			// Relies on the game changing keyCode once it reads the key; after 2 seconds it stops
			// waiting, and the 160 ms sleep lets a frame pass.
			while (game.keyCode == code && System.currentTimeMillis() < end) {
				sleep(10);
			}
			sleep(160);
		}
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(sg.instance).getDisplayAccess();
	}

	public static void toMainMenu() {
		// Sets the menu state by hand instead of navigating, so it works from any screen; the 300
		// ms sleep lets the game loop take it up.
		game.messageShown = false;
		game.screenState = 1;
		game.subState = 0;
		game.menuCursor = 0;
		sleep(300);
	}

	/** 开始游戏，输入名字，按确定，回到我的小屋 */
	public static void newGame(String name) {
		toMainMenu();
		press(53);
		waitFor(() -> display().getCurrent() instanceof TextBox, 3000);
		TextBox box = (TextBox) display().getCurrent();
		box.setString(name);
		// Takes the first command on the current screen, which is the OK command, the only one sg
		// adds to the box.
		Command ok = ((CommandUI) display().getCurrentUI().getCommandsUI().get(0)).getCommand();
		// This calls the listener sg set, so the name is copied and the canvas shown exactly as
		// with a real OK press.
		display().commandAction(ok, box);
		waitFor(() -> display().getCurrent() == game, 3000);
		sleep(300);
	}

	/** 从我的小屋走到城里的某个地点 (stats[0] 1-5) */
	public static void walkTo(int place) {
		// From home (subState 7), -7 first goes out to the city.
		if (game.subState == 7) {
			press(-7);
		}
		// Places run from 1 to 5, so four steps reach any of them: -3 moves to a lower place, -4
		// to a higher one. Going from 5 to 2 takes three -3 presses, each waiting for
		// swipeDirection to return to 0.
		for (int step = 0; step < 4 && game.stats[0] != place; step++) {
			press(game.stats[0] > place ? -3 : -4);
			waitFor(() -> game.swipeDirection == 0, 3000);
		}
		Assert.assertEquals(place, game.stats[0]);
	}

	/** 在当前地点打开菜单，选第 item 项（活动会问是否确定，商店会进店） */
	public static void choose(int item) {
		press(53);
		// The cursor is moved only after the list animation ends (listAnimStep -1); stats[1] holds
		// the chosen row.
		waitFor(() -> game.listAnimStep == -1, 3000);
		for (int step = 0; step < item; step++) {
			press(-2);
		}
		Assert.assertEquals(item, game.stats[1]);
		press(53);
	}

	/** 在某地点做第 item 项活动，这一天开始 */
	public static void startDay(int place, int item) {
		walkTo(place);
		choose(item);
		// The extra 53 answers the activity's confirm prompt.
		press(53);
	}

	public static void spendDay(int place, int item) {
		startDay(place, item);
		waitDayEnd();
	}

	/** 等一天过完，新的一天对话框出来 */
	public static void waitDayEnd() {
		// Days animate slowly, so this wait gets 20 seconds.
		waitFor(() -> game.subState == 7 && game.messageShown, 20000);
		Assert.assertTrue(game.dialogText.startsWith("新的一天"));
		press(53);
	}
}
