/*
 * Shows a logo, the title and five layered animations while the world loads, as a single shared
 * instance. Each update tick moves every layer one step through its own frame-order table. Once
 * the world is ready and at least one second has passed, it sends a packet of type 12 and shows
 * the screen it was entered from. If 20 seconds pass first, it shows a one-button dialog whose
 * command 0 returns to the menu and restarts the host. loadImages must run before paint, because
 * paint indexes the frame arrays.
 */
package unnamed;

import code.main.GameMidlet;
import code.main.MainCanvas;

import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen implements Handler {

	private static LoadingScreen instance;
	public boolean ready;
	
	private int frameTick;
	private int frame1;
	private int frame2;
	private int frame3;
	private int frame4;
	private int frame5;
	private int index1;
	private int index2;
	private int index3;
	private int index4;
	private int index5;
	public static int textWidth;
	public static int rowHeight;
	/**
	 * Each entry is an image index for its layer, and repeated entries hold a frame for several
	 * ticks. Table 1 shows each frame for three ticks in an 18-tick cycle. Table 5 uses indices 0
	 * to 6, one for each of loadingFrames5's seven images.
	 */
	public static byte[] frameOrder1 = { 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 0, 0, 0 };
	public static byte[] frameOrder2 = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
	public static byte[] frameOrder3 = { 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 0, 0, 0, 1, 1, 1 };
	public static byte[] frameOrder4 = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5 };
	public static byte[] frameOrder5 = { 4, 4, 5, 5, 6, 6, 0, 0, 1, 1, 2, 2, 3, 3 };

	private Button nextButton;
	private long autoAdvanceDeadline;
	private long skipDeadline;
	private boolean active;
	private boolean transitioned;
	
	/**
	 * An absolute time in milliseconds; 0 means no countdown is running.
	 */
	public static long countdownEnd;
	private long secondsLeft;
	
	public static Image[] loadingFrames1;
	public static Image[] loadingFrames2;
	public static Image[] loadingFrames3;
	public static Image[] loadingFrames4;
	public static Image[] loadingFrames5;

	public static LoadingScreen getInstance() {
		if (instance == null) {
			instance = new LoadingScreen();
			return instance;
		}
		return instance;
	}

	/**
	 * Each file name is the layer digit followed by the frame index, so layer 3 frame 4 is read
	 * from "/loading/34.png".
	 */
	public static void loadImages() {

		loadingFrames1 = new Image[6];
		for (int i = 0; i < loadingFrames1.length; i++) {
			loadingFrames1[i] = MainCanvas.loadImage("/loading/1" + i + ".png");
		}
		
		loadingFrames2 = new Image[6];
		for (int i = 0; i < loadingFrames2.length; i++) {
			loadingFrames2[i] = MainCanvas.loadImage("/loading/2" + i + ".png");
		}
		
		loadingFrames3 = new Image[6];
		for (int i = 0; i < loadingFrames3.length; i++) {
			loadingFrames3[i] = MainCanvas.loadImage("/loading/3" + i + ".png");
		}
		
		loadingFrames4 = new Image[6];
		for (int i = 0; i < loadingFrames4.length; i++) {
			loadingFrames4[i] = MainCanvas.loadImage("/loading/4" + i + ".png");
		}
		
		loadingFrames5 = new Image[7];
		for (int i = 0; i < loadingFrames5.length; i++) {
			loadingFrames5[i] = MainCanvas.loadImage("/loading/5" + i + ".png");
		}
	}
	
	public void enter(final BaseScreen previousScreen) {
		// Both deadlines are absolute times from Platform.currentTimeMillis(): skipping is allowed after 1 s, the
		// timeout dialog appears after 20 s.
		this.autoAdvanceDeadline = Platform.currentTimeMillis() + 20000L;
		this.skipDeadline = Platform.currentTimeMillis() + 1000L;
		this.subScreen = previousScreen;
		this.active = true;
		// the world's data arrives after this; LOADING_DONE sets it again
		this.ready = false;
		super.enter(previousScreen);
	}

	/**
	 * Clearing active stops the ready path in update from firing later, and clearing transitioned
	 * lets the timeout dialog appear again on the next visit.
	 */
	public void leave() {
		super.show();
		this.autoAdvanceDeadline = Platform.currentTimeMillis() + 20000L;
		this.skipDeadline = Platform.currentTimeMillis() + 1000L;
		this.active = false;
		if (MainCanvas.overlay != null) {
			MainCanvas.overlay = null;
		}
		this.transitioned = false;
	}

	public LoadingScreen() {
		// Measures barnImage only once it is loaded; rowHeight is one twelfth of the image's
		// height.
		if (GameScreen.barnImage != null) {
			LoadingScreen.textWidth = ScaledGraphics.getImageWidth(GameScreen.barnImage);
			LoadingScreen.rowHeight = ScaledGraphics.getImageHeight(GameScreen.barnImage) / 12;
		}
		this.nextButton = new Button(Strings.skipLabel, this, 0);
	}

	public void update() {
		// While an overlay is shown, the screen hands control back to the menu instead of
		// animating.
		if (MainCanvas.overlay != null) {
			this.subScreen = null;
			MenuScreen.getInstance().onEnter();
			return;
		}
		
		// Each index wraps at its table's length. For example, index5 at 13 becomes 14 % 14 = 0,
		// so frame5 = frameOrder5[0] = 4.
		this.index1 = (this.index1 + 1) % frameOrder1.length;
		index2 = (index2 + 1) % frameOrder2.length;
		index3 = (index3 + 1) % frameOrder3.length;
		index4 = (index4 + 1) % frameOrder4.length;
		index5 = (index5 + 1) % frameOrder5.length;
		frame1 = frameOrder1[index1];
		frame2 = frameOrder2[index2];
		frame3 = frameOrder3[index3];
		frame4 = frameOrder4[index4];
		frame5 = frameOrder5[index5];
		frameTick++;
		if (frameTick > 11) {
			frameTick = 0;
		}
		// The deadline is compared as a difference with zero, so the path runs only once the skip
		// time has passed.
		if (this.active && this.ready && this.skipDeadline - Platform.currentTimeMillis() < 0L) {
			PacketSender network = MainCanvas.playScreen.connection;
			RecordBuffer message = PacketSender.createPacket((byte) 12);
			network.connection.send(message);
			message.close();
			this.subScreen.show();
			return;
		}
		// The transitioned flag limits the timeout dialog to one showing per visit.
		if (!this.transitioned && this.autoAdvanceDeadline - Platform.currentTimeMillis() < 0L) {
			this.transitioned = true;
			MainCanvas.showSingleButtonDialog(Strings.timeoutLabel, this.nextButton);
			return;
		}
		// restart the game once the countdown has run out
		boolean restart = false;
		// The whole seconds left are kept for paint; 4500 ms remaining shows as 4. Once the time
		// is up and a countdown was set, both values are reset before the restart.
		if (countdownEnd - Platform.currentTimeMillis() > 0L) {
			secondsLeft = (countdownEnd - Platform.currentTimeMillis()) / 1000L;
		}
		if (countdownEnd - Platform.currentTimeMillis() <= 0L && countdownEnd > 0L) {
			restart = true;
		}
		if (restart) {
			secondsLeft = 0L;
			countdownEnd = 0L;
			GameMidlet.restart();
		}
	}

	public void paint(final ScaledGraphics g) {
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		g.drawScaledImage(MainCanvas.getLogo(), MainCanvas.centerX, MainCanvas.centerY - 25, 3);
		Fonts.largeText.drawText(g, Assets.title, MainCanvas.centerX + ScaledGraphics.getImageWidth(MainCanvas.getLogo()) / 2, MainCanvas.centerY, 0, false);
		// All five layers are drawn at the same point below the logo, so each later layer paints
		// over the earlier ones.
		g.drawScaledImage(loadingFrames1[frame1], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + ScaledGraphics.getImageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
		g.drawScaledImage(loadingFrames2[frame2], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + ScaledGraphics.getImageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
		g.drawScaledImage(loadingFrames3[frame3], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + ScaledGraphics.getImageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
		g.drawScaledImage(loadingFrames4[frame4], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + ScaledGraphics.getImageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
		g.drawScaledImage(loadingFrames5[frame5], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + ScaledGraphics.getImageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
		// The countdown number is drawn 30 px below the animation, and only while seconds remain.
		if (secondsLeft > 0L) {
			FontSet.plainText.drawString(g, String.valueOf(secondsLeft), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + ScaledGraphics.getImageHeight(MainCanvas.getLogo()) / 2 + 40, 0);
		}
	}

	public void onDraw(final ScaledGraphics g, final int x, final int y, final int a, final Object parent) {
	}

	public void onEvent(final int command, final Object source) {
		switch (command) {
		default:
			return;
		// Command 0 comes from the timeout dialog's button: back to the menu, dialog
		// closed, host restarted.
		case 0: {
			this.subScreen = null;
			MenuScreen.getInstance().onEnter();
			MainCanvas.dismissOverlay();
			GameHost.getInstance().restart();
		}
		}
	}
}
