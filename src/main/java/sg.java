/*
 * Entry-point MIDlet that records itself in the static instance, shows a new GameCanvas on first
 * start, and builds the name TextBox. The TextBox's OK command copies the typed name into the
 * canvas's statNames[0], sets screenState 2 and subState 7, and puts the canvas back on screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class sg extends MIDlet implements CommandListener {
	public static sg instance = null;

	/** 开始游戏时输入名字 */
	public TextBox nameBox = null;

	public sg() {
		instance = this;
	}

	protected void startApp() {
		// startApp runs again after every resume, so this guard makes the box and canvas once;
		// without it a resume would replace the running canvas.
		if (nameBox == null) {
			// The name is capped at 8 characters, empty by default.
			nameBox = new TextBox("请输入名字", "", 8, TextField.ANY);
			nameBox.addCommand(new Command("确定", Command.OK, 1));
			nameBox.setCommandListener(this);
			Display.getDisplay(this).setCurrent(new GameCanvas());
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// Clearing the shared running flag comes before notifyDestroyed; QuitTest waits on exactly
		// this flag.
		GameCanvas.running = false;
		notifyDestroyed();
	}

	// 名字输入完毕，进入我的小屋
	public void commandAction(Command c, Displayable d) {
		// Only the one OK command reaches this listener, so any call is treated as confirming the
		// name.
		GameCanvas.instance.statNames[0] = nameBox.getString();
		GameCanvas.instance.screenState = 2;
		GameCanvas.instance.subState = 7;
		Display.getDisplay(this).setCurrent(GameCanvas.instance);
	}
}
