/*
 * Handles commands on the chat TextBox. An "OK" command passes the typed text to the owning
 * ChatBox. Then, for any command, it updates play-screen and chat state and switches the display
 * back to ChatBox.previousScreen. It nulls ChatBox.previousScreen and ChatBox.midlet, so both must
 * be set again before the next text box is shown.
 */
package unnamed;

import code.main.MainCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class InputBoxListener implements CommandListener {
	private ChatBox owner;
	private final TextBox inputBox;

	InputBoxListener(ChatBox owner, TextBox inputBox) {
		this.owner = owner;
		this.inputBox = inputBox;
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		if (cmd.getLabel().equals("OK")) {
			// Commands with any other label skip submit but still run every restore step below.
			this.owner.submit(this.inputBox.getString());
		}

		if (MainCanvas.playScreen != null
				&& (MainCanvas.playScreen.autoPlay || MainCanvas.playScreen.autoFire)) {
			MainCanvas.playScreen.flushChatInput();
		}

		if (MainCanvas.pointerEnabled) {
			this.owner.active = false;
		}

		if (this.owner.inputEnabled && MainCanvas.pointerEnabled) {
			ChatPanel.chatInput.trigger();
		}

		// Return to the screen that was shown before the text box
		Display.getDisplay(ChatBox.midlet).setCurrent(
				ChatBox.previousScreen);
		ChatBox.previousScreen.setFullScreenMode(true);
		ChatBox.previousScreen = null;
		ChatBox.midlet = null;
	}
}
