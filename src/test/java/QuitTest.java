/*
 * Quits from the main menu and waits for running to clear and for the emulator to drop sg as its
 * current MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** 退出游戏，放在最后 */
public class QuitTest {
	@Test
	public void quitEndsMidlet() {
		Phone.start();
		Phone.toMainMenu();
		Phone.press(-1, 53);
		Phone.waitFor(() -> !GameCanvas.running, 3000);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != sg.instance, 3000);
	}
}
