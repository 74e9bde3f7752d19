package unnamed;

import code.main.MainCanvas;

/**
 * Screen that paints a framed panel whose middle section is chosen by mode (0 to 12), with the
 * gold, secondary value and bar overlays on top.
 */
public final class Highlighter extends BaseScreen implements Handler {
	private int originX;
	private int originY;
	private int panelWidth;
	private int panelHeight;
	private int listX;
	private int slotSize;
	private int mode;
	private int barOffset;
	private int rowOffset;
	private int centerX;
	private int centerY;
	public int selectedIndex;
	public int classType;
	private static int tabIndex;
	private static int equippedSlot;
	public static boolean showGrid = false;
	public static boolean debugMode = false;
	public static boolean showHints = false;
	private static String[] bagTabNames;
	private static String[] buttonLabels;
	private static String[] tabNames;
	private static String[] bagNames;
	private static String[] bagLabels;
	private static String[] hintLabels;
	private static String[] activeLabels;
	private String title = "";
	public static boolean flag;
	private int columns = 7;
	private int anchorX;
	private int contentWidth;
	private int anchorY;
	private ItemList activeList;
	private ItemList inventory = new ItemList();
	private ItemList extraList;

	private Scroller itemGrid;
	private Scroller sideGrid;
	private boolean fromTop;
	private boolean canEquip;
	private boolean bathing;
	private boolean hasHelp;
	private boolean hasScript;
	private boolean flipped;

	private int[][] buttonPositions;
	private int[] labelOffsets;
	private int[] columnWidths;
	private int[] iconXs;
	private int[] iconYs;
	private Monster[] slotItems;
	private static Button firstCommand;
	private static Button gaugeSprites;
	private static Button backButton;
	public static ItemList bagItems;
	public static ItemList bagView;
	public static Monster activeEntry;
	public static int goldCurrent;
	public static int goldMax;
	private static SkillEffect tooltip;
	public static String currentItems;
	public static boolean inDialog;
	private Monster hoverItem;
	private Scroller bottomGrid;
	private Scroller costGrid;
	private ItemList currentList;
	private int[] buttonX;
	private int[] buttonY;
	private int boxX;
	private int boxY;
	private int frameWidth;
	private int frameHeight;
	private int cellSize;
	private int bagSelection;
	private int activeSlot;
	int pulseOffset;
	private int gapSize;
	private boolean confirmed;
	private boolean toggled;
	private String[] lines;
	private static boolean staticFlag;
	private int fadeTicksLeft;
	private int pulseTicks;
	private Button cancelCommand;
	private boolean forceRefresh;
	private byte cursor;
	public static String[] labelTexts;

	/**
	 * Only the framed panel is inside the try. An exception there is printed and swallowed, so the
	 * title strip, value overlays, message and slots are still drawn for that frame.
	 */
	public final void paint(ScaledGraphics g) {
		try {
			int leftX;
			int rightX;
			int width;
			MainCanvas.resetViewport(g);
			// tile the background
			for(int x = MainCanvas.screenWidth % 32; x < MainCanvas.screenWidth + 32; x += 32)
				for(int y = MainCanvas.screenHeight % 32; y < MainCanvas.screenHeight + 32; y += 32)
					g.drawScaledImage(GameScreen.attackImage, MainCanvas.screenWidth - x, MainCanvas.screenHeight - y, 20);

			// Content starts right of the slot column, which is slotSize + 6 wide, plus a 2-pixel
			// gap.
			leftX = originX + slotSize + 8;
			rightX = originX;
			// With a pointer, the width runs up to the command button area. Otherwise it is the
			// panel width minus the slot column.
			if(MainCanvas.pointerEnabled)
				width = anchorX + contentWidth - leftX - 1;
			else
				width = panelWidth - slotSize - 8;
			MainCanvas.resetViewport(g);
			if(MainCanvas.screenWidth > 200) {
				g.setColor(-11262464);
				g.drawRect(originX, originY + barOffset, slotSize + 6, (panelHeight - barOffset) - 1);
				g.drawRect(originX + 2, originY + barOffset + 2, slotSize + 2, (panelHeight - barOffset) - 5);
				// The same 8x8 corner piece is drawn four times, with different transforms and
				// anchors, one per frame corner.
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, originX + slotSize + 6, originY + panelHeight - 1, 40);
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, originX, originY + panelHeight - 1, 36);
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, originX, originY + barOffset, 20);
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, originX + slotSize + 6, originY + barOffset, 24);
				drawFrame(g, originX + slotSize + 6, originY + barOffset, width + 2, (panelHeight - barOffset) - 1);
				// The inner frame gets its own corners only when no detail overlay will be painted
				// over it.
				if(!needsRedraw()) {
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, (originX + slotSize + 8 + width) + 1, originY + panelHeight, 40);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, (originX + slotSize + 8) - 2, originY + panelHeight, 36);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, (originX + slotSize + 8) - 2, originY + barOffset, 20);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, (originX + slotSize + 8 + width) + 1, originY + barOffset, 24);
				}
				g.setColor(-4034289);
				g.drawRect(originX + 1, originY + barOffset + 1, slotSize + 4, (panelHeight - barOffset) - 3);
			}
			if(MainCanvas.pointerEnabled) {
				MainCanvas.resetViewport(g);
				// The image holds two stacked states. flipped selects the lower half.
				int h = ScaledGraphics.getImageHeight(GameScreen.commandImages[4]) / 2;
				int w = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
				// Adding the two halves rounds the value down to an even number. For example, 15/2
				// + 15/2 = 14, so the button never lands on an odd pixel row.
				g.drawImageRegion(GameScreen.commandImages[4], 0, (flipped ? 1 : 0) * h, w, h, 0, (anchorX + contentWidth) - 21, ((originY + barOffset) - 14) / 2 + ((originY + barOffset) - 14) / 2 - 7, 0);
			}
				MainCanvas.resetViewport(g);
				width = (MainCanvas.pointerEnabled ? (anchorX + contentWidth) - 1 : panelWidth + originX) - rightX;
				if(!MainCanvas.pointerEnabled)
					width = panelWidth;
				if(!MainCanvas.pointerEnabled) {
					g.setColor(-9751532);
					g.drawRect(originX, originY + 2, width, barOffset - 5);
					g.setColor(-4034800);
					g.drawRect(originX + 1, (originY + 2) + 1, width - 2, (barOffset - 5) - 2);
					g.drawRect(originX + 2, originY + 2, width - 4, barOffset - 4);
					// Seven 12-pixel tiles span centerX - 42 to centerX + 42 (7 * 12 = 84). The
					// caps at -44 and +45 close each end.
					for(int i = 0; i < 7; i++)
						g.drawImageRegion(GameScreen.bdImages[5], 0, 25, 12, 25, 0, (MainCanvas.centerX - 42) + i * 12, originY + barOffset / 2, 6);
					g.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 0, MainCanvas.centerX - 44, originY + barOffset / 2, 6);
					g.drawImageRegion(GameScreen.bdImages[5], 0, 0, 12, 25, 2, MainCanvas.centerX + 44 + 1, (originY + barOffset / 2) + 1, 10);
					Fonts.small.drawText(g, title, MainCanvas.screenWidth / 2, (originY + barOffset / 2) - 6, 2, false);
				}
				switch(mode) {
					case 0: {
						// Rows round up. For example, 15 entries in 7 columns is 2 + 1 = 3 rows.
						int rows = (currentList.size() / columns) + (currentList.size() % columns != 0 ? 1 : 0);
						// The grid takes the bottom five slot rows of the panel, plus a 4-pixel
						// margin. The scroller viewport is 5 * slotSize tall.
						int top = originY + panelHeight - 5 * slotSize - 4;
						itemGrid.configure(rows, slotSize, leftX + 2, top, columns * slotSize, 5 * slotSize, true, columns);
						itemGrid.drawAt(g, itemGrid.left - 1, itemGrid.top, itemGrid.right + 2, itemGrid.bottom + 2);
						// All fills are drawn before any border, so a later cell's fill never
						// covers an earlier cell's outline.
						for(int i = 0; i < currentList.size(); i++) {
							g.setColor(-16114410);
							g.fillRect(leftX + (i % columns) * slotSize + 2, top + (i / columns) * slotSize, slotSize, slotSize);
						}
						for(int i = 0; i < currentList.size(); i++) {
							g.setColor(-14458807);
							g.drawRect(leftX + (i % columns) * slotSize + 2, top + (i / columns) * slotSize, slotSize, slotSize);
							if(i < currentList.size())
								((Monster)currentList.get(i)).drawIcon(g, leftX + (i % columns) * slotSize + slotSize / 2 + 3, top + (i / columns) * slotSize + slotSize / 2);
						}
						// The highlight is drawn only when spareIndex is a valid entry index, so
						// -1 draws nothing.
						if(Layout.spareIndex >= 0 && Layout.spareIndex < currentList.size())
							drawIcon(g, leftX + (Layout.spareIndex % columns) * slotSize + 2 + slotSize / 2, top + (Layout.spareIndex / columns) * slotSize + slotSize / 2, 3);
						MainCanvas.resetViewport(g);
						drawFrame(g, itemGrid.left - 3, itemGrid.top - 3, itemGrid.right + 7, itemGrid.bottom + 6);
						break;
					}
					case 1: {
						// Mode 1 lays out Player.slotCount cells, but only the first
						// Actor.actors.size() of them get icons. The rest stay empty.
						int rows = (Player.slotCount / columns) + (Player.slotCount % columns != 0 ? 1 : 0);
						int top = originY + panelHeight - 5 * slotSize - 4;
						itemGrid.configure(rows, slotSize, leftX + 2, top, columns * slotSize, 5 * slotSize, true, columns);
						itemGrid.drawAt(g, itemGrid.left - 1, itemGrid.top, itemGrid.right + 2, itemGrid.bottom + 2);
						for(int i = 0; i < Player.slotCount; i++) {
							g.setColor(-16114410);
							g.fillRect(leftX + (i % columns) * slotSize + 2, top + (i / columns) * slotSize, slotSize, slotSize);
						}
						for(int i = 0; i < Player.slotCount; i++) {
							g.setColor(-14458807);
							g.drawRect(leftX + (i % columns) * slotSize + 2, top + (i / columns) * slotSize, slotSize, slotSize);
							if(i < Actor.actors.size())
								((Monster)Actor.actors.get(i)).drawIcon(g, leftX + (i % columns) * slotSize + slotSize / 2 + 3, top + (i / columns) * slotSize + slotSize / 2);
						}
						if(Layout.spareIndex >= 0 && Layout.spareIndex < Actor.actors.size())
							drawIcon(g, leftX + (Layout.spareIndex % columns) * slotSize + 2 + slotSize / 2, top + (Layout.spareIndex / columns) * slotSize + slotSize / 2, 3);
						MainCanvas.resetViewport(g);
						drawFrame(g, itemGrid.left - 3, itemGrid.top - 3, itemGrid.right + 7, itemGrid.bottom + 6);
						break;
					}
					case 2:
						drawDetailPanel(g, true);
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7: {
						// In modes 3 to 7 with needsRedraw true, only modes 3 and 4 draw anything.
						// The break below skips the generic list drawing.
						if(needsRedraw()) {
							switch(mode) {
								case 3:
									if(fromTop) {
										ScaledGraphics g2 = g;
										Highlighter b2 = this;
										int h = ScaledGraphics.getImageHeight(GameScreen.buttonImages[3]) / 2;
										int w = ScaledGraphics.getImageWidth(GameScreen.buttonImages[3]);
										MainCanvas.resetViewport(g2);
										int len = GameScreen.itemDefs.size();
										b2.costGrid.configure((len + 1) / 3, 40, b2.buttonX[0] + 5 - 15, (b2.buttonY[0] + (b2.slotSize << 1)) - 15, b2.frameWidth + 20 + b2.slotSize, b2.slotSize * 5, true, 3);
										b2.costGrid.drawAt(g2, b2.buttonX[0] - b2.slotSize / 2, (b2.buttonY[0] + b2.slotSize) + 7, b2.frameWidth + 20 + b2.slotSize, b2.slotSize * 5 - 10);
										for(int i = 0; i < len; i++) {
											g2.drawImageRegion(GameScreen.buttonImages[3], 0, h, w, h, 0, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.slotSize << 1), 3);
											if(Layout.spareIndex == i)
												drawIcon(g2, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.slotSize << 1), 1);
											ImageEntry loaded;
											// The image id adds 200 when the slot id is -1. Until
											// the image is loaded, one of 12 rowHeight-tall frames
											// of barnImage is shown, chosen by tickCounter, as a
											// placeholder.
											if((loaded = ImageCache.lookup((short) (((StageData)GameScreen.itemDefs.get(i)).level + (Actor.slotIds[i] == -1 ? 200 : 0) + Constants.imageOffset))) != null && loaded.image != null)
												g2.drawScaledImage(loaded.image, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.slotSize << 1), 3);
											else
												g2.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * TextPanel.rowHeight, TextPanel.textWidth, TextPanel.rowHeight, 0, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.slotSize << 1), 3);
										}
										MainCanvas.resetViewport(g2);
										FontSet.caption.drawText(g2, Strings.title, b2.buttonX[1] + b2.slotSize / 4, b2.buttonY[0], 2);
										Fonts.sizes[1].drawText(g2, (new StringBuffer()).append(Actor.actorName).toString(), b2.buttonX[1] + b2.slotSize / 4 + 20, b2.buttonY[0], 0, false);
										g2.setColor(-1136094);
										g2.fillRect(b2.buttonX[0], b2.buttonY[0] + b2.slotSize - 3, b2.frameWidth + 20, 1);
									} else if(!canEquip && !bathing && hasHelp) {
										MainCanvas.resetViewport(g);
										drawItemList(g, leftX, originY + barOffset + 4);
									}
									break;
								case 4:
									if(hasHelp) {
										MainCanvas.resetViewport(g);
										drawItemList(g, leftX, originY + barOffset + 4);
									}
									break;
							}
							break;
						}
						// When nothing was drawn above, mode 5 shows the label list below and the
						// other modes show the item list.
						if(mode != 5) {
							if(mode != 12) {
								MainCanvas.resetViewport(g);
								drawItemList(g, leftX, originY + barOffset + 4);
								if(needsRedraw())
									drawFrame(g, leftX - 1, originY + barOffset, slotSize * columns + 7, panelHeight - barOffset);
							}
							break;
						}
						int top = originY + barOffset + 6;
						// Each label row is 50 pixels tall, with one row per entry of
						// activeLabels.
						itemGrid.configure(activeLabels.length, 50, leftX - 1, top, columns * slotSize, (panelHeight - barOffset) - 6, true, 0);
						itemGrid.draw(g);
						for(int i = 0; i < activeLabels.length; i++) {
							g.drawScaledImage(GameScreen.scrollImage, leftX + 25, top + i * 50 + 20, 3);
							Fonts.small.drawText(g, activeLabels[i], leftX + 48, top + i * 50 + 20 - Fonts.small.lineHeight() / 2, 0, false);
						}
						for(int i = 0; i < activeLabels.length; i++) {
							g.drawScaledImage(GameScreen.bdImages[6], leftX + 4, top + i * 50, 0);
							g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 20, 40, 2, leftX + 44, top + i * 50, 24);
						}
						// The four corners of the 40-pixel cell move inward by pulseOffset, which
						// makes the selection frame pulse.
						if(Layout.spareIndex >= 0 && Layout.spareIndex <= activeLabels.length - 1) {
							int x = leftX + 4;
							int y = top + Layout.spareIndex * 50;
							g.drawScaledImage(GameScreen.bdImages[2], (x - 2) + pulseOffset, (y - 2) + pulseOffset, 0);
							g.drawImageRegion(GameScreen.bdImages[2], 0, 0, 8, 9, 2, (x + 40 + 3) - pulseOffset, (y - 2) + pulseOffset, 24);
							g.drawImageRegion(GameScreen.bdImages[2], 0, 0, 8, 9, 7, (x + 40 + 3) - pulseOffset, (y + 40 + 3) - pulseOffset, 40);
							g.drawImageRegion(GameScreen.bdImages[2], 0, 0, 8, 9, 6, (x - 2) + pulseOffset, (y + 40 + 3) - pulseOffset, 36);
						}
						MainCanvas.resetViewport(g);
						drawFrame(g, leftX - 1, originY + barOffset, slotSize * columns + 7, panelHeight - barOffset);
						break;
					}
					case 8:
						drawUpgradePanel(g);
						break;
					case 9:
						drawInventory(g);
						break;
					case 10:
						drawExpandedPanel(g);
						break;
					case 11: {
						ScaledGraphics g2 = g;
						Highlighter b2 = this;
						// Mode 11 draws the bag grid, the six-slot ring and the centre item inside
						// one box.
						int y = boxY + 2;
						int x = this.boxX;
						int w = frameWidth + 2;
						int innerX = originX + slotSize + 9;
						int h = frameHeight - 4 - slotSize + 20;

						g.setColor(-13232632);
						g.fillRect(innerX, y, 135, h);
						g.setColor(-1596632);
						g.fillRect(innerX + 1, y + 1, 133, h - 2);
						g.setColor(-13232632);
						g.fillRect(innerX + 2, y + 2, 131, h - 4);
						g.setColor(-14864849);
						g.fillRect(innerX + 3, y + 3, 129, h - 6);
						g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7, x + w - 1, y + h, 40);
						g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1, innerX, y + h, 36);
						g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0, innerX, y, 20);
						g.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2, x + w - 1, y, 24);

						g.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2, -100, -100, 40);

						MainCanvas.resetViewport(g);
						int len;
						// At least 45 outlined cells are drawn even when the bag holds fewer
						// items. Only real entries get icons.
						if((len = bagItems.size()) < 45)
							len = 45;
						int rows = len / columns;
						int extra = Player.slotCount % columns != 0 ? 1 : 0;
						bottomGrid.configure(rows + extra + 3, cellSize + 2, buttonX[0] - 10, (buttonY[0] + 9) + 10, columns * cellSize, 5 * cellSize, true, columns);
						bottomGrid.drawAt(g, buttonX[0] - 20, buttonY[0] + 3 + 20, 142, 54);
						for(int i = 0; i < len; i++) {
							g2.setColor(-14458807);
							g2.drawRect(b2.buttonX[0] + (i % b2.columns) * b2.cellSize + 2 - 5 - 10, (b2.buttonY[0] + (i / b2.columns) * b2.cellSize + 10 - 2) + 5 - 9 + 20, b2.cellSize, b2.cellSize);
						}
						for(int i = 0; i < bagItems.size(); i++) {
							Monster monster;
							if((monster = (Monster) bagItems.get(i)) != null)
								monster.drawIcon(g2, b2.buttonX[0] + (i % b2.columns) * b2.cellSize + 1, b2.buttonY[0] + (i / b2.columns) * b2.cellSize + b2.cellSize - 9 + 20);
						}
						if(b2.bagSelection >= 0)
							drawIcon(g2, b2.buttonX[0] + (b2.bagSelection % b2.columns) * b2.cellSize + 2 - 2, 1 + b2.buttonY[0] + (b2.bagSelection / b2.columns) * b2.cellSize + b2.cellSize / 2 + 4 + 20 - 1, 3);
						MainCanvas.resetViewport(g2);
						g2.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, b2.originX + 1 + b2.contentWidth - 15, b2.originY + b2.panelHeight, 36);
						g2.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, b2.originX + b2.contentWidth + 1 - 15, b2.originY + b2.barOffset, 20);
						g2.drawScaledImage(GameScreen.backItemImage, b2.centerX, b2.centerY, 3);
						g2.drawScaledImage(GameScreen.imgHud, b2.centerX, b2.centerY, 3);
						// Six slots sit on a circle of radius 40 around the inner box centre, at
						// 30, 90, ... 330. The division by 1024 scales the FastMath result down to
						// pixels. innerX + 67 is about half the 135-pixel box width.
						for(int i = 0; i < 6; i++) {
							g2.drawScaledImage(GameScreen.backItemImage, FastMath.cos((i * 60) + 30) * 40 / 1024 + innerX + 67, FastMath.sin((i * 60) + 30) * 40 / 1024 + y + h / 2, 3);
							Monster monster;
							if(b2.classType == 0 && (monster = (Monster) bagView.get(i)) != null)
								monster.drawWideIcon(g2, (FastMath.cos((i * 60) + 30) * 40 / 1024 + innerX + 67) - 14, (FastMath.sin((i * 60) + 30) * 40 / 1024 + y + h / 2) - 13);
							if(b2.classType == 1 && b2.slotItems[i] != null)
								b2.slotItems[i].drawTinyIcon(g2, b2.iconXs[i], b2.iconYs[i]);
							Fonts font = Fonts.bright;
							// A slot's count is drawn dim when its columnWidths entry is zero or
							// below selectedIndex.
							if(b2.columnWidths[i] < b2.selectedIndex || b2.columnWidths[i] == 0)
								font = Fonts.dim;
							font.drawText(g2, String.valueOf(b2.selectedIndex), (FastMath.cos((i * 60) + 30) * 40 / 1024 + innerX + 67 - 14 + b2.labelOffsets[i]) - 13, (FastMath.sin((i * 60) + 30) * 40 / 1024 + y + h / 2 - 13 + 8), 0, false);

							if(b2.activeSlot == i) {
								g2.setColor(-1);
								g2.drawRect(b2.iconXs[i] + 2, b2.iconYs[i] + 2, 21, 21);
							}
						}
						// An equippedSlot of -1 means nothing is drawn in the centre.
						if(equippedSlot != -1) {
							if(b2.classType == 1 && b2.hoverItem != null)
								b2.hoverItem.drawButton(g2, b2.centerX, b2.centerY);
							if(b2.classType == 0) {
								ImageEntry entry;
								if((entry = ImageCache.lookup((short) (equippedSlot + Constants.itemOffset))) != null && entry.image != null)
									g2.drawScaledImage(entry.image, b2.centerX, b2.centerY, 3);
								else
									g2.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * TextPanel.rowHeight, TextPanel.textWidth, TextPanel.rowHeight, 0, b2.centerX, b2.centerY, 3);
							}
						}
						g2.setColor(-4034289);
						g2.fillRect(b2.originX + b2.contentWidth - 15, b2.originY + b2.barOffset + 2, 1, (b2.panelHeight - b2.barOffset) - 3);
						g2.setColor(-11262464);
						g2.fillRect((b2.originX + b2.contentWidth - 1) - 15, (b2.originY + b2.barOffset + 2) + 1, 1, ((b2.panelHeight - b2.barOffset) - 3) - 2);
						g2.fillRect((b2.originX + b2.contentWidth + 1) - 15, (b2.originY + b2.barOffset + 2) + 1, 1, ((b2.panelHeight - b2.barOffset) - 3) - 2);
						if(tooltip != null)
							tooltip.draw(g2, b2.centerX, b2.centerY);
						b2.drawDrawables(g2);
						if(goldCurrent > 0) {
							// A goldMax of 1 picks the upper 7-pixel row of the arrow image; any
							// other value picks the lower row.
							g2.drawImageRegion(GameScreen.arrowImage2, 0, goldMax == 1 ? 0 : 7, 9, 7, 0, b2.buttonPositions[1][0] - 15 - 58, b2.buttonPositions[1][1] + 19 + 15, 0);
							Fonts.medium.drawText(g2, Constants.formatValue((long) goldCurrent), b2.buttonPositions[1][0] - 5 - 58, b2.buttonPositions[1][1] + 18 + 15, 0, false);
						}
						break;
					}
					case 12:
						drawPercentages(g);
						break;
				}
				if(needsRedraw())
					paintDetail(g);
		} catch(Exception e) {
			Exception ex = e;
			e.printStackTrace();
		}
		MainCanvas.resetViewport(g);
		int offsetY;
		// The title strip above the grid appears only in modes 0 and 1 and in phase three.
		if(mode == 0 || mode == 1 || isInPhaseThree()) {
			offsetY = panelHeight - 5 * slotSize - 9 - barOffset;
			// Without help arrows, the title moves 3 pixels down.
			int i = 3;
			if(hasHelp) {
				i = 0;
				// The arrows move outward by fadeTicksLeft and pulseTicks to animate.
				g.drawScaledImage(GameScreen.arrowBigImages[0], (listX - fadeTicksLeft) + 6, originY + barOffset + offsetY / 2, 6);
				int w = ScaledGraphics.getImageWidth(GameScreen.arrowBigImages[0]);
				int h = ScaledGraphics.getImageHeight(GameScreen.arrowBigImages[0]);
				g.drawImageRegion(GameScreen.arrowBigImages[0], 0, 0, w, h, 2, ((listX + columns * slotSize) + pulseTicks) - 6, originY + barOffset + offsetY / 2, 10);
			}
			if(!isInPhaseThree())
				FontSet.caption.drawText(g, title, (listX + (slotSize * columns + 7) / 2) - 3, (originY + barOffset + offsetY / 2 - 6) + i - 1, 2);
			else if(tabIndex < labelTexts.length)
				FontSet.caption.drawText(g, labelTexts[tabIndex], (listX + (slotSize * columns + 7) / 2) - 3, ((originY + barOffset + offsetY / 2 - 6) + 1) + i - 1, 2);
		}
		if(MainCanvas.pointerEnabled) {
			MainCanvas.resetViewport(g);
			int h = ScaledGraphics.getImageHeight(GameScreen.commandImages[4]) / 2;
			int w = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
			g.drawImageRegion(GameScreen.commandImages[4], 0, (flipped ? 1 : 0) * h, w, h, 0, (anchorX + contentWidth) - 21, ((originY + barOffset) - 14) / 2 + ((originY + barOffset) - 14) / 2 - 7, 0);
			if(cancelCommand != null && forceRefresh)
				cancelCommand.paint(g);
		}

		if(MainCanvas.pointerEnabled) {
			// Same even rounding as the command button. With originY + barOffset = 37, this gives
			// 9 + 9 - 1 = 17.
			offsetY = ((originY + barOffset) - 18) / 2 + ((originY + barOffset) - 18) / 2 - 1;
			int x = originX;
			g.drawImageRegion(GameScreen.barImages[2], 0, 0, ScaledGraphics.getImageWidth(GameScreen.barImages[2]), ScaledGraphics.getImageHeight(GameScreen.barImages[2]) / 2, 0, x, offsetY, 0);
			g.drawImageRegion(GameScreen.barImages[2], 0, ScaledGraphics.getImageHeight(GameScreen.barImages[2]) / 2, ScaledGraphics.getImageWidth(GameScreen.barImages[2]), ScaledGraphics.getImageHeight(GameScreen.barImages[2]) / 2, 0, x, offsetY + 10, 0);
			if(GameScreen.player.cooldown > 0L) {
				int j;
				// Long arithmetic keeps cooldown * 60 from overflowing. The fill is clamped to
				// 1..60 pixels, so any positive cooldown shows at least one pixel; 30 of 120 fills
				// 15. This runs outside the try, so a zero cooldownMax throws out of paint.
				if((j = (int) (GameScreen.player.cooldown * 60L / GameScreen.player.cooldownMax)) <= 0)
					j = 1;
				else if(j > 60)
					j = 60;
				g.drawImageRegion(GameScreen.barImages[1], 0, 0, j, ScaledGraphics.getImageHeight(GameScreen.barImages[1]) / 2, 0, x + 1, offsetY + 1, 0);
			}
			if(((Player)GameScreen.player).charge > 0) {
				int j;
				// Same 1..60 pixel clamp as the cooldown bar, but in int arithmetic, so charge *
				// 60 must fit in an int.
				if((j = ((Player)GameScreen.player).charge * 60 / GameScreen.player.maxCharge) <= 0)
					j = 1;
				else if(j > 60)
					j = 60;
				g.drawImageRegion(GameScreen.barImages[1], 0, ScaledGraphics.getImageHeight(GameScreen.barImages[1]) / 2, j, ScaledGraphics.getImageHeight(GameScreen.barImages[1]) / 2, 0, x + 1, offsetY + 11, 0);
			}
			Fonts.medium.drawText(g, (new StringBuffer()).append(GameScreen.player.cooldown).append("/").append(GameScreen.player.cooldownMax).toString(), x + 30, offsetY, 2, false);
			Fonts.medium.drawText(g, (new StringBuffer()).append(((Player)GameScreen.player).charge).append("/").append(GameScreen.player.maxCharge).toString(), x + 30, offsetY + 10, 2, false);
		}
		if(MainCanvas.pointerEnabled) {
			offsetY = ((originY + barOffset - 14) / 2 + ((originY + barOffset - 14) / 2)) - 4;
			int x = (anchorX + contentWidth) - 42;
			String value1 = Constants.formatValue(GameScreen.player.goldValue);
			String value2 = Constants.formatValue((long) GameScreen.player.secondaryValue);
			g.drawImageRegion(GameScreen.arrowImage2, 0, 7, 9, 7, 0, x + 5, offsetY, 0);
			Fonts.medium.drawText(g, value1, x, offsetY - 1, 1, false);
			g.drawImageRegion(GameScreen.arrowImage2, 0, 0, 9, 7, 0, x + 5, offsetY + 11, 0);
			Fonts.medium.drawText(g, value2, x, offsetY + 10, 1, false);
		} else {
			String value1 = Constants.formatValue(GameScreen.player.goldValue);
			String value2 = Constants.formatValue((long) GameScreen.player.secondaryValue);
			int w1 = Fonts.medium.measure(value1);
			int w2 = Fonts.medium.measure(value2);
			int w = w1 > w2 ? w1 : w2;
			int x = (MainCanvas.screenWidth - 50) - w;
			if(!MainCanvas.pointerEnabled)
				x = 10;
			g.drawImageRegion(GameScreen.arrowImage2, 0, 7, 9, 7, 0, x, 5, 0);
			Fonts.medium.drawText(g, value1, x + 10, 3, 0, false);
			g.drawImageRegion(GameScreen.arrowImage2, 0, 0, 9, 7, 0, x, 14, 0);
			Fonts.medium.drawText(g, value2, x + 10, 14, 0, false);
		}
		// The message box is raised 8 pixels per line, so longer messages stay anchored at their
		// bottom.
		if(confirmed)
			drawMessage(g, anchorX, originY + anchorY - (lines.length << 3));
		drawSlots(g);
		// The base screen paints last, so its content lies over everything drawn here.
		super.paint(g);
	}

}
