package unnamed;

import code.main.MainCanvas;

/**
 * Item screen whose layout, buttons and click handling depend on mode. The static flags showGrid,
 * debugMode, showHints and confirmed2 select modes 8 to 11 when the layout is built.
 */
public final class Highlighter extends BaseScreen implements Handler {
	private int originX;
	private int originY;
	private int panelWidth;
	private int panelHeight;
	private int contentTop;
	private int cellSize2;
	private int mode;
	private int pageIndex;
	private int barOffset;
	private int scrollOffset;
	private int columnCount;
	private int centerX;
	private int centerY;
	public int selectedIndex;
	private int scrollLimit;
	private int dragX;
	private int dragY;
	public int classType;
	private int clickMode;
	private static int tabIndex;
	private static int itemIndex;
	private static int equippedSlot;
	public static boolean showGrid = false;
	public static boolean debugMode = false;
	public static boolean confirmed2 = false;
	public static boolean showHints = false;
	public static boolean fastMode = false;
	private int[] itemCounts;
	public static short lastMode;
	private static String[] labels;
	private static String[] bagTabNames;
	private static String[] buttonLabels;
	private static String[] tabNames;
	private static String[] bagNames;
	private static String[] bagNames2;
	private static String[] hintLabels;
	private static String[] activeLabels;
	private String title = "";
	private ChatBox inventoryList = new ChatBox();
	private ChatBox fourthSlot = new ChatBox();
	public static boolean canBuy;
	private int columns = 7;
	private int anchorX;
	private int anchorY;
	private int contentWidth;
	private int contentHeight;
	private Scroller itemGrid;
	private Scroller bodyAnim;
	private Scroller rowScrollBar;
	private Scroller listD;
	private boolean fromTop;
	private boolean canEquip;
	private boolean bathing;
	private boolean cancelled;
	private boolean hasHelp;
	private boolean isSelectionValid;
	private boolean dialogOpen;
	private boolean hasScript;
	private boolean flipped;
	private boolean busy;
	private boolean isAnimating;
	private int[] columnWidths;
	private int[] iconXs;
	private int[] iconYs;
	private Monster[] slotItems;
	private static Button buttonOk;
	private static Button buttonCancel;
	private static Button buttonExtra;
	private static Button buttonThird;
	private static Button buttonBack;
	public static ItemList itemList;
	public static ItemList bagView;
	public static Monster activeEntry;
	private static Monster primaryItem;
	private static Monster secondaryItem;
	private static Monster accessoryItem;
	public static Monster dragItem;
	private static Monster dragSourceA;
	private static Monster bestItem;
	private static int pressState;
	public static int goldAmount;
	private ItemList actionMenu;
	private ItemList drawables;
	private static SkillEffect tooltip;
	public static String currentItems;
	public static boolean inMenu;
	public static boolean inDialog;
	private Monster hoverItem;
	private Chaser previewItem;
	private Scroller bottomGrid;
	private int clickCount;
	private int columnOffset;
	private int boxY;
	private int frameHeight;
	private boolean expanded;
	private int selectedIndex2;
	private int dragSlot;
	private int activeSlot;
	private int iconSize;
	private int angleBase;
	private int buttonOffset;
	private boolean flagA;
	private static boolean flagG;
	private static boolean flagH;
	private static boolean flagI;
	private int buttonWidth;
	private int frameCounter;
	private boolean exiting;
	public static boolean hasPointer;
	public int pageCount;
	private Button activeCommand;
	private boolean canBackOut;
	public static ItemList[] bagSlots;

	public final void reload() {
		hasScript = false;
		super.reload();
		this.initLayout();
		initTabNames();
	}

	/**
	 * Opening the screen while it is already current only sets exiting and returns. The layout,
	 * the action menu and the selection are then left as they were.
	 */
	public final void open(BaseScreen prev) {
		this.exiting = false;
		if (MainCanvas.currentScreen == this) {
			this.exiting = true;
			return;
		}
		hasScript = false;
		super.open(prev);
		this.initLayout();
		this.actionMenu.clear();
		initTabNames();
		if (inMenu) {
			this.mode = 4;
			this.startGame();
			int idx;
			int idx2;
			PacketInfo info;
			// The search runs only when tabIndex is already a valid bag index. Every bagSlots
			// element is read without a null check, so each one must be non-null.
			if (bagSlots != null
					&& tabIndex >= 0
					&& tabIndex < bagSlots.length) {
				idx = 0;
				// Select the first non-empty entry over all bags
				search: while (true) {
					// No bag has a non-empty entry. The selection falls back to index 0 and is
					// still flagged valid, and tabIndex keeps its old value. Entry details are
					// shown only on this fall-through path.
					if (idx >= bagSlots.length) {
						itemIndex = 0;
						Hud.spareIndex = 0;
						this.isSelectionValid = true;
						if (MainCanvas.pointerEnabled) {
							this.showEntryDetails();
						}
						break;
					}
					// The first entry with non-zero length wins. It sets itemIndex, Hud.spareIndex
					// and tabIndex together, so the three always agree after the search.
					for (idx2 = 0; idx2 < bagSlots[idx].size(); idx2++) {
						if ((info = (PacketInfo) bagSlots[idx].get(idx2)) != null && info.length != 0) {
							itemIndex = idx2;
							Hud.spareIndex = idx2;
							this.isSelectionValid = true;
							tabIndex = idx;
							break search;
						}
					}
					++idx;
				}
			}
		}
		if (inDialog) {
			this.mode = 1;
			Hud.spareIndex = -1;
			this.pageIndex = 0;
			this.bathing = false;
			this.cancelled = false;
			flagG = false;
			this.hasHelp = false;
			this.canEquip = false;
			this.dialogOpen = false;
			this.fromTop = false;
			this.expanded = false;
			this.busy = false;
			if (this.hasScript) {
				this.dialogOpen = true;
			}
			this.clearAnimations();
			this.setMenuState(this.mode, -1);
			this.prepareScreen();
			this.setupButtons();
			this.updateLabel();
			this.flipped = false;
			if (MainCanvas.pointerEnabled) {
				this.layoutSlots(true);
			}
		}
		// The three flags set the same softkey caption, and only when there is no pointer.
		if (debugMode && !MainCanvas.pointerEnabled) {
			screenCommand.caption = Texts.softkeyText;
		}
		if (showHints && !MainCanvas.pointerEnabled) {
			screenCommand.caption = Texts.softkeyText;
		}
		if (confirmed2 && !MainCanvas.pointerEnabled) {
			screenCommand.caption = Texts.softkeyText;
		}
	}

	private void initLayout() {
		this.drawables.clear();
		hasPointer = true;
		this.frameCounter = 0;
		this.clickMode = 0;
		this.itemCounts = new int[]{0, 1, 2, 3, 7, -1};
		labels = new String[]{"C\u1eeda h\u00e0ng", "H\u00e0nh trang",
				"Trang b\u1ecb", "K\u1ef9 n\u0103ng", "Nhi\u1ec7m v\u1ee5",
				"Th\u00fa nu\u00f4i"};
		bagTabNames = new String[]{" K\u1ef9 n\u0103ng", "Nhi\u1ec7m v\u1ee5"};
		buttonLabels = new String[]{"Th\u00f4ng tin", "Tin nh\u1eafn", "K\u1ef9 n\u0103ng", " N.v\u1ee5", "Q.g\u00f3p",
				"T.vi\u00ean", "Top", "Chat", "R\u1eddi bang", "Gi\u1ea3i t\u00e1n", "\u0110\u0103ng k\u00fd"};
		tabNames = new String[]{"C\u00e2y th\u1ea7n", "C\u1ed5 v\u1eadt", "T.c th\u1ee7", "T.\u0111\u1ea1i gia", "T.server",
				"S\u1ef1 ki\u1ec7n", "S.th\u00fa", "C.th\u00e0nh", "Q.chi\u1ebfn"};
		bagNames = new String[]{"T.kenhTG", "Auto"};
		bagNames2 = new String[]{"T\u00fai 1", "T\u00fai 2", " T\u00fai 3"};
		hintLabels = new String[]{"S\u1ee9c m\u1ea1nh ",
				"Kh\u00e9o l\u00e9o ", "Tinh th\u1ea7n ", "S\u1ee9c kh\u1ecfe ",
				"May m\u1eafn "};
		// There are six labels, so pageCount is 6.
		this.pageCount = labels.length;
		if (MainCanvas.screenWidth <= 200) {
			this.columnOffset = 2;
		}
		this.itemGrid.reset();
		this.bodyAnim.reset();
		this.rowScrollBar.reset();
		this.listD.reset();
		this.cellSize2 = 26;
		this.columns = 5;
		// Without a pointer the panel is centred on half its width. For example, a 26 cell gives
		// 26 * 6 + 10 = 166, or 170 after the +4 below.
		if (!MainCanvas.pointerEnabled) {
			this.cellSize2 = 26;
			if (MainCanvas.smallScreen) {
				this.cellSize2 = 22;
			}
			this.panelWidth = this.cellSize2 * (this.columns + 1) + 10;
			this.originX = MainCanvas.screenWidth / 2 - this.panelWidth / 2;
			if (this.originX < 2) {
				this.originX = 2;
			}
		} else {
			this.cellSize2 = 26;
			// With a pointer the panel is 26 * 7 = 182 wide, and originX subtracts the full width
			// instead of half. A 240-wide screen gives 120 - 182 = -62, which the clamp below
			// raises to 2.
			this.panelWidth = this.cellSize2 * (this.columns + 2);
			this.originX = MainCanvas.screenWidth / 2 - this.panelWidth;
		}
		this.panelWidth += 4;
		if (this.originX < 2) {
			this.originX = 2;
		}
		this.contentTop = this.originX + this.cellSize2 + 8;
		if (MainCanvas.pointerEnabled) {
			this.anchorX = this.originX + this.panelWidth - 15;
			this.contentWidth = this.panelWidth;
			// The right-hand content area starts 15 px inside the panel's right edge. It is cut
			// back to end at the screen edge, then narrowed by one more pixel.
			if (this.anchorX + this.contentWidth > MainCanvas.screenWidth - 2) {
				this.contentWidth = MainCanvas.screenWidth - this.anchorX;
			}
			--this.contentWidth;
		} else {
			this.contentWidth = 4 * this.cellSize2;
		}
		// With 5 columns this is 26 * 8 = 208. It is capped to the screen height minus the softkey
		// band, and the pointer layout gets 8 px extra.
		this.panelHeight = this.cellSize2 * (this.columns + 3);
		if (this.panelHeight > MainCanvas.screenHeight - Hud.keyWidth + 2) {
			this.panelHeight = MainCanvas.screenHeight - Hud.keyWidth + (MainCanvas.pointerEnabled ? 8 : 0);
		}
		this.originY = MainCanvas.screenHeight / 2 - this.panelHeight
				/ 2;
		if (!MainCanvas.pointerEnabled) {
			if (this.originY + this.panelHeight > MainCanvas.screenHeight
					- Hud.keyWidth) {
				this.originY -= Hud.keyWidth;
			}
			if (this.originY < 2) {
				this.originY = 2;
			}
		} else {
			// A pointer layout keeps originY at 24 or more and trims panelHeight so the panel ends
			// at the screen bottom. The 30 px upward shift comes after this clamp and is not
			// re-clamped.
			if (this.originY < 24) {
				this.originY = 24;
			}
			if (this.originY + this.panelHeight > MainCanvas.screenHeight) {
				this.panelHeight = MainCanvas.screenHeight - this.originY;
			}
		}
		if (MainCanvas.pointerEnabled) {
			this.originY -= 30;
		}
		this.barOffset = this.cellSize2;
		// Screens taller than 200 use a fixed 35 px bar. Smaller screens use one cell height.
		if (MainCanvas.screenHeight > 200) {
			this.barOffset = 35;
		}
		if (MainCanvas.pointerEnabled) {
			this.anchorY = this.originY + this.barOffset;
			this.contentHeight = this.panelHeight - this.barOffset;
		}
		this.dialogOpen = false;
		flagH = false;
		flagG = false;
		this.canEquip = false;
		Hud.spareIndex = -1;
		this.mode = 0;
		Highlighter.activeLabels = new String[]{""};
		this.busy = false;
		this.hasHelp = false;
		this.isSelectionValid = false;
		this.setMenuState(this.mode, -1);
		this.updateLabel();
		// Each flag block below overwrites mode and the static buttons. If several flags are set,
		// the later block wins, and confirmed2 (mode 11) is applied last.
		if (showGrid) {
			lastMode = -1;
			tooltip = null;
			currentItems = "";
			goldAmount = 0;
			this.mode = 8;
			this.selectedIndex2 = -1;
			Hud.spareIndex = -1;
			this.pageIndex = 0;
			this.bathing = false;
			this.cancelled = false;
			flagG = false;
			this.hasHelp = false;
			this.canEquip = false;
			this.dialogOpen = false;
			this.fromTop = false;
			this.expanded = false;
			this.busy = false;
			primaryItem = null;
			activeEntry = null;
			secondaryItem = null;
			accessoryItem = null;
			this.clickCount = 0;
			if (this.hasScript) {
				this.dialogOpen = true;
			}
			this.clearAnimations();
			this.setMenuState(this.mode, -1);
			this.prepareScreen();
			this.setupButtons();
			this.updateLabel();
			itemList.size();
			if (!MainCanvas.pointerEnabled) {
				pressState = 0;
				Hud.spareIndex = -1;
				this.showItemInfo();
				this.bottomGrid.setIndicator(0);
				this.buttonOffset = 0;
			}
			this.flipped = false;
			this.title = "C\u01b0\u1eddng H\u00f3a";
		}
		if (debugMode) {
			this.columnWidths = null;
			this.columnWidths = new int[6];
			bagView.clear();
			this.setMenuVisible(false);
			Hud.spareIndex = -1;
			this.mode = 9;
			this.centerX = this.originX + this.contentWidth / 2;
			this.centerY = this.originY + this.panelHeight / 2 + 15 + 2;
			int top = this.boxY + 2;
			int left = this.originX + this.cellSize2 + 8;
			int height = this.frameHeight - 4 - this.cellSize2 + 20;
			this.centerX = left + 67;
			this.centerY = top + height / 2;
			this.iconSize = 40;
			this.angleBase = 30;
			this.setupButtons();
			buttonOk = new Button(Texts.primaryText, this, 29);
			buttonCancel = new Button(Texts.secondaryText, this, 30);
			buttonExtra = new Button(Texts.extraText, this, 31);
			this.scrollLimit = 25;
			this.isAnimating = false;
			equippedSlot = -1;
			this.selectedIndex2 = -1;
		}
		if (showHints) {
			this.dragSlot = -1;
			dragItem = null;
			Highlighter.dragSourceA = null;
			Highlighter.bestItem = null;
			this.columnWidths = null;
			this.columnWidths = new int[6];
			bagView.clear();
			this.setMenuVisible(false);
			Hud.spareIndex = -1;
			this.mode = 10;
			this.centerX = this.originX + this.contentWidth / 2;
			this.centerY = this.originY + this.panelHeight / 2 + 15 + 2;
			int top = this.boxY + 2;
			int left = this.originX + this.cellSize2 + 8;
			int height = this.frameHeight - 4 - this.cellSize2 + 20;
			this.centerX = left + 67;
			this.centerY = top + height / 2;
			this.dragX = this.centerX;
			this.dragY = this.centerY + 3;
			this.centerY -= 10;
			this.setupButtons();
			buttonOk = new Button(Texts.primaryText, this, 32);
			buttonExtra = new Button(Texts.optionText, this, 33);
			this.scrollLimit = 25;
			this.isAnimating = false;
			equippedSlot = -1;
			this.selectedIndex2 = -1;
		}
		if (confirmed2) {
			this.columnWidths = null;
			this.hoverItem = null;
			this.columnWidths = new int[6];
			bagView.clear();
			this.setMenuVisible(false);
			Hud.spareIndex = -1;
			this.mode = 11;
			this.centerX = this.originX + this.contentWidth / 2;
			this.centerY = this.originY + this.panelHeight / 2 + 15 + 2;
			int top = this.boxY + 2;
			int left = this.originX + this.cellSize2 + 8;
			int height = this.frameHeight - 4 - this.cellSize2 + 20;
			this.centerX = left + 67;
			this.centerY = top + height / 2;
			this.iconSize = 40;
			this.angleBase = 30;
			this.setupButtons();
			buttonOk = new Button(Texts.primaryText, this, 35);
			buttonCancel = new Button(Texts.secondaryText, this, 36);
			// For a classType other than 0 or 1, buttonExtra keeps whatever button a previous
			// layout assigned.
			if (this.classType == 0) {
				buttonExtra = new Button(Texts.extraText, this, 37);
			}
			if (this.classType == 1) {
				buttonExtra = new Button(Texts.alternateText, this, 37);
			}
			buttonThird = new Button(Texts.secondaryText, this, 38);
			this.scrollLimit = 25;
			this.isAnimating = false;
			equippedSlot = -1;
			this.selectedIndex2 = -1;
			this.iconXs = new int[6];
			this.iconYs = new int[6];
			// Six icon slots spaced 60 degrees apart on a circle around the center
			for (int slot = 0; slot < this.iconXs.length; ++slot) {
				// The six icons sit 60 degrees apart, starting at 30 degrees, on a radius of
				// iconSize around (left + 67, top + height / 2). The 1024 divisor scales the
				// fixed-point sine and cosine back to pixels. The -12 and -13 offsets move from
				// the icon centre to its top-left corner.
				this.iconXs[slot] = MathUtil.cos(slot * 60 + 30) * this.iconSize / 1024
						+ left + 67 - 12;
				this.iconYs[slot] = MathUtil.sin(slot * 60 + 30) * this.iconSize / 1024
						+ top + height / 2 - 13;
			}
			// slotItems runs parallel to iconXs and iconYs, with one entry per ring slot.
			// activeSlot -1 means no slot is chosen.
			this.slotItems = new Monster[6];
			this.activeSlot = -1;
		}
		// Only the first alive unit of type 12 becomes the preview.
		for (int a = 0; a < MainCanvas.playScreen.units.size(); ++a) {
			Entity ch;
			if ((ch = (Entity) MainCanvas.playScreen.units.get(a)) != null
					&& ch.type == 12 && ch.isAlive()) {
				this.previewItem = new Chaser(
						ch.getTarget());
				break;
			}
		}
		(buttonBack = new Button(Texts.backText, this, 39)).setPosition(-18,
				MainCanvas.screenHeight - 25);
	}

	/**
	 * Modes 2 and 8 to 11 always get the -2 command. Mode 3 gets the -1 command and sets flagG
	 * only when fromTop is true. Other modes keep the current command.
	 */
	private void initInputField() {
		switch (this.mode) {
		case 2:
		case 8:
		case 9:
		case 10:
		case 11:
			this.activeCommand = new Button("", this, -2);
			this.buttonWidth = 15;
			break;
		case 3:
			if (this.fromTop) {
				this.activeCommand = new Button("", this, -1);
				this.buttonWidth = 15;
				flagG = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a click on a grid cell. The item's kind decides which slot it fills (-1 active
	 * entry, 0 primary, 1 secondary, 2 accessory), and the action menu is then rebuilt.
	 */
	private void selectSlot() {
		if (this.selectedIndex2 >= 0 && itemList.size() > 0) {
			// Cells are row-major. With 5 columns and a 26 cell, index 7 is column 2, row 1, so x
			// = originX + 13 + 52 + 16 = originX + 81 and y = originY + 11 + 26 + 39 + 25 =
			// originY + 101.
			int x = this.originX + this.cellSize2 / 2
					+ this.selectedIndex2 % this.columns * this.cellSize2 + 16;
			int y = 11 + this.originY + this.selectedIndex2 / this.columns * this.cellSize2
					+ this.cellSize2 * 3 / 2 + this.cellSize2 - 1;
			Monster mt;
			if ((mt = (Monster) itemList.get(this.selectedIndex2)) != null) {
				if (mt.kind == -1) {
					activeEntry = mt;
					if (primaryItem != null && clickCount > 0) {
						this.sendPacket(0);
					}
				} else if (mt.kind == 0) {
					// Choosing a different primary item resets clickCount to 1. Clicking the same
					// item id again keeps the current count.
					if (primaryItem != null
							&& primaryItem.itemId != mt.itemId) {
						this.clickCount = 1;
						primaryItem = mt;
					}
					if (primaryItem == null) {
						primaryItem = mt;
						this.clickCount = 1;
					}
				} else if (mt.kind == 1) {
					if (secondaryItem != null
							&& secondaryItem.itemId != mt.itemId) {
						secondaryItem = mt;
					}
					if (secondaryItem == null) {
						secondaryItem = mt;
					}
				} else if (mt.kind == 2) {
					if (accessoryItem != null
							&& accessoryItem.itemId != mt.itemId) {
						accessoryItem = mt;
					}
					if (accessoryItem == null) {
						accessoryItem = mt;
					}
				}
				this.drawCell(mt, x, y, null);
				// The menu is cleared on every click, so it only ever holds buttons for the latest
				// selection.
				this.actionMenu.clear();
				// In fast mode any held primary item sends packet 0 at once, whatever kind was
				// clicked.
				if (fastMode) {
					if (primaryItem != null) {
						this.sendPacket(0);
						this.actionMenu
						.add(new Button(
								Texts.alternateText,
								this, 14));
						this.actionMenu.add(new Button(
								Texts.primaryText, this,
								13));
						if (this.clickCount > 0) {
							this.actionMenu.add(new Button(
									Texts.secondaryText,
									this, 26));
						}
					}
				} else {
					// The normal path sends packet 0 only for kinds 0 and 2, and only once a
					// primary item, an active entry and a positive clickCount are all present.
					if (primaryItem != null && this.clickCount > 0
							&& activeEntry != null) {
						if (mt.kind == 0 || mt.kind == 2) {
							this.sendPacket(0);
						}
						this.actionMenu.add(new Button(
								Texts.actionText,
								this, 14));
					}
					if (mt.kind == 0) {
						this.actionMenu.add(new Button(
								Texts.primaryText, this,
								13));
						if (this.clickCount > 0) {
							this.actionMenu.add(new Button(
									Texts.secondaryText,
									this, 26));
						}
					}
					if (mt.kind == 1) {
						this.actionMenu.add(new Button(
								Texts.secondaryText,
								this, 27));
					}
					if (mt.kind == 2) {
						this.actionMenu.add(new Button(
								Texts.secondaryText,
								this, 28));
					}
				}
				this.updateButtonPositions();
			}
		}
	}

}
