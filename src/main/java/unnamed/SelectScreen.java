/*
 * Modal info panel for the static dataStore. It shows wrapped body text, rows built by
 * dataStore.buildInfo, a star rating, and OK and Cancel buttons. Callers set title, text,
 * dataStore and selectedIndex before entering, and onEnter must run before paint or update because
 * it sets the geometry, the buttons and the wrapped lines. update routes key and pointer input to
 * the buttons, and the buttons call back onEvent. OK sends packet 63 carrying selectedIndex; both
 * buttons show subScreen and clear the rows.
 */
package unnamed;

import code.main.MainCanvas;

public final class SelectScreen extends BaseScreen implements Handler {
	/**
	 * Created on first use by getInstance and reused afterwards.
	 */
	private static SelectScreen instance;

	public static Monster dataStore;

	private Button btnX;

	public static String title = "";

	private Button btnY;

	public static String text = "";

	private String[] bodyLines;

	/**
	 * Replaced on every onEnter and emptied when either button fires.
	 */
	private static ItemList itemList = new ItemList();

	/**
	 * Vertical step for each drawn line, while list placement counts 15 pixels per body line.
	 */
	private int bodyLineHeight = 12;

	public static int selectedIndex = 0;

	// left edge of the panel
	private int originalY;

	// top edge of the panel
	private int top;

	private int width;

	private int height;

	private Scroller scroller = new Scroller();

	/**
	 * Holds half the rating (rounded down) after onEnter.
	 */
	private int starCount;

	// an odd rating adds a half star
	private boolean starsVisible;

	public static SelectScreen getInstance() {
		if (instance == null) {
			return instance = new SelectScreen();
		}
		return instance;
	}

	public final void onEnter(BaseScreen prev) {
		super.enter(prev);
		width = 170;
		height = 130;
		// Centres the 170 by 130 panel; on a 240-pixel-wide screen the left edge is 120 - 85 = 35.
		originalY = MainCanvas.screenWidth / 2 - width / 2;
		top = MainCanvas.screenHeight / 2 - height / 2;
		btnX = new Button(Strings.okLabel, this, 1);
		btnY = new Button(Strings.cancelLabel, this, 0);
		btnX.setPosition(originalY, top + height + 2);
		// Both buttons sit 2 pixels below the panel, with OK at the left edge and Cancel inset
		// from the right by Button.defaultHeight.
		btnY.setPosition(originalY + width - Button.defaultHeight, top + height + 2);
		itemList = dataStore.buildInfo(null, true);
		bodyLines = FontSet.bodyFont.wrap(text, width - 10);
		for (int i = 0; i < itemList.size(); i++) {
			TextRow item = (TextRow) itemList.get(i);
			if (item.lines != null) {
				// Only each row's first line is rewrapped to 150 pixels: row 0 in the title font,
				// the rest in the small font, each with a font chosen from its align value.
				if (i == 0) {
					String[] rowLines = FontSet.titleFont.wrap(item.lines[0], width - 20);
					item.setText(rowLines, Monster.pieceOf(item.align));
				} else {
					String[] rowLines = FontSet.smallFont.wrap(item.lines[0], width - 20);
					item.setText(rowLines, Monster.pieceOfAlt(item.align));
				}
				item.measureWidth();
			}
		}
		starCount = dataStore.rating;
		starsVisible = starCount % 2 != 0;
		// For example, rating 7 gives 3 full stars with the flag set, and rating 6 gives 3 stars
		// with it clear.
		starCount /= 2;
	}

	public final void paint(ScaledGraphics g) {
		if (subScreen != null) {
			subScreen.paint(g);
		}
		Constants.drawPanel(g, originalY, top, width, height,
				GameScreen.img_btnSndOff[0], false);
		g.setColor(-9751532);
		// A 28-pixel header strip sits directly above the panel.
		g.fillRect(originalY, top - 28, width, 28);
		// Seven 12-pixel tiles span 84 pixels starting 42 left of the panel centre; the two end
		// caps follow at plus and minus 44.
		for (int i = 0; i < 7; i++) {
			g.drawImageRegion(GameScreen.bdImages[5], 0, 25, 12, 25, 0, originalY
					+ width / 2 - 42 + i * 12, top - 14, 6);
		}
		// Three nested outlines, each 1 pixel further in and 2 pixels smaller, frame the header
		// using sketchColors 0 to 2.
		for (int i = 0; i < 3; i++) {
			g.setColor(Constants.sketchColors[i]);
			g.drawRect(originalY + i, top - 28 + i, width - (i << 1), 28 - (i << 1));
		}
		g.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 0, originalY
				+ width / 2 - 44, top - 14, 6);
		g.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 2, originalY
				+ width / 2 + 44, top - 14 + 1 - 1, 10);
		Fonts.title.drawText(g, title, originalY + width / 2, top - 20 + 1, 2, false);
		// Corner pieces, placed at the four panel and header corners.
		g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, originalY
				+ width + 1, top + 1, 40);
		g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, originalY,
				top + 1, 36);
		g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, originalY,
				top - 28, 20);
		g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, originalY
				+ width + 1, top - 28, 24);
		ScaledGraphics g1 = g;
		SelectScreen gi = this;
		int yOffset = 0;
		int maxHeight = height - 10;
		MainCanvas.resetViewport(g);
		// The scroll area begins below the body text, counted at 15 pixels per wrapped body line,
		// and gets two rows more than there are items.
		gi.scroller.configure(itemList.size() + 2, 16, gi.originalY + 6,
				gi.top + gi.bodyLines.length * 15 - 5, gi.width - 12, gi.height - 12,
				true, 1);
		gi.scroller.drawAt(g, gi.originalY + 6, gi.top + 5 + gi.bodyLines.length
				* 15 - 5, gi.width - 12, maxHeight - gi.bodyLines.length * 15);
		for (int n = 0; n < itemList.size(); n++) {
			// Before the second row, one line of space is reserved and the stars drawn in it at
			// 11-pixel spacing, with the half-star image after the full ones.
			if (n == 1 && gi.starCount > 0) {
				yOffset += gi.bodyLineHeight;
				for (int j = 0; j < gi.starCount; j++) {
					g1.drawImageRegion(GameScreen.iconBarImage, 0, 0, 10, 10, 0,
							gi.originalY + 15 + j * 11, gi.top + yOffset + 3
									+ gi.bodyLines.length * 15 - 5, 3);
				}
				if (gi.starsVisible) {
					g1.drawImageRegion(GameScreen.iconBarImage, 0, 40, 10, 10, 0,
							gi.originalY + 15 + gi.starCount * 11, gi.top + yOffset + 3
									+ gi.bodyLines.length * 15 - 5, 3);
				}
				// A blink draws a three-step trail at currentStar, currentStar - 1 and currentStar
				// - 2, each only where a full star exists. For example, with 3 stars and
				// currentStar 3, only positions 2 and 1 light.
				if (gi.starBlink) {
					if (gi.currentStar < gi.starCount) {
						g1.drawImageRegion(GameScreen.iconBarImage, 0, 10, 10, 10, 0,
								gi.originalY + 15 + gi.currentStar * 11, gi.top + yOffset
										+ 3 + gi.bodyLines.length * 15 - 5, 3);
					}
					if (gi.currentStar > 0 && gi.currentStar < gi.starCount + 1) {
						g1.drawImageRegion(GameScreen.iconBarImage, 0, 20, 10, 10, 0,
								gi.originalY + 15 + (gi.currentStar - 1) * 11, gi.top
										+ yOffset + 3 + gi.bodyLines.length * 15 - 5, 3);
					}
					if (gi.currentStar >= 2 && gi.currentStar < gi.starCount + 2) {
						g1.drawImageRegion(GameScreen.iconBarImage, 0, 30, 10, 10, 0,
								gi.originalY + 15 + (gi.currentStar - 2) * 11, gi.top
										+ yOffset + 3 + gi.bodyLines.length * 15 - 5, 3);
					}
				}
			}
			TextRow item = (TextRow) itemList.get(n);
			if (item == null) continue;
			if (item.lines == null) continue;
			FontSet font = item.font;
			if (item.lines == null) continue;
			if (item.lines[item.lines.length - 1] == null) continue;
			if (font == null) continue;
			if (item.lines[item.lines.length - 1] == null) continue;
			// Each line of a row moves down by bodyLineHeight, so rows stack.
			for (int i = 0; i < item.lines.length; i++) {
				font.drawText(g1, item.lines[i], gi.originalY + 10, gi.bodyLines.length
						* 15 + gi.top + 10 + yOffset - 5, 0);
				yOffset += gi.bodyLineHeight;
			}
		}
		// The viewport is reset before the buttons and body text, which lie outside the scrolled
		// area.
		MainCanvas.resetViewport(g1);
		MainCanvas.resetViewport(g);
		if (btnX != null) {
			btnX.paint(g);
		}
		if (btnY != null) {
			btnY.paint(g);
		}
		int lineY = 0;
		// Body text starts 7 pixels below the panel top in 12-pixel steps.
		for (int i = 0; i < bodyLines.length; i++) {
			FontSet.bodyFont.drawText(g, bodyLines[i], originalY + 10, top + 7 + lineY, 0);
			lineY += bodyLineHeight;
		}
		super.paint(g);
	}

	private int currentStar;

	private boolean starBlink;

	public final void update() {
		// Key codes 12 and 13 fire OK and Cancel; a touch inside the panel feeds the scroller.
		if (MainCanvas.consumeKeyPress(12)) {
			btnX.trigger();
		}
		if (MainCanvas.consumeKeyPress(13)) {
			btnY.trigger();
		}
		if (MainCanvas.isPointerHit(originalY, top, width, height, 0))
				scroller.updateTouch();
		scroller.animate();
		// Every 80 ticks a blink starts, and currentStar rises on even ticks until it passes
		// starCount + 2. With 3 stars it resets on the sixth step, ten ticks after starting.
		if (MainCanvas.tickCounter % 80 == 0) {
			starBlink = true;
		}
		if (starBlink) {
			if (MainCanvas.tickCounter % 2 == 0) {
				currentStar++;
				if (currentStar > starCount + 2) {
					currentStar = 0;
					starBlink = false;
				}
			}
		}
		if (subScreen != null) {
			subScreen.update();
		}
		if (MainCanvas.pointerEnabled) {
			if (btnX != null && refreshKey(btnX)) {
				MainCanvas.pointerReleased[0] = false;
				if (btnX != null) {
					btnX.trigger();
				}
			}
			if (btnY != null && refreshKey(btnY)) {
				MainCanvas.pointerReleased[0] = false;
				if (btnY != null) {
					btnY.trigger();
				}
			}
		}
		super.update();
	}

	/**
	 * Control ids match the Button constructors: 1 is OK and 0 is Cancel.
	 */
	public final void onEvent(int controlId, Object source) {
		PacketSender ps;
		switch (controlId) {
			case 0 :
				subScreen.show();
				itemList.clear();
				return;
			case 1 :
				ps = PacketSender.getInstance();
				int i = selectedIndex;
				PacketSender self = ps;
				RecordBuffer sc = PacketSender.createPacket((byte) 63);
				// Any exception from writing or sending is ignored, and the panel still closes
				// below.
				try {
					sc.getWriter().writeInt(i);
					self.connection.send(sc);
					sc.close();
				} catch (Exception e) {
				}
				subScreen.show();
				itemList.clear();
				return;
		}
	}

	public final void onDraw(ScaledGraphics g, int hoverIndex, int y, int w,
			Object item) {
	}
}
