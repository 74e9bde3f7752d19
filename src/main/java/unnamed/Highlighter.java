package unnamed;

import code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class Highlighter extends BaseScreen implements Handler {

	// --- Fields ---
	private static Highlighter instance;
	private int originX;
	private int originY;
	private int panelWidth;
	private int panelHeight;
	private int contentTop;
	private int cellSize2;
	private int mode;
	private int subMode;
	private int barOffset;
	private int scrollOffset;
	private int maxScroll;
	private static int itemIndex;
	private int pageIndex;
	public int currentButton;
	private int selectedColumn;
	private int selectedRow;
	private int focusIndex;
	public int groupIndex;
	private int activeTab;
	private static int savedTab;
	private static int savedScroll;
	private static int savedSelection;
	private static int savedPage;
	public static boolean upgradeOpen = false;
	public static boolean combineOpen = false;
	public static boolean gaugeOpen = false;
	public static boolean fuseOpen = false;
	public static boolean fastMode = false;
	private int[] itemCounts;
	/**
	 * Holds 0 to 14 except 4, each once, followed by -1.
	 */
	private int[] dyPos = { 5, 9, 3, 11, 2, 0, 7, 8, 1 , 6, 10, 14, 12, 13, -1 };
	public static short lastMode;
	private static String[] labels;
	private static String[] menuLabels;
	private static String[] buttonLabels;
	private static String[] tabNames;
	private static String[] bagNames;
	private static String[] helpLabels;
	private static String[] hintLabels;
	private static String[] activeLabels;
	private String title = "";
	private ActionRecorder inventoryList = new ActionRecorder();
	private ActionRecorder equipList = new ActionRecorder();
	private ActionRecorder skillList = new ActionRecorder();
	private ActionRecorder fourthSlot = new ActionRecorder();
	private ActionRecorder chatList = new ActionRecorder();
	public static boolean canBuy;
	/**
	 * -1 means no earlier tap, so the next tap on any index counts as a first tap.
	 */
	private int lastSelection = -1;
	/**
	 * Cells per grid row, used to turn a flat index into column and row.
	 */
	/**
	 * The cell grid uses this as its row width: index % columns is the column and index / columns
	 * is the row.
	 */
	private int columns = 7;
	private int anchorX;
	private int anchorY;
	private int contentWidth;
	private int contentHeight;
	private int indexSelected;
	private ItemList activeList;
	private ItemList menuItems = new ItemList();
	private ItemList inventory = new ItemList();
	private ItemList rowsC = new ItemList();
	private ItemList tabList;
	private ItemList detailList;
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
	// When set, the item menu offers the back button instead of the edit entry.
	private boolean canEdit;
	private boolean hasScript;
	private boolean flipped;
	private boolean isAlternate;
	private boolean busy;
	private boolean isAnimating;
	private int[][] infoPositions;
	private int[][] buttonPositions;
	private int[] wheelColors;
	private int[] labelOffsets;
	private int[] columnWidths;
	private int[] iconXs;
	private int[] iconYs;
	private Monster[] slotItems;
	private static int cursorX;
	private static int cursorY;
	private static Button confirmButton;
	private static Button firstCommand;
	private static Button fiveUnitButton;
	private static Button gaugeSprites;
	private static Button backButton;
	public static Button closeButton;
	private static Button selectButton;
	private static Button infoCommand;
	private static Button softSelectButton;
	private static Button equipButton;
	private static Button unequipButton;
	private static Button sellButton;
	private static Button editItem;
	private static Button splitButton;
	private static Button tradeButton;
	private static Button giftButton;
	private static Button lockButton;
	private static Button repairButton;
	private static Button prevButton;
	private static Button nextButton;
	public boolean wasFocused;
	private boolean imagesLoaded;
	private boolean pendingTooltip;
	public static ItemList bagItems;
	public static ItemList equipList2;
	public static ItemList itemList;
	public static ItemList bagView;
	public static Monster activeEntry;
	private static Monster primaryItem;
	private static Monster secondaryItem;
	private static Monster accessoryItem;
	public static Monster dragItem;
	private static Monster dragSourceA;
	private static Monster bestItem;
	private static int lastItemIndex;
	public static int goldAmount;
	public static int goldKind;
	private ItemList leftList;
	private ItemList rightList;
	/**
	 * Static, so an effect started by one instance keeps ticking in any other that reads it.
	 */
	private static SkillEffect tooltip;
	public static String currentItems;
	public static boolean inMenu;
	public static boolean refreshNeeded;
	public static int selectedCategory;
	private Monster focusedItem;
	private Chaser itemDetail;
	public static short[] itemIds;
	private Scroller listScroller;
	private Scroller bottomGrid;
	private Scroller costGrid;
	private int frameCounter;
	/**
	 * Page offset into m_char.items; this screen sets only 0 or 15.
	 */
	private byte equipSlot;
	private ItemList actionMenu;
	private int visibleRows;
	private static byte[] menuModes;
	public static String statusText;
	public static String noticeText;
	private int[] buttonX;
	private int[] buttonY;
	private int boxX;
	private int boxY;
	private int frameWidth;
	private int frameHeight;
	private ItemList inventory2;
	private boolean expanded;
	// cell size of the bottom item grid
	private int cellSize;
	private int hoverIndex;
	private int clickSlot;
	private int selectedSlot;
	private static byte bodySlot;
	private static byte legSlot;
	private static byte headSlot;
	private static byte ringSlot;
	private static byte neckSlot;
	private static byte footSlot;
	private static byte handSlot;
	private static byte gemSlot;
	private static byte petSlot;
	private static byte mountSlot;
	private static byte wingSlot;
	/**
	 * Maps an item slot to an index in the player's items, with negative meaning none.
	 */
	public static byte[] cellIndexMap;
	private FontSet[] percentLabels;
	int imageFrame;
	private int cellY;
	private int iconX;
	private int iconY;
	private int lastMenu;
	private int iconWidth;
	private int iconHeight;
	private int labelX;
	private int detailIndex;
	private int labelY;
	private int popupX;
	private int popupY;
	private int popupWidth;
	private boolean canSell;
	private boolean confirmed;
	private boolean flagD;
	private boolean hasCompare;
	private boolean needLayout;
	private boolean canSplit;
	private String[] lines;
	private String confirmMessage;
	private static boolean flagG;
	private static boolean flagH;
	private static boolean flagI;
	private int dragX;
	private int dragY;
	private int dragIndex;
	private boolean pressed;
	private static Actor activeCharacter;
	private int holdTime;
	private boolean exiting;
	public static boolean dataChanged;
	public int pageCount;
	private Button activeCommand;
	private Button cancelCommand;
	private String[] detailTexts;
	private ItemList infoPanel;
	private boolean dirty;
	private boolean canBackOut;
	private boolean forceRefresh;
	private ItemList buttonRow;
	public int targetX;
	public int targetY;
	private byte cursor;
	public static String[] labelTexts;
	public static ItemList[] bagSlots;
	private int scroll;
	private static String[] notify;
	private static Button buttonBack;
	/**
	 * 0 while key focus is on the top slots, 1 once it has moved into itemList.
	 */
	private static int pressState;
	public static short[] percentages;
	private Chaser previewItem;
	private int clickCount;
	private int selectedIndex2;
	private static boolean statsFocused;
	private static boolean sidePanelFocused;
	private boolean altPanelFocused;
	private int centerX;
	private int centerY;
	public int selectedIndex;
	private static int equippedSlot;
	private static String[] bagNames2;
	private ItemList buttonList;
	private ItemList drawables = new ItemList();
	private int dragSlot;
	private int iconSize;
	private int angleBase;
	private int rowOffset;
	public int classType;
	/**
	 * Static, so the chosen tab survives across instances of this screen.
	 */
	private static int tabIndex;
	private static String[] bagTabNames;
	private static String[] bagLabels;
	public static boolean flag;
	private ItemList extraList;
	public static boolean inDialog;
	private Monster hoverItem;
	ItemList itemList2 = new ItemList();
	private int bagSelection;
	private int activeSlot;
	int pulseOffset;
	private int gapSize;
	private boolean toggled;
	private static boolean staticFlag;
	private int fadeTicksLeft;
	private int pulseTicks;
	private int clickMode;
	private static String[] hintTexts;
	private Scroller mainScrollBar = new Scroller();
	private int cardLevel;
	private int cardRank;
	private int iconOffset;
	private int buttonOffset;
	private int extraRight;
	private int halfPad;
	private int padRemainder;
	private boolean flagA;
	private boolean flagB;
	private boolean flagE;
	private boolean isBusy;
	private int columnCount;
	private int scrollIndex;
	private static Button backCommand;
	public static int delayTicks;
	private int columnOffset;
	public static String customTitle = "";
	private int buttonWidth;
	private static Button feedOption;
	private static Button bottomItems;
	private static Button dropButton;
	private boolean canInteract;
	private int startMode;
	private static String[] defaultTabNames;
	/**
	 * Countdown for the spin animation, reloaded to 25 when it ends.
	 */
	private int scrollLimit;
	/**
	 * Compared against 0 and 236 when an animation ends, to choose the effect.
	 */
	private static int wheelFrom;
	private static Button buttonFirst;
	private static Button buttonThird;
	private static Button buttonOk;
	private static Button buttonCancel;
	private static Button buttonExtra;
	public static boolean hasPointer;
	private int lastSelectedBagIdx;
	private static Button downgradeButton;
	private ItemList choiceItems = new ItemList();
	private int m_goodsPerRow2;
	public int m_amountStep;
	public int m_subScreen;
	public static boolean mainLayoutActive = false;
	private static String[] m_disableRows;
	private static String[] m_lCapOptions;
	private ActionRecorder m_goodsRecorder = new ActionRecorder();
	private ItemList m_itemList = new ItemList();
	private boolean m_showDetail;
	private boolean m_busy;
	private int m_resultIndex;
	private int m_materialSlot;
	private int m_listScroll;
	private int m_listScrollMax;
	private boolean m_nextChatTabGoods;
	private boolean m_buttonCharInfo;
	private boolean m_nextChatTabGoods2;
	private boolean m_nextKeyCharAction;
	private static int wheelTo;
	private boolean scrolling;
	private boolean visible;

	static {
		int[] defaultSlots = { 5, 0, 0, 0, 0, 0 };
		canBuy = true;
		bagItems = new ItemList();
		equipList2 = new ItemList();
		itemList = new ItemList();
		bagView = new ItemList();
		tooltip = new SkillEffect();
		currentItems = "0";
		inMenu = false;
		selectedCategory = 0;
		menuModes = new byte[1];
		statusText = "";
		noticeText = "";
		bodySlot = 5;
		legSlot = 8;
		headSlot = 7;
		ringSlot = 9;
		neckSlot = 3;
		footSlot = 1;
		handSlot = 2;
		gemSlot = 6;
		petSlot = 13;
		mountSlot = 14;
		wingSlot = 12;
		// indexed by item type, -1 where the type has no slot
		cellIndexMap = new byte[] { bodySlot, 0, legSlot, headSlot, ringSlot, ringSlot, ringSlot, ringSlot, ringSlot, neckSlot, footSlot, handSlot, gemSlot, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, mountSlot, -1, -1, petSlot, -1, -1, -1, -1,
				mountSlot, wingSlot, -1, -1, -1, -1, -1, -1 };
	}

	public static Highlighter getInstance() {
		// Created on the first call and then reused. The constructor also reassigns every static
		// button, so a second Highlighter built directly replaces them.
		if (instance == null)
			return instance = new Highlighter();
		return instance;
	}

	public Highlighter() {
		new ItemList();
		tabList = new ItemList();
		detailList = new ItemList();
		new ItemList();
		itemGrid = new Scroller();
		bodyAnim = new Scroller();
		rowScrollBar = new Scroller();
		listD = new Scroller();
		int[][] tabGroups = { { 0, 1, 2 }, { 0, 1 } };
		infoPositions = new int[4][];
		buttonPositions = new int[3][];
		wheelColors = new int[] { 2, 2, 2, 2, 2, 2 };
		labelOffsets = new int[] { 38, 38, -4, -4, -4, 38 };
		columnWidths = new int[6];
		int[] angles = { 30, 90, 150, 210, 270, 330 };
		slotItems = new Monster[6];
		leftList = new ItemList();
		rightList = new ItemList();
		listScroller = new Scroller();
		bottomGrid = new Scroller();
		costGrid = new Scroller();
		actionMenu = new ItemList();
		visibleRows = 3;
		inventory2 = new ItemList();
		cellSize = 26;
		percentLabels = new FontSet[] { FontSet.fontSmall, FontSet.fontMedium, FontSet.fontLarge, FontSet.fontBold };
		lastMenu = 12;
		detailIndex = 0;
		detailTexts = new String[2];
		infoPanel = new ItemList();
		new ItemList();
		cursor = 0;
		cancelCommand = new Button(this);
		super.rightKey = new Button("Đóng", this, 1);
		// With a pointer, the close command has no text and uses command 1000 instead of 1.
		if (code.main.MainCanvas.pointerEnabled) {
			super.rightKey.text = "";
			super.rightKey.command = 1000;
		}
		prevButton = new Button(Strings.prevLabel, this, 48);
		nextButton = new Button(Strings.nextLabel, this, 49);
		equipSlot = 0;
		confirmButton = new Button(Strings.buyLabel, this, 334);
		firstCommand = new Button(new StringBuffer().append(Strings.buyLabel).append(" 1").toString(), this, 19);
		fiveUnitButton = new Button(new StringBuffer().append(Strings.buyLabel).append(" 5").toString(), this, 20);
		gaugeSprites = new Button(new StringBuffer().append(Strings.buyLabel).append(" 10").toString(), this, 21);
		backButton = new Button(Strings.backLabel, this, 40);
		closeButton = new Button(Strings.closeLabel, this, 5);
		selectButton = new Button(Strings.selectLabel, this, 15);
		// Only built for key input. With a pointer this static keeps whatever value it already
		// had.
		if (!code.main.MainCanvas.pointerEnabled)
			softSelectButton = new Button(Strings.selectLabel, this, 18);
		infoCommand = new Button(Strings.labelInfo, this, 17);
		backCommand = new Button(Strings.backLabel, this, 16);
		editItem = new Button(Strings.equipLabel, this, 25);
		// Taking off is using the worn item; setupButtons gives it the item of the chosen cell.
		unequipButton = downgradeButton = new Button(Strings.unequipLabel, this, 108);
	}

	public final void setCurrentList(ItemList list) {
		// Sets actionMenu, not activeList.
		actionMenu = list;
	}

	private static String formatLabel(String name, String template, Monster monster) {
		if(monster == null)
			return "";
		// Both "#" and "@" in the template become the name, a space and the monster's label. With
		// name "A" and label "x", the template "# @" gives "A x A x". A null monster gives an
		// empty string whatever the template.
		return MathUtil.replace(MathUtil.replace(template, "#", new StringBuffer().append(name).append(" ").append(monster.getLabel()).toString()), "@", new StringBuffer().append(name).append(" ").append(monster.getLabel()).toString());
	}
	
	public final void setItemData(byte[] options) {
		// Cleared on every call. Only shop type 29 sets it again below.
		busy = false;
		int size = 0;
		if(!exiting){
		// Packs the non-zero option bytes into shopTypes in their input order, dropping zeros. For
		// example, {0, 9, 0, 11} becomes {9, 11}.
		for (int i1 = 0; i1 < options.length; i1++) {
			if (options[i1] != 0)
				size++;
		}
		menuModes = new byte[size];
		for (int i1 = 0; i1 < options.length; i1++) {
			if (options[i1] != 0) {
				// This works because only non-zero values are ever written, so the first zero slot
				// is always the next free one.
				for (int j1 = 0; j1 < menuModes.length; j1++) {
					if (menuModes[j1] == 0) {
						menuModes[j1] = options[i1];
						break;
					}
				}
			}
		}
		}
		if(!exiting){
		scrollOffset = 0;
		hasScript = true;
		mode = 0;
		// shopTypes[0] is read here, so the first call must pass at least one non-zero entry. When
		// exiting, the array left by the last call is used.
		switch (menuModes[0]) {
		case 22: 
			labels = new String[] { "Kho", "Hành trang" };
			activeLabels = new String[] { "" };
			dialogOpen = true;
			break;
		case 29:
			// This reads tabNames[2], so initTabNames must have run with serverId other than -1,
			// since that branch builds only two names.
			activeLabels = new String[] { buttonLabels[2] };
			busy = true;
			break;
		case 9: 
			activeLabels = new String[] { "Quầy 1" };
			dialogOpen = true;
			break;
		case 10: 
		case 19: 
		case 23:
		case 24:
			labels = new String[] { "Cửa hàng", "Hành trang" };
			activeLabels = new String[] { "Quầy 1" };
			dialogOpen = true;
			break;
		case 11: 
			labels = new String[] { "Cửa hàng", "Hành trang" };
			activeLabels = new String[] { "Áo", "Quần", "Nón", "Nhẫn",
					"Dây chuyền", "Giày", "Găng tay", "Ngọc bội" };
			dialogOpen = true;
			break;
		}
		}
		// Runs even while exiting, with the previous shop state left in place.
		prepareScreen();
	}

	public static void initTabNames(){  
		// serverId -1 gets just two tabs. Otherwise both lists have nine tabs and differ only in
		// the last one, chosen by guildStatus.
		if(GameScreen.player.serverId == -1)
			buttonLabels = new String[] { "Top", "Đăng ký"};
		else if(GameScreen.player.guildStatus == 0)
			buttonLabels = new String[] { "Thông tin", "Tin nhắn", "Kỹ năng", " N.vụ", "Q.góp", "T.viên", "Top", "Chat", "Giải tán"};
		else
			buttonLabels = new String[] { "Thông tin", "Tin nhắn", "Kỹ năng", " N.vụ", "Q.góp", "T.viên", "Top", "Chat", "Rời bang"};
	}

	@Override
	public final boolean onKey(int key) {
		return super.onKey(key);
	}

	private boolean needsRedraw() {
		// True in mode 0 or 12, or when any of the listed flags is set.
		return fromTop || canEquip || bathing || hasHelp || dialogOpen || mode == 0
				|| combineOpen || fuseOpen || gaugeOpen || mode == 12;
	}

	// Positions the slot grid, the info area and the stat slots inside the panel.
	private void layoutSlots(boolean flag) {
		// When flag is set, this value is replaced by a start near the vertical middle of the
		// panel.
		int beginY = originY + panelHeight - 2*cellSize2 - 3 - (flag ? 12 : 0);
		if(flag)
			beginY = originY + panelHeight/2 - 30;
		
		// In grid mode there is one cell per item definition. Otherwise there are 15 fixed cells.
		buttonX = new int[flag ? GameScreen.itemDefs.size() : 15];
		buttonY = new int[flag ? GameScreen.itemDefs.size() : 15];
		
		int startX = contentTop;
		if(flag){
			// Horizontal gap between the three grid columns. With columns 7 and slotSize 26 it is
			// 78/5 + 12 = 27, and the centring term below is (78 % 5)/2 = 1.
			int margin = (columns - 4)*cellSize2/5 + 12;
			for(int i = 0; i < buttonX.length; i ++){
				// With those numbers, cell 4 (column 1, row 1) lands at startX + 26 + 2*27 + 1 =
				// startX + 81.
				buttonX[i] = startX + (i%(flag? 3 : 7))*cellSize2 + ((i%(flag? 3 : 7)) + 1)*margin + (columns - 4)*cellSize2%5/2;
				buttonY[i] = beginY + (i/(flag? 3 : 7))*(cellSize2 + 12) - cellSize2;
			}
		}else{
			buttonX[0] = startX;
			buttonY[0] = beginY - cellSize2;
			buttonX[1] = startX + cellSize2;
			buttonY[1] = beginY - cellSize2;
			for(int i = 0; i < buttonX.length; i ++){
				// Five columns, shifted 16 right of slotsX.
				buttonX[i] = startX + (i%5)*cellSize2 + 16;
				buttonY[i] = beginY + (i/5)*cellSize2 - cellSize2;
			}
		}
		// Tab 1 always uses the five-column layout, even in grid mode, where the arrays keep their
		// itemDefs size.
		if(activeTab == 1){
			buttonX[0] = startX;
			buttonY[0] = beginY - cellSize2;
			buttonX[1] = startX + cellSize2;
			buttonY[1] = beginY - cellSize2;
			for(int i = 0; i < buttonX.length; i ++){
				buttonX[i] = startX + (i%5)*cellSize2 + 16;
				buttonY[i] = beginY + (i/5)*cellSize2 - cellSize2;
			}
		}
		
		boxX = startX + 2*cellSize2;
		boxY = originY + barOffset;
		frameWidth = 3*cellSize2 + 5;
		// The info column sits two slots right of slotsX and ends two slot heights above the panel
		// bottom.
		frameHeight = panelHeight - barOffset - 2*cellSize2;
		
		for(int i = 0; i < infoPositions.length; i ++){
			infoPositions[i] = new int[2];
			// Vertical gap between the two slot rows: 30 on screens narrower than 200, 34
			// otherwise.
			int dh = (code.main.MainCanvas.screenWidth < 200 ? 30 : 34);
			infoPositions[i][1] = originY + barOffset + cellSize2/4 + dh*(i > 1 ? 1 : 0);
			// Slots form a 2x2 block, with i % 2 as the column and i > 1 as the row. With slotSize
			// 26, infoWidth is 83, so column 0 is at infoX + 25 and column 1 at infoX + 58.
			infoPositions[i][0] = boxX + 10*(i%2) + (10 + (frameWidth - 42)/3) * ((i%2)+1) + 2;
			infoPositions[i][1] += 28 + 3 - 3;
		}
		buttonPositions[0] = new int[2];
		// The first label sits 18 right of and 7 above slot 0. The other two sit 5 above slots 2
		// and 3.
		buttonPositions[0][0] = infoPositions[0][0] + 18;
		buttonPositions[0][1] = infoPositions[0][1] - 12 + 5;

		buttonPositions[1] = new int[2];
		buttonPositions[1][0] = infoPositions[2][0];
		buttonPositions[1][1] = infoPositions[2][1] - 10 + 5;
		
		buttonPositions[2] = new int[2];
		buttonPositions[2][0] = infoPositions[3][0];
		buttonPositions[2][1] = infoPositions[3][1] - 10 + 5;
		
		// The cursor is 70 to the left of the first label, on the same row.
		cursorX = buttonPositions[0][0] - 70;
		cursorY = buttonPositions[0][1];
	}

	private void updateLabel(int command){
		// Only pointer input uses this command. Key input leaves it untouched.
		if(code.main.MainCanvas.pointerEnabled){
			cancelCommand.text = "";
			cancelCommand.command = command;
			if(code.main.MainCanvas.pointerEnabled){
				// Centred under the content area, 2 above the panel's bottom edge.
				cancelCommand.setPosition(anchorX + contentWidth/2 - cancelCommand.width/2, originY + panelHeight - cancelCommand.height - 2);
				// The text was just cleared, so this always moves the button off-screen, leaving
				// its command set but not visible.
				if(cancelCommand.text.equals(""))
					cancelCommand.posX = -100;
			}
		}
	}

	// Painting code of the Highlighter screen: the inventory panel, the detail panel and the
	// percentage readouts. drawGrid and drawIcon are declared with the rest of the class.

    /**
     * Paints the inventory screen: the outer frame, the side panel, the scrollable item grid, the
     * three equipped-item buttons, the active-entry slot and the gold readout. Later draws land on
     * top of earlier ones, so the order of the blocks sets what overlaps what.
     */
    private void drawInventory(ScaledGraphics sgraphics)
    {
        int boxYp = this.boxY + 2;
        int boxXp = this.boxX;
        int boxWp = this.frameWidth + 2;
        // The frame is made cellSize + 4 shorter than boxH, which leaves a strip below it. With
        // boxH 120 and cellSize 20 the frame is 96 high.
        int boxHp = this.frameHeight - 4 - this.cellSize2;


        // There are four fills, each inset one pixel from the last, giving a 3-pixel border around
        // a dark interior. With boxWp 102 the innermost fill is 96 wide.
        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp, boxYp, boxWp, boxHp);
        sgraphics.setColor(0xFFE7A328);
        sgraphics.fillRect(boxXp + 1, boxYp + 1, boxWp - 2, boxHp - 2);
        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp + 2, boxYp + 2, boxWp - 4, boxHp - 4);
        sgraphics.setColor(0xFF1D2E2F);
        sgraphics.fillRect(boxXp + 3, boxYp + 3, boxWp - 6, boxHp - 6);

        // One 9x9 corner piece is reused at all four frame corners. The transform and anchor
        // arguments flip it and pin it to each corner, so the two must be changed together.
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7,
                boxXp + boxWp, boxYp + boxHp, 40);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1,
                boxXp, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0,
                boxXp, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2,
                boxXp + boxWp, boxYp, 24);

        int panelX = this.originX + this.cellSize2 + 8;
        // The side panel body is only filled on screens wider than 200. Its corner pieces further
        // down are drawn at every width.
        if (MainCanvas.screenWidth > 200) {

            sgraphics.setColor(0xFF6B3414);
            sgraphics.fillRect(panelX + 3, boxYp, -6 + 2 * this.cellSize2, boxHp);
            sgraphics.fillRect(panelX, boxYp + 3, 2 * this.cellSize2, boxHp - 6);
            sgraphics.setColor(0xFFB55D16);
            sgraphics.drawScaledLine(panelX + 3, 1 + (boxYp + -6 + 3 + boxHp), panelX + -6 + 2 * this.cellSize2, 1 + (-6 + (boxYp + 3 + boxHp)));

            // This blinks the focused side panel. It is dark for ticks 0-3 of every 16 and
            // highlighted for ticks 4-15.
            if (sidePanelFocused && MainCanvas.tickCounter / 4 % 4 != 0) {
                sgraphics.setColor(0xFF45230E);
            } else {
                sgraphics.setColor(0xFF1D2E2F);
            }


            sgraphics.fillRect(panelX + 3, boxYp + 3, 2 * this.cellSize2 - 6, boxHp - 6);
            sgraphics.setColor(0xFFFFFF92);
            sgraphics.fillRect(panelX + 3, boxYp + 1, 2 * this.cellSize2 - 6, 1);
            sgraphics.setColor(0xFFC2710F);
            sgraphics.fillRect(panelX + 1, boxYp + 16, 1, boxHp - 18);
            sgraphics.fillRect(panelX + -2 + 2 * this.cellSize2, boxYp + 16, 1, boxHp - 18);
        }

        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2,
                panelX + 2 * this.cellSize2, boxYp, 40);

        MainCanvas.resetViewport(sgraphics);
        int cellCount;
        // The grid always shows at least 45 cells, so a short list still fills the panel with
        // empty outlines. With 7 columns that is 6 full rows plus 3 cells.
        if ((cellCount = this.itemList.size()) < 45) {
            cellCount = 45;
        }

        int rowCount = cellCount / this.columns;
        if (cellCount % this.columns != 0) {
            ++rowCount;
        }
        // Three extra rows are passed to the scroller on top of the counted rows.
        this.bottomGrid.configure(rowCount+3, this.cellSize + 2, this.buttonX[0] - 10, this.buttonY[0] + 9, this.columns * this.cellSize, 5* this.cellSize, true, this.columns);

       // The scroller is drawn first so the cell outlines and icons below it paint over it.
       this.bottomGrid.drawAt(sgraphics, this.buttonX[0] - 20, this.buttonY[0] + 3, 142, 74);

        for (int cell = 0; cell < cellCount; ++cell) {

            sgraphics.setColor(0xFF236049);

            sgraphics.drawRect(this.buttonX[0] + cell % this.columns * this.cellSize + 2-5-10, this.buttonY[0] + cell / this.columns * this.cellSize + 10-2+5-9, this.cellSize, this.cellSize);
        }


        for (int i = 0; i < itemList.size(); i++) {
            Monster obj;
            // Null entries are skipped and their cells are left empty.
            if ((obj = (Monster) this.itemList.get(i)) != null) {
                obj.drawIcon(sgraphics,
                        this.buttonX[0] + 1 + this.cellSize * (i % this.columns),
                        this.buttonY[0] + this.cellSize * (i / this.columns) +
                                this.cellSize - 9);
            }
        }

        // In pointer mode the selection marker follows selectedIndex2, and a second marker always
        // sits 40 pixels left of the grid. In keypad mode the marker is shown only while
        // pressState is 1.
        if (MainCanvas.pointerEnabled) {
            if (this.selectedIndex2 >= 0 && this.selectedIndex2 < this.itemList.size()) {
                drawIcon(sgraphics,
                        this.buttonX[0] + 2 + this.cellSize * (this.selectedIndex2 % this.columns) - 2,
                        this.buttonY[0] + 1 + this.cellSize * (this.selectedIndex2 / this.columns) + this.cellSize / 2 + 4, 3);
            }
            drawIcon(sgraphics, this.buttonX[0] - 40,
                    this.buttonY[0] + 1, 3);
        }

        if (!MainCanvas.pointerEnabled && this.selectedIndex2 >= 0 && this.selectedIndex2 < this.itemList.size()) {
            if (pressState == 1) {
                drawIcon(sgraphics,
                        this.buttonX[0] + 2 - 1 + this.cellSize * (this.selectedIndex2 % this.columns),
                        this.buttonY[0] + this.cellSize * (this.selectedIndex2 / this.columns) + this.cellSize / 2 + 4, 3);
            }
        }

        MainCanvas.resetViewport(sgraphics);

        for (int i = 0; i < this.buttonPositions.length; ++i) {
            sgraphics.drawScaledImage(GameScreen.backItemImage, this.buttonPositions[i][0], this.buttonPositions[i][1], 3);
        }



        // Only the primary item shows clickCount beneath its button.
        if (primaryItem != null) {
            primaryItem.drawButton(sgraphics, this.buttonPositions[0][0], this.buttonPositions[0][1]);

                Fonts.textFont.drawText(sgraphics, String.valueOf(clickCount), this.buttonPositions[0][0] - 2, this.buttonPositions[0][1] + 12, 2, false);
        }



        if (secondaryItem != null) {
            secondaryItem.drawButton(sgraphics, this.buttonPositions[1][0], this.buttonPositions[1][1]);
        }

        if (accessoryItem != null) {
            accessoryItem.drawButton(sgraphics, this.buttonPositions[2][0], this.buttonPositions[2][1]);
        }

        // In keypad mode, spareIndex 1..3 selects buttonPositions 0..2, and spareIndex 0 selects
        // the active-entry slot further down. The marker is only shown while pressState is 0.
        if (!MainCanvas.pointerEnabled && Layout.spareIndex > 0 && Layout.spareIndex < 4 && pressState == 0) {
            // The two cellSize / 2 terms cancel, so the marker sits on the button position itself.
            drawIcon(sgraphics, this.buttonPositions[Layout.spareIndex - 1][0] - this.cellSize2 / 2 + this.cellSize2 / 2,
                    this.buttonPositions[Layout.spareIndex - 1][1] - this.cellSize2 / 2 + this.cellSize2 / 2, 0);
        }



        sgraphics.drawScaledImage(GameScreen.backItemImage, cursorX, cursorY, 3);

        if (activeEntry != null) {
            activeEntry.drawButton(sgraphics, cursorX, cursorY);
        }

        ImageEntry imgItem;
        // When lastMode is -1 there is no overlay. Otherwise the image id is lastMode +
        // itemIdOffset, truncated to short, and the overlay is drawn over the active entry only
        // once that image is loaded.
        if (fastMode && lastMode != -1&& (imgItem = ImageCache.get((short) (lastMode+ Constants.itemIdOffset))) != null && imgItem.image != null) {
            sgraphics.drawScaledImage(imgItem.image, cursorX, cursorY, 3);
        }

        // In pointer mode the active-entry slot is marked when spareIndex is 3, not 0.
        if (Layout.spareIndex == 3 && MainCanvas.pointerEnabled) {
            drawIcon(sgraphics, cursorX - this.cellSize2 / 2 + this.cellSize2 / 2, cursorY - this.cellSize2 / 2 + this.cellSize2 / 2, 0);
        }

        if (!MainCanvas.pointerEnabled && Layout.spareIndex == 0 && pressState == 0) {
            drawIcon(sgraphics, cursorX - this.cellSize2 / 2 + this.cellSize2 / 2, cursorY - this.cellSize2 / 2 + this.cellSize2 / 2, 0);
        }

        // currentItems must not be null here. When it is empty, the title and its text line are
        // not drawn.
        if (!currentItems.equals("")) {
            FontSet.plainFont.drawText(sgraphics, Strings.titleText, cursorX, cursorY + 13 + 20, 2);
            FontSet.plainFont.drawText(sgraphics, currentItems, cursorX, cursorY + 10 + 13 + 20, 2);
        }

        // The side panel corners are drawn after the slot contents so they stay on top.
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  0, 16, 16, 0,
                panelX, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  0, 16, 16, 2,
                panelX + 2 * this.cellSize2, boxYp, 24);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  16, 16, 16, 0,
                panelX, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0,  16, 16, 16, 2,
                panelX + 2 * this.cellSize2, boxYp + boxHp, 40);



        if (tooltip != null) {
            tooltip.draw(sgraphics, cursorX, cursorY);
        }


        // The gold readout appears only for a positive amount. goldKind 1 takes the top 7-pixel
        // row of the arrow sheet, and any other value takes the row at y 7.
        if (goldAmount > 0) {
            sgraphics.drawImageRegion(GameScreen.arrowImage2, 0, (goldKind == 1) ? 0 : 7, 9, 7, 0,
                    this.buttonPositions[1][0] - 15,
                    this.buttonPositions[1][1] + 19, 0);

            Fonts.labelFont.drawText(sgraphics, Constants.formatNumber((long)goldAmount), this.buttonPositions[1][0] - 5, this.buttonPositions[1][1] + 18, 0, false);
        }


    }


  /**
   * Paints the detail screen: the same frame and side panel as the inventory, the character with
   * its title, the equipment buttons, an optional expanded item strip, and the four stat boxes.
   */
  private void drawDetailPanel(ScaledGraphics sgraphics, boolean flag) {

        int boxYp = boxY + 2;
        int boxXp = boxX;
        int boxWp = frameWidth + 2;
        int boxHp = frameHeight - 4 - cellSize2;

        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp, boxYp, boxWp, boxHp);
        sgraphics.setColor(0xFFE7A328);
        sgraphics.fillRect(boxXp + 1, boxYp + 1, boxWp - 2, boxHp - 2);
        sgraphics.setColor(0xFF361608);
        sgraphics.fillRect(boxXp + 2, boxYp + 2, boxWp - 4, boxHp - 4);
        sgraphics.setColor(0xFF1D2E2F);
        sgraphics.fillRect(boxXp + 3, boxYp + 3, boxWp - 6, boxHp - 6);

        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7, boxXp + boxWp, boxYp + boxHp, 40);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1, boxXp, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0, boxXp, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2, boxXp + boxWp, boxYp, 24);

        int panelX = this.originX + this.cellSize2 + 8;


        if (MainCanvas.screenWidth > 200) {

            sgraphics.setColor(0xFF6B3414);
            sgraphics.fillRect(panelX + 3, boxYp, -6 + 2 * this.cellSize2, boxHp);
            sgraphics.fillRect(panelX, boxYp + 3, 2 * this.cellSize2, boxHp - 6);
            sgraphics.setColor(0xFFB55D16);
            sgraphics.drawScaledLine(panelX + 3, 1 + (boxYp + -6 + 3 + boxHp), panelX + -6 + 2 * this.cellSize2, 1 + (-6 + (boxYp + 3 + boxHp)));

            if (sidePanelFocused && MainCanvas.tickCounter / 4 % 4 != 0) {
                sgraphics.setColor(0xFF45230E);
            } else {
                sgraphics.setColor(0xFF1D2E2F);
            }


            sgraphics.fillRect(panelX + 3, boxYp + 3, 2 * this.cellSize2 - 6, boxHp - 6);
            sgraphics.setColor(0xFFFFFF92);
            sgraphics.fillRect(panelX + 3, boxYp + 1, 2 * this.cellSize2 - 6, 1);
            sgraphics.setColor(0xFFC2710F);
            sgraphics.fillRect(panelX + 1, boxYp + 16, 1, boxHp - 18);
            sgraphics.fillRect(panelX + -2 + 2 * this.cellSize2, boxYp + 16, 1, boxHp - 18);
        }


        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 0, panelX, boxYp, 20);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 2, panelX + 2 * this.cellSize2, boxYp, 24);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 0, panelX, boxYp + boxHp, 36);
        sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2, panelX + 2 * this.cellSize2, boxYp + boxHp, 40);



        // The title sits 2 pixels below the character's draw point. The vertical offset is 24 in
        // compact mode and 38 otherwise, which matches the character position below.
        Fonts.labelFont.drawText(sgraphics, this.detailTexts[0], panelX  + cellSize2, this.originY + this.panelHeight - 2 * this.cellSize2 - this.cellSize2 / 2 - (MainCanvas.compactMode ? 24 : 38) + 2,
                2, false);


        if (activeCharacter != null){
            activeCharacter.draw(sgraphics, panelX + this.cellSize2 -1, originY + this.panelHeight - 2 * this.cellSize2 - cellSize2 / 2 - (MainCanvas.compactMode ? 24 : 38));
        }

        else{
            activeCharacter.draw(sgraphics, panelX + this.cellSize2 -1, originY + this.panelHeight - 3 * this.cellSize2 - cellSize2 / 2 - (MainCanvas.compactMode ? 24 : 38)+ cellSize2);
        }


        for (int i = 0; i < this.buttonX.length; ++i) {
            sgraphics.drawScaledImage(GameScreen.backItemImage, this.buttonX[i], this.buttonY[i] + this.cellSize2 / 2, 3);
        }

       // Placeholder icons are only drawn when equipSlot is 0 or less.
       if (this.equipSlot <= 0) {
            for (int slot = 0; slot < this.activeCharacter.slotTypes.length; ++slot) {
                    // dyPos maps each slot to the button it occupies. A slot gets a placeholder
                    // when its bag entry is missing or out of range.
                    if (this.activeCharacter == null || this.activeCharacter.bagSlots == null || this.dyPos[slot] >= this.activeCharacter.bagSlots.length || this.activeCharacter.bagSlots[this.dyPos[slot]] == null) {
                        // Slots 0-11 use their own 17-pixel row, (slot + 1) * 17. Slot 3, for
                        // example, starts at y 68. Later slots use the generic row 0, and a dyPos
                        // value of -1 gets no icon.
                        if (GameScreen.buttonImage2 != null && slot < 12) {
                            // empty slot icon
                            sgraphics.drawImageRegion(GameScreen.buttonImage2, 0, (slot + 1) * 17, 17, 17, 0,
                                    this.buttonX[this.dyPos[slot]],
                                    this.buttonY[this.dyPos[slot]] + this.cellSize2 / 2, 3);
                        } else if (this.dyPos[slot] != -1) {
                            sgraphics.drawImageRegion(GameScreen.buttonImage2, 0, 0, 17, 17, 0,
                                    this.buttonX[this.dyPos[slot]],
                                    this.buttonY[this.dyPos[slot]] + this.cellSize2 / 2, 3);
                        }
                    }



                // Slot 2's icon is also drawn on button 4.
                if (slot == 2 && GameScreen.buttonImage2 != null && slot < 12) {

                    sgraphics.drawImageRegion(GameScreen.buttonImage2, 0, (slot + 1) * 17, 17, 17, 0,
                            this.buttonX[4], this.buttonY[4] + this.cellSize2 / 2, 3);
                }
            }
        }



        for (int i = 0; i < this.buttonX.length; ++i) {
            // equipSlot shifts which bag entries fill the buttons. Button i shows bagSlots[i +
            // equipSlot], and out-of-range or null entries are skipped.
            if (this.activeCharacter != null && this.activeCharacter.bagSlots != null && i + this.equipSlot < this.activeCharacter.bagSlots.length && this.activeCharacter.bagSlots[i + this.equipSlot] != null) {
                this.activeCharacter.bagSlots[i + this.equipSlot].drawButton(sgraphics, this.buttonX[i], this.buttonY[i] + this.cellSize2 / 2);
            }
        }





        if (this.expanded) {
            // The header bar is 24 high only in pointer mode. In keypad mode it has zero height.
            int barHeight = MainCanvas.pointerEnabled ? 24 : 0;
            sgraphics.setColor(0xFF361608);
            sgraphics.fillRect(0 + 0, 0 - barHeight, -1, barHeight);
            sgraphics.setColor(0xFFCC7700);
            sgraphics.drawRect(0 + 0, 0 - barHeight, -1, barHeight);
            if (MainCanvas.pointerEnabled) {
                // commandImages[4] holds two frames stacked vertically. isAlternate selects the
                // lower half.
                int frameH = ScaledGraphics.getImageHeight(GameScreen.commandImages[4]) / 2;
                int imgW = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
                sgraphics.drawImageRegion(GameScreen.commandImages[4], 0, this.isAlternate ? frameH : 0, imgW, frameH, 0, 0 + (0 - imgW - 2), 0 - barHeight + 2, 0);
                Fonts.altFonts[0].drawText(sgraphics, "Vật phẩm", 0, 0 - barHeight / 2 - 5, 2, false);
                sgraphics.fillRect(2 + 0, 0, -0 - 5, 1);
            }

            int byteSize = this.inventory2.size();
            MainCanvas.resetViewport(sgraphics);
            this.itemGrid.configure(byteSize, this.cellSize2, 0, 0, 0, 0, false, this.columns);
            this.itemGrid.drawAt(sgraphics, this.itemGrid.left + 1, this.itemGrid.top, this.itemGrid.right - 2, this.itemGrid.bottom);
            // The strip marker, the button marker below and the stat marker are mutually exclusive
            // by focus. Strip and button markers show only when neither the side panel nor the
            // stats are focused.
            if (Layout.spareIndex >= 0 && Layout.spareIndex <= this.inventory2.size() - 1 && !sidePanelFocused && !statsFocused) {
                drawIcon(sgraphics, 0 + Layout.spareIndex * this.cellSize2 - 4 + this.cellSize2 / 2,
                        -2 + this.cellSize2 / 2, 0);
            }
        }

        if (Layout.spareIndex >= 0 && Layout.spareIndex < this.buttonX.length && !sidePanelFocused && !statsFocused) {
            drawIcon(sgraphics, this.buttonX[Layout.spareIndex] - this.cellSize2 / 2 + this.cellSize2 / 2, this.buttonY[Layout.spareIndex] + this.cellSize2 / 2, 0);
        }


        if (!MainCanvas.pointerEnabled) {
            MainCanvas.resetViewport(sgraphics);
        }

        // The label is measured so that the value starts right after it.
        int labelWidth = Fonts.titleFonts[0].measure("Điểm: ");
        Fonts.titleFonts[0].drawText(sgraphics, "Điểm: ", this.infoPositions[0][0] - this.cellSize2 / 2 + 3, this.originY + this.cellSize2 + 18 - 1, 0, false);
        Fonts.altFonts[1].drawText(sgraphics, "" + Actor.potentialPoints, infoPositions[0][0] - cellSize2 / 2 + 3 + labelWidth, originY + this.cellSize2 + 18 - 1, 0, false);
        String[] stats = {Actor.firstLabel + "".trim(), Actor.secondLabel + "".trim(), Actor.thirdLabel + "".trim(), Actor.fourthLabel + "".trim()};

        for (int row = 0; row < 4; ++row) {


            sgraphics.drawScaledImage(GameScreen.backItemImage, this.infoPositions[row][0], this.infoPositions[row][1], 3);

            // arrowImage3 holds one 19-pixel icon row per stat. Row 2, for example, starts at y
            // 38.
            sgraphics.drawImageRegion(GameScreen.arrowImage3, 0, 0 + row * 19, 19, 19, 0, this.infoPositions[row][0], this.infoPositions[row][1], 3);

            if (row < stats.length) {

                Fonts.labelFont.drawText(sgraphics, stats[row], this.infoPositions[row][0], this.infoPositions[row][1] + cellSize2 / 2 - 2, 2, false);
            }

            // The stat marker is shown only while the stats have focus.
            if (Layout.spareIndex == row && Layout.spareIndex >= 0 && Layout.spareIndex < this.infoPositions.length && statsFocused) {
                drawIcon(sgraphics, this.infoPositions[row][0] - this.cellSize2 / 2 + this.cellSize2 / 2, this.infoPositions[row][1] - this.cellSize2 / 2 + this.cellSize2 / 2, 0);
            }
        }




    }

    /**
     * Paints the purchase view, but only while canBuy is set: the frame, four chest icons with
     * their percentages, the grid, the preview item and the keypad back button.
     */
    private void drawPercentages(ScaledGraphics sgraphics) {

        if (canBuy) {

            int boxYp = this.boxY + 2;
            int boxXp = this.boxX;
            int boxWp = this.frameWidth + 2;
            int boxHp = this.frameHeight - 4 - this.cellSize2;


            sgraphics.setColor(0xFF361608);
            sgraphics.fillRect(boxXp, boxYp, boxWp, boxHp);
            sgraphics.setColor(0xFFE7A328);
            sgraphics.fillRect(boxXp + 1, boxYp + 1, boxWp - 2, boxHp - 2);
            sgraphics.setColor(0xFF361608);
            sgraphics.fillRect(boxXp + 2, boxYp + 2, boxWp - 4, boxHp - 4);
            sgraphics.setColor(0xFF1D2E2F);
            sgraphics.fillRect(boxXp + 3, boxYp + 3, boxWp - 6, boxHp - 6);

            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 7,
                    boxXp + boxWp, boxYp + boxHp, 40);
            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 1,
                    boxXp, boxYp + boxHp, 36);
            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 0,
                    boxXp, boxYp, 20);
            sgraphics.drawImageRegion(GameScreen.bdImages[6], 0, 0, 9, 9, 2,
                    boxXp + boxWp, boxYp, 24);

            int panelX = this.originX + this.cellSize2 + 8;
            if (MainCanvas.screenWidth > 200) {

                sgraphics.setColor(0xFF6B3414);
                sgraphics.fillRect(panelX + 3, boxYp, -6 + 2 * this.cellSize2, boxHp);
                sgraphics.fillRect(panelX, boxYp + 3, 2 * this.cellSize2, boxHp - 6);
                sgraphics.setColor(0xFFB55D16);
                sgraphics.drawScaledLine(panelX + 3, 1 + (boxYp + -6 + 3 + boxHp), panelX + -6 + 2 * this.cellSize2, 1 + (-6 + (boxYp + 3 + boxHp)));

                // This panel blinks on altPanelFocused rather than sidePanelFocused, using the
                // same 16-tick pattern.
                if (altPanelFocused && MainCanvas.tickCounter / 4 % 4 != 0) {
                    sgraphics.setColor(0xFF45230E);
                } else {
                    sgraphics.setColor(0xFF1D2E2F);
                }



                sgraphics.fillRect(panelX + 3, boxYp + 3, 2 * this.cellSize2 - 6, boxHp - 6);
                sgraphics.setColor(0xFFFFFF92);
                sgraphics.fillRect(panelX + 3, boxYp + 1, 2 * this.cellSize2 - 6, 1);
                sgraphics.setColor(0xFFC2710F);
                sgraphics.fillRect(panelX + 1, boxYp + 16, 1, boxHp - 18);
                sgraphics.fillRect(panelX + -2 + 2 * this.cellSize2, boxYp + 16, 1, boxHp - 18);
            }

            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 0,
                    panelX, boxYp, 20);
            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 0, 16, 16, 2,
                    panelX + 2 * this.cellSize2, boxYp, 24);
            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 0,
                    panelX, boxYp + boxHp, 36);
            sgraphics.drawImageRegion(GameScreen.bdImages[4], 0, 16, 16, 16, 2,
                    panelX + 2 * this.cellSize2, boxYp + boxHp, 40);



            String percentText;
            for (int i = 0; i < 4; ++i) {

                 // The rows are 18 pixels apart, starting 18 above infoPositions[0][1]. Row 0 is
                 // at y - 18 and row 3 at y + 36. Each row takes the matching 10-pixel row of
                 // chestImage.
                 sgraphics.drawImageRegion(GameScreen.chestImage, 0, i * 10,
                        10, 10, 0, this.infoPositions[0][0] - 20,
                        this.infoPositions[0][1] + i * 18 - 18,
                        0);

                // percentages holds hundredths of a percent and needs at least four entries, with
                // a matching label font for each. A value of 1234 prints as "12.34%".
                if (percentages != null) {
                    percentText = this.percentages[i] / 100 + "." + this.percentages[i] % 100 + "%";
                    this.percentLabels[i].drawText(sgraphics, percentText, this.infoPositions[0][0] - 5,  this.infoPositions[0][1] + i * 18 - 18 + 1, 0);
                }
            }



            sgraphics.fillRect(0, 0, 0, 0);

            // The grid is drawn after the readouts, so it covers them where the two overlap.
            drawGrid(sgraphics);

            if (previewItem != null) {
                // The preview uses the same anchor as the detail panel's title.
                previewItem.drawAt(sgraphics, panelX + this.cellSize2 - 1, this.originY + this.panelHeight - 2 * this.cellSize2 - this.cellSize2 / 2 - (MainCanvas.compactMode ? 24 : 38));
            }



            // The back button is painted only in keypad mode.
            if (buttonBack != null && !MainCanvas.pointerEnabled) {
                buttonBack.paint(sgraphics);
            }
        }



    }

    private void drawGrid(final ScaledGraphics sg) {
        // The viewport is reset before and after the scroller draws, so the rest of the screen
        // starts from the same state.
        MainCanvas.resetViewport(sg);
        final int size;
        // A partly filled last row still needs a row. With 10 items and 7 columns, that gives rows
        // = 1 and extraRow = 1. The scroller gets 3 rows beyond that.
        final int rows = (size = Highlighter.equipList2.size()) / this.columns;
        final int extraRow = (false || Highlighter.equipList2.size() % this.columns != 0) ? 1 : 0;
        this.bottomGrid.configure(rows + extraRow + 3, this.cellSize + 2, this.buttonX[0] - 10, this.buttonY[0] - 0 + 9, this.columns * this.cellSize, 5 * this.cellSize, true, this.columns);
        this.bottomGrid.drawAt(sg, this.buttonX[0] - 20, this.buttonY[0] - 3 + 6, 142, 74);
        for (int i = 0; i < size; ++i) {
            sg.setColor(-14458807);
            // Cell i is at column i % columns and row i / columns. With 7 columns, item 9 is at
            // column 2, row 1.
            sg.drawRect(this.buttonX[0] - 0 + i % this.columns * this.cellSize + 2 - 5 - 10, this.buttonY[0] - 0 + i / this.columns * this.cellSize + 10 - 2 + 5 - 9, this.cellSize, this.cellSize);
        }
        for (int j = 0; j < Highlighter.equipList2.size(); ++j) {
            final Monster monster;
            if ((monster = (Monster) Highlighter.equipList2.get(j)) != null) {
                monster.drawIcon(sg, this.buttonX[0] - 0 + j % this.columns * this.cellSize + 1, this.buttonY[0] - 0 + j / this.columns * this.cellSize + this.cellSize - 9);
            }
        }
        // With pointer input, an extra arrow is drawn 40 px left of the grid. The cursor arrow
        // also sits 1 px lower than in key mode.
        if (MainCanvas.pointerEnabled) {
            // spareIndex is range-checked against the list on each use, because it can be negative
            // or past the end.
            if (Layout.spareIndex >= 0 && Layout.spareIndex < Highlighter.equipList2.size()) {
                drawIcon(sg, this.buttonX[0] - 0 + Layout.spareIndex % this.columns * this.cellSize + 2 - 2, 1 + this.buttonY[0] - 0 + Layout.spareIndex / this.columns * this.cellSize + this.cellSize / 2 + 4, 3);
            }
            drawIcon(sg, this.buttonX[0] - 0 - 40, 1 + this.buttonY[0] - 0, 3);
        }
        if (!MainCanvas.pointerEnabled && Layout.spareIndex >= 0 && Layout.spareIndex < Highlighter.equipList2.size()) {
            drawIcon(sg, this.buttonX[0] - 0 + Layout.spareIndex % this.columns * this.cellSize + 2 - 1, this.buttonY[0] - 0 + Layout.spareIndex / this.columns * this.cellSize + this.cellSize / 2 + 4, 3);
        }
        MainCanvas.resetViewport(sg);
    }

    /**
     * index selects an entry in GameScreen.arrowImages and must be inside that array. The image is
     * centred on (x, y).
     */
    public static void drawIcon(final ScaledGraphics scaledGraphics, final int x, final int y, final int index) {
        scaledGraphics.drawScaledImage(GameScreen.arrowImages[index], x, y, 3);
    }

    private void updateLabel() {
        // Modes 8 to 12 keep whatever title is already set.
        if (this.mode == 12 || this.mode == 8 || this.mode == 9 || this.mode == 10 || this.mode == 11) {
            return;
        }
        // A mode past the end of labels clears the title. The mode must not be negative, or the
        // array index throws.
        if (this.mode < Highlighter.labels.length) {
            this.title = Highlighter.labels[this.mode];
            return;
        }
        this.title = "";
    }

    private void drawExpandedPanel(final ScaledGraphics g) {
        final int top = (this.boxY + 2 - 0) * 1;
        final int boxX = this.boxX;
        final int widthInset = (this.frameWidth + 2 - 0) * 1;
        final int left = (this.originX - 0) * 1 + this.cellSize2 + 9;
        final int height = this.frameHeight - 4 - this.cellSize2 + 20;
        // Four nested fills, each inset by 1 px per side (widths 135, 133, 131, 129), form an
        // outline, highlight, outline and body frame.
        g.setColor(-13232632);
        g.fillRect(left, top, 135, height);
        g.setColor(-1596632);
        g.fillRect(left + 1, top + 1, 133, height - 2);
        g.setColor(-13232632);
        g.fillRect(left + 2, top + 2, 131, height - 4);
        g.setColor(-14864849);
        g.fillRect(left + 3, top + 3, 129, height - 6);
        // A single 9x9 corner tile is drawn four times with different transforms, one at each
        // corner of the frame.
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 7, boxX + widthInset - 1, top + height, 40);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 1, left, top + height, 36);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 0, left, top, 20);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 2, boxX + widthInset - 1, top, 24);
        g.drawImageRegion(GameScreen.borderImages[4], 0, 16, 16, 16, 2, -100, -100, 40);
        MainCanvas.resetViewport(g);
        int minEnergy;
        // at least 45 slots are always shown
        if ((minEnergy = Highlighter.bagItems.size()) < 45) {
            minEnergy = 45;
        }
        final int rows = minEnergy / this.columns;
        // Adds one row when the count does not fill whole rows. This test reads Player.minEnergy,
        // not the padded local count.
        final int extraRow = (false || Player.minEnergy % this.columns != 0) ? 1 : 0;
        this.bottomGrid.configure(rows + extraRow + 3, this.cellSize + 2, this.buttonX[0] - 10, this.buttonY[0] - 0 + 9 + 10, this.columns * this.cellSize, 5 * this.cellSize, true, this.columns);
        this.bottomGrid.drawAt(g, this.buttonX[0] - 20, this.buttonY[0] - 3 + 6 + 20, 142, 54);
        for (int i = 0; i < minEnergy; ++i) {
            g.setColor(-14458807);
            g.drawRect(this.buttonX[0] - 0 + i % this.columns * this.cellSize + 2 - 5 - 10, this.buttonY[0] - 0 + i / this.columns * this.cellSize + 10 - 2 + 5 - 9 + 20, this.cellSize, this.cellSize);
        }
        for (int j = 0; j < Highlighter.bagItems.size(); ++j) {
            final Monster monster;
            if ((monster = (Monster) Highlighter.bagItems.get(j)) != null) {
                monster.drawIcon(g, this.buttonX[0] - 0 + j % this.columns * this.cellSize + 1, this.buttonY[0] - 0 + j / this.columns * this.cellSize + this.cellSize - 9 + 20);
            }
        }
        // A negative selectedIndex2 means no bag cell is selected.
        if (this.selectedIndex2 >= 0) {
            g.setColor(-1);
            g.drawRect(this.buttonX[0] - 0 + this.selectedIndex2 % this.columns * this.cellSize + 2 - 1 - 13, 1 + this.buttonY[0] - 0 + this.selectedIndex2 / this.columns * this.cellSize + this.cellSize / 2 + 4 + 7, 25, 25);
        }
        MainCanvas.resetViewport(g);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 1, this.originX - 0 + 1 + this.contentWidth - 15, this.originY - 0 + this.panelHeight, 36);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 0, this.originX - 0 + this.contentWidth + 1 - 15, this.originY - 0 + this.barOffset, 20);
        // Three slots sit around the centre: one 25 px above it, and two 30 px below it at 32 px
        // either side. dragSlot 0, 1 and 2 frame them in that order.
        g.drawScaledImage(GameScreen.imgHud, this.dragX, this.dragY, 3);
        g.drawScaledImage(GameScreen.backItemImage, this.centerX, this.centerY - 30 + 5, 3);
        g.drawScaledImage(GameScreen.backItemImage, this.centerX - 42 + 10, this.centerY + 30, 3);
        g.drawScaledImage(GameScreen.backItemImage, this.centerX + 42 - 10, this.centerY + 30, 3);
        if (Highlighter.dragItem != null) {
            Highlighter.dragItem.drawButton(g, this.centerX, this.centerY - 30 + 5);
        }
        if (Highlighter.dragSourceA != null) {
            Highlighter.dragSourceA.drawButton(g, this.centerX - 42 + 10, this.centerY + 30);
        }
        if (Highlighter.bestItem != null) {
            Highlighter.bestItem.drawButton(g, this.centerX + 42 - 10, this.centerY + 30);
        }
        g.setColor(-1);
        if (this.dragSlot == 0) {
            // The 21x21 frame starts 11 px left and up from the slot centre, so it encloses the
            // centred slot image.
            g.drawRect(this.centerX - 11, this.centerY - 11 - 30 + 5, 21, 21);
        }
        if (this.dragSlot == 1) {
            g.drawRect(this.centerX - 42 - 11 + 10, this.centerY - 11 + 30, 21, 21);
        }
        if (this.dragSlot == 2) {
            g.drawRect(this.centerX + 42 - 11 - 10, this.centerY - 11 + 30, 21, 21);
        }
        g.setColor(-4034289);
        // This is a 1 px scroll track with a darker line on each side. The side lines are 1 px
        // shorter at both ends.
        g.fillRect(this.originX - 0 + this.contentWidth - 15, this.originY - 0 + this.barOffset + 2, 1, this.panelHeight - this.barOffset - 3);
        g.setColor(-11262464);
        g.fillRect(this.originX - 0 + this.contentWidth - 1 - 15, this.originY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        g.fillRect(this.originX - 0 + this.contentWidth + 1 - 15, this.originY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        if (Highlighter.tooltip != null) {
            Highlighter.tooltip.draw(g, this.centerX, this.centerY - 30);
        }
        // This repeats drawDrawables, but the overlays are placed on the three-slot layout instead
        // of the hexagon.
        final Highlighter highlighter = this;
        for (int k = 0; k < highlighter.drawables.size(); ++k) {
            final Actor2 actor2;
            if ((actor2 = (Actor2) highlighter.drawables.get(k)) != null) {
                actor2.draw(g);
            }
        }
        // The sprite overlays are drawn only after imagesLoaded is set. The drawables above are
        // drawn either way.
        if (!highlighter.imagesLoaded) {
            return;
        }
        final Image image = Sprites.getImage(37);
        final Image image2 = Sprites.getImage(42);
        try {
            if (image != null) {
                // imageFrame picks a frame from a vertical strip. With a frame height of 20, frame
                // 2 starts at y 40.
                g.drawImageRegion(image, 0, highlighter.imageFrame * Sprites.frameHeights[37], Sprites.frameWidths[37], Sprites.frameHeights[37], 0, highlighter.centerX, highlighter.centerY - 30 + 10, 3);
            }
            if (image2 == null) {
                return;
            }
            g.drawImageRegion(image2, 0, highlighter.imageFrame * Sprites.frameHeights[42], Sprites.frameWidths[42], Sprites.frameHeights[42], 0, highlighter.centerX - 42 + 10, highlighter.centerY + 30, 3);
            // The overlay on the right-hand slot is drawn only when bestItem is set.
            if (Highlighter.bestItem == null) {
                return;
            }
            g.drawImageRegion(image2, 0, highlighter.imageFrame * Sprites.frameHeights[42], Sprites.frameWidths[42], Sprites.frameHeights[42], 0, highlighter.centerX + 42 - 10, highlighter.centerY + 30, 3);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawUpgradePanel(final ScaledGraphics g) {
        final int top = (this.boxY + 2 - 0) * 1;
        final int boxX = this.boxX;
        final int widthInset = (this.frameWidth + 2 - 0) * 1;
        final int left = (this.originX - 0) * 1 + this.cellSize2 + 9;
        final int height = this.frameHeight - 4 - this.cellSize2 + 20;
        g.setColor(-13232632);
        g.fillRect(left, top, 135, height);
        g.setColor(-1596632);
        g.fillRect(left + 1, top + 1, 133, height - 2);
        g.setColor(-13232632);
        g.fillRect(left + 2, top + 2, 131, height - 4);
        g.setColor(-14864849);
        g.fillRect(left + 3, top + 3, 129, height - 6);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 7, boxX + widthInset - 1, top + height, 40);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 1, left, top + height, 36);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 0, left, top, 20);
        g.drawImageRegion(GameScreen.borderImages[6], 0, 0, 9, 9, 2, boxX + widthInset - 1, top, 24);
        g.drawImageRegion(GameScreen.borderImages[4], 0, 16, 16, 16, 2, -100, -100, 40);
        MainCanvas.resetViewport(g);
        int minEnergy;
        // at least 45 slots are always shown
        if ((minEnergy = Highlighter.bagItems.size()) < 45) {
            minEnergy = 45;
        }
        final int rows = minEnergy / this.columns;
        final int extraRow = (false || Player.minEnergy % this.columns != 0) ? 1 : 0;
        this.bottomGrid.configure(rows + extraRow + 3, this.cellSize + 2, this.buttonX[0] - 10, this.buttonY[0] - 0 + 9 + 10, this.columns * this.cellSize, 5 * this.cellSize, true, this.columns);
        this.bottomGrid.drawAt(g, this.buttonX[0] - 20, this.buttonY[0] - 3 + 6 + 20, 142, 54);
        for (int i = 0; i < minEnergy; ++i) {
            g.setColor(-14458807);
            g.drawRect(this.buttonX[0] - 0 + i % this.columns * this.cellSize + 2 - 5 - 10, this.buttonY[0] - 0 + i / this.columns * this.cellSize + 10 - 2 + 5 - 9 + 20, this.cellSize, this.cellSize);
        }
        for (int j = 0; j < Highlighter.bagItems.size(); ++j) {
            final Monster monster;
            if ((monster = (Monster) Highlighter.bagItems.get(j)) != null) {
                monster.drawIcon(g, this.buttonX[0] - 0 + j % this.columns * this.cellSize + 1, this.buttonY[0] - 0 + j / this.columns * this.cellSize + this.cellSize - 9 + 20);
            }
        }
        if (this.selectedIndex2 >= 0) {
            // Here the selected bag cell gets an arrow instead of the white frame used in the
            // expanded panel.
            drawIcon(g, this.buttonX[0] - 0 + this.selectedIndex2 % this.columns * this.cellSize + 2 - 2, 1 + this.buttonY[0] - 0 + this.selectedIndex2 / this.columns * this.cellSize + this.cellSize / 2 + 4 + 20 - 1, 3);
        }
        MainCanvas.resetViewport(g);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 1, this.originX - 0 + 1 + this.contentWidth - 15, this.originY - 0 + this.panelHeight, 36);
        g.drawImageRegion(GameScreen.borderImages[1], 0, 0, 8, 8, 0, this.originX - 0 + this.contentWidth + 1 - 15, this.originY - 0 + this.barOffset, 20);
        g.drawScaledImage(GameScreen.backItemImage, this.centerX, this.centerY, 3);
        g.drawScaledImage(GameScreen.imgHud, this.centerX, this.centerY, 3);
        // six slots on a circle of radius 40 around the panel centre
        for (int k = 0; k < 6; ++k) {
            // MathUtil.cos and sin results are divided by 1024, so they act as fixed-point
            // fractions with 1024 as 1.0. The angles run 30, 90, …, 330 degrees. For k = 1 (90
            // degrees) the offset is (0, 40), so that slot sits straight below the centre at left
            // + 67.
            g.drawScaledImage(GameScreen.backItemImage, MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2, 3);
            final Monster monster;
            if ((monster = (Monster) Highlighter.bagView.get(k)) != null) {
                monster.drawWideIcon(g, MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13);
            }
            // The three texts are placed right to left from labelOffsets[k], so each slot reads
            // columnWidths[k], then "/", then selectedIndex. labelOffsets, columnWidths and
            // bagView must each hold at least six entries.
            Fonts.labelFont.drawText(g, String.valueOf(this.selectedIndex), MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14 + this.labelOffsets[k], MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13 + 8, 0, false);
            Fonts.labelFont.drawText(g, "/", MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14 + this.labelOffsets[k] - 5, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13 + 8, 0, false);
            Fonts fonts = Fonts.valueFont;
            // The warning font is used when the slot's value is zero or below selectedIndex. For
            // example, 3 against 5 is drawn in warnFont, and 5 against 5 is not.
            if (this.columnWidths[k] < this.selectedIndex || this.columnWidths[k] == 0) {
                fonts = Fonts.warnFont;
            }
            fonts.drawText(g, String.valueOf(this.columnWidths[k]), MathUtil.cos(k * 60 + 30) * 40 / 1024 + left + 67 - 14 + this.labelOffsets[k] - 13, MathUtil.sin(k * 60 + 30) * 40 / 1024 + top + height / 2 - 13 + 8, 0, false);
        }
        // -1 means no equipped slot, and nothing is drawn in the centre.
        if (Highlighter.equippedSlot != -1) {
            final ImageEntry entry;
            // The image id is the slot plus Constants.equipImageBase, narrowed to short.
            if ((entry = ImageCache.get((short)(Highlighter.equippedSlot + Constants.equipImageBase))) != null && entry.image != null) {
                g.drawScaledImage(entry.image, this.centerX, this.centerY, 3);
            }
            else {
                // While the entry or its image is missing, a 12-frame strip from barnImage is
                // cycled by tick count. At tickCounter 25 it shows frame 1, at y = rowHeight.
                g.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, this.centerX, this.centerY, 3);
            }
        }
        g.setColor(-4034289);
        g.fillRect(this.originX - 0 + this.contentWidth - 15, this.originY - 0 + this.barOffset + 2, 1, this.panelHeight - this.barOffset - 3);
        g.setColor(-11262464);
        g.fillRect(this.originX - 0 + this.contentWidth - 1 - 15, this.originY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        g.fillRect(this.originX - 0 + this.contentWidth + 1 - 15, this.originY - 0 + this.barOffset + 2 + 1, 1, this.panelHeight - this.barOffset - 3 - 2);
        if (Highlighter.tooltip != null) {
            Highlighter.tooltip.draw(g, this.centerX, this.centerY);
        }
        this.drawDrawables(g);
    }

    private void drawDrawables(final ScaledGraphics g) {
        for (int i = 0; i < this.drawables.size(); ++i) {
            final Actor2 actor2;
            if ((actor2 = (Actor2) this.drawables.get(i)) != null) {
                actor2.draw(g);
            }
        }
        if (!this.imagesLoaded) {
            return;
        }
        final Image image = Sprites.getImage(37);
        final Image image2 = Sprites.getImage(42);
        try {
            if (image != null) {
                g.drawImageRegion(image, 0, this.imageFrame * Sprites.frameHeights[37], Sprites.frameWidths[37], Sprites.frameHeights[37], 0, this.centerX, this.centerY, 3);
            }
            if (image2 == null) {
                return;
            }
            for (int i = 0; i < 6; ++i) {
                // The six overlays follow the same 60 degree spacing as the slots, starting from
                // angleBase and sitting iconSize px from the centre.
                g.drawImageRegion(image2, 0, this.imageFrame * Sprites.frameHeights[42], Sprites.frameWidths[42], Sprites.frameHeights[42], 0, MathUtil.cos(i * 60 + this.angleBase) * this.iconSize / 1024 + this.centerX, MathUtil.sin(i * 60 + this.angleBase) * this.iconSize / 1024 + this.centerY, 3);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Screen that paints a framed panel whose middle section is chosen by mode (0 to 12), with the
	 * gold, secondary value and bar overlays on top.
	 */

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
			leftX = originX + cellSize2 + 8;
			rightX = originX;
			// With a pointer, the width runs up to the command button area. Otherwise it is the
			// panel width minus the slot column.
			if(MainCanvas.pointerEnabled)
				width = anchorX + contentWidth - leftX - 1;
			else
				width = panelWidth - cellSize2 - 8;
			MainCanvas.resetViewport(g);
			if(MainCanvas.screenWidth > 200) {
				g.setColor(-11262464);
				g.drawRect(originX, originY + barOffset, cellSize2 + 6, (panelHeight - barOffset) - 1);
				g.drawRect(originX + 2, originY + barOffset + 2, cellSize2 + 2, (panelHeight - barOffset) - 5);
				// The same 8x8 corner piece is drawn four times, with different transforms and
				// anchors, one per frame corner.
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, originX + cellSize2 + 6, originY + panelHeight - 1, 40);
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, originX, originY + panelHeight - 1, 36);
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, originX, originY + barOffset, 20);
				g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, originX + cellSize2 + 6, originY + barOffset, 24);
				drawFrame(g, originX + cellSize2 + 6, originY + barOffset, width + 2, (panelHeight - barOffset) - 1);
				// The inner frame gets its own corners only when no detail overlay will be painted
				// over it.
				if(!needsRedraw()) {
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, (originX + cellSize2 + 8 + width) + 1, originY + panelHeight, 40);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, (originX + cellSize2 + 8) - 2, originY + panelHeight, 36);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, (originX + cellSize2 + 8) - 2, originY + barOffset, 20);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, (originX + cellSize2 + 8 + width) + 1, originY + barOffset, 24);
				}
				g.setColor(-4034289);
				g.drawRect(originX + 1, originY + barOffset + 1, cellSize2 + 4, (panelHeight - barOffset) - 3);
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
						int rows = (itemList2.size() / columns) + (itemList2.size() % columns != 0 ? 1 : 0);
						// The grid takes the bottom five slot rows of the panel, plus a 4-pixel
						// margin. The scroller viewport is 5 * slotSize tall.
						int top = originY + panelHeight - 5 * cellSize2 - 4;
						itemGrid.configure(rows, cellSize2, leftX + 2, top, columns * cellSize2, 5 * cellSize2, true, columns);
						itemGrid.drawAt(g, itemGrid.left - 1, itemGrid.top, itemGrid.right + 2, itemGrid.bottom + 2);
						// All fills are drawn before any border, so a later cell's fill never
						// covers an earlier cell's outline.
						for(int i = 0; i < itemList2.size(); i++) {
							g.setColor(-16114410);
							g.fillRect(leftX + (i % columns) * cellSize2 + 2, top + (i / columns) * cellSize2, cellSize2, cellSize2);
						}
						for(int i = 0; i < itemList2.size(); i++) {
							g.setColor(-14458807);
							g.drawRect(leftX + (i % columns) * cellSize2 + 2, top + (i / columns) * cellSize2, cellSize2, cellSize2);
							if(i < itemList2.size())
								((Monster)itemList2.get(i)).drawIcon(g, leftX + (i % columns) * cellSize2 + cellSize2 / 2 + 3, top + (i / columns) * cellSize2 + cellSize2 / 2);
						}
						// The highlight is drawn only when spareIndex is a valid entry index, so
						// -1 draws nothing.
						if(Layout.spareIndex >= 0 && Layout.spareIndex < itemList2.size())
							drawIcon(g, leftX + (Layout.spareIndex % columns) * cellSize2 + 2 + cellSize2 / 2, top + (Layout.spareIndex / columns) * cellSize2 + cellSize2 / 2, 3);
						MainCanvas.resetViewport(g);
						drawFrame(g, itemGrid.left - 3, itemGrid.top - 3, itemGrid.right + 7, itemGrid.bottom + 6);
						break;
					}
					case 1: {
						// Mode 1 lays out one cell per bag entry (Actor.inventory), each with its icon.
						int rows = (Actor.inventory.size() / columns) + (Actor.inventory.size() % columns != 0 ? 1 : 0);
						int top = originY + panelHeight - 5 * cellSize2 - 4;
						itemGrid.configure(rows, cellSize2, leftX + 2, top, columns * cellSize2, 5 * cellSize2, true, columns);
						itemGrid.drawAt(g, itemGrid.left - 1, itemGrid.top, itemGrid.right + 2, itemGrid.bottom + 2);
						for(int i = 0; i < Actor.inventory.size(); i++) {
							g.setColor(-16114410);
							g.fillRect(leftX + (i % columns) * cellSize2 + 2, top + (i / columns) * cellSize2, cellSize2, cellSize2);
						}
						for(int i = 0; i < Actor.inventory.size(); i++) {
							g.setColor(-14458807);
							g.drawRect(leftX + (i % columns) * cellSize2 + 2, top + (i / columns) * cellSize2, cellSize2, cellSize2);
							if(i < Actor.inventory.size())
								((Monster)Actor.inventory.get(i)).drawIcon(g, leftX + (i % columns) * cellSize2 + cellSize2 / 2 + 3, top + (i / columns) * cellSize2 + cellSize2 / 2);
						}
						if(Layout.spareIndex >= 0 && Layout.spareIndex < Actor.inventory.size())
							drawIcon(g, leftX + (Layout.spareIndex % columns) * cellSize2 + 2 + cellSize2 / 2, top + (Layout.spareIndex / columns) * cellSize2 + cellSize2 / 2, 3);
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
										b2.costGrid.configure((len + 1) / 3, 40, b2.buttonX[0] + 5 - 15, (b2.buttonY[0] + (b2.cellSize2 << 1)) - 15, b2.frameWidth + 20 + b2.cellSize2, b2.cellSize2 * 5, true, 3);
										b2.costGrid.drawAt(g2, b2.buttonX[0] - b2.cellSize2 / 2, (b2.buttonY[0] + b2.cellSize2) + 7, b2.frameWidth + 20 + b2.cellSize2, b2.cellSize2 * 5 - 10);
										for(int i = 0; i < len; i++) {
											g2.drawImageRegion(GameScreen.buttonImages[3], 0, h, w, h, 0, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.cellSize2 << 1), 3);
											if(Layout.spareIndex == i)
												drawIcon(g2, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.cellSize2 << 1), 1);
											ImageEntry loaded;
											// The image id adds 200 when the slot id is -1. Until
											// the image is loaded, one of 12 rowHeight-tall frames
											// of barnImage is shown, chosen by tickCounter, as a
											// placeholder.
											if((loaded = ImageCache.get((short) (((StageData)GameScreen.itemDefs.get(i)).level + (Actor.slotIds[i] == -1 ? 200 : 0) + Constants.imageOffset))) != null && loaded.image != null)
												g2.drawScaledImage(loaded.image, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.cellSize2 << 1), 3);
											else
												g2.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, b2.buttonX[i] + 5, b2.buttonY[i] + (b2.cellSize2 << 1), 3);
										}
										MainCanvas.resetViewport(g2);
										FontSet.caption.drawText(g2, Strings.title, b2.buttonX[1] + b2.cellSize2 / 4, b2.buttonY[0], 2);
										Fonts.sizes[1].drawText(g2, (new StringBuffer()).append(Actor.actorName).toString(), b2.buttonX[1] + b2.cellSize2 / 4 + 20, b2.buttonY[0], 0, false);
										g2.setColor(-1136094);
										g2.fillRect(b2.buttonX[0], b2.buttonY[0] + b2.cellSize2 - 3, b2.frameWidth + 20, 1);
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
									drawFrame(g, leftX - 1, originY + barOffset, cellSize2 * columns + 7, panelHeight - barOffset);
							}
							break;
						}
						int top = originY + barOffset + 6;
						// Each label row is 50 pixels tall, with one row per entry of
						// activeLabels.
						itemGrid.configure(activeLabels.length, 50, leftX - 1, top, columns * cellSize2, (panelHeight - barOffset) - 6, true, 0);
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
						drawFrame(g, leftX - 1, originY + barOffset, cellSize2 * columns + 7, panelHeight - barOffset);
						break;
					}
					// The upgrade (8) shows its pieces, stones and rate; the combine (9) its ring of shards.
					case 8:
						drawInventory(g);
						break;
					case 9:
						drawUpgradePanel(g);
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
						int innerX = originX + cellSize2 + 9;
						int h = frameHeight - 4 - cellSize2 + 20;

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
						// 30, 90, ... 330. The division by 1024 scales the MathUtil result down to
						// pixels. innerX + 67 is about half the 135-pixel box width.
						for(int i = 0; i < 6; i++) {
							g2.drawScaledImage(GameScreen.backItemImage, MathUtil.cos((i * 60) + 30) * 40 / 1024 + innerX + 67, MathUtil.sin((i * 60) + 30) * 40 / 1024 + y + h / 2, 3);
							Monster monster;
							if(b2.classType == 0 && (monster = (Monster) bagView.get(i)) != null)
								monster.drawWideIcon(g2, (MathUtil.cos((i * 60) + 30) * 40 / 1024 + innerX + 67) - 14, (MathUtil.sin((i * 60) + 30) * 40 / 1024 + y + h / 2) - 13);
							if(b2.classType == 1 && b2.slotItems[i] != null)
								b2.slotItems[i].drawTinyIcon(g2, b2.iconXs[i], b2.iconYs[i]);
							Fonts font = Fonts.bright;
							// A slot's count is drawn dim when its columnWidths entry is zero or
							// below selectedIndex.
							if(b2.columnWidths[i] < b2.selectedIndex || b2.columnWidths[i] == 0)
								font = Fonts.dim;
							font.drawText(g2, String.valueOf(b2.selectedIndex), (MathUtil.cos((i * 60) + 30) * 40 / 1024 + innerX + 67 - 14 + b2.labelOffsets[i]) - 13, (MathUtil.sin((i * 60) + 30) * 40 / 1024 + y + h / 2 - 13 + 8), 0, false);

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
								if((entry = ImageCache.get((short) (equippedSlot + Constants.itemOffset))) != null && entry.image != null)
									g2.drawScaledImage(entry.image, b2.centerX, b2.centerY, 3);
								else
									g2.drawImageRegion(GameScreen.barnImage, 0, MainCanvas.tickCounter % 12 * LoadingScreen.rowHeight, LoadingScreen.textWidth, LoadingScreen.rowHeight, 0, b2.centerX, b2.centerY, 3);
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
						if(goldAmount > 0) {
							// A goldMax of 1 picks the upper 7-pixel row of the arrow image; any
							// other value picks the lower row.
							g2.drawImageRegion(GameScreen.arrowImage2, 0, goldKind == 1 ? 0 : 7, 9, 7, 0, b2.buttonPositions[1][0] - 15 - 58, b2.buttonPositions[1][1] + 19 + 15, 0);
							Fonts.medium.drawText(g2, Constants.formatValue((long) goldAmount), b2.buttonPositions[1][0] - 5 - 58, b2.buttonPositions[1][1] + 18 + 15, 0, false);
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
			e.printStackTrace();
		}
		MainCanvas.resetViewport(g);
		int offsetY;
		// The title strip above the grid appears only in modes 0 and 1 and in phase three.
		if(mode == 0 || mode == 1 || isInPhaseThree()) {
			offsetY = panelHeight - 5 * cellSize2 - 9 - barOffset;
			// Without help arrows, the title moves 3 pixels down.
			int i = 3;
			if(hasHelp) {
				i = 0;
				// The arrows move outward by fadeTicksLeft and pulseTicks to animate.
				g.drawScaledImage(GameScreen.arrowBigImages[0], (contentTop - fadeTicksLeft) + 6, originY + barOffset + offsetY / 2, 6);
				int w = ScaledGraphics.getImageWidth(GameScreen.arrowBigImages[0]);
				int h = ScaledGraphics.getImageHeight(GameScreen.arrowBigImages[0]);
				g.drawImageRegion(GameScreen.arrowBigImages[0], 0, 0, w, h, 2, ((contentTop + columns * cellSize2) + pulseTicks) - 6, originY + barOffset + offsetY / 2, 10);
			}
			if(!isInPhaseThree())
				FontSet.caption.drawText(g, title, (contentTop + (cellSize2 * columns + 7) / 2) - 3, (originY + barOffset + offsetY / 2 - 6) + i - 1, 2);
			else if(tabIndex < labelTexts.length)
				FontSet.caption.drawText(g, labelTexts[tabIndex], (contentTop + (cellSize2 * columns + 7) / 2) - 3, ((originY + barOffset + offsetY / 2 - 6) + 1) + i - 1, 2);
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
			if(GameScreen.player.hp > 0) {
				int j;
				// Long arithmetic keeps hp * 60 from overflowing. The fill is clamped to
				// 1..60 pixels, so any positive hp shows at least one pixel; 30 of 120 fills
				// 15. This runs outside the try, so a zero maxHp throws out of paint.
				if((j = (int) (GameScreen.player.hp * 60L / GameScreen.player.maxHp)) <= 0)
					j = 1;
				else if(j > 60)
					j = 60;
				g.drawImageRegion(GameScreen.barImages[1], 0, 0, j, ScaledGraphics.getImageHeight(GameScreen.barImages[1]) / 2, 0, x + 1, offsetY + 1, 0);
			}
			if(GameScreen.player.mp > 0) {
				int j;
				// Same 1..60 pixel clamp as the hp bar, but in int arithmetic, so mp *
				// 60 must fit in an int.
				if((j = GameScreen.player.mp * 60 / GameScreen.player.maxMp) <= 0)
					j = 1;
				else if(j > 60)
					j = 60;
				g.drawImageRegion(GameScreen.barImages[1], 0, ScaledGraphics.getImageHeight(GameScreen.barImages[1]) / 2, j, ScaledGraphics.getImageHeight(GameScreen.barImages[1]) / 2, 0, x + 1, offsetY + 11, 0);
			}
			Fonts.medium.drawText(g, (new StringBuffer()).append(GameScreen.player.hp).append("/").append(GameScreen.player.maxHp).toString(), x + 30, offsetY, 2, false);
			Fonts.medium.drawText(g, (new StringBuffer()).append(GameScreen.player.mp).append("/").append(GameScreen.player.maxMp).toString(), x + 30, offsetY + 10, 2, false);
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
			drawTextLines(g, anchorX, originY + anchorY - (lines.length << 3));
		drawSlots(g);
		// The base screen paints last, so its content lies over everything drawn here.
		super.paint(g);
	}

	private void drawSlots(ScaledGraphics g) {
		MainCanvas.resetViewport(g);
		this.mainScrollBar.configure(this.pageCount, 30, this.originX, this.originY + 37, 30, this.panelHeight - 48, true, 1);
		this.mainScrollBar.drawAt(g, this.originX, this.originY + 48, 30, this.panelHeight - 50);
		// Modes 8 to 11 draw no slot icons and no highlight.
		if (this.mode != 8 && this.mode != 9 && this.mode != 10 && this.mode != 11) {
			for (int slot = 0; slot < this.pageCount; ++slot) {
				if (this.itemCounts[slot] != -1) {
					// horseImage holds eight equal strips stacked vertically, and itemCounts[slot]
					// picks one. For example, a 160 px image gives 20 px strips, so index 3 starts
					// at y 60. Rows start 2 px lower on screens wider than 200.
					g.drawImageRegion(GameScreen.horseImage, 0, this.itemCounts[slot] * (ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8), ScaledGraphics.getImageWidth(GameScreen.horseImage), ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + slot * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
				} else {
					g.drawImageRegion(GameScreen.peticonImage, 0, 0, 22, 22, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + 5 * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
				}
			}
		}

		if (this.mode < this.itemCounts.length && this.mode != -1 && this.mode != 8 && this.mode != 9 && this.mode != 10 && this.mode != 11) {
			byte shift = 0;
			// With help shown under pointer input, the highlight moves down one row.
			if (this.hasHelp && MainCanvas.pointerEnabled) {
				shift = 1;
			}

			// imgSpark is cut using horseImage's width and strip height, so it must share
			// horseImage's layout of eight equal horizontal strips.
			g.drawImageRegion(GameScreen.imgSpark, 0, this.itemCounts[this.mode + shift] * (ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8), ScaledGraphics.getImageWidth(GameScreen.horseImage), ScaledGraphics.getImageHeight(GameScreen.horseImage) / 8, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + (this.mode + shift) * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
		} else if (this.mode != -1 && this.mode != 8 && this.mode != 9 && this.mode != 10 && this.mode != 11) {
			// When mode is past the slot list, frame clickMode of peticonImage's 22 px frames is
			// drawn instead.
			g.drawImageRegion(GameScreen.peticonImage, 0, this.clickMode * 22, 22, 22, 0, this.originX + this.cellSize2 / 2 + 3, this.originY + 5 * this.cellSize2 + this.barOffset + this.cellSize2 / 2 + (MainCanvas.screenWidth > 200 ? 10 : 8), 3);
		}

		MainCanvas.resetViewport(g);
	}

	/**
	 * Draws three nested 1 px rectangles, dark outside and inside with a light one between.
	 */
	private static void drawFrame(ScaledGraphics g, int x, int y, int w, int h) {
		g.setColor(-9751532); // outer frame
		g.drawRect(x, y, w, h);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(-4034289);
		g.drawRect(x + 1, y + 1, w - 2, h - 2); // line between the two outer rects
	}

	private void loadText() {
		this.confirmed = true;

		closeButton.text = Strings.confirmLabel;
		this.flagD = true;
		// The 15 px margin fits text drawn 10 px in. drawTextLines reads lines, so this must run
		// first.
		this.lines = FontSet.defaultFont.wrap(this.confirmMessage, this.contentWidth - 15);
	}

	// draws a bordered box from y down to the bottom of the content area and the wrapped lines inside it
	private void drawTextLines(ScaledGraphics g, int x, int y) {
		int width = this.contentWidth;
		// This runs from y to the bottom of the content area. Only the top edge gets the three
		// bevel lines.
		int height = this.anchorY + this.contentHeight - y;
		g.setColor(-9751532);
		g.fillRect(x + 2, y, width - 4, 1);
		g.setColor(-4034289);
		g.fillRect(x + 1 + 2, y + 1, width - 2 - 4, 1);
		g.setColor(-9751532);
		g.fillRect(x + 2 + 1, y + 2, width - 4 - 2, 1);
		g.setColor(-16114410);
		g.fillRect(x + 3 + 2, y + 3, width - 6 - 2, height - 6);

		for (int row = 0; row < this.lines.length; ++row) {
			FontSet.defaultFont.drawString(g, this.lines[row], x + 10, y + 10 + row * 15, 0);
		}

	}

	private void paintDetail(ScaledGraphics g) {
		// The whole panel is skipped while mode 8 shows a tooltip.
		if (this.mode != 8 || tooltip == null) {
			MainCanvas.resetViewport(g);
			boolean framed = MainCanvas.pointerEnabled;
			if (this.dirty || this.fromTop && MainCanvas.pointerEnabled) {
				framed = true;
			}

			// Four fills, each inset 1 px, leave three 1 px borders around the dark interior.
			if (framed) {
				g.setColor(-9751532);
				g.fillRect(this.anchorX, this.anchorY, this.contentWidth, this.contentHeight);
				g.setColor(-4034289);
				g.fillRect(this.anchorX + 1, this.anchorY + 1, this.contentWidth - 2, this.contentHeight - 2);
				g.setColor(-9751532);
				g.fillRect(this.anchorX + 2, this.anchorY + 2, this.contentWidth - 4, this.contentHeight - 4);
				g.setColor(-16114410);
				g.fillRect(this.anchorX + 3, this.anchorY + 3, this.contentWidth - 6, this.contentHeight - 6);
				if (MainCanvas.pointerEnabled) {
					// One 8x8 corner tile serves all four corners, each with its own transform and
					// an anchor matching that corner.
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 7, this.anchorX + this.contentWidth, this.anchorY + this.contentHeight, 40);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 1, this.anchorX, this.anchorY + this.contentHeight, 36);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 0, this.anchorX, this.anchorY, 20);
					g.drawImageRegion(GameScreen.bdImages[1], 0, 0, 8, 8, 2, this.anchorX + this.contentWidth, this.anchorY, 24);
				}
			}

			if (!this.dirty) {
				MainCanvas.resetViewport(g);
				// Buttons appear only under pointer input, with no overlay and no animation
				// running.
				if (this.actionMenu != null && MainCanvas.pointerEnabled && this.actionMenu.size() > 0 && MainCanvas.overlay == null && !MainCanvas.animations.active) {
					for (int index = 0; index < this.actionMenu.size(); ++index) {
						Button button;
						if ((button = (Button) this.actionMenu.get(index)) != null) {
							button.paint(g);
						}
					}
				}
			} else {
				int offsetY = 0;
				// For example, cursor 3, buttonOffset 2 and extraRight 5 give 3 + 4 + 1 + 1 = 9
				// rows.
				int rowCount = this.cursor + (this.buttonOffset << 1) + (this.extraRight > 0 ? 1 : 0) + 1;
				// Eight pixels go to the border, and Layout.labelOffset is kept clear when a
				// cancel label is shown with pointer input.
				int listHeight = this.contentHeight - 8 - (MainCanvas.pointerEnabled && !this.cancelCommand.text.equals("") ? Layout.labelOffset : 0);
				boolean pointer = MainCanvas.pointerEnabled;
				this.rowScrollBar.configure(rowCount, this.lastMenu, this.anchorX, this.anchorY, this.contentWidth, listHeight, true, 0);
				this.rowScrollBar.drawAt(g, this.rowScrollBar.left, this.rowScrollBar.top + 2, this.rowScrollBar.right, this.rowScrollBar.bottom + 4);

				// A null row, or one with no lines, becomes a separator one lastMenu high.
				for (int index = 0; index < this.activeList.size(); ++index) {
					TextRow row;
					if ((row = (TextRow) this.activeList.get(index)) != null && row.lines != null) {
						FontSet font = row.font;
						// For these modes the second row is preceded by one or two icon bars, each
						// taking a lastMenu-high row. offsetY grows first, so the icons sit on the
						// new row. Icons are 10x10 tiles spaced 11 px apart, starting at anchorX +
						// 15.
						if (index == 1 && (this.mode == 1 || this.mode == 0 || this.mode == 2 || this.mode == 8 || this.mode == 10 || this.mode == 11) && (this.cardLevel > 0 || this.halfPad > 0)) {
							offsetY += this.lastMenu;
							// Full icons are drawn only when cardRank > 1; otherwise the flagA
							// icon takes the first slot.
							if (this.cardRank > 1) {
								for (int icon = 0; icon < this.cardLevel; ++icon) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 0, 10, 10, 0, this.anchorX + 15 + icon * 11, this.anchorY + offsetY + 3, 3);
								}
							}

							if (this.flagA) {
								g.drawImageRegion(GameScreen.iconBarImage, 0, 40, 10, 10, 0, this.anchorX + 15 + (this.cardRank > 1 ? this.cardLevel * 11 : 0), this.anchorY + offsetY + 3, 3);
							}

							if (this.flagB) {
								// This is a three-step trail: tile 10 at iconOffset, tile 20 one
								// slot back and tile 30 two back, each drawn only while inside
								// 0..cardLevel-1. For example, with cardLevel 3 and iconOffset 4,
								// only slot 2 gets tile 30.
								if (this.iconOffset < this.cardLevel) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 10, 10, 10, 0, this.anchorX + 15 + this.iconOffset * 11, this.anchorY + offsetY + 3, 3);
								}

								if (this.iconOffset > 0 && this.iconOffset < this.cardLevel + 1) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 20, 10, 10, 0, this.anchorX + 15 + (this.iconOffset - 1) * 11, this.anchorY + offsetY + 3, 3);
								}

								if (this.iconOffset >= 2 && this.iconOffset < this.cardLevel + 2) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 30, 10, 10, 0, this.anchorX + 15 + (this.iconOffset - 2) * 11, this.anchorY + offsetY + 3, 3);
								}
							}

							// The second bar follows the same rules, using halfPad, padRemainder,
							// flagE, secondBlink and gapSize.
							if (this.halfPad > 0) {
								offsetY += this.lastMenu;
								if (this.padRemainder > 1) {
									for (int icon = 0; icon < this.halfPad; ++icon) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 0, 10, 10, 0, this.anchorX + 15 + icon * 11, this.anchorY + offsetY + 3, 3);
									}
								}

								if (this.flagE) {
									g.drawImageRegion(GameScreen.iconBarImage, 0, 40, 10, 10, 0, this.anchorX + 15 + (this.padRemainder > 1 ? this.halfPad * 11 : 0), this.anchorY + offsetY + 3, 3);
								}

								if (this.isBusy) {
									if (this.gapSize < this.halfPad) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 10, 10, 10, 0, this.anchorX + 15 + this.gapSize * 11, this.anchorY + offsetY + 3, 3);
									}

									if (this.gapSize > 0 && this.gapSize < this.halfPad + 1) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 20, 10, 10, 0, this.anchorX + 15 + (this.gapSize - 1) * 11, this.anchorY + offsetY + 3, 3);
									}

									if (this.gapSize >= 2 && this.gapSize < this.halfPad + 2) {
										g.drawImageRegion(GameScreen.iconBarImage, 0, 30, 10, 10, 0, this.anchorX + 15 + (this.gapSize - 2) * 11, this.anchorY + offsetY + 3, 3);
									}
								}
							}
						}

						if (row.lines != null && row.lines[row.lines.length - 1] != null && font != null && row.lines[row.lines.length - 1] != null) {
							// lineIndex 3 switches the row to accentFont, while other non-negative
							// values index arImages for an image after the last line.
							if (row.lineIndex >= 0 && row.lineIndex == 3) {
								font = FontSet.accentFont;
							}

							// This is measured before the highlight swap below, with the font
							// chosen so far.
							int lastWidth = font.stringWidth(row.lines[row.lines.length - 1]);

							for (int line = 0; line < row.lines.length; ++line) {
								// Once switched, the font stays highlightFont for the rest of this
								// row.
								if (this.bathing && index == 0 && font == FontSet.defaultFont) {
									font = FontSet.highlightFont;
								}

								font.drawString(g, row.lines[line], this.anchorX + 10, this.anchorY + 10 + offsetY, 0);
								offsetY += this.lastMenu;
							}

							if (row.lineIndex >= 0 && row.lineIndex != 3) {
								// offsetY has already moved past the last line, so subtracting
								// lastMenu puts the image on that line, 1 px after its text.
								g.drawScaledImage(GameScreen.arImages[row.lineIndex], this.anchorX + 10 + lastWidth + 1, this.anchorY + 12 + offsetY - this.lastMenu, 0);
							}
						}
					} else {
						// separator line between rows
						offsetY = offsetY + this.lastMenu / 2;
						g.setColor(-1136094);
						g.fillRect(this.anchorX + 15, this.anchorY + 10 + offsetY, this.contentWidth - 30, 1);
						offsetY += this.lastMenu / 2;
					}
				}

				MainCanvas.resetViewport(g);
				if (this.canBackOut) {
					g.drawScaledImage(GameScreen.arImages[2], this.anchorX + this.contentWidth - 3, this.anchorY + this.contentHeight - 13, 24);
					g.drawImageRegion(GameScreen.arImages[2], 0, 0, 7, 5, 3, this.anchorX + this.contentWidth - 3, this.anchorY + 5, 24);
				}

				MainCanvas.resetViewport(g);
				if (this.actionMenu != null && MainCanvas.pointerEnabled && this.actionMenu.size() > 0 && MainCanvas.overlay == null && !MainCanvas.animations.active) {
					for (int index = 0; index < this.actionMenu.size(); ++index) {
						Button button;
						if ((button = (Button) this.actionMenu.get(index)) != null) {
							button.paint(g);
						}
					}
				}
			}

		}
	}

	/**
	 * Only ASCII '0' to '9' count.
	 */
	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Paged cell grid driven by pointer or keys. The shared cursor is Layout.spareIndex, where -1
	 * means nothing selected or the header row.
	 */

    /**
     * Runs only while no overlay is shown and the mode is not 8. Order: pointer hits, then the
     * OK-key release, then scroller updates, then one direction key per frame, then recentring,
     * then the base class.
     */
    public final void handleInput() {
        if (MainCanvas.overlay == null && this.mode != 8) {
            if (MainCanvas.pointerEnabled) {
                Highlighter self = this;
                block: {
                    // While delayTicks is zero or more, all pointer hit tests are skipped and the
                    // counter drops by one. A value of N therefore mutes pointer input for N + 1
                    // frames, but updatePointer below still runs.
                    if (delayTicks >= 0) {
                        delayTicks--;
                    } else if (MainCanvas.overlay == null && this.mode != 8) {
                        flipped = false;
                        int iconSize = ScaledGraphics.getImageWidth(Assets.buttonIcons[4]);
                        // Halving before adding drops one pixel when the sum is odd. For originY +
                        // barOffset - 14 = 31, y is 15 + 15 - 6 = 24.
                        if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2
                                + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0)
                                && MainCanvas.isPointerNearStart()) {
                            flipped = true;
                            if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                resetState();
                                // Clearing pointerActive[0] consumes the release, so the later hit
                                // tests in this frame, which all require it, cannot fire on the
                                // same tap.
                                MainCanvas.pointerActive[0] = false;
                            }
                        }
                        if (cancelCommand != null) {
                            // The cancel button is never drawn as selected here. A release inside
                            // its bounds triggers it.
                            cancelCommand.selected = false;
                            if (MainCanvas.isPointerHit(cancelCommand.posX, cancelCommand.posY,
                                    cancelCommand.width, cancelCommand.height, 0) && MainCanvas.isPointerNearStart()) {
                                cancelCommand.selected = false;
                                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                    cancelCommand.trigger();
                                }
                            }
                        }
                        // Left edge of the cell grid. Example: originX 0, panelWidth 240, 7
                        // columns of 30 px gives 240 - 7 - 210 = 23. The left arrow's hit box then
                        // starts at 23 - 15 = 8 and is 25 px wide. The right arrow's starts at 23
                        // + 210 - 40 = 193 and is 30 px wide.
                        int arrowX = originX +
                                panelWidth - 7 - columns * cellSize2;
                        if (this.mode != 0 && (!dialogOpen || this.mode != 1)) {
                            if (this.mode == 3) {
                                if (hasHelp) {
                                    if (MainCanvas.isPointerNearStart()) {
                                        if (MainCanvas.isPointerHit(arrowX - 15, originY + barOffset + 3, 25, 28, 0)) {
                                            if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                                flagH = true;
                                                flagG = false;
                                                fadeTicksLeft = 5;

                                                // The pointer arrows clamp tabIndex to 0 ..
                                                // labelTexts.length - 1 and never wrap.
                                                --tabIndex;
                                                if (tabIndex < 0) {
                                                    tabIndex = 0;
                                                }
                                                resetLayout();
                                                selectFirstEntry();
                                                lastSelection = -1;
                                                Layout.spareIndex = -1;
                                                MainCanvas.pointerActive[0] = false;
                                            }
                                        } else if (MainCanvas.isPointerHit(
                                                arrowX + cellSize2 * columns - 40,
                                                originY + barOffset + 3, 30, 28, 0)
                                                && MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            flagH = true;
                                            flagG = false;
                                            pulseTicks = 5;

                                            ++tabIndex;
                                            if (tabIndex > labelTexts.length - 1) {
                                                tabIndex = labelTexts.length - 1;
                                            }
                                            resetLayout();
                                            selectFirstEntry();
                                            lastSelection = -1;
                                            Layout.spareIndex = -1;
                                            MainCanvas.pointerActive[0] = false;
                                        }
                                    }
                                    if (Layout.spareIndex != -1) {
                                        itemIndex = Layout.spareIndex;
                                        if (bagSlots != null &&
                                                tabIndex >= 0 && tabIndex < bagSlots.length) {
                                            PacketInfo info = (PacketInfo) bagSlots[tabIndex]
                                                    .get(itemIndex);

                                            ItemList details = new ItemList();
                                            if (info != null) {
                                                details.add(new TextRow(new String[]{info.name}, 0));
                                                String[] lines = MathUtil.split(info.description, "\n");

                                                // An exception inside the loop stops adding rows.
                                                // Rows added so far are kept, and the panel is still
                                                // laid out below.
                                                try {
                                                    for (int li = 0; li < lines.length; li++) {
                                                        if (lines[li].length() > 5) {
                                                            // a leading digit selects the row style
                                                            byte style = (byte) (lines[li].charAt(0) - '0');
                                                            if (!isDigit(lines[li].charAt(0))) {
                                                                style = 0;
                                                            } else {
                                                                lines[li] = lines[li].substring(1);
                                                            }
                                                            details.add(new TextRow(new String[]{lines[li]}, style));
                                                        }
                                                    }
                                                } catch (Exception ignored) {}
                                            }
                                            layoutItems(details, this.anchorX, this.anchorY, true, false);
                                            // Resetting the index means the detail panel is built
                                            // once per pick rather than every frame.
                                            Layout.spareIndex = -1;
                                            this.actionMenu.clear();
                                            this.actionMenu.add(backCommand);
                                            // The info command is offered only for entries whose
                                            // length is 2. Back is always offered.
                                            if ((info != null) &&
                                                    (info.length == 2)) {
                                                this.actionMenu.add(infoCommand);
                                            }
                                            this.updateButtonPositions();
                                        }
                                    }
                                } else if (this.fromTop) {
                                    // While a drag is in progress, the rest of the pointer block
                                    // is skipped for this frame.
                                    if (MainCanvas.pointerPressed[0] && !MainCanvas.isPointerNearStart()) {
                                        break block;
                                    }
                                    if (fromTop) {
                                        // Parking the cancel button at (-100, -100) moves it off
                                        // screen, so the cancel hit test at the top of this method
                                        // cannot match it on later frames.
                                        cancelCommand.setPosition(-100, -100);
                                    }
                                    // A finger held on a skill acts when it lifts, so the number prompt it
                                    // opens is not closed by that same lift (OptionDialog.update).
                                    if (MainCanvas.pointerEnabled
                                            && MainCanvas.isPointerHit(buttonX[0] - (cellSize2 / 2), buttonY[0] + cellSize2 + 7,
                                                    frameWidth + 20 + cellSize2, cellSize2 * 5 - 10, 0)
                                            && costGrid.selectedIndex != -1 && !MainCanvas.pointerPressed[0]) {
                                        if (Layout.spareIndex !=
                                                costGrid.selectedIndex) {
                                            setupButtons();
                                            initInputField();
                                            Layout.spareIndex = costGrid.selectedIndex;
                                        }
                                        cancelCommand.trigger();
                                    }
                                } else if (canEquip) {
                                    int frameW = ScaledGraphics.getImageWidth(Assets.menuFrame);
                                    int halfFrameH = ScaledGraphics.getImageHeight(Assets.menuFrame) / 2;
                                    // Centres the menu frame 3 cells to the right of the grid's
                                    // left edge. 6 * cellSize2 / 2 always equals 3 * cellSize2,
                                    // because the product is even.
                                    int listX = originX + panelWidth - 7 -
                                            columns * cellSize2 -
                                            frameW / 2 + 6 * cellSize2 / 2;

                                    int listY = originY + barOffset + 16 - halfFrameH;
                                    // Rows are 22 px on screens narrower than 200 px, otherwise
                                    // 30. The row index is the pointer's offset divided by row
                                    // height: 65 px below listY with 30 px rows gives row 2.
                                    int rowHeight = MainCanvas.screenWidth < 200 ? 22 : 30;
                                    if (MainCanvas.isPointerHit(listX, listY, frameW, hintLabels.length * rowHeight, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        Layout.spareIndex = (MainCanvas.pointerY[0] - listY) / rowHeight;
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            // Two-tap rule used throughout: the first tap on an
                                            // index sets up its buttons and records it in
                                            // lastSelection. A second tap on the same index
                                            // triggers cancel.
                                            if (this.lastSelection != Layout.spareIndex) {
                                                this.setupButtons();
                                                this.lastSelection = Layout.spareIndex;
                                            } else {
                                                this.cancelCommand.trigger();
                                            }
                                        }
                                    }
                                }
                                this.isAlternate = false;
                                if (this.expanded) {
                                    int halfIconH = ScaledGraphics.getImageHeight(Assets.buttonIcons[4]) / 2;
                                    if (MainCanvas.isPointerHit(0 - iconSize - 2, -22,
                                            ScaledGraphics.getImageWidth(Assets.buttonIcons[4]), halfIconH, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        this.isAlternate = true;
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            this.resetState();
                                            this.itemGrid.reset();
                                            this.lastSelection = -1;
                                            Layout.spareIndex = -1;
                                        }
                                    }
                                }
                            } else if (this.mode == 1) {
                                for (int ci = 0; ci < self.actionMenu.size(); ci++) {
                                    Button cmd;
                                    if (((cmd = (Button) self.actionMenu.get(ci)) != null) &&
                                            (self.refreshKey(cmd))) {
                                        // The release is cleared before triggering, so the cell
                                        // loop below cannot also act on this tap. The loop breaks,
                                        // so only the first matching command runs.
                                        MainCanvas.pointerReleased[0] = false;
                                        cmd.trigger();
                                        break;
                                    }
                                    // builds a debug message that is never printed
                                    new StringBuffer(String.valueOf(ci)).append(" getCmdPointerLast(cmd)  ")
                                            .append(self.refreshKey(cmd));
                                }
                                int extra = (self.fromTop) ? 6 : 0;
                                // Cell hit boxes are 21 px square, or 27 px when fromTop is set.
                                int cellSpan = 21 + extra;

                                for (int bi = 0; bi < self.buttonX.length; bi++) {
                                    if (MainCanvas.isPointerHit(self.buttonX[bi], self.buttonY[bi], cellSpan, cellSpan, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        Layout.spareIndex = bi;

                                        if (self.fromTop) {
                                            self.cancelCommand.setPosition(-100, -100);
                                        }

                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            if (self.lastSelection != Layout.spareIndex) {
                                                self.setupButtons();
                                                self.activeCommand.trigger();
                                                self.lastSelection = Layout.spareIndex;
                                            } else {
                                                self.cancelCommand.trigger();
                                            }
                                        }
                                        // Stops at the first hovered cell, so only one index is
                                        // taken per frame, whether or not it was released.
                                        break;
                                    }
                                }
                            } else if (this.mode == 2) {
                                int extra = (this.fromTop) ? 6 : 0;
                                int cellSpan = 21 + extra;

                                if (MainCanvas.isPointerHit(contentTop, boxY, 2 * cellSize2, frameHeight - 36, 0)
                                        && MainCanvas.isPointerNearStart()) {
                                    // Popup anchor for the selected cell: column = index %
                                    // columns, row = index / columns. Example: index 9, 7 columns,
                                    // 30 px cells, origin (0, 0): column 2, row 1, so x = 15 + 60
                                    // + 16 = 91 and y = 11 + 30 + 45 + 29 = 115. The same formula
                                    // is used at every other drawCell call in this method.
                                    int popupX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                                    int popupY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;

                                    new ItemList();

                                    flagI = true;
                                    flagG = false;

                                    ItemList panel = this.infoPanel;

                                    this.actionMenu.clear();
                                    layoutItems(panel, popupX, popupY, false, true);
                                    this.cardLevel = 0;
                                    Layout.spareIndex = -1;
                                    this.lastSelection = -1;
                                }

                                for (int ii = 0; ii < self.infoPositions.length; ii++) {
                                    // Each infoPositions entry is a centre point, tested with a
                                    // cellSize2 square around it.
                                    if (MainCanvas.isPointerHit(self.infoPositions[ii][0] - (self.cellSize2 / 2),
                                            self.infoPositions[ii][1] - (self.cellSize2 / 2), self.cellSize2,
                                            self.cellSize2, 0) &&
                                            MainCanvas.isPointerNearStart()) {
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            MainCanvas.pointerActive[0] = false;
                                            Layout.spareIndex = ii;

                                            ItemList tip = new ItemList();
                                            tip.add(new TextRow(new String[] { Strings.infoTexts[Layout.spareIndex] }, 0));
                                            self.layoutItems(tip, self.infoPositions[Layout.spareIndex][0] + 12, self.infoPositions[Layout.spareIndex][1] + 12, true, true);

                                            self.actionMenu.clear();

                                            // Purchase buttons depend on credits: above 0 adds the
                                            // first, 5 or more adds the five-unit one, and 10 or
                                            // more adds the third. With 7 credits only the first
                                            // two appear. Nothing is offered once confirmed is
                                            // set.
                                            if (Actor.potentialPoints > 0 && !self.confirmed) {
                                                self.actionMenu.add(firstCommand);

                                                if (Actor.potentialPoints >= 5) {
                                                    self.actionMenu.add(fiveUnitButton);
                                                }
                                                if (Actor.potentialPoints >= 10) {
                                                    self.actionMenu.add(gaugeSprites);
                                                }
                                                self.updateButtonPositions();
                                            }
                                            self.lastSelection = Layout.spareIndex;
                                        }
                                        // These flag changes happen on hover alone, even without a
                                        // release.
                                        flagI = false;
                                        flagG = true;
                                        break;
                                    }
                                }

                                for (int bi = 0; bi < self.buttonX.length; bi++) {
                                    if (MainCanvas.isPointerHit(self.buttonX[bi] - self.cellSize2 / 2, self.buttonY[bi], cellSpan, cellSpan, 0)
                                            && MainCanvas.isPointerNearStart()) {
                                        Layout.spareIndex = bi;
                                        // Hovering cell 14 also sends the empty packet,
                                        // before any release is seen.
                                        if (bi == 14) {
                                            PacketSender.getInstance().sendEmpty();
                                        }
                                        flagI = false;
                                        flagG = false;
                                        self.actionMenu.clear();
                                        if (self.fromTop) {
                                            self.cancelCommand.setPosition(-100, -100);
                                        }
                                        if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                            if (self.lastSelection != Layout.spareIndex) {
                                                self.setupButtons();
                                                self.activeCommand.trigger();
                                                self.lastSelection = Layout.spareIndex;
                                                break;
                                            }
                                            self.cancelCommand.trigger();
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (MainCanvas.isPointerNearStart()) {
                            if (MainCanvas.isPointerHit(arrowX - 15, originY + barOffset + 3, 25, 28, 0)) {
                                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                    flagH = true;
                                    flagG = true;
                                    MainCanvas.keyHeld[4] = true;
                                    lastSelection = -1;
                                    Layout.spareIndex = -1;
                                }
                            } else if (MainCanvas.isPointerHit(
                                            arrowX + columns * cellSize2 - 40, originY + barOffset + 3, 30, 28, 0) &&
                                        MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                                flagH = true;
                                flagG = true;
                                MainCanvas.keyHeld[6] = true;
                                lastSelection = -1;
                                Layout.spareIndex = -1;
                            }
                        }
                    }
                }
                // Runs every pointer frame, including frames where delayTicks or dragging cut the
                // block short.
                updatePointer();
                // A tap on the page column changes the page.
                handleTouch();
            }
            if (MainCanvas.keyReleased[5] && !MainCanvas.pointerEnabled) {
                if (this.mode == 12) {
                    if (GameScreen.player.bagSlots != null && GameScreen.player.bagSlots[14] != null) {
                        int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                        int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        drawCell(GameScreen.player.bagSlots[14], cellX, cellY, null);
                    }
                } else if (this.mode == 1) {
                    if ((this.mode == 1) &&
                            (Layout.spareIndex >= 0) &&
                            (Actor.inventory.size() > 0)) {
                        int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                        int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        Monster monster;
                        if ((monster = (Monster) Actor.inventory.get(Layout.spareIndex)) != null) {
                            int animIndex = monster.getAnim();
                            Monster partner = null;
                            // cellIndexMap maps an animation index to a catalog slot. A negative
                            // entry means the cell is drawn without a partner. animIndex must lie
                            // inside the map.
                            if (cellIndexMap[animIndex] >= 0) {
                                partner = GameScreen.player.bagSlots[cellIndexMap[animIndex]];
                            }
                            drawCell(monster, cellX, cellY, partner);
                        }
                    }
                } else if (this.mode == 0 && itemList2.size() > 0) {
                    int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                    int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                    Monster monster;
                    if ((monster = (Monster) itemList2.get(Layout.spareIndex)) != null) {
                        drawCell(monster, cellX, cellY, null);
                        leftKey = closeButton;
                    }
                }
                // Cleared here so one release of the OK key opens the cell only once.
                MainCanvas.keyReleased[5] = false;
            }
            int modeNow = this.mode;
            // While the cancelled list is showing (and, with a pointer, the view is not expanded),
            // only listD scrolls. Otherwise the item grid and bodyAnim are updated.
            if (this.cancelled && (!MainCanvas.pointerEnabled || !this.expanded)) {
                if (this.listD != null) {
                    this.listD.updateTouch();
                    this.listD.animate();
                }
            } else {
                if (this.itemGrid != null && !this.canEquip && !this.fromTop) {
                    SelectionState touch;
                    // A touch that is enabled or clicked moves the shared cursor. In help mode it
                    // also moves itemIndex.
                    if ((touch = this.itemGrid.updateTouch()).enabled || touch.changed) {
                        if (!this.fromTop) {
                            Layout.spareIndex = touch.index;
                        }
                        if (this.hasHelp) {
                            itemIndex = touch.index;
                        }
                    }
                    if (touch.changed && MainCanvas.pointerEnabled && touch.index != -1 && !this.fromTop) {
                        Layout.spareIndex = touch.index;
                        this.cancelCommand.setPosition(-100, -100);

                        this.forceRefresh = true;
                        this.actionMenu.clear();

                        this.resetLayout();
                        switch (this.mode) {
                            case 0:
                                // Two-tap rule: a second tap on the same goods is the centre key
                                // (event 2), which asks the amount; the tap after shows the card.
                                if (this.lastSelection == Layout.spareIndex) {
                                    this.lastSelection = -1;
                                    this.setupButtons();
                                    this.centerKey.trigger();
                                    break;
                                }
                                this.lastSelection = Layout.spareIndex;
                                if (itemList2.size() > 0) {
                                    int cellX = originX + (cellSize2 / 2) + (Layout.spareIndex % columns) * cellSize2 + 16;
                                    int cellY = 11 + originY + (Layout.spareIndex / columns) * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                                    Monster monster;
                                    if ((monster = (Monster) itemList2.get(Layout.spareIndex)) != null) {
                                        drawCell(monster, cellX, cellY, null);
                                        actionMenu.clear();
                                        actionMenu.add(closeButton);
                                        // An empty customTitle falls back to the default label.
                                        // customTitle must not be null here.
                                        if (!customTitle.equals("")) {
                                            closeButton.text = customTitle;
                                        } else {
                                            closeButton.text = Strings.defaultTitle;
                                        }
                                        flagD = false;
                                        updateButtonPositions();
                                    }
                                }
                                break;
                            case 1:
                                // A tap always sets up and triggers the active command.
                                // lastSelection is updated only when the index changes.
                                if (this.lastSelection != Layout.spareIndex) {
                                    lastSelection = Layout.spareIndex;
                                    this.setupButtons();
                                    this.activeCommand.trigger();
                                } else if (MainCanvas.pointerEnabled) {
                                    this.setupButtons();
                                    this.activeCommand.trigger();
                                } else {
                                    this.cancelCommand.trigger();
                                }
                                break;
                            case 2:
                                if (this.lastSelection != Layout.spareIndex) {
                                    lastSelection = Layout.spareIndex;
                                    this.setupButtons();
                                    this.activeCommand.trigger();
                                } else {
                                    this.cancelCommand.trigger();
                                }
                                break;
                            case 3:
                                // Taps outside activeLabels, or while a redraw is pending, do not
                                // run the select command.
                                if ((Layout.spareIndex <= activeLabels.length - 1) && (!this.needsRedraw())) {
                                    flagG = true;
                                    this.setupButtons();
                                    if (this.centerKey != null) {
                                        this.centerKey.trigger();
                                    }
                                }
                                // In help mode a tap only records the item and skips the expanded
                                // handling below.
                                if (this.hasHelp) {
                                    itemIndex = Layout.spareIndex;
                                    break;
                                }
                                if (this.expanded) {
                                    if (lastSelection == Layout.spareIndex) {
                                        this.setupButtons();
                                        this.cancelCommand.trigger();
                                    } else {
                                        lastSelection = Layout.spareIndex;
                                        this.setupButtons();
                                        this.activeCommand = new Button("", this, -4);
                                        // Starts a short countdown that drops by one per frame
                                        // below. A value of 2 reaches 0 two frames later.
                                        this.buttonWidth = 2;
                                    }
                                }
                                break;
                            case 4:
                            case 6:
                            case 7:
                                flagG = true;
                                if (this.lastSelection != Layout.spareIndex) {
                                    lastSelection = Layout.spareIndex;
                                    this.setupButtons();
                                } else {
                                    this.setupButtons();
                                    this.cancelCommand.trigger();
                                }
                                break;
                            case 5:
                                flagG = true;
                                if (lastSelection == Layout.spareIndex) {
                                    this.setupButtons();
                                    this.cancelCommand.trigger();
                                } else {
                                    lastSelection = Layout.spareIndex;
                                    setMenuState(this.mode, Layout.spareIndex);
                                    this.setupButtons();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (!this.fromTop) {
                        this.itemGrid.animate();
                    }
                }
                if (this.bodyAnim != null) {
                    this.bodyAnim.updateTouch();
                    this.bodyAnim.animate();
                }
            }
            this.rowScrollBar.updateTouch();
            this.rowScrollBar.animate();
            // buttonWidth is a per-frame countdown floored at 0, and forced to 0 whenever flagG is
            // off. A value of 15 lasts 15 frames.
            if (!flagG) {
                this.buttonWidth = 0;
            }
            this.buttonWidth--;
            if (this.buttonWidth <= 0) {
                this.buttonWidth = 0;
            }
            if (!MainCanvas.pointerEnabled) {
                if (this.expanded) {
                    // Keys 4 and 6 in the expanded view wrap the index over inventory2. With 5
                    // entries, left from 0 gives 4 and right from 4 gives 0. An empty list leaves
                    // the index at -1 going left. When canBackOut is set, either key collapses the
                    // view and returns.
                    if (MainCanvas.consumeKeyPress(4)) {
                        this.isSelectionValid = false;
                        if (this.canBackOut) {
                            this.resetLayout();
                            this.expanded = false;
                            return;
                        }
                        --Layout.spareIndex;
                        if (Layout.spareIndex < 0) {
                            Layout.spareIndex = this.inventory2.size() - 1;
                        }
                        this.activeCommand = new Button("", this, -4);
                        this.buttonWidth = 15;
                    } else if (MainCanvas.consumeKeyPress(6)) {
                        if (this.canBackOut) {
                            this.resetLayout();
                            this.expanded = false;
                            return;
                        }
                        ++Layout.spareIndex;
                        if (Layout.spareIndex > this.inventory2.size() - 1) {
                            Layout.spareIndex = 0;
                        }
                        this.activeCommand = new Button("", this, -4);
                        this.buttonWidth = 15;
                    } else if (MainCanvas.consumeKeyPress(2)) {
                        if (this.canBackOut) {
                            this.rowScrollBar.nudge(-1);
                        }
                    } else if (MainCanvas.consumeKeyPress(8) && this.canBackOut) {
                        this.rowScrollBar.nudge(1);
                    }
                } else if (MainCanvas.keyHeld[6]) {
                    this.isSelectionValid = false;
                    MainCanvas.keyHeld[6] = false;

                    if (this.hasHelp && !MainCanvas.pointerEnabled) {
                        this.pulseTicks = 5;
                        // Key 6 cycles the tabs with wraparound, while the pointer arrows above
                        // clamp instead. labelTexts must not be empty, or the modulo throws
                        // ArithmeticException.
                        tabIndex = (tabIndex + 1) % labelTexts.length;
                        itemIndex = -1;
                        selectFirstEntry();
                        return;
                    }
                    switch (this.mode) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // The first press while flagG is off enters the grid at index 0 and
                            // returns without moving.
                            if (!flagG) {
                                if (this.mode != 2) {
                                    flagG = true;
                                    flagH = true;
                                    if (this.mode != 0 && !this.dialogOpen) {
                                        Layout.spareIndex = 0;
                                    } else if (this.mode == 0 || this.mode == 1 && this.dialogOpen) {
                                        Layout.spareIndex = 0;
                                        flagH = false;
                                    }
                                }
                                if (isInPhaseThree()) {
                                    hasHelp = true;
                                }
                                setupButtons();
                                break;
                            }
                            if (!flagH && Layout.spareIndex == -1) {
                                flagH = true;
                            }
                            if (!flagH) {
                                if (this.mode != 0 && (this.mode != 1 || !this.dialogOpen)) {
                                    break;
                                }
                                // Steps through monsters, or through itemList2 in mode 0, and
                                // wraps to 0. With 3 entries, 2 goes to 3, which wraps to 0.
                                ++Layout.spareIndex;
                                int buttonCount = Actor.inventory.size();
                                if (this.mode == 0) {
                                    buttonCount = this.itemList2.size();
                                }
                                if (Layout.spareIndex > buttonCount - 1) {
                                    Layout.spareIndex = 0;
                                }
                                this.setupButtons();
                                break;
                            }
                            if (this.cancelled) {
                                this.cancelled = false;
                                Layout.spareIndex = -1;
                            }
                            if (this.canBackOut) {
                                this.resetLayout();
                                break;
                            }
                            // Pages forward, clamped at the last label. In mode 0 with a script,
                            // scrollOffset follows the same clamp so returning to page 0 can
                            // restore it.
                            if (this.dialogOpen && this.mode == 1 || this.mode == 0) {
                                ++this.pageIndex;
                                if (this.pageIndex > activeLabels.length - 1) {
                                    this.pageIndex = activeLabels.length - 1;
                                }
                                if (this.mode == 0 && this.hasScript) {
                                    this.scrollOffset += 1;
                                    if (this.scrollOffset > activeLabels.length - 1) {
                                        this.scrollOffset = activeLabels.length - 1;
                                    }
                                }
                                int page = this.pageIndex;
                                this.prepareScreen();
                                this.setupButtons();
                                this.pulseTicks = 5;
                                break;
                            }
                            if (this.mode != 5) {
                                // Upper bound for the cursor: 15 when bathing, 9 when fromTop,
                                // otherwise the last label. The cursor wraps to 0 beyond it.
                                int i = activeLabels.length - 1;
                                if (this.bathing) {
                                    i = 15;
                                } else if (this.fromTop) {
                                    i = 9;
                                }
                                if (++Layout.spareIndex > i) {
                                    Layout.spareIndex = 0;
                                }
                                if (this.fromTop) {
                                    this.setupButtons();
                                }
                                if (this.hasHelp && isInPhaseThree()) {
                                    this.pulseTicks = 5;
                                    tabIndex = (tabIndex + 1) % labelTexts.length;
                                    itemIndex = -1;
                                    selectFirstEntry();
                                }
                            }
                            break;
                        // Mode 2 state machine: flagH off enters the info row, flagI switches to
                        // the cancelled list, and flagG walks info points 0 to 3, leaving the
                        // points when the index reaches 4.
                        case 2:
                            if (!flagH) {
                                flagI = true;
                                flagH = true;
                                Layout.spareIndex = -1;
                            } else if (flagI) {
                                this.cancelled = true;
                                this.scrollIndex = 0;
                                flagI = false;
                                this.cancelled = true;
                                flagG = true;
                                Layout.spareIndex = 0;
                                this.resetLayout();
                            } else if (!flagI && flagG) {
                                this.resetLayout();
                                ++Layout.spareIndex;
                                // infoPositions and Strings.infoTexts need at least 4 entries for
                                // indices 0 to 3.
                                if (Layout.spareIndex >= 4) {
                                    Layout.spareIndex = 0;
                                    flagG = false;
                                } else {
                                    ItemList tip = new ItemList();
                                    tip.add(new TextRow(new String[]{Strings.infoTexts[Layout.spareIndex]}, 0));
                                    this.layoutItems(tip, this.infoPositions[Layout.spareIndex][0] + 12, this.infoPositions[Layout.spareIndex][1] + 12, true, true);
                                }
                            }
                            if (!flagG && flagH && !flagI) {
                                if (!flagH && Layout.spareIndex == -1) {
                                    flagH = true;
                                }
                                if (flagH) {
                                    if (this.cancelled) {
                                        this.cancelled = false;
                                        Layout.spareIndex = -1;
                                    }
                                    if (this.canBackOut) {
                                        this.resetLayout();
                                        break;
                                    }
                                    if (this.mode != 5) {
                                        int i = activeLabels.length - 1;
                                        if (this.bathing) {
                                            i = 15;
                                        }
                                        // The index is advanced and the buttons triggered before
                                        // the wrap check, so they see i + 1 when stepping past the
                                        // end.
                                        ++Layout.spareIndex;
                                        this.setupButtons();
                                        this.activeCommand.trigger();
                                        if (Layout.spareIndex > i) {
                                            Layout.spareIndex = 0;
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (MainCanvas.pointerEnabled && !this.hasHelp) {
                        flagH = false;
                        flagG = false;
                    }
                } else if (MainCanvas.keyHeld[4]) {
                    MainCanvas.keyHeld[4] = false;
                    this.isSelectionValid = false;

                    this.updateState();

                    if (MainCanvas.pointerEnabled) {
                        flagH = false;
                        flagG = false;
                    }
                } else if (MainCanvas.keyHeld[8]) {
                    MainCanvas.keyHeld[8] = false;
                    // Mode 2 downward: info points step by 2 and leave past 3. Cells step by 5,
                    // one row, and past 14 move to the next page, wrapping to page 0 after
                    // pageCount - 1. Index 12 becomes 17, which turns the page.
                    if (this.mode == 2 && flagH) {
                        if (flagG) {
                            Layout.spareIndex += 2;
                            if (Layout.spareIndex > 3) {
                                Layout.spareIndex = 0;
                                flagG = false;
                                return;
                            }
                            ItemList tip = new ItemList();
                            tip.add(new TextRow(new String[]{Strings.infoTexts[Layout.spareIndex]}, 0));
                            this.layoutItems(tip, this.infoPositions[Layout.spareIndex][0] + 12, this.infoPositions[Layout.spareIndex][1] + 12, true, true);
                            return;
                        }
                        if (flagI) {
                            if (this.canBackOut) {
                                this.rowScrollBar.nudge(1);
                                return;
                            }
                            Layout.spareIndex = 0;
                            flagI = false;
                            return;
                        }
                        if (!flagI && !flagG) {
                            Layout.spareIndex += 5;
                            if (Layout.spareIndex > 14) {
                                Layout.spareIndex = -1;
                                this.mode += 1;
                                if (this.mode > this.pageCount - 1) {
                                    this.mode = 0;
                                    if (this.hasScript) {
                                        this.pageIndex = this.scrollOffset;
                                    }
                                }
                                this.clearAnimations();
                                this.setMenuState(this.mode, -1);
                                this.prepareScreen();
                                this.setupButtons();
                                this.updateLabel();
                                return;
                            }
                            this.setupButtons();
                            this.activeCommand.trigger();
                        }
                        return;
                    }
                    if (this.hasHelp) {
                        if (flagH) {
                            flagH = false;
                            flagG = true;
                            Layout.spareIndex = -1;
                            return;
                        }
                        ++Layout.spareIndex;
                        // Stepping past the last row wraps to 0 after centring on index /
                        // (itemCount - 1) * 20. With 6 rows, index 6 gives 6 / 5 * 20 = 20. An
                        // itemCount of 1 divides by zero, so this path needs at least two rows.
                        if (Layout.spareIndex > this.itemGrid.itemCount - 1) {
                            this.itemGrid.centerOn(Layout.spareIndex / (this.itemGrid.itemCount - 1) * 20);
                            Layout.spareIndex = 0;
                        }
                        // itemIndex may reach bagSlots[tabIndex].size(), one past the last item,
                        // since the cap is tested before adding.
                        if (this.isSelectionValid) {
                            if (itemIndex < bagSlots[tabIndex].size()) {
                                itemIndex += 1;
                            }
                            Layout.spareIndex = itemIndex;
                            this.isSelectionValid = false;
                        }
                        itemIndex = Layout.spareIndex;
                        this.resetLayout();
                        return;
                    }
                    // Next page without wrapping; the mode stays at pageCount - 1. Each page
                    // change resets fromTop, help and the cursor, then rebuilds the screen.
                    if (!flagG) {
                        this.pageIndex = 0;
                        if (this.mode < this.pageCount - 1) {
                            this.mode += 1;
                        }
                        if (this.itemCounts[this.mode] == -1) {
                            // the inner check repeats the outer one, so the else branch is never taken
                            if (this.itemCounts[this.mode] == -1) {
                                this.clickMode = 0;
                                this.resetState2();
                            } else {
                                this.mode = 0;
                                if (this.hasScript) {
                                    this.pageIndex = this.scrollOffset;
                                }
                            }
                        }
                        this.fromTop = false;
                        this.hasHelp = false;
                        Layout.spareIndex = -1;
                        this.clearAnimations();
                        this.setMenuState(this.mode, -1);
                        this.prepareScreen();
                        this.setupButtons();
                        this.updateLabel();
                        this.updateState();
                    } else if ((this.mode != 0) && ((this.mode != 1) || (!this.dialogOpen))) {
                        if (this.canBackOut) {
                            this.rowScrollBar.nudge(1);
                        } else if (this.cancelled) {
                            // Cycles scrollIndex over 0 to cursor when infoPanel exists. Otherwise
                            // the limit is 0 and it stays at 0.
                            byte limit = 0;
                            if (this.infoPanel != null) {
                                limit = this.cursor;
                            }
                            ++this.scrollIndex;
                            if (this.scrollIndex > limit) {
                                this.scrollIndex = 0;
                            }
                        } else {
                            // Bound for the cursor, replaced only when a redraw is pending: 9 for
                            // fromTop, 4 for canEquip, 15 for bathing, columnCount in help mode.
                            int j = activeLabels.length - 1;
                            if (this.needsRedraw()) {
                                if (this.fromTop) {
                                    j = 9;
                                    this.resetLayout();
                                } else if (this.canEquip) {
                                    j = 4;
                                } else if (this.bathing) {
                                    j = 15;
                                } else if (this.hasHelp) {
                                    j = this.columnCount;
                                }
                                this.initInputField();
                            }
                            if (this.bathing) {
                                // Bathing steps one row of 5 over 16 cells, 0 to 15, wrapping to
                                // 0, and triggers the cell at once.
                                Layout.spareIndex += 5;
                                if (Layout.spareIndex > 15) {
                                    Layout.spareIndex = 0;
                                }
                                this.setupButtons();
                                this.activeCommand.trigger();
                            } else if (this.fromTop) {
                                // fromTop steps by 3 over 0 to j. Buttons are set up only without
                                // a pointer.
                                Layout.spareIndex += 3;
                                if (Layout.spareIndex > j) {
                                    Layout.spareIndex = 0;
                                }
                                if (!MainCanvas.pointerEnabled) {
                                    this.setupButtons();
                                }
                            } else {
                                if (this.mode != 5) {
                                    // Steps one row of columnOffset cells. canEquip and mode 5
                                    // step by one.
                                    Layout.spareIndex += (this.canEquip) ? 1 : columnOffset;
                                } else {
                                    ++Layout.spareIndex;
                                }
                                if (Layout.spareIndex > j) {
                                    Layout.spareIndex = 0;
                                }
                            }
                            // With canEquip, indices 0 to 4 pick the inventory, equip, skill,
                            // fourth and chat tabs in that order.
                            if (this.needsRedraw() && this.canEquip) {
                                if (Layout.spareIndex == 0) {
                                    this.setActiveTab(this.inventoryList);
                                } else if (Layout.spareIndex == 1) {
                                    this.setActiveTab(this.equipList);
                                } else if (Layout.spareIndex == 2) {
                                    this.setActiveTab(this.skillList);
                                } else if (Layout.spareIndex == 3) {
                                    this.setActiveTab(this.fourthSlot);
                                } else if (Layout.spareIndex == 4) {
                                    this.setActiveTab(this.chatList);
                                }
                            }
                        }
                    } else if (!this.canBackOut) {
                        if (!flagH) {
                            Layout.spareIndex += this.columns;
                            int buttonCount = Actor.inventory.size();
                            if (this.mode == 0) {
                                buttonCount = this.itemList2.size();
                            }
                            // Moving down a row past the last cell wraps to 0 and recentres the
                            // grid. Example: 10 cells, 7 columns, index 5 becomes 12; 12 / 10 is
                            // 1, so the grid centres on 12 / 7 * 10 = 10 and the index resets to
                            // 0. A cell count of zero would divide by zero here, so the list must
                            // not be empty.
                            if (Layout.spareIndex / buttonCount > 0) {
                                this.itemGrid.centerOn(Layout.spareIndex / this.columns * buttonCount);
                                Layout.spareIndex = 0;
                            }
                        }
                        if (flagH) {
                            flagH = false;
                            Layout.spareIndex = 0;
                        }
                        this.setupButtons();
                    } else {
                        this.rowScrollBar.nudge(1);
                    }
                } else if (MainCanvas.keyHeld[2]) {
                    // Mode 12 is first mapped back to the last real page before moving up.
                    if (this.mode == 12) {
                        this.mode = this.pageCount - 1;
                    }
                    this.clickMode = 0;
                    MainCanvas.keyHeld[2] = false;
                    if (this.mode == 2) {
                        // handled stays 1 only when none of the mode 2 cases applied; then the
                        // generic upward handling below runs.
                        int handled = 1;
                        // Indices 2 to 4 jump to info point 3, 0 and 1 enter the info row, 5 and
                        // above move up one row of 5, and on info points the index steps back by
                        // 2, leaving them below 0.
                        if ((Layout.spareIndex < 5) &&
                                (Layout.spareIndex > 1) &&
                                (!flagG)) {
                            flagG = true;
                            Layout.spareIndex = 3;
                            handled = 0;
                        } else if ((!flagG) &&
                                (Layout.spareIndex < 2) &&
                                (Layout.spareIndex >= 0) &&
                                (!flagI)) {
                            flagI = true;
                            Layout.spareIndex = -1;
                            handled = 0;
                        } else if ((Layout.spareIndex >= 5) && (!flagG)) {
                            Layout.spareIndex -= 5;
                            this.setupButtons();
                            this.activeCommand.trigger();
                            handled = 0;
                        } else if (flagG) {
                            Layout.spareIndex -= 2;
                            if (Layout.spareIndex < 0) {
                                Layout.spareIndex = -1;
                                flagI = false;
                            } else {
                                ItemList tip = new ItemList();
                                tip.add(new TextRow(new String[]{Strings.infoTexts[Layout.spareIndex]}, 0));
                                this.layoutItems(tip, this.infoPositions[Layout.spareIndex][0] + 12, this.infoPositions[Layout.spareIndex][1] + 12, true, true);
                                handled = 0;
                            }
                        }
                        if (handled == 0) {
                            return;
                        }
                    }
                    // In help mode itemIndex is floored at 0. Moving above row 0 selects the
                    // header, clears the grid selection and returns.
                    if (this.hasHelp) {
                        --Layout.spareIndex;
                        if (this.isSelectionValid) {
                            if (itemIndex > 0) {
                                itemIndex -= 1;
                            }
                            Layout.spareIndex = itemIndex;
                            this.isSelectionValid = false;
                        }
                        itemIndex = Layout.spareIndex;
                        if (Layout.spareIndex < 0) {
                            Layout.spareIndex = 0;
                            flagH = true;
                            flagG = false;
                            this.itemGrid.selectedIndex = -1;
                        }
                        this.resetLayout();
                        return;
                    }
                    if (!flagG) {
                        this.pageIndex = 0;
                        --this.mode;
                        // Returning to page 0 restores the page index saved in scrollOffset.
                        if (this.mode == 0) {
                            this.pageIndex = this.scrollOffset;
                        }
                        // Moving before page 0 wraps to mode 12. The pageCount - 1 value is
                        // overwritten.
                        if (this.mode < 0) {
                            this.mode = this.pageCount - 1;
                            this.clickMode = 0;
                            this.mode = 12;
                            this.resetState2();
                        }
                        this.fromTop = false;
                        this.hasHelp = false;
                        Layout.spareIndex = -1;
                        this.clearAnimations();
                        this.setMenuState(this.mode, -1);
                        this.setupButtons();
                        this.prepareScreen();
                        this.updateLabel();
                        this.updateState();
                    } else if ((this.mode != 0) && ((this.mode != 1) || (!this.dialogOpen))) {
                        if (this.cancelled) {
                            byte limit = 0;
                            if (this.infoPanel != null) {
                                limit = this.cursor;
                            }
                            --this.scrollIndex;
                            if (this.scrollIndex < 0) {
                                this.scrollIndex = limit;
                            }
                        } else {
                            int j = activeLabels.length - 1;
                            if (this.canBackOut) {
                                this.rowScrollBar.nudge(-1);
                            } else {
                                if (this.needsRedraw()) {
                                    if (this.fromTop) {
                                        j = 9;
                                        this.resetLayout();
                                    } else if (this.canEquip) {
                                        j = 5;
                                    } else if (this.bathing) {
                                        j = 15;
                                    } else if (this.hasHelp) {
                                        j = this.columnCount;
                                    }
                                    this.initInputField();
                                }
                                if (this.bathing) {
                                    Layout.spareIndex -= 5;
                                    if (Layout.spareIndex < 0) {
                                        // Moving above the top row leaves the cells for the
                                        // cancelled list with no cell selected.
                                        Layout.spareIndex = -1;
                                        this.cancelled = true;
                                        this.resetLayout();
                                    } else {
                                        this.setupButtons();
                                        this.activeCommand.trigger();
                                    }
                                } else if (this.fromTop) {
                                    // fromTop steps back by 3 and wraps to j.
                                    Layout.spareIndex -= 3;
                                    if (Layout.spareIndex < 0) {
                                        Layout.spareIndex = j;
                                    }
                                    if (!MainCanvas.pointerEnabled) {
                                        this.setupButtons();
                                    }
                                } else {
                                    if (this.mode != 5) {
                                        Layout.spareIndex -= (this.canEquip) ? 1 : columnOffset;
                                    } else {
                                        --Layout.spareIndex;
                                    }
                                    if (Layout.spareIndex < 0) {
                                        Layout.spareIndex = j;
                                    }
                                }
                                if (this.needsRedraw() && this.canEquip) {
                                    if (Layout.spareIndex == 0) {
                                        this.setActiveTab(this.inventoryList);
                                    } else if (Layout.spareIndex == 1) {
                                        this.setActiveTab(this.equipList);
                                    } else if (Layout.spareIndex == 2) {
                                        this.setActiveTab(this.skillList);
                                    } else if (Layout.spareIndex == 3) {
                                        this.setActiveTab(this.fourthSlot);
                                    } else if (Layout.spareIndex == 4) {
                                        this.setActiveTab(this.chatList);
                                    }
                                }
                            }
                        }
                    } else if (!this.canBackOut) {
                        // Moving above the first row selects the header (flagH) with index -1.
                        if (!flagH) {
                            Layout.spareIndex -= this.columns;
                            if (Layout.spareIndex < 0) {
                                Layout.spareIndex = -1;
                                flagH = true;
                            }
                        }
                        this.setupButtons();
                    } else {
                        this.rowScrollBar.nudge(-1);
                    }
                } else if (MainCanvas.consumeKeyPress(5)) {
                    // A consumed OK press runs the select command in modes 3 and 4. selectCommand
                    // must be set for those modes.
                    switch (this.mode) {
                        case 3:
                            this.centerKey.trigger();
                            break;
                        case 4:
                            this.centerKey.trigger();
                            break;
                        default:
                            break;
                    }
                }
                // Keeps the cursor visible with keys. Example: index 9 in a 7-column grid of 30 px
                // cells centres on 9 / 7 * 30 = 30. Other views use 60 px per row, or per entry
                // for bodyAnim.
                if (!MainCanvas.pointerEnabled) {
                    if (this.hasHelp) {
                        this.itemGrid.centerOn(itemIndex * this.barOffset);
                    } else {
                        if ((this.mode != 0) && (!this.dialogOpen)) {
                            if (this.expanded) {
                                this.itemGrid.centerOn(Layout.spareIndex * this.cellSize2);
                            } else {
                                this.itemGrid.centerOn(Layout.spareIndex / columnOffset * 60);
                            }
                        } else {
                            this.itemGrid.centerOn(Layout.spareIndex / this.columns * this.cellSize2);
                        }
                        if (((this.mode != 0) && (!this.dialogOpen)) || (this.needsRedraw())) {
                            this.bodyAnim.centerOn(Layout.spareIndex * 60);
                        }
                        if (this.cancelled) {
                            this.listD.centerOn(this.scrollIndex * 12);
                        }
                    }
                }
                // Only reached when no key branch returned early. The early returns above also
                // skip the recentring, so the scrollers catch up on the next frame.
                super.handleInput();
            }
        }
    }

	private void updateState() {
		// Without a pointer, back steps through the help tabs. Going below the first tab leaves
		// help mode and drops the soft key.
		if (hasHelp && !MainCanvas.pointerEnabled) {
			if (isInPhaseThree()) {
				tabIndex--;
				itemIndex = -1;
				if (tabIndex < 0) {
					tabIndex = 0;
					hasHelp = false;
					flagG = false;
					flagH = false;
					leftKey = null;
				}
				selectFirstEntry();
				return;
			}
		} else {
			switch (mode) {
			case 5:
			case 6:
			case 7:
			case 4:
			case 3:
			case 1:
			case 0:
				if (canBackOut) {
					resetLayout();
					return;
				}

				if (!flagH) {
					if (flagG && (mode == 0 || (mode == 1 && dialogOpen))) {
						// Back at column 0 leaves the grid. In any other column it moves one cell
						// left.
						if (Layout.spareIndex % columns == 0) {
							flagG = false;
							Layout.spareIndex = -1;
							if (!hasScript) {
								if (dialogOpen)
									bagTabNames = defaultTabNames;
								dialogOpen = false;
							}
							updateLabel();
							clearAnimations();
						}
						Layout.spareIndex--;
						setupButtons();
						return;
					}
					break;
				}

				if (canBackOut) {
					resetLayout();
					return;
				}

				resetLayout();
				// Only the shop-like modes with an open shop state take this branch. Other modes
				// fall through to page stepping.
				if ((mode == 3 || mode == 2 || mode == 8) && (hasHelp || bathing || fromTop) && !dialogOpen) {
					if (cancelled) {
						Layout.spareIndex = -1;
						pageIndex = 0;
						bathing = false;
						cancelled = false;
						flagG = false;
						setupButtons();
					} else {
						if (bathing) {
							// The two shop grids have their own widths: 6 cells when bathing and 3
							// when fromTop. Back at the first cell of a row leaves the grid.
							if (Layout.spareIndex % 6 == 0) {
								flagG = false;
								flagH = false;
								Layout.spareIndex = 0;
								pageIndex = 0;
								bathing = false;
							}
						} else if (fromTop) {
							if (Layout.spareIndex % 3 == 0) {
								flagG = false;
								flagH = false;
								Layout.spareIndex = 0;
								pageIndex = 0;
								fromTop = false;
							}
						} else if (hasHelp) {
							if (isInPhaseThree()) {
								tabIndex--;
								itemIndex = -1;
								if (tabIndex < 0) {
									tabIndex = 0;
									hasHelp = false;
									flagG = false;
									flagH = false;
									leftKey = null;
								}
								selectFirstEntry();
							}
						}
						Layout.spareIndex--;
						setupButtons();
					}
					buttonOffset = 5;
				} else {
					if (canEquip) {
						canEquip = false;
						Layout.spareIndex = 0;
						pageIndex = 0;
					} else if (hasHelp) {
						hasHelp = false;
						Layout.spareIndex = 0;
						pageIndex = 0;
					}
					if (mode == 0 || (mode == 1 && dialogOpen)) {
						// In mode 0 with a script, scrollOffset moves back with the page but never
						// drops below 0.
						pageIndex--;
						if (mode == 0 && hasScript) {
							scrollOffset--;
							if (scrollOffset < 0) {
								scrollOffset = 0;
							}
						}
						if (pageIndex < 0) {
							flagG = false;
							flagH = false;
							Layout.spareIndex = -1;
							pageIndex = 0;
							if (!hasScript) {
								if (dialogOpen)
									bagTabNames = defaultTabNames;
								dialogOpen = false;
							}
							updateLabel();
							clearAnimations();
						}
						int tmp1 = pageIndex;
						prepareScreen();
						setupButtons();
					} else if (Layout.spareIndex % columnOffset == 0 || mode == 5) {
						flagG = false;
						flagH = false;
						Layout.spareIndex = -1;
						pageIndex = 0;
						fromTop = false;
					} else {
						Layout.spareIndex--;
						prepareScreen();
						setupButtons();
					}
					buttonOffset = 5;
				}
				if (!flagG) {
					updateLabel();
					return;
				}
				else
					break;
			case 9:
			case 10:
			case 11:
			case 8:
			case 2:
				// A back press at index 0 starts the walk-through: spareIndex becomes 4 and is
				// decremented to 3 below, so unitLabels and infoPositions need at least four
				// entries. Later presses show 2, 1 and 0. At -1, flagI is set, and the next press
				// clears it.
				if (Layout.spareIndex == 0 && !flagG && !flagI) {
					flagG = true;
					Layout.spareIndex = 4;
					resetLayout();
				} else if (flagI) {
					flagH = false;
					flagI = false;
					flagG = false;
					cancelled = false;
					resetLayout();
				}

				if (flagG) {
					if (--Layout.spareIndex < 0) {
						Layout.spareIndex = -1;
						flagI = true;
						flagG = false;
						return;
					}
					ItemList menu = new ItemList();
					menu.add(new TextRow(new String[] { Strings.unitLabels[Layout.spareIndex] }, 0));
					// The hint text is drawn 12 pixels right of and below the stored position.
					layoutItems(menu, infoPositions[Layout.spareIndex][0] + 12, infoPositions[Layout.spareIndex][1] + 12, true,
							true);
					return;
				} else if (flagI) {
					flagI = false;
					flagG = false;
					return;
				} else if (Layout.spareIndex >= 0) {
					if (canBackOut) {
						resetLayout();
						return;
					}
					resetLayout();
					if (--Layout.spareIndex < 0) {
						flagG = true;
						return;
					}
					setupButtons();
					// activeCommand must be set here, since the command for the new selection is
					// fired directly.
					activeCommand.trigger();
					return;
				}
				break;
			case 12:
			default:
				break;
			}
		}
	}


	private void clearAnimations() {
		itemGrid.reset();
		listD.reset();
		rowScrollBar.reset();
		bodyAnim.reset();
	}


	private void setActiveTab(ActionRecorder target) {
		// Exactly the target is marked active. A recorder outside these five leaves all of them
		// inactive.
		ActionRecorder[] panels = { inventoryList, equipList, fourthSlot, chatList, skillList };
		for (int index = 0; index < panels.length; index++) {
			if (target == panels[index]) {
				target.active = true;
			} else {
				panels[index].active = false;
			}
		}
	}

	public final void startGame() {
		// The quest pages are the guide's "Quests" answer: until they come the page asks for them, and
		// PacketHandler.readInfoPages comes back here.
		if (!inMenu) {
			PacketSender.getInstance().sendShortBytes((short) 56, (byte) 0, (byte) 7);
			return;
		}
		startMode = 4;
		hasHelp = true;
		loadOptionLists();
		buttonRow.clear();
		// Only key-driven devices get a soft key. Pointer devices switch to mode 3 instead.
		if (!MainCanvas.pointerEnabled) {
			leftKey = new Button("Xem", this, -3);
		}

		if (MainCanvas.pointerEnabled) {
			mode = 3;
		}
		selectFirstEntry();
		actionMenu.clear();
		actionMenu.add(backCommand);
		updateButtonPositions();
	}

	private void rebuildMenu() {
		confirmed = false;
		closeButton.text = Strings.defaultTitle;
		// customTitle must not be null, since equals is called on it. An empty title keeps the
		// default text.
		if (!customTitle.equals("")) {
			closeButton.text = customTitle;
		} else {
			closeButton.text = Strings.defaultTitle;
		}
		flagD = false;
		if (fromTop) {
			actionMenu.clear();
			confirmButton.text = Strings.buyLabel;
			actionMenu.add(confirmButton);
			actionMenu.add(backButton);
		} else if (bathing) {
			actionMenu.clear();
			firstCommand.text = new StringBuffer().append(Strings.buyLabel).append(" 1").toString();
			fiveUnitButton.text = new StringBuffer().append(Strings.buyLabel).append(" 5").toString();
			gaugeSprites.text = new StringBuffer().append(Strings.buyLabel).append(" 10").toString();
			// A quantity button appears only when Actor.potentialPoints covers it. With 7, only "1" and
			// "5" are offered.
			if (Actor.potentialPoints > 0) {
				actionMenu.add(firstCommand);
			}
			if (Actor.potentialPoints >= 5) {
				actionMenu.add(fiveUnitButton);
			}
			if (Actor.potentialPoints >= 10) {
				actionMenu.add(gaugeSprites);
			}
			updateButtonPositions();
			// This path already repositions the buttons, so it returns before the shared call at
			// the end.
			return;
		} else if (mode == 1) {
			actionMenu.clear();
			if (feedOption != null) {
				feedOption.text = Strings.useLabel;
			}
			actionMenu.add(feedOption);
			actionMenu.add(bottomItems);
			if (dropButton != null) {
				dropButton.text = Strings.equipLabel;
			}
			actionMenu.add(dropButton);
			if (canEdit) {
				actionMenu.add(backButton);
			} else {
				actionMenu.add(editItem);
			}
		} else {
			// Modes other than 1 keep the current action menu.
			return;
		}
		updateButtonPositions();
	}

	private void resetState2() {
		clickMode = 1;
		bottomGrid.centerOn(0);
		layoutSlots(false);
		flagH = false;
		actionMenu.clear();
		dialogOpen = false;
		resetLayout();
		// This parks the cancel command off screen so it cannot be hit.
		cancelCommand.setPosition(-100, -100);
		canInteract = false;

		mode = 12;
		actionMenu.clear();
		Layout.spareIndex = -1;
		pageIndex = 0;
		bathing = false;
		cancelled = false;
		flagG = false;
		hasHelp = false;
		canEquip = false;
		dialogOpen = false;
		fromTop = false;
		expanded = false;
		busy = false;
		if (hasScript) {
			dialogOpen = true;
		}

		clearAnimations();

		setMenuState(mode, -1);
		prepareScreen();
		setupButtons();
		updateLabel();

		if (mode == 3) {
			fromTop = true;
		}
		if (mode == 4) {
			startGame();
		}
		refresh(true);
		// Clearing both flags consumes the press, so handleTouch, which requires both, does not
		// handle the same touch again.
		MainCanvas.pointerReleased[0] = false;
		MainCanvas.pointerActive[0] = false;
		Layout.spareIndex = -1;
		dirty = true;

		if (GameScreen.player.bagSlots != null && GameScreen.player.bagSlots[14] != null) {
			// With spareIndex at -1, Java's -1 % columns is -1 and -1 / columns is 0. So with
			// cellSize2 20 and originX 0, xx is 10 - 20 + 16 = 6 and yy is originY + 60: slot 14
			// is drawn one cell left of the first grid column.
			int xx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
			int yy = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
			drawCell(GameScreen.player.bagSlots[14], xx, yy, null);
		}
		title = "Th\u00fa nu\u00f4i";
	}

	private void handleTouch() {
		int right = originX + panelWidth - 7 - columns * cellSize2;
		int left = originX;
		// The tab column starts 10 pixels below the content top, or 8 on screens 200 or fewer
		// pixels wide. It is one row of cellSize2 per label tall.
		int top = originY + contentTop + (MainCanvas.screenWidth > 200 ? 10 : 8);
		int height = labels.length * cellSize2 + 1;
		// Tab taps are ignored in modes 8 to 11.
		if (MainCanvas.isPointerHit(left, top, right - originX - 5 + 12 - cellSize2, height, 0) && MainCanvas.isPointerNearStart()
				&& MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]
				&& mode != 9 && mode != 10 && mode != 8 && mode != 11) {
			// Row of the tab list under the pointer.
			int row = (MainCanvas.pointerY[0] - top) / cellSize2;
			clickMode = 0;
			// A count of -1 marks a tab that is not opened directly. With canBuy it opens the shop
			// in mode 12 instead.
			if (itemCounts[row] != -1) {
				flagH = false;
				actionMenu.clear();
				dialogOpen = false;
				resetLayout();
				cancelCommand.setPosition(-100, -100);
				canInteract = false;

				// Row 5 keeps the current mode, and a mode past the last label falls back to 0.
				if (row != 5)
					mode = row;
				if (mode > labels.length - 1) {
					mode = 0;
					if (hasScript) {
						pageIndex = scrollOffset;
					}
				}
				Layout.spareIndex = -1;
				pageIndex = 0;
				bathing = false;
				cancelled = false;
				flagG = false;
				hasHelp = false;
				canEquip = false;
				dialogOpen = false;
				fromTop = false;
				expanded = false;
				busy = false;
				if (hasScript) {
					dialogOpen = true;
				}

				clearAnimations();

				setMenuState(mode, -1);
				prepareScreen();
				setupButtons();
				updateLabel();

				if (mode == 3) {
					fromTop = true;
				}
				if (mode == 4) {
					startGame();
				}
				refresh(true);
				MainCanvas.pointerReleased[0] = false;
				MainCanvas.pointerActive[0] = false;
			}

			if (itemCounts[row] == -1 && canBuy) {
				clickMode = 1;
				layoutSlots(false);
				flagH = false;
				actionMenu.clear();
				dialogOpen = false;
				resetLayout();
				cancelCommand.setPosition(-100, -100);
				canInteract = false;

				mode = 12;
				actionMenu.clear();
				Layout.spareIndex = -1;
				pageIndex = 0;
				bathing = false;
				cancelled = false;
				flagG = false;
				hasHelp = false;
				canEquip = false;
				dialogOpen = false;
				fromTop = false;
				expanded = false;
				busy = false;
				if (hasScript) {
					dialogOpen = true;
				}

				clearAnimations();

				setMenuState(mode, -1);
				prepareScreen();
				setupButtons();
				updateLabel();

				if (mode == 3) {
					fromTop = true;
				}
				if (mode == 4) {
					startGame();
				}
				refresh(true);
				MainCanvas.pointerReleased[0] = false;
				MainCanvas.pointerActive[0] = false;
				Layout.spareIndex = -1;
				dirty = true;

				if (GameScreen.player.bagSlots != null && GameScreen.player.bagSlots[14] != null) {
					int xx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
					int yy = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
					drawCell(GameScreen.player.bagSlots[14], xx, yy, null);
				}
			}
		}
	}

	/**
	 * Screen whose per-frame work depends on mode. Modes 8, 9, 10 and 11 each have their own branch,
	 * and every other mode takes the default branch. Keyboard navigation runs only when pointer input
	 * is off, while taps are matched against fixed hit rectangles.
	 */

    /**
     * Per-frame update. The order matters: the shared preview and confirmation handling runs first
     * and may return early, and the mode branch runs after it. Each mode branch ends with the
     * subScreen update, and the branches for modes 8, 9, 10 and 11 return when a subScreen is
     * active.
     */
    public final void update() {
        if (fromTop) {
            costGrid.updateTouch();
            costGrid.animate();
        }
        if (clickMode == 1 && canBuy) {
            if (previewItem != null) {
                previewItem.moveTowardGoal();
            }

            if (MainCanvas.isPointerHit(contentTop, boxY, 2 * cellSize2, frameHeight - 36, 0) && MainCanvas.isPointerNearStart()) {
                Layout.spareIndex = -1;
                actionMenu.clear();

                canInteract = true;

                // bagSlots needs at least 15 entries here. A shorter array throws
                // ArrayIndexOutOfBoundsException.
                if (GameScreen.player.bagSlots != null && GameScreen.player.bagSlots[14] != null) {
                    // Layout.spareIndex was set to -1 just above. In Java -1 % columns is -1 and
                    // -1 / columns is 0, so this cell sits one column left of column 0 on row 0.
                    // With cellSize2 40 and origin 0 that gives x = 20 - 40 + 16 = -4 and y = 11 +
                    // 0 + 60 + 40 - 1 = 110.
                    int x = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                    int y = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                    drawCell(GameScreen.player.bagSlots[14], x, y, null);
                }
            }

            bottomGrid.updateTouch();
            bottomGrid.animate();

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    // The index is clamped to the last entry. On an empty equipList2 the clamp
                    // yields -1, and the guard below then skips drawing.
                    if (++Layout.spareIndex > equipList2.size() - 1) {
                        Layout.spareIndex = equipList2.size() - 1;
                    }

                    if (Layout.spareIndex >= 0) {
                        // Scrolls one row ahead when the index hits a multiple of 5, but not at
                        // the last entry. With cellSize 30, index 10 centres on (10 / 5 + 1) * 30
                        // = 90.
                        if (Layout.spareIndex < equipList2.size() - 1 && Layout.spareIndex > 1 && Layout.spareIndex % 5 == 0) {
                            bottomGrid.centerOn((Layout.spareIndex / 5 + 1) * cellSize);
                        }

                        // Cell anchor for a grid index. x = originX + half a cell + column *
                        // cellSize2 + 16; y = originY + 11 + row * cellSize2 + 2.5 cells - 1. With
                        // columns 7, cellSize2 40, origin 0 and index 9 (row 1, column 2), x = 20
                        // + 80 + 16 = 116 and y = 11 + 40 + 60 + 40 - 1 = 150.
                        int x = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int y = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) equipList2.get(Layout.spareIndex)) != null) {
                            drawCell(item, x, y, null);
                            setupButtons();
                        }
                    }
                }

                // The index only decrements from 0 or above. The clamp that follows lifts -1 to 0,
                // so left with nothing selected picks the first entry.
                if (MainCanvas.consumeKeyPress(4)) {
                    if (Layout.spareIndex >= 0) {
                        Layout.spareIndex--;
                    }

                    if (Layout.spareIndex < 0) {
                        Layout.spareIndex = 0;
                    }

                    if (Layout.spareIndex >= 0) {
                        int x = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int y = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) equipList2.get(Layout.spareIndex)) != null) {
                            drawCell(item, x, y, null);
                            setupButtons();
                        }

                        if (Layout.spareIndex < equipList2.size() - 1) {
                            // Left recentres on every step, to the row of the index itself. With
                            // cellSize 30, index 7 gives 7 / 5 * 30 = 30.
                            bottomGrid.centerOn((Layout.spareIndex / 5) * cellSize);
                        }
                    }
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                if (!MainCanvas.pointerEnabled && buttonBack != null) {
                    buttonBack.trigger();
                }
            }

            // A tap on the grid area adopts the grid's selected cell, if it differs from the
            // current index, and rebuilds the buttons for it.
            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(buttonX[0] - 20, buttonY[0] + 3, 142, 74, 0) && bottomGrid.selectedIndex != -1 && Layout.spareIndex != bottomGrid.selectedIndex) {
                Layout.spareIndex = bottomGrid.selectedIndex;
                canInteract = false;
                actionMenu.clear();
                setupButtons();
            }
        }

        if (MainCanvas.consumeKeyPress(13)) {
            if (dirty) {
                // flagG is raised only when leaving a fromTop list with an item past the first
                // selected.
                if (fromTop && Layout.spareIndex > 0) {
                    flagG = true;
                }

                resetLayout();
            } else {
                resetState();
            }
        }

        // In mode 2, key 5 on slot 14 sends an empty packet.
        if (mode == 2 && Layout.spareIndex == 14 && MainCanvas.consumeKeyPress(5)) {
            PacketSender.getInstance().sendEmpty();
        }

        // A press outside the confirmation button while it is showing hides the confirmation. It
        // also returns at once, so no mode handler runs on that frame.
        if (MainCanvas.pointerActive[0] && !MainCanvas.isPointerHit(anchorX + contentWidth - 81 + 2,
                originY + contentHeight + 36, Button.defaultHeight, Button.defaultWidth, 0) && confirmed) {

            rebuildMenu();

            return;
        }

        if (confirmed) {
            frameCounter++;
            // The confirmation hides itself on the 151st frame it is shown, and the counter
            // restarts from 0.
            if (frameCounter > 150) {
                frameCounter = 0;
                rebuildMenu();
            }
        }

        if (fadeTicksLeft > 0) {
            fadeTicksLeft--;
        }

        if (pulseTicks > 0) {
            pulseTicks--;
        }

        if (mode == 8) {
            flipped = false;
            int iconSize = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
            // The two halves are each rounded down before adding. With originY + barOffset - 14 =
            // 41 the y is 20 + 20 - 6 = 34, not 35.
            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;

                // pointerActive[0] is cleared after closing so the same press is not handled again
                // on this frame.
                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }
            Highlighter self = this;

            if (MainCanvas.tickCounter % 3 == 0) {
                // pulseOffset alternates 0 and 1, changing every third tick.
                pulseOffset++;
                if (pulseOffset >= 2) {
                    pulseOffset = 0;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;
                // After each 80-tick trigger, iconOffset climbs one step every other tick until it
                // passes cardLevel + 2. With cardLevel 3 it runs 1..5, and on the sixth step,
                // about 12 ticks, it drops back to 0 and flagB clears.
                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (tooltip != null) {
                tooltip.tick();
                if (tooltip.done) {
                    tooltip = null;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.show(actionMenu);
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.refreshKey(button)) {
                        // The release is cleared before triggering, and the loop breaks, so at
                        // most one button fires per frame.
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            self.rowScrollBar.updateTouch();
            self.rowScrollBar.animate();

            if (self.pageCount != 0) {
                self.pageCount = 0;
            }

            block:
            {
                if (!MainCanvas.pointerEnabled) {
                    if (MainCanvas.consumeKeyPress(6)) {
                        self.resetLayout();

                        // Layout.spareIndex 0..3 walks the top slots. Slot 3 is the one the cursor
                        // tap selects. Stepping to 4 while pressState is 0 moves focus into
                        // itemList at index 0. From then on, selectedIndex2 carries the position.
                        if (++Layout.spareIndex >= 4 && pressState == 0) {
                            pressState = 1;
                            self.selectedIndex2 = 0;
                            int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                            int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                            Monster item;
                            if ((item = (Monster) itemList.get(self.selectedIndex2)) != null) {
                                self.drawCell(item, x, y, null);
                                self.setupButtons();
                            }

                            // This skips the rest of the block for this frame: key 4 and key 5
                            // handling, the cursor tap, bottomGrid scrolling and the block's
                            // subScreen update.
                            break block;
                        }

                        if (pressState == 1 && self.selectedIndex2 < itemList.size() - 1) {
                            self.selectedIndex2++;

                            if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                                self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                            }
                        }

                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) itemList.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }
                    }

                    if (MainCanvas.consumeKeyPress(4)) {
                        self.resetLayout();

                        if (Layout.spareIndex > 0) {
                            Layout.spareIndex--;
                        }

                        // Moving back below slot 4 leaves list mode. The next right press past
                        // slot 3 then restarts the list at index 0.
                        if (Layout.spareIndex < 4) {
                            pressState = 0;
                        }

                        if (pressState == 1 && self.selectedIndex2 > 0) {
                            self.selectedIndex2--;
                            int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                            int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                            Monster item;
                            if ((item = (Monster) itemList.get(self.selectedIndex2)) != null) {
                                self.drawCell(item, x, y, null);
                                self.setupButtons();
                            }

                            if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                                self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                            }
                        }
                    }

                    if (MainCanvas.consumeKeyPress(5)) {
                        self.centerKey.trigger();
                    }
                }

                if (MainCanvas.isPointerHit(cursorX - self.cellSize2 / 2, cursorY - self.cellSize2 / 2, self.cellSize2, self.cellSize2, 0) && MainCanvas.isPointerNearStart()) {
                    if (Layout.spareIndex != 3) {
                        self.resetLayout();

                        Layout.spareIndex = 3;

                        int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                        if (activeEntry != null) {
                            self.drawCell(activeEntry, x, y, null);

                            self.actionMenu.clear();

                            // The action button (id 14) is offered only when clickCount is
                            // positive and primaryItem is set. rebuildMenu then runs on whatever
                            // the menu holds.
                            if (self.clickCount > 0 && primaryItem != null) {
                                self.actionMenu.add(new Button(Strings.actionLabel, self, 14));
                            }

                            self.rebuildMenu();

                            self.updateButtonPositions();
                        }
                    }
                }

                self.bottomGrid.updateTouch();
                self.bottomGrid.animate();

                if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                    if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                        self.selectedIndex2 = self.bottomGrid.selectedIndex;
                        Layout.spareIndex = -1;
                        self.setupButtons();
                    }
                }

                if (self.subScreen != null) {
                    self.subScreen.update();
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else if (mode == 11) {
            flipped = false;
            int iconSize = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;

                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }
            Highlighter self = this;

            if (MainCanvas.tickCounter % 80 == 0 && padRemainder > 1) {
                isBusy = true;
            }
            if (isBusy && MainCanvas.tickCounter % 2 == 0) {
                gapSize++;
                if (gapSize > halfPad + 2) {
                    gapSize = 0;
                    isBusy = false;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;
                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.show(actionMenu);
            }

            if (isAnimating) {
                imagesLoaded = true;
                // scrollLimit counts down each frame while animating. Starting from 25 it reaches
                // -1 on the 26th frame, then reloads to 25 for the next run. imagesLoaded stays
                // true the whole time, which drives the particle spawns below.
                scrollLimit--;
                if (scrollLimit < 0) {
                    isAnimating = false;

                    scrollLimit = 25;
                    imagesLoaded = false;

                    // Only wheelStart values 0 and 236 start a new effect. Any other value leaves
                    // the current effect as it is.
                    if (wheelFrom == 0) {
                        tooltip = new SkillEffect(50, '\0');
                    }
                    if (wheelFrom == 236) {
                        tooltip = new SkillEffect(236, '\0');
                    }

                    // The per-column widths, bagView and the six slotItems are emptied for the
                    // next round.
                    columnWidths = null;
                    columnWidths = new int[6];

                    bagView.clear();
                    slotItems = null;
                    slotItems = new Monster[6];
                }
            }

            if (tooltip != null) {
                tooltip.tick();
                if (tooltip.done) {
                    tooltip = null;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.refreshKey(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    self.resetLayout();

                    if (self.selectedIndex2 < bagItems.size() - 1) {
                        self.selectedIndex2++;

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                        }
                    }

                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item;
                    if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                        self.drawCell(item, x, y, null);
                        self.setupButtons();
                    }
                }

                if (MainCanvas.consumeKeyPress(4)) {
                    self.resetLayout();

                    if (self.selectedIndex2 > 0) {
                        self.selectedIndex2--;
                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                        }
                    }
                }
            }

            self.bottomGrid.updateTouch();
            self.bottomGrid.animate();

            // imageFrame cycles 0, 1, 2.
            self.imageFrame = (self.imageFrame + 1) % 3;

            for (int idx = 0; idx < self.drawables.size(); idx++) {
                Actor2 actor;
                if ((actor = (Actor2) self.drawables.get(idx)) != null) {
                    actor.update();
                    if (actor.finished) {
                        self.drawables.remove(actor);
                    }
                }
            }

            // While the animation runs, one emitter is added at the centre every second tick.
            if (MainCanvas.tickCounter % 2 == 0 && self.imagesLoaded) {
                ParticleEmitter emitter = new ParticleEmitter(0, self.centerX, self.centerY);
                self.drawables.add(emitter);
            }

            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                    self.selectedIndex2 = self.bottomGrid.selectedIndex;
                    Layout.spareIndex = -1;
                    // A grid tap drops the slot selection, so only one of activeSlot and
                    // selectedIndex2 is in use at a time.
                    self.activeSlot = -1;
                    self.setupButtons();
                }
            }

            // A tap on a slot icon selects that slot instead of a grid cell. The menu is rebuilt
            // with buttonThird alone.
            for (int idx = 0; idx < self.iconXs.length; idx++) {
                if (MainCanvas.isPointerHit(self.iconXs[idx] + 2, self.iconYs[idx] + 2, 21, 21, 0)) {
                    self.activeSlot = idx;
                    self.selectedIndex2 = -1;
                    // selectedIndex2 was just set to -1, so this cell works out to column -1 on
                    // row 0. This is the same anchor the other -1 selections produce.
                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item = (Monster) bagView.get(self.activeSlot);
                    self.resetLayout();
                    if (item != null) {
                        self.drawCell(item, x, y, null);
                        self.actionMenu.clear();
                        self.actionMenu.add(buttonThird);
                        self.rebuildMenu();
                    }
                }
            }

            if (MainCanvas.isPointerHit(self.centerX - 11, self.centerY - 11, 21, 21, 0)) {
                int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                self.resetLayout();
                if (self.hoverItem != null) {
                    // A tap on the centre target shows hoverItem, if set, with a pending tooltip.
                    self.pendingTooltip = true;

                    self.drawCell(self.hoverItem, x, y, null);
                    self.actionMenu.clear();
                    self.actionMenu.add(buttonThird);
                    self.rebuildMenu();
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else if (mode == 9) {
            flipped = false;

            int iconSize = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);

            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;
                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }

            Highlighter self = this;

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;

                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.show(actionMenu);
            }

            if (isAnimating) {
                imagesLoaded = true;
                scrollLimit--;
                if (scrollLimit < 0) {
                    isAnimating = false;
                    scrollLimit = 25;
                    imagesLoaded = false;

                    // In this mode both wheelStart values start the same 50 effect. Unlike mode
                    // 11, slotItems is not reset.
                    if (wheelFrom == 0) {
                        tooltip = new SkillEffect(50, '\0');
                    }
                    if (wheelFrom == 236) {
                        tooltip = new SkillEffect(50, '\0');
                    }

                    columnWidths = null;
                    columnWidths = new int[6];

                    bagView.clear();
                }
            }

            if (tooltip != null) {
                tooltip.tick();
                if (tooltip.done) {
                    tooltip = null;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.refreshKey(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    self.resetLayout();

                    if (self.selectedIndex2 < bagItems.size() - 1) {
                        self.selectedIndex2++;

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                        }
                    }

                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item;
                    if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                        self.drawCell(item, x, y, null);
                        self.setupButtons();
                    }
                }

                if (MainCanvas.consumeKeyPress(4)) {
                    self.resetLayout();

                    if (self.selectedIndex2 > 0) {
                        self.selectedIndex2--;
                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                        }
                    }
                }
            }

            self.bottomGrid.updateTouch();
            self.bottomGrid.animate();

            self.imageFrame = (self.imageFrame + 1) % 3;

            for (int idx = 0; idx < self.drawables.size(); idx++) {
                Actor2 actor;
                if ((actor = (Actor2) self.drawables.get(idx)) != null) {
                    actor.update();
                    if (actor.finished) {
                        self.drawables.remove(actor);
                    }
                }
            }

            if (MainCanvas.tickCounter % 2 == 0 && self.imagesLoaded) {
                ParticleEmitter emitter = new ParticleEmitter(0, self.centerX, self.centerY);
                self.drawables.add(emitter);
            }

            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                    self.selectedIndex2 = self.bottomGrid.selectedIndex;
                    Layout.spareIndex = -1;
                    self.setupButtons();
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else if (mode == 10) {
            flipped = false;
            int iconSize = ScaledGraphics.getImageWidth(GameScreen.commandImages[4]);
            if (MainCanvas.isPointerHit(anchorX + contentWidth - 21, (originY + barOffset - 14) / 2 + (originY + barOffset - 14) / 2 - 6, iconSize, iconSize, 0) && MainCanvas.isPointerNearStart()) {
                flipped = true;
                if (MainCanvas.pointerReleased[0] && MainCanvas.pointerActive[0]) {
                    resetState();
                    MainCanvas.pointerActive[0] = false;
                }
            }

            Highlighter self = this;

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }
            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;

                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.consumeKeyPress(12)) {
                MainCanvas.animations.show(actionMenu);
            }

            if (isAnimating) {
                imagesLoaded = true;
                scrollLimit--;
                if (scrollLimit < 0) {
                    isAnimating = false;
                    scrollLimit = 25;
                    imagesLoaded = false;
                    // Mode 10 always starts the 50 effect. It clears both drag sources, so the
                    // targets below show nothing until new ones are set.
                    tooltip = new SkillEffect(50, '\0');

                    dragSourceA = null;
                    bestItem = null;

                    columnWidths = null;
                    columnWidths = new int[6];

                    bagView.clear();
                }
            }

            if (tooltip != null) {
                tooltip.tick();
                if (tooltip.done) {
                    tooltip = null;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < self.actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) self.actionMenu.get(idx)) != null && self.refreshKey(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            if (!MainCanvas.pointerEnabled) {
                if (MainCanvas.consumeKeyPress(6)) {
                    self.resetLayout();

                    if (self.selectedIndex2 < bagItems.size() - 1) {
                        self.selectedIndex2++;

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn((self.selectedIndex2 / 5 + 1) * self.cellSize);
                        }
                    }

                    int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                    Monster item;
                    if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                        self.drawCell(item, x, y, null);
                        self.setupButtons();
                    }
                }

                if (MainCanvas.consumeKeyPress(4)) {
                    self.resetLayout();

                    if (self.selectedIndex2 > 0) {
                        self.selectedIndex2--;
                        int x = self.originX + self.cellSize2 / 2 + self.selectedIndex2 % self.columns * self.cellSize2 + 16;
                        int y = 11 + self.originY + self.selectedIndex2 / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;
                        Monster item;
                        if ((item = (Monster) bagItems.get(self.selectedIndex2)) != null) {
                            self.drawCell(item, x, y, null);
                            self.setupButtons();
                        }

                        if (self.selectedIndex2 > 1 && self.selectedIndex2 % 5 == 0) {
                            self.bottomGrid.centerOn(self.selectedIndex2 / 5 * self.cellSize);
                        }
                    }
                }
            }

            self.bottomGrid.updateTouch();
            self.bottomGrid.animate();

            self.imageFrame = (self.imageFrame + 1) % 3;

            for (int idx = 0; idx < self.drawables.size(); idx++) {
                Actor2 actor;
                if ((actor = (Actor2) self.drawables.get(idx)) != null) {
                    actor.update();
                    if (actor.finished) {
                        self.drawables.remove(actor);
                    }
                }
            }

            if (MainCanvas.tickCounter % 2 == 0 && self.imagesLoaded) {
                // The emitter sits 15 above the centre, matching the raised top target.
                ParticleEmitter emitter = new ParticleEmitter(0, self.centerX, self.centerY - 25 + 10);
                self.drawables.add(emitter);
            }

            if (MainCanvas.pointerEnabled && MainCanvas.isPointerHit(self.buttonX[0] - 20, self.buttonY[0] + 3, 142, 74, 0) && self.bottomGrid.selectedIndex != -1) {
                if (self.selectedIndex2 != self.bottomGrid.selectedIndex) {
                    // Choosing a grid cell drops any drag slot highlight.
                    self.dragSlot = -1;
                    self.selectedIndex2 = self.bottomGrid.selectedIndex;
                    Layout.spareIndex = -1;
                    self.setupButtons();
                }
            }

            // Top target, 21 by 21 at (centerX - 11, centerY - 36). It shows dragSourceA as slot
            // 0.
            if (MainCanvas.isPointerHit(self.centerX - 11, self.centerY - 11 - 30 + 5, 21, 21, 0)) {
                self.selectedIndex2 = -1;
                if (dragSourceA != null) {
                    self.dragSlot = 0;
                    // These coordinates use Layout.spareIndex, not selectedIndex2, which was just
                    // set to -1.
                    int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                    self.layoutItems(dragSourceA.buildInfo(null, true), x, y, true, false);
                }
            }

            // Left target at (centerX - 43, centerY + 19). It shows dragSourceA as slot 1.
            if (MainCanvas.isPointerHit((self.centerX - 42) - 11 + 10, self.centerY - 11 + 30, 21, 21, 0)) {
                self.selectedIndex2 = -1;
                if (dragSourceA != null) {
                    self.dragSlot = 1;

                    int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                    self.layoutItems(dragSourceA.buildInfo(null, true), x, y, true, false);
                }
            }

            // Right target at (centerX + 21, centerY + 19). It shows bestItem as slot 2.
            if (MainCanvas.isPointerHit(self.centerX + 42 - 11 - 10, self.centerY - 11 + 30, 21, 21, 0)) {
                self.selectedIndex2 = -1;
                if (bestItem != null) {
                    self.dragSlot = 2;

                    int x = self.originX + self.cellSize2 / 2 + Layout.spareIndex % self.columns * self.cellSize2 + 16;
                    int y = 11 + self.originY + Layout.spareIndex / self.columns * self.cellSize2 + self.cellSize2 * 3 / 2 + self.cellSize2 - 1;

                    self.layoutItems(bestItem.buildInfo(null, true), x, y, true, false);
                }
            }

            if (subScreen != null) {
                subScreen.update();
                return;
            }
        } else {
            // The five action recorders are cleared together, so none of them keeps entries from
            // an earlier layout.
            if (needsRedraw() && canEquip) {
                equipList.clear();
                skillList.clear();
                inventoryList.clear();
                fourthSlot.clear();
                chatList.clear();
            }

            if (MainCanvas.tickCounter % 3 == 0) {
                pulseOffset++;
                if (pulseOffset >= 2) {
                    pulseOffset = 0;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && padRemainder > 1) {
                isBusy = true;
            }

            if (isBusy && MainCanvas.tickCounter % 2 == 0) {
                gapSize++;
                if (gapSize > halfPad + 2) {
                    gapSize = 0;
                    isBusy = false;
                }
            }

            if (MainCanvas.tickCounter % 80 == 0 && cardRank > 1) {
                flagB = true;
            }

            if (flagB && MainCanvas.tickCounter % 2 == 0) {
                iconOffset++;

                if (iconOffset > cardLevel + 2) {
                    iconOffset = 0;
                    flagB = false;
                }
            }

            if (MainCanvas.pointerEnabled) {
                for (int idx = 0; idx < actionMenu.size(); idx++) {
                    Button button;
                    if ((button = (Button) actionMenu.get(idx)) != null && this.refreshKey(button)) {
                        MainCanvas.pointerReleased[0] = false;
                        button.trigger();
                        break;
                    }
                }
            }

            // Keeps the item grid centred on itemIndex until the first touch. With itemIndex 4 and
            // barOffset 30 the grid centres on 120.
            if (hasHelp && isSelectionValid) {
                itemGrid.centerOn(itemIndex * barOffset);
            }

            // Any pointer hit on the screen clears isSelectionValid, which stops the auto-centring
            // above.
            if (MainCanvas.isPointerHit(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, 0)) {
                isSelectionValid = false;
            }

            // activeCharacter is static, so this moves the character shared by every Highlighter.
            if (mode == 2) {
                activeCharacter.moveTowardGoal();
            }

            if (fromTop) {
                if (MainCanvas.consumeKeyPress(4)) {
                    // Stepping left past the first item leaves the index at -1 and clears flagG.
                    // Buttons and the input field are rebuilt only while an item stays selected.
                    if (--Layout.spareIndex < 0) {
                        Layout.spareIndex = -1;
                        flagG = false;
                    } else {
                        setupButtons();
                        initInputField();
                        // Recentres on every third item. Index 5 centres on (5 + 1) / 3 * 30 = 60.
                        if (Layout.spareIndex > 1 && (Layout.spareIndex + 1) % 3 == 0) {
                            costGrid.centerOn((Layout.spareIndex + 1) / 3 * 30);
                        }
                    }
                } else if (MainCanvas.consumeKeyPress(6)) {
                    // The index is clamped to the last item definition. With an empty itemDefs the
                    // clamp gives -1, and setupButtons and initInputField still run.
                    if (++Layout.spareIndex > GameScreen.itemDefs.size() - 1) {
                        Layout.spareIndex = GameScreen.itemDefs.size() - 1;
                    }
                    setupButtons();
                    initInputField();

                    // Right only recentres past index 5, so the first two rows never scroll.
                    if (Layout.spareIndex > 5 && (Layout.spareIndex + 1) % 3 == 0) {
                        costGrid.centerOn((Layout.spareIndex + 1) / 3 * 30);
                    }
                }
            }

            // The base screen's update runs only with pointer input enabled.
            if (MainCanvas.pointerEnabled) {
                super.update();
            }

            if (subScreen != null) {
                subScreen.update();
            }
        }
    }

	/**
	 * Item screen whose layout, buttons and click handling depend on mode. The static flags upgradeOpen,
	 * combineOpen, fuseOpen and gaugeOpen select modes 8 to 11 when the layout is built.
	 */

	public final void reload() {
		hasScript = false;
		super.enter(this.subScreen);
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
		super.enter(prev);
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
						Layout.spareIndex = 0;
						this.isSelectionValid = true;
						if (MainCanvas.pointerEnabled) {
							this.showEntryDetails();
						}
						break;
					}
					// The first entry with non-zero length wins. It sets itemIndex, Layout.spareIndex
					// and tabIndex together, so the three always agree after the search.
					for (idx2 = 0; idx2 < bagSlots[idx].size(); idx2++) {
						if ((info = (PacketInfo) bagSlots[idx].get(idx2)) != null && info.length != 0) {
							itemIndex = idx2;
							Layout.spareIndex = idx2;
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
			Layout.spareIndex = -1;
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
		if (combineOpen && !MainCanvas.pointerEnabled) {
			centerKey.text = Strings.softkeyText;
		}
		if (fuseOpen && !MainCanvas.pointerEnabled) {
			centerKey.text = Strings.softkeyText;
		}
		if (gaugeOpen && !MainCanvas.pointerEnabled) {
			centerKey.text = Strings.softkeyText;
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
		if (this.panelHeight > MainCanvas.screenHeight - Layout.keyWidth + 2) {
			this.panelHeight = MainCanvas.screenHeight - Layout.keyWidth + (MainCanvas.pointerEnabled ? 8 : 0);
		}
		this.originY = MainCanvas.screenHeight / 2 - this.panelHeight
				/ 2;
		if (!MainCanvas.pointerEnabled) {
			if (this.originY + this.panelHeight > MainCanvas.screenHeight
					- Layout.keyWidth) {
				this.originY -= Layout.keyWidth;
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
		Layout.spareIndex = -1;
		this.mode = 0;
		Highlighter.activeLabels = new String[]{""};
		this.busy = false;
		this.hasHelp = false;
		this.isSelectionValid = false;
		this.setMenuState(this.mode, -1);
		this.updateLabel();
		// Each flag block below overwrites mode and the static buttons. If several flags are set,
		// the later block wins, and gaugeOpen (mode 11) is applied last.
		if (upgradeOpen) {
			lastMode = -1;
			tooltip = null;
			currentItems = "";
			goldAmount = 0;
			this.mode = 8;
			this.selectedIndex2 = -1;
			Layout.spareIndex = -1;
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
				Layout.spareIndex = -1;
				this.showItemInfo();
				this.bottomGrid.centerOn(0);
				this.buttonOffset = 0;
			}
			this.flipped = false;
			this.title = "C\u01b0\u1eddng H\u00f3a";
		}
		if (combineOpen) {
			this.columnWidths = null;
			this.columnWidths = new int[6];
			bagView.clear();
			this.layoutSlots(false);
			Layout.spareIndex = -1;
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
			buttonOk = new Button(Strings.addLabel, this, 29);
			buttonCancel = new Button(Strings.removeLabel, this, 30);
			buttonExtra = new Button(Strings.extraText, this, 31);
			this.scrollLimit = 25;
			this.isAnimating = false;
			equippedSlot = -1;
			this.selectedIndex2 = -1;
		}
		if (fuseOpen) {
			this.dragSlot = -1;
			dragItem = null;
			Highlighter.dragSourceA = null;
			Highlighter.bestItem = null;
			this.columnWidths = null;
			this.columnWidths = new int[6];
			bagView.clear();
			this.layoutSlots(false);
			Layout.spareIndex = -1;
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
			buttonOk = new Button(Strings.addLabel, this, 32);
			buttonExtra = new Button(Strings.optionText, this, 33);
			this.scrollLimit = 25;
			this.isAnimating = false;
			equippedSlot = -1;
			this.selectedIndex2 = -1;
		}
		if (gaugeOpen) {
			this.columnWidths = null;
			this.hoverItem = null;
			this.columnWidths = new int[6];
			bagView.clear();
			this.layoutSlots(false);
			Layout.spareIndex = -1;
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
			buttonOk = new Button(Strings.addLabel, this, 35);
			buttonCancel = new Button(Strings.removeLabel, this, 36);
			// For a classType other than 0 or 1, buttonExtra keeps whatever button a previous
			// layout assigned.
			if (this.classType == 0) {
				buttonExtra = new Button(Strings.extraText, this, 37);
			}
			if (this.classType == 1) {
				buttonExtra = new Button(Strings.quickUpgradeLabel, this, 37);
			}
			buttonThird = new Button(Strings.removeLabel, this, 38);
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
		(buttonBack = new Button(Strings.backLabel, this, 39)).setPosition(-18,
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
							&& primaryItem.id != mt.id) {
						this.clickCount = 1;
						primaryItem = mt;
					}
					if (primaryItem == null) {
						primaryItem = mt;
						this.clickCount = 1;
					}
				} else if (mt.kind == 1) {
					if (secondaryItem != null
							&& secondaryItem.id != mt.id) {
						secondaryItem = mt;
					}
					if (secondaryItem == null) {
						secondaryItem = mt;
					}
				} else if (mt.kind == 2) {
					if (accessoryItem != null
							&& accessoryItem.id != mt.id) {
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
								Strings.quickUpgradeLabel,
								this, 14));
						this.actionMenu.add(new Button(
								Strings.addLabel, this,
								13));
						if (this.clickCount > 0) {
							this.actionMenu.add(new Button(
									Strings.removeLabel,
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
								Strings.upgradeLabel,
								this, 14));
					}
					if (mt.kind == 0) {
						this.actionMenu.add(new Button(
								Strings.addLabel, this,
								13));
						if (this.clickCount > 0) {
							this.actionMenu.add(new Button(
									Strings.removeLabel,
									this, 26));
						}
					}
					if (mt.kind == 1) {
						this.actionMenu.add(new Button(
								Strings.removeLabel,
								this, 27));
					}
					if (mt.kind == 2) {
						this.actionMenu.add(new Button(
								Strings.removeLabel,
								this, 28));
					}
				}
				this.updateButtonPositions();
			}
		}
	}

    private void setupButtons() {
        // Placeholder with command -100 and no label. Each mode below may replace it with a real
        // menu button.
        activeCommand = new Button("", MainCanvas.instance, -100);
        resetLayout();
        switch(mode) {
            case 0: {
                centerKey = new Button(MainCanvas.pointerEnabled ? "" : Strings.choose, this, 2);
                if(itemList2.size() > 0 && MainCanvas.pointerEnabled) {
                    // on-screen position of the selected grid cell
                    int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                    // Vertical position of the same cell: 11 + originY + one cell per row + one
                    // and a half cells + one cell - 1. Example: cellSize2 20, originY 0, index 9
                    // (row 1) gives 11 + 20 + 30 + 19 = 80.
                    int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) itemList2.get(Layout.spareIndex)) != null) {
                        drawCell(selectedItem, cx, ox, null);
                        leftKey = closeButton;
                    }
                }
                break;
            }
            case 1: {
                if (!flagH && Layout.spareIndex < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(Layout.spareIndex)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                // buttonWidth differs per mode: 10 for the grid lists and 15 for the bag-slot and
                // top views.
                buttonWidth = 10;
                centerKey = new Button(Strings.choose, this, 2);
                if (MainCanvas.pointerEnabled) {
                    if (Layout.spareIndex >= 0 && Actor.inventory.size() > 0) {
                        int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                        Monster selectedItem;
                        if ((selectedItem = (Monster) Actor.inventory.get(Layout.spareIndex)) != null) {
                            int typeId = selectedItem.getTypeId();
                            Monster equippedItem = null;
                            // A negative cellIndexMap entry means the type has no bag slot, so
                            // drawCell gets null instead of the item in that slot.
                            if (cellIndexMap[typeId] >= 0)
                                equippedItem = GameScreen.player.bagSlots[cellIndexMap[typeId]];
                            drawCell(selectedItem, cx, ox, equippedItem);
                        }
                    }
                    centerKey.reset();
                }
                break;
            }
            case 2: {
                if (Layout.spareIndex != -1) {
                    if (MainCanvas.pointerEnabled) {
                        int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                        int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                        Monster selectedItem;
                        // Bag slots are read with equipSlot added to the selection, so the grid
                        // can show a window of slots starting at equipSlot.
                        if ((selectedItem = activeCharacter.bagSlots[Layout.spareIndex + equipSlot]) != null)
                            drawCell(selectedItem, cx, ox, null);
                    }
                } else {
                    if (!flagI) {
                        // Pick the button whose profile xPos matches the selection. buildSkillList
                        // sets xPos to the slot index, so this matches by slot, not by list
                        // position. If several match, the last one wins.
                        for (int i = 0; i < menuItems.size(); i++) {
                            Button button;
                            if ((button = (Button) menuItems.get(i)) != null && button.data != null
                                    && ((PlayerProfile) button.data).xPos == Layout.spareIndex)
                                activeCommand = button;
                        }
                    }
                    buttonWidth = 15;
                    centerKey = new Button("Thay", this, -3, Layout.centerKeyX, Layout.centerKeyY);
                    if (MainCanvas.pointerEnabled)
                        centerKey.reset();
                    updateLabel(-3);
                }
                actionMenu.clear();
                int cell = Layout.spareIndex + equipSlot;
                unequipButton.data = Layout.spareIndex >= 0 && activeCharacter.bagSlots != null && cell < activeCharacter.bagSlots.length ? activeCharacter.bagSlots[cell] : null;
                // Exactly one of the two actions is offered: downgrade when equipSlot is zero or
                // negative, unequip when it is positive.
                if (equipSlot <= 0)
                    actionMenu.add(downgradeButton);
                else if (equipSlot > 0)
                    actionMenu.add(unequipButton);
                updateButtonPositions();
                break;
            }
            case 3:
                centerKey = new Button(MainCanvas.pointerEnabled ? "" : "Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (fromTop) {
                    buttonWidth = 15;
                    if (MainCanvas.pointerEnabled) {
                        activeCommand = new Button("", this, -1);
                        centerKey.reset();
                        updateLabel(0);
                    } else {
                        leftKey = new Button("Xem", this, -101);
                    }
                } else if (hasHelp) {
                    centerKey = new Button("", this, 49);
                } else if (!dialogOpen && canEquip && MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 4:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 5:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                updateLabel(0);
                break;
            case 6:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 7:
                centerKey = new Button("Ch\u1ecdn", this, 0, Layout.centerKeyX, Layout.centerKeyY);
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                    updateLabel(0);
                }
                break;
            case 8: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if ( selectedIndex2 >= 0 && itemList.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) itemList.get(selectedIndex2)) != null) {
                        if (MainCanvas.pointerEnabled) {
                            // The kind picks which static slot the selection fills: -1 sets
                            // activeEntry, 0 the primary item, 1 the secondary, 2 the accessory.
                            if (selectedItem.kind == -1) {
                                activeEntry = selectedItem;
                                if (primaryItem != null && clickCount > 0)
                                    sendPacket(0);
                            } else if (selectedItem.kind == 0) {
                                // Choosing a different primary item restarts clickCount at 1.
                                // Choosing the same id again keeps the current count.
                                if (primaryItem != null && primaryItem.id != selectedItem.id) {
                                    clickCount = 1;
                                    primaryItem = selectedItem;
                                }
                                if (primaryItem == null) {
                                    primaryItem = selectedItem;
                                    clickCount = 1;
                                }
                            } else if (selectedItem.kind == 1) {
                                // After these two checks the secondary item refers to an item with
                                // the selected id. An existing object with the same id is
                                // kept rather than replaced.
                                if (secondaryItem != null && secondaryItem.id != selectedItem.id) {
                                    secondaryItem = selectedItem;
                                }
                                if (secondaryItem == null)
                                    secondaryItem = selectedItem;
                            } else if (selectedItem.kind == 2) {
                                // Same rule as the secondary item: kept when the id matches,
                                // replaced otherwise.
                                if (accessoryItem != null && accessoryItem.id != selectedItem.id) {
                                    accessoryItem = selectedItem;
                                }
                                if (accessoryItem == null)
                                    accessoryItem = selectedItem;
                            }
                            drawCell(selectedItem, cx, ox, null);
                            actionMenu.clear();
                            if (!fastMode) {
                                // The equip action needs all three: a primary item, a positive
                                // clickCount and an activeEntry. A packet is sent only for
                                // kinds 0 and 2.
                                if (primaryItem != null && clickCount > 0 && activeEntry != null) {
                                    if (selectedItem.kind == 0 || selectedItem.kind == 2) {
                                        sendPacket(0);
                                    }
                                    actionMenu.add(new Button(Strings.equipLabel, this, 14));
                                }
                                if (selectedItem.kind == 0) {
                                    actionMenu.add(new Button(Strings.unequipLabel, this, 13));
                                    if (clickCount > 0)
                                        actionMenu.add(new Button(Strings.useLabel, this, 26));
                                }
                                if (selectedItem.kind == 1)
                                    actionMenu.add(new Button(Strings.useLabel, this, 27));
                                if (selectedItem.kind == 2)
                                    actionMenu.add(new Button(Strings.useLabel, this, 28));
                            } else {
                                // In fast mode a primary item alone is enough. The packet is sent
                                // and the swap, unequip and use actions are offered whatever the
                                // selected variant is.
                                if (primaryItem != null) {
                                    sendPacket(0);
                                    actionMenu.add(new Button(Strings.swapLabel, this, 14));
                                    actionMenu.add(new Button(Strings.unequipLabel, this, 13));
                                    if (clickCount > 0)
                                        actionMenu.add(new Button(Strings.useLabel, this, 26));
                                }
                            }
                            updateButtonPositions();
                        }
                    }
                }
                if (MainCanvas.pointerEnabled) {
                    centerKey.reset();
                }
                break;
            }
            case 9: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if (selectedIndex2 >= 0 && bagItems.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) bagItems.get(selectedIndex2)) != null) {
                        actionMenu.clear();
                        // Items with variant -1 get an empty action menu. Every other variant gets
                        // all three shared buttons.
                        if (selectedItem.variant != -1) {
                            actionMenu.add(buttonOk);
                            actionMenu.add(buttonCancel);
                            actionMenu.add(buttonExtra);
                        }
                        drawCell(selectedItem, cx, ox, null);
                        updateButtonPositions();
                    }
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                break;
            }
            case 10: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if (selectedIndex2 >= 0 && bagItems.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) bagItems.get(selectedIndex2)) != null) {
                        actionMenu.clear();
                        // Same as mode 9 but without the cancel button.
                        if (selectedItem.variant != -1) {
                            actionMenu.add(buttonOk);
                            actionMenu.add(buttonExtra);
                        }
                        drawCell(selectedItem, cx, ox, null);
                        updateButtonPositions();
                    }
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                break;
            }
            case 11: {
                if (!flagH && selectedIndex2 < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(selectedIndex2)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button("", this, 2);
                currentItems = "";
                if (selectedIndex2 >= 0 && bagItems.size() > 0) {
                    int cx = originX + cellSize2 / 2 + selectedIndex2 % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (selectedIndex2 / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) bagItems.get(selectedIndex2)) != null) {
                        actionMenu.clear();
                        // The ok and extra buttons are always offered here. Cancel is added only
                        // when classType is 1.
                        actionMenu.add(buttonOk);
                        if (classType == 1)
                            actionMenu.add(buttonCancel);
                        actionMenu.add(buttonExtra);
                        drawCell(selectedItem, cx, ox, null);
                        updateButtonPositions();
                    }
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                break;
            }
            case 12: {
                if (!flagH && Layout.spareIndex < menuItems.size()) {
                    Button selectedButton;
                    if ((selectedButton = (Button) menuItems.get(Layout.spareIndex)) != null)
                        activeCommand = selectedButton;
                    updateLabel(2);
                }
                buttonWidth = 10;
                centerKey = new Button(Strings.choose, this, 2);
                if ( Layout.spareIndex >= 0 && equipList2.size() > 0) {
                    int cx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
                    int ox = 11 + originY + cellSize2 * (Layout.spareIndex / columns) + (cellSize2 * 3) / 2 + cellSize2 - 1;
                    Monster selectedItem;
                    if ((selectedItem = (Monster) equipList2.get(Layout.spareIndex)) != null)
                        drawCell(selectedItem, cx, ox, null);
                }
                if (MainCanvas.pointerEnabled)
                    centerKey.reset();
                // With no selection the action menu is not cleared, so updateButtonPositions lays
                // out whatever it already holds.
                if (Layout.spareIndex != -1) {
                    actionMenu.clear();
                    actionMenu.add(new Button(Strings.upgradeLabel, this, 39));
                }
                updateButtonPositions();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the status panel from the current player. Rows go in this order: name, HP, MP, then
     * one row per text line of each pathQueue entry.
     */
    private void fillStatusPanel() {
        infoPanel.clear();
        Player player = GameScreen.player;
        // Level and progress text joined by "+".
        detailTexts[0] = player.level + "+" + player.getPercentText();
        infoPanel.add(new TextRow(new String[]{player.name}, 0));
        infoPanel.add(new TextRow(new String[]{"HP: " + player.hp + "/" + player.maxHp}, 0));
        infoPanel.add(new TextRow(new String[]{"MP: " + player.mp + "/" + player.maxMp}, 0));
        for (int i = 0; i < GameScreen.player.pathQueue.size(); i++) {
            MenuHandler entry;
            String[] texts = (entry = (MenuHandler) GameScreen.player.pathQueue.get(i)).describe();
            for (int i1 = 0; i1 < texts.length; i1++)
                infoPanel.add(new TextRow(new String[]{texts[i1]}, entry.getValue()));
        }
        // Without pointer input the content width is fixed at five cells.
        if (!MainCanvas.pointerEnabled)
            contentWidth = 5 * cellSize2;
    }

    /**
     * Buy keys. On pointer devices the left key loses its label and both keys use command 1000
     * instead of 71.
     */
    private void showBuyOptions() {
        leftKey = new Button("Mua", this, 71);
        centerKey = new Button("", this, 71);
        if (MainCanvas.pointerEnabled) {
            leftKey.text = "";
            leftKey.command = 1000;
            centerKey.command = 1000;
        }
        updateLabel(71);
    }

    /**
     * Mode and selection are stored before the switch, so every case already sees the new values.
     * Modes without a case keep the previous activeLabels.
     */
    private void setMenuState(int mode, int sel) {
        this.mode = mode;
        Layout.spareIndex = sel;
        switch(this.mode) {
            case 0: {
                if(!hasScript) {
                    for (int i = 0; i < Constants.items.size(); i++) {
                        Constants.items.get(i);
                    }
                    prepareScreen();
                    // Five counter labels, numbered from 1. They are built only when no script is
                    // active.
                    String[] names = new String[5];
                    for(int i = 0; i < names.length; ++i)
                        names[i] = "Qu\u1ea7y " + (i+1);
                    activeLabels = names;
                }
                break;
            }
            case 1: {
                prepareScreen();
                // Four bag labels, numbered from 1. They are rebuilt on every call into the static
                // array.
                bagNames2 = new String[4];
                for(int i = 0; i < bagNames2.length; ++i)
                    bagNames2[i] = "T\u00fai " + (i+1);
                activeLabels = bagNames2;
                boolean hasScript = this.hasScript;
                break;
            }
            case 3:
                activeLabels = bagTabNames;
                break;
            case 4:
                activeLabels = bagNames;
                break;
            case 5:
                clearSelection();
                // Labels mirror buttonList one to one and in the same order. They are taken after
                // clearSelection runs.
                activeLabels = new String[buttonList.size()];
                for(int i = 0; i < buttonList.size(); i++) {
                    Button button = (Button)buttonList.get(i);
                    activeLabels[i] = button.text;
                }
                break;
            case 6:
                activeLabels = buttonLabels;
                break;
            case 7:
                activeLabels = tabNames;
                break;
            default:
                break;
        }
    }

    /**
     * One button per inventory entry, all using command 79. xPos is the inventory position, so it
     * matches the grid index.
     */
    private ItemList buildItemList() {
        ItemList list = new ItemList();
        int index = 0;
        for(int size = Actor.inventory.size(), idx = 0; idx < size; ++idx, index++) {
            Monster entry = (Monster)Actor.inventory.get(idx);
            PlayerProfile face;
            (face = new PlayerProfile()).owner = entry;
            face.xPos = index;
            // The cast to short keeps only the low 16 bits of anim.
            face.speed = (short)entry.anim;
            list.add(new Button("", this, 79, face, face));
        }
        return list;
    }

    /**
     * One button per non-empty bag slot, all using command 4. A null bagSlots array gives an empty
     * list.
     */
    private ItemList buildSkillList() {
        ItemList list = new ItemList();
        int index = 0;
        if(activeCharacter.bagSlots != null) {
            int size = activeCharacter.bagSlots.length;
            for(int i = 0; i < size; i++) {
                Monster entry;
                if ((entry = activeCharacter.bagSlots[i]) != null) {
                    PlayerProfile face;
                    (face = new PlayerProfile()).owner = entry;
                    face.xPos = index;
                    list.add(new Button("", this, 4, face, face));
                }
                // index advances for empty slots too, so xPos is the slot index and can skip
                // numbers the list does not have.
                index++;
            }
        }
        return list;
    }

    private void showTradeButtons() {
        leftKey = new Button("Mua", this, 28);
        centerKey = new Button("", this, 28);
    }

    /**
     * labels is static, so the new names are shared by every instance before refreshLabels runs.
     */
    public final void setMenuNames(String[] names) {
        labels = names;
        refreshLabels();
    }

    public final void refreshMenu() {
        if(mode == 1) {
            menuItems.clear();
            leftKey = new Button("", MainCanvas.instance, 0);
            switch(mode) {
                case 0:
                    bathing = false;
                    dialogOpen = false;
                    if(hasScript) {
                        // With a script active, every menuModes value returns early. Only value 24
                        // builds choice items and trade keys first.
                        switch(menuModes[pageIndex]) {
                            case 9:
                                return;
                            case 10:
                                return;
                            case 11:
                            case 12:
                            case 13:
                                return;
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                                return;
                            case 19:
                                return;
                            case 22:
                            case 23:
                                return;
                            case 24:
                                setMenuItems(buildChoiceItems());
                                showTradeButtons();
                                return;
                            default:
                                return;
                        }
                    }
                    // Option items are built only when not busy. Otherwise the cleared menu is
                    // left as it is.
                    if(!busy) {
                        buildOptionItems();
                        setMenuItems(menuItems);
                        showBuyOptions();
                    }
                    break;
                case 1:
                    layoutSlots(false);
                    dialogOpen = true;
                    // Item lists are not built when the first menu mode is 22 or 23. The select
                    // key is set either way.
                    if (menuModes[0] != 22 && menuModes[0] != 23)
                        setMenuItems(buildItemList());
                    leftKey = new Button("Ch\u1ecdn", this, 2);
                    // On pointer devices the select key is blank and uses command 1000.
                    if (MainCanvas.pointerEnabled) {
                        leftKey.text = "";
                        leftKey.command = 1000;
                    }
                    break;
                case 2:
                case 8:
                case 9:
                case 0xa:
                case 0xb:
                    layoutSlots(false);
                    // activeCharacter must be set before buildSkillList, which reads its bagSlots.
                    activeCharacter = GameScreen.player;
                    // All three selection flags are cleared so the next setupButtons pass may pick
                    // a new active command.
                    flagI = false;
                    flagH = false;
                    flagG = false;
                    bathing = true;
                    setMenuItems(buildSkillList());
                    leftKey = new Button("Ch\u1ecdn", this, 2);
                    if (MainCanvas.pointerEnabled) {
                        leftKey.text = "";
                        leftKey.command = 1000;
                    }
                    break;
                case 3:
                    bathing = false;
                    dialogOpen = false;
                    // Passes true to layoutSlots, unlike the other modes here, and builds no item
                    // list.
                    layoutSlots(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void prepareScreen() {
        this.frameCounter = 0;
        this.menuItems.clear();
        this.centerKey = new Button("", MainCanvas.instance, 0);
        switch (this.mode) {
            case 0:
                this.bathing = false;
                this.dialogOpen = false;
                // A tap chosen on another page is not a first tap on these goods.
                this.lastSelection = -1;
                if (this.hasScript) {
                    // With a script attached, only mode 24 builds a menu. Every other value leaves
                    // the cleared menu as is.
                    switch (menuModes[this.pageIndex]) {
                        case 9:
                            return;
                        case 10:
                            return;
                        case 11:
                            return;
                        case 12:
                            return;
                        case 13:
                            return;
                        case 14:
                            return;
                        case 15:
                            return;
                        case 16:
                            return;
                        case 17:
                            return;
                        case 18:
                            return;
                        case 19:
                            return;
                        case 22:
                            return;
                        case 23:
                            return;
                        case 24:
                            setMenuItems(buildChoiceItems());
                            showTradeButtons();
                            return;
                        default:
                            return;
                    }
                }
                // While busy, the menu is not rebuilt.
                if (!this.busy) {
                    clearSelection();
                    setMenuItems(this.menuItems);
                    showBuyOptions();
                    return;
                }
                return;
            case 1:
                // Clamp before any cellList lookup: -1 or an index past the end resets to 0. On an
                // empty list size() - 1 is -1, so the index also becomes 0, and the size() > 0
                // check below stops the lookup.
                if (Layout.spareIndex > Actor.inventory.size() - 1 || Layout.spareIndex == -1) {
                    Layout.spareIndex = 0;
                }
                layoutSlots(false);
                this.dialogOpen = true;
                // When menuModes[0] is 22 or 23, the current menu list is kept instead of rebuilt.
                if (menuModes[0] != 22 && menuModes[0] != 23) {
                    setMenuItems(buildItemList());
                }
                this.centerKey = new Button(Strings.choose, this, 2);
                // In pointer mode the primary button has no label and sends command 1000 instead
                // of 2.
                if (MainCanvas.pointerEnabled) {
                    this.centerKey.text = "";
                    this.centerKey.command = 1000;
                }
                if (MainCanvas.pointerEnabled) {
                    if (Layout.spareIndex < 0) {
                        return;
                    }
                    if (Actor.inventory.size() > 0) {
                        // With cellSize2 = 20, columns = 7, spareIndex = 9 and originX = 0, the
                        // column is 9 % 7 = 2, so x = 0 + 10 + 40 + 16 = 66.
                        int i = this.originX + (this.cellSize2 / 2) + ((Layout.spareIndex % this.columns) * this.cellSize2) + 16;
                        // With the same values and originY = 0, the row is 9 / 7 = 1, so y = 11 +
                        // 20 + 30 + 20 = 81. drawCell then gets 80.
                        int i2 = (11 + this.originY) + ((Layout.spareIndex / this.columns) * this.cellSize2) + ((this.cellSize2 * 3) / 2) + this.cellSize2;
                        Monster monster = (Monster) Actor.inventory.get(Layout.spareIndex);
                        int anim = monster.getAnim();
                        Monster monster2 = null;
                        this.canEdit = false;
                        // A negative cellIndexMap entry means no paired player item, so monster2
                        // stays null for drawCell.
                        if (cellIndexMap[anim] >= 0) {
                            monster2 = GameScreen.player.bagSlots[cellIndexMap[anim]];
                        }
                        drawCell(monster, i, i2 - 1, monster2);
                        if (MainCanvas.pointerEnabled) {
                            PlayerProfile profile = (PlayerProfile) ((Button) buildItemList().get(0)).data;
                            Monster monster4 = (Monster) Actor.inventory.get(Layout.spareIndex);
                            this.actionMenu.clear();
                            bottomItems = new Button(Strings.labelInfo, this, -3, monster4);
                            dropButton = new Button(Strings.labelAction, this, 108, monster4);
                            feedOption = new Button(Strings.labelSelect, this, 102, profile);
                            this.actionMenu.add(feedOption);
                            this.actionMenu.add(bottomItems);
                            this.actionMenu.add(dropButton);
                            // Ammo, stock and rarity-4 entries get the shared backButton and set
                            // canEdit. All others get an equip button with command 25 and no data.
                            if (monster4.anim == Monster.TYPE_STOCK || monster4.anim == Monster.TYPE_AMMO || monster4.rarity == 4) {
                                this.canEdit = true;
                                this.actionMenu.add(backButton);
                            } else {
                                this.actionMenu.add(new Button(Strings.equipLabel, this, 25, null));
                            }
                            updateButtonPositions();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
            case 8:
            case 9:
            case 10:
            case 11:
                layoutSlots(false);
                activeCharacter = GameScreen.player;
                fillStatusPanel();
                // Clearing flagI keeps drawPreview from drawing the info panel until it is set
                // again.
                flagI = false;
                flagH = false;
                flagG = false;
                this.bathing = true;
                setMenuItems(buildSkillList());
                this.centerKey = new Button("Ch\u1ecdn", this, 2);
                if (MainCanvas.pointerEnabled) {
                    this.centerKey.text = "";
                    this.centerKey.command = 1000;
                    return;
                }
                return;
            case 3:
                this.bathing = false;
                this.dialogOpen = false;
                layoutSlots(true);
                return;
            default:
                return;
        }
    }

    private void clearSelection() {
        this.menuItems.clear();
        int size = Constants.slotList.size();
        for (int i = 0; i < size; i++) {
            Constants.slotList.get(i);
        }
    }

    /**
     * The given list itself is kept, not copied, and the buttons are rebuilt from it right away.
     */
    private void setMenuItems(ItemList ItemList) {
        this.menuItems = ItemList;
        setupButtons();
    }

    private void buildOptionItems() {
        if (MainCanvas.playScreen.skillList.size() != 0) {
            this.buttonList = new ItemList();
            for (int i = 0; i < MainCanvas.playScreen.skillList.size(); i++) {
                String str = (String) MainCanvas.playScreen.itemList.get(i);
                String str2 = (String) MainCanvas.playScreen.gateBlocks.get(i);
                String str3 = str + ":" + str2 + ":" + ((String) MainCanvas.playScreen.skillList.get(i));
                // The button data is "item:gate:skill" joined with colons. A gate string of four
                // or more characters picks command 630, shorter ones pick 660.
                if (str2.length() >= 4) {
                    this.buttonList.add(new Button((String) MainCanvas.playScreen.skillList.get(i), this, 630, str3));
                } else {
                    this.buttonList.add(new Button((String) MainCanvas.playScreen.skillList.get(i), this, 660, str3));
                }
            }
        }
    }

    public final void onDraw(ScaledGraphics graphics, int i, int i2, int i3, Object obj) {
        int i4;
        switch (i) {
            case 19:
                return;
            case 30:
                return;
            case 73:
                PlayerProfile characterData = (PlayerProfile) obj;
                Fonts fontVar = Fonts.fontList[3];
                // A yPos above 1 selects that slot and draws "0". Otherwise it draws "1". With
                // cellSize2 = 20 the text moves 4 left and 5 up.
                if (characterData.yPos > 1) {
                    Constants.selectSlot((short) characterData.yPos);
                    i4 = 0;
                } else {
                    i4 = 1;
                }
                fontVar.drawText(graphics, String.valueOf(i4), (i2 + 10) - (this.cellSize2 == 20 ? 4 : 0), (i3 + 5) - (this.cellSize2 == 20 ? 5 : 0), 1, false);
                return;
            case 74:
                return;
            case 75:
                return;
            case 76:
                if (((ColorPalette) null).tint != -1) {
                    Constants.drawColorDot(graphics, i2 - 9, i3 - 9, ((ColorPalette) null).baseColor, ColorPalette.colors[((ColorPalette) null).tint], -260847);
                    ((ColorPalette) null).baseColor += 3;
                    if (((ColorPalette) null).baseColor > 68) {
                        ((ColorPalette) null).baseColor = 0;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawPreview() {
        if (flagI) {
            // The preview sits two cells to the right of the cursor cell, since cellSize2 << 1 is
            // 2 * cellSize2. It has no vertical card offset.
            int i = this.originX + (this.cellSize2 / 2) + ((Layout.spareIndex % this.columns) * this.cellSize2) + 16 + (this.cellSize2 << 1);
            int i2 = 11 + this.originY + ((Layout.spareIndex / this.columns) * this.cellSize2);
            layoutItems(this.infoPanel, i, i2, true, true);
            this.cardLevel = 0;
        }
    }

    private void drawCell(Monster cellData, int i, int i2, Monster cellData2) {
        layoutItems(cellData.buildInfo(cellData2, true), i, i2, true, false);
    }

    public final void drawCellCursor() {
        int i = this.originX + (this.cellSize2 / 2) + ((Layout.spareIndex % this.columns) * this.cellSize2) + 16;
        // This gives the same y as the pointer-mode card in prepareScreen, already lowered by one,
        // so both cards land in the same spot.
        int i2 = 11 + this.originY + ((Layout.spareIndex / this.columns) * this.cellSize2) + ((this.cellSize2 * 3) / 2) + this.cellSize2 - 1;
        layoutItems(activeEntry.buildInfo(null, true), i, i2, true, false);
        updateButtonPositions();
    }

    private static void activateCell() {
        Monster cellData;
        // A null cell sends nothing. Any other cell sends its id exactly once, whichever branch
        // returns.
        if ((cellData = (Monster) Actor.inventory.get(Layout.spareIndex)) != null) {
            if (cellData.anim == Monster.TYPE_AMMO || cellData.anim == Monster.TYPE_STOCK) {
                if (cellData.anim == Monster.TYPE_AMMO && GameScreen.player.hp < GameScreen.player.maxHp) {
                    PacketSender.getInstance().sendInt(cellData.id);
                    return;
                }
                if (cellData.anim == Monster.TYPE_STOCK && GameScreen.player.mp < GameScreen.player.maxMp) {
                    PacketSender.getInstance().sendInt(cellData.id);
                    return;
                }
            }
            PacketSender.getInstance().sendInt(cellData.id);
        }
    }

    /**
     * In mode 1 the actions come from the selected cellList entry. In other modes they come from
     * itemDefs at the same index, and a locked stage yields no list.
     */
    private void buildCellActions(int yPos) {
        PlayerProfile playerData;
        ItemList ItemList = new ItemList();
        if (this.mode == 1) {
            Monster monster = (Monster) Actor.inventory.get(Layout.spareIndex);
            if (monster == null) {
                return;
            }
            if (monster.anim == Monster.TYPE_AMMO || monster.anim == Monster.TYPE_STOCK || monster.rarity == 4) {
                // Starting at 1 gives four buttons labelled 2 to 5 with commands 43 to 46. The
                // stage branch below gives five, labelled 1 to 5, with commands 42 to 46.
                for (int i = 1; i < 5; i++) {
                    PlayerProfile playerData2 = new PlayerProfile();
                    playerData2.maxHits = monster.id;
                    playerData2.paused = false;
                    playerData2.lives = monster.iconId;
                    playerData2.phase = monster.anim;
                    ItemList.add(new Button(Strings.slotLabel + " " + (i + 1), this, i + 42, playerData2));
                }
                MainCanvas.animations.show(ItemList);
                return;
            }
            return;
        }
        boolean z = false;
        StageData mapData = (StageData) GameScreen.itemDefs.get(Layout.spareIndex);
        if (mapData != null) {
            if (mapData.state == StageData.STATE_LOCKED) {
                return;
            }
            // Only an active stage marks the slot entries active. Other unlocked states leave them
            // inactive.
            if (mapData.state == StageData.STATE_ACTIVE) {
                z = true;
            }
            for (int i2 = 0; i2 < 5; i2++) {
                PlayerProfile playerData3 = new PlayerProfile();
                playerData3.yPos = yPos;
                playerData3.active = z;
                playerData3.xPos = i2;
                playerData3.paused = true;
                ItemList.add(new Button(Strings.slotLabel + " " + (i2 + 1), this, i2 + 42, playerData3));
            }
            MainCanvas.animations.show(ItemList);
        }
    }

    private ItemList buildChoiceItems() {
        ItemList ItemList = new ItemList();
        int size = this.choiceItems.size();
        for (int i = 0; i < size; i++) {
            // One button per choice with command 30, carrying its index as text twice. No choices
            // gives an empty list.
            ItemList.add(new Button("", this, 30, String.valueOf(i), String.valueOf(i)));
        }
        return ItemList;
    }

	/**
	 * Item, shop, upgrade and point screen that also receives its own button callbacks. Each Button
	 * built here names this object and an action id that comes back through onEvent.
	 */

    /**
     * Runs the menu command with the given action id.
     */
    public final void onEvent(int action, Object data) {
        ItemList buttons = new ItemList();
        // The grid position comes from Layout.spareIndex: column = index % m_columns, row = index
        // / m_columns. With 7 columns, cellSize 20, canvas at 0,0 and index 9 (column 2, row 1):
        // xPos = 10 + 40 + 16 = 66.
        int xPos = this.originX + this.cellSize2 / 2 + Layout.spareIndex % this.columns * this.cellSize2 + 16;
        // Same example: yPos = 11 + 20 + 30 + 19 = 80, which is below the selected cell.
        int yPos = 11 + this.originY + Layout.spareIndex / this.columns * this.cellSize2 + this.cellSize2 * 3 / 2 + this.cellSize2 - 1;

        // Nothing follows the switch, so break and return end the call the same way.
        switch (action) {
            case -1000:
                return;
            case -101:
                if (this.fromTop) {
                    this.showItemInfo();
                    return;
                }
                break;
            case -100:
                return;
            case -3:
                // In mode 3, the detail is handled only on the first page (offset 0 or less).
                if (this.mode == 3) {
                    if (this.equipSlot <= 0) {
                        if (this.mode == 1) {
                            if (data != null) {
                                this.showSelected();
                            }
                        } else if (this.isInPhaseThree()) {
                            String tx = "";
                            PacketInfo pt = (PacketInfo) bagSlots[tabIndex].get(itemIndex);
                            if (pt != null) {
                                buttons.add(new TextRow(new String[]{pt.name}, 0));
                                String[] stxt = MathUtil.split(pt.description, "\n");

                                for (int bStyle = 0; bStyle < stxt.length; ++bStyle) {
                                    // A leading digit on a line is read as its text style (0 to 9)
                                    // and stripped from the text, so "2abc" shows "abc" in style
                                    // 2. Any other first character means style 0 and the line is
                                    // kept whole. Each line needs at least one character, because
                                    // charAt(0) throws on an empty one.
                                    byte bStyle1 = (byte) (stxt[bStyle].charAt(0) - 48);
                                    if (!this.isDigit(stxt[bStyle].charAt(0))) {
                                        bStyle1 = 0;
                                    } else {
                                        stxt[bStyle] = stxt[bStyle].substring(1);
                                    }

                                    buttons.add(new TextRow(new String[]{stxt[bStyle]}, bStyle1));
                                }

                                // tx is only used as a flag. It gets " \n" added whenever pt
                                // exists, so the panel is laid out exactly when the page entry is
                                // non-null.
                                tx = pt.name + " \n" + pt.description;
                            }

                            if (!tx.equals("")) {
                                // The info panel sits right of the grid, m_columns cells from
                                // canvasX and two cells below canvasY.
                                this.layoutItems(buttons, this.originX + this.columns * this.cellSize2, this.originY + (this.cellSize2 << 1), true, false);
                            }
                        }

                        if (this.fromTop) {
                            this.showItemInfo();
                        }

                        // The bounds check stops at items.length - 1, so the last slot of
                        // m_char.items is never drawn from here.
                        if (this.m_showDetail && Layout.spareIndex >= 0 && Layout.spareIndex < activeCharacter.bagSlots.length - 1 && activeCharacter.bagSlots[Layout.spareIndex] != null) {
                            this.drawCell(activeCharacter.bagSlots[Layout.spareIndex], xPos, yPos, null);
                        }

                        // Cell 14 sends an empty packet in place of further handling.
                        if (Layout.spareIndex == 14) {
                            PacketSender.getInstance().sendEmpty();
                            return;
                        }
                    }
                    break;
                }

                if (this.mode == 1) {
                    if (data != null) {
                        this.showSelected();
                    }
                } else if (this.isInPhaseThree()) {
                    String tx = "";
                    PacketInfo pt = (PacketInfo) bagSlots[tabIndex].get(itemIndex);
                    if (pt != null) {
                        buttons.add(new TextRow(new String[]{pt.name}, 0));
                        String[] stxt = MathUtil.split(pt.description, "\n");

                        for (int i = 0; i < stxt.length; ++i) {
                            byte style = (byte) (stxt[i].charAt(0) - 48);
                            if (!this.isDigit(stxt[i].charAt(0))) {
                                style = 0;
                            } else {
                                stxt[i] = stxt[i].substring(1);
                            }

                            buttons.add(new TextRow(new String[]{stxt[i]}, style));
                        }

                        tx = pt.name + " \n" + pt.description;
                    }

                    if (!tx.equals("")) {
                        this.layoutItems(buttons, this.originX + this.columns * this.cellSize2, this.originY + (this.cellSize2 << 1), true, false);
                    }
                }

                if (this.fromTop) {
                    this.showItemInfo();
                }

                if (this.m_showDetail && Layout.spareIndex >= 0 && Layout.spareIndex < activeCharacter.bagSlots.length - 1 && activeCharacter.bagSlots[Layout.spareIndex] != null) {
                    this.drawCell(activeCharacter.bagSlots[Layout.spareIndex], xPos, yPos, null);
                }

                if (Layout.spareIndex == 14) {
                    PacketSender.getInstance().sendEmpty();
                    return;
                }
                break;
            case -2:
                // data must be a PlayerProfile with its owner set, as the shop buttons of case 71
                // provide.
                this.drawCell(((PlayerProfile) data).owner, xPos, yPos, null);
                return;
            case -1:
                if (MainCanvas.pointerEnabled) {
                    this.showItemInfo();
                    return;
                }
                break;
            case 0:
                this.handleCommandCenter();
                if (this.fromTop && MainCanvas.pointerEnabled) {
                    this.showItemInfo();
                    return;
                }
                break;
            case 1:
                this.resetState();
                return;
            case 2:
                // In mode 8 without a pointer, this only selects the slot.
                if (this.mode == 8 && !MainCanvas.pointerEnabled) {
                    this.selectSlot();
                    return;
                }

                // In the shop the amount to buy is asked (action 6); modes other than 2 and 8 to 11
                // just open the item menu.
                if (this.mode == 0) {
                    MainCanvas.helpScreen.show("Nh\u1eadp s\u1ed1", new Button("", this, 6));
                    MainCanvas.helpScreen.activate();
                    return;
                }
                if (this.mode != 2 && this.mode != 8 && this.mode != 9 && this.mode != 10 && this.mode != 11) {
                    this.buildItemMenu();
                    return;
                }

                if (flagI) {
                    int effectX = this.originX + this.cellSize2 / 2 + Layout.spareIndex % this.columns * this.cellSize2 + 16 + (this.cellSize2 << 1);
                    int effectY = 11 + this.originY + Layout.spareIndex / this.columns * this.cellSize2;
                    ItemList st = this.infoPanel;
                    ItemList txtST = new ItemList();

                    // Every effect handler's values are read before the effect panel is laid out, two
                    // cells to the right of the selected cell.
                    for (int i = 0; i < GameScreen.player.effectList.size(); ++i) {
                        MenuHandler mh = (MenuHandler) GameScreen.player.effectList.get(i);
                        short[] values = mh.rollValues();

                        for (int j = 0; j < values.length; ++j) {
                            txtST.add(String.valueOf(values[j]));
                        }
                    }

                    this.layoutItems(st, effectX, effectY, true, true);
                    this.m_listScroll = 0;
                    return;
                }

                if (!flagI && flagH) {
                    // The number prompt is offered only for the first four cells.
                    if (Layout.spareIndex < 4) {
                        this.promptNumber();
                        return;
                    }
                    break;
                }

                if (!flagI && !flagH) {
                    this.buildItemMenu();
                    int xP = this.originX + this.cellSize2 / 2 + Layout.spareIndex % this.columns * this.cellSize2 + 16;
                    int yP = 11 + this.originY + Layout.spareIndex / this.columns * this.cellSize2 + this.cellSize2 * 3 / 2 + this.cellSize2 - 1;
                    // The cell index is shifted by the page offset, which is 0 or 15 in this
                    // screen. On the second page, cell 3 reads items[18].
                    Monster cell = activeCharacter.bagSlots[Layout.spareIndex + this.equipSlot];
                    if (cell != null) {
                        this.drawCell(cell, xP, yP, null);
                    }
                    return;
                }
                break;
            case 3: {
                ItemList btns = new ItemList();
                btns.add(new Button("Ch\u1ecdn", this, 2));
                btns.add(new Button("Xem th\u00eam", this, 4));
                MainCanvas.animations.show(btns);
                if (this.fromTop) {
                    this.showItemInfo();
                    return;
                }
                break;
            }
            case 4:
                if (data != null) {
                    this.drawCell(((PlayerProfile) data).owner, xPos, yPos, null);
                    return;
                }
                break;
            case 5: {
                Monster index = (Monster) this.itemList2.get(Layout.spareIndex);
                if (index != null) {
                    if (!MainCanvas.pointerEnabled) {
                        String label = Strings.buyPrompt + " " + index.name + " " + Strings.forPrice + " " + index.price + " " + Monster.currencyNames[index.currencyType] + " " + Strings.buySuffix + " ?";
                        // A custom label is used only when both format parts are non-empty. Both
                        // fields must be non-null, since equals is called on them.
                        if (!statusText.equals("") && !noticeText.equals("")) {
                            label = formatLabel(statusText, noticeText, index);
                        }

                        // The confirm button's action 7 performs the single-unit purchase.
                        MainCanvas.showYesNoDialog(label, new Button("", this, 7));
                        return;
                    }

                    // Pointer mode asks twice. Without m_buyConfirmed the question is only shown
                    // in the text area and nothing is sent.
                    if (!this.flagD) {
                        this.confirmMessage = Strings.buyPrompt + " " + index.name + " " + Strings.forPrice + " " + index.price + " " + Monster.currencyNames[index.currencyType] + " " + Strings.buySuffix + " ?";
                        if (!statusText.equals("") && !noticeText.equals("")) {
                            this.confirmMessage = formatLabel(statusText, noticeText, index);
                        }

                        this.loadText();
                        return;
                    }

                    // The flag is cleared before sending so the next tap starts a new
                    // confirmation.
                    this.flagD = false;
                    closeButton.text = Strings.boughtLabel;
                    PacketSender.getInstance().buyItem(index.id, this.targetX, this.targetY, index.category, 1);
                    this.confirmed = false;
                    closeButton.text = Strings.boughtLabel;
                    this.flagD = false;
                    return;
                }
                break;
            }
            case 6: {
                int amount;
                try {
                    // Input that does not parse counts as 0, and 0 or less closes the dialog
                    // without buying.
                    amount = Integer.parseInt(MainCanvas.helpScreen.panel.getText());
                } catch (Exception ex) {
                    amount = 0;
                }

                if (amount <= 0) {
                    MainCanvas.dismissOverlay();
                    return;
                }

                Monster item = (Monster) this.itemList2.get(Layout.spareIndex);
                if (item != null) {
                    // The shown total is amount × unit price. For example, 3 × 150 gives 450.
                    String label = Strings.buyPrompt + " " + amount + " " + item.name + " " + Strings.forPrice + " " + amount * item.price + " " + Monster.currencyNames[item.currencyType] + " " + Strings.buySuffix + " ?";
                    // The PlayerProfile only carries the order to case 8: hits holds the category,
                    // maxHits the item id and timer the amount. Case 8 reads these same fields
                    // back, so both places must change together.
                    PlayerProfile profile = new PlayerProfile();
                    profile.hits = item.category;
                    profile.maxHits = item.id;
                    profile.timer = amount;
                    MainCanvas.showYesNoDialog(label, new Button("", this, 8, profile));
                    return;
                }
                break;
            }
            case 7: {
                Monster i = (Monster) this.itemList2.get(Layout.spareIndex);
                if (i != null) {
                    PacketSender.getInstance().buyItem(i.id, this.targetX, this.targetY, i.category, 1);
                } else {
                    MainCanvas.dismissOverlay();
                }

                MainCanvas.dismissOverlay();
                return;
            }
            case 8: {
                PlayerProfile profile = (PlayerProfile) data;
                PacketSender.getInstance().buyItem(profile.maxHits, this.targetX, this.targetY, profile.hits, profile.timer);
                MainCanvas.dismissOverlay();
                return;
            }
            case 9: {
                ItemList gtst = (ItemList) data;
                MainCanvas.animations.show(gtst);
                return;
            }
            case 10: {
                PacketSender sender0 = PacketSender.getInstance();
                // Packet 52 is sent as sub-command 3 with a zero byte and a zero short. A write
                // failure is ignored and the packet is still sent.
                RecordBuffer rb = PacketSender.createPacket((byte) 52);

                try {
                    rb.getWriter().writeByte(3);
                    rb.getWriter().writeByte(0);
                    rb.getWriter().writeShort(0);
                } catch (Exception ex) {
                }

                sender0.connection.send(rb);
                rb.close();
                this.buttonRow.clear();
                return;
            }
            case 11: {
                String txtIP = MainCanvas.helpScreen.panel.getText();
                // Empty input closes the dialog. Other text goes through a confirmation whose
                // action 12 carries the text.
                if (!txtIP.equals("")) {
                    MainCanvas.showYesNoDialog(Strings.confirmSend, new Button(Strings.sendLabel, this, 12, txtIP));
                    return;
                }

                MainCanvas.dismissOverlay();
                return;
            }
            case 12:
                if (data != null) {
                    String txtIPx = (String) data;
                    PacketSender.getInstance().sendInput(txtIPx);
                    MainCanvas.dismissOverlay();
                    return;
                }
                break;
            case 13: {
                Monster item;
                // m_listIndex must be non-negative and the panel non-empty before an item is read.
                if (this.selectedIndex2 >= 0 && itemList.size() > 0 && (item = (Monster) itemList.get(this.selectedIndex2)) != null) {
                    if (item.kind == 0) {
                        if (primaryItem == null) {
                            primaryItem = item;
                        }

                        // Adding stops at 10 units, at the stock of the first material, or when
                        // the success rate text reads exactly "100,0%" (comma as the decimal
                        // mark).
                        if (this.clickCount >= 10 || primaryItem != null && this.clickCount >= primaryItem.quantity || currentItems.equals("100,0%")) {
                            MainCanvas.showToast(Strings.limitReached, (byte) 0);
                            return;
                        }

                        // Loop mode caps the main material at 5 units, against 10 otherwise.
                        int limit = 10;
                        if (fastMode) {
                            limit = 5;
                        }

                        // m_item3 cannot be null here, because it was filled from item just above
                        // when empty.
                        if (this.clickCount < limit && this.clickCount < primaryItem.quantity) {
                            ++this.clickCount;
                        }

                        // The action buttons are rebuilt from scratch after each change, and
                        // sendPacket(0) is issued whenever both the main material and the target
                        // are set.
                        this.actionMenu.clear();
                        if (primaryItem != null && activeEntry != null) {
                            this.actionMenu.add(new Button(Strings.upgradeLabel, this, 14));
                            this.sendPacket(0);
                        }

                        if (fastMode) {
                            this.actionMenu.add(new Button(Strings.quickUpgradeLabel, this, 14));
                            this.sendPacket(0);
                        }

                        this.actionMenu.add(new Button(Strings.addLabel, this, 13));
                        this.actionMenu.add(new Button(Strings.removeLabel, this, 26));
                        this.updateButtonPositions();
                    }

                    // Kinds 1 and 2 each fill a single slot and are taken only while that slot is
                    // empty. Picking a second one leaves the first in place.
                    if (item.kind == 1 && secondaryItem == null) {
                        secondaryItem = item;
                        this.actionMenu.clear();
                        if (primaryItem != null && this.clickCount > 0 && activeEntry != null) {
                            this.actionMenu.add(new Button(Strings.upgradeLabel, this, 14));
                        }

                        this.actionMenu.add(new Button(Strings.removeLabel, this, 27));
                        this.updateButtonPositions();
                    }

                    if (item.kind == 2 && accessoryItem == null) {
                        accessoryItem = item;
                        this.actionMenu.clear();
                        if (primaryItem != null && this.clickCount > 0 && activeEntry != null) {
                            this.sendPacket(0);
                            this.actionMenu.add(new Button(Strings.upgradeLabel, this, 14));
                        }

                        this.actionMenu.add(new Button(Strings.removeLabel, this, 28));
                        this.updateButtonPositions();
                        return;
                    }
                }
                break;
            }
            case 14:
                // The upgrade request is sent as 4 in loop mode and as 1 otherwise.
                if (fastMode) {
                    this.sendPacket(4);
                    return;
                }

                this.sendPacket(1);
                return;
            case 15: {
                if (MainCanvas.pointerEnabled) {
                    this.show();
                    return;
                }

                ItemList infoChoice = new ItemList();
                // Only page entries of type 2 offer the accept button.
                PacketInfo pti = (PacketInfo) bagSlots[tabIndex].get(itemIndex);
                if (pti != null && pti.category == 2) {
                    infoChoice.add(infoCommand);
                }

                infoChoice.add(backCommand);
                MainCanvas.animations.show(infoChoice);
                return;
            }
            case 16:
                return;
            case 17: {
                PacketInfo pti = (PacketInfo) bagSlots[tabIndex].get(itemIndex);
                // The entry must exist here. The accept button is removed after sending so the
                // same request is not offered twice.
                PacketSender.getInstance().sendRequest(2, pti.id, pti.subId);
                this.actionMenu.remove(infoCommand);
                return;
            }
            case 18:
                this.show();
                return;
            case 19:
                // Cases 19 to 21 need 1, 5 or 10 potential points. The first call shows the
                // question, hides the other amount buttons and relabels this one. The call with
                // m_confirmed set does the spending.
                if (Actor.potentialPoints > 0) {
                    if (!this.confirmed) {
                        this.confirmMessage = Strings.usePrompt + " 1" + " " + Strings.pointsWord + " " + Strings.statNames[Layout.spareIndex] + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        this.actionMenu.remove(fiveUnitButton);
                        this.actionMenu.remove(gaugeSprites);
                        firstCommand.text = Strings.confirmLabel;
                        this.updateButtonPositions();
                        return;
                    }

                    // spendPoints takes 1 for stat points and 0 for skill points (see case 334),
                    // then the stat index and the amount.
                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 1);
                    this.rebuildMenu();
                    return;
                }

                MainCanvas.showToast(Strings.notEnoughPoints, (byte) 0);
                return;
            case 20:
                if (Actor.potentialPoints >= 5) {
                    if (!this.confirmed) {
                        this.confirmMessage = Strings.usePrompt + " 5" + " " + Strings.pointsWord + " " + Strings.statNames[Layout.spareIndex] + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        this.actionMenu.remove(firstCommand);
                        this.actionMenu.remove(gaugeSprites);
                        fiveUnitButton.text = Strings.confirmLabel;
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 5);
                    this.rebuildMenu();
                    return;
                }

                MainCanvas.showToast(Strings.notEnoughPoints, (byte) 0);
                return;
            case 21:
                if (Actor.potentialPoints >= 10) {
                    if (!this.confirmed) {
                        this.confirmMessage = Strings.usePrompt + " 10" + " " + Strings.pointsWord + " " + Strings.statNames[Layout.spareIndex] + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        this.actionMenu.remove(fiveUnitButton);
                        this.actionMenu.remove(firstCommand);
                        gaugeSprites.text = Strings.confirmLabel;
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 10);
                    this.rebuildMenu();
                    return;
                }

                MainCanvas.showToast(Strings.notEnoughPoints, (byte) 0);
                return;
            case 22:
                PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 1);
                MainCanvas.dismissOverlay();
                return;
            case 23:
                PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 5);
                MainCanvas.dismissOverlay();
                return;
            case 24:
                PacketSender.getInstance().spendPoints(1, Layout.spareIndex, 10);
                MainCanvas.dismissOverlay();
                return;
            case 25: {
                // Putting on the selected bag item is using it: the server wears what can be worn.
                Monster worn = (Monster) Actor.inventory.get(Layout.spareIndex);
                if (worn != null) {
                    PacketSender.getInstance().useItem((byte) 1, worn.id);
                }
                return;
            }
            case 26:
                currentItems = "";
                // Removing one unit clamps at 0. At 0 the main material is dropped and only the
                // add button remains.
                this.clickCount--;
                if (this.clickCount <= 0) {
                    this.clickCount = 0;
                    primaryItem = null;
                    this.actionMenu.clear();
                    this.actionMenu.add(new Button(Strings.addLabel, this, 13));
                }

                if (primaryItem != null && fastMode) {
                    this.sendPacket(0);
                }

                if (primaryItem != null && activeEntry != null) {
                    this.sendPacket(0);
                }

                this.updateButtonPositions();
                return;
            case 27:
                secondaryItem = null;
                this.actionMenu.clear();
                if (primaryItem != null && activeEntry != null && this.clickCount > 0) {
                    this.actionMenu.add(new Button(Strings.upgradeLabel, this, 14));
                }

                this.actionMenu.add(new Button(Strings.addLabel, this, 13));
                this.updateButtonPositions();
                return;
            case 28:
                accessoryItem = null;
                this.actionMenu.clear();
                if (primaryItem != null && activeEntry != null && this.clickCount > 0) {
                    this.actionMenu.add(new Button(Strings.upgradeLabel, this, 14));
                    this.sendPacket(0);
                }

                if (primaryItem != null && activeEntry != null) {
                    this.sendPacket(0);
                }

                this.actionMenu.add(new Button(Strings.addLabel, this, 13));
                this.updateButtonPositions();
                return;
            case 29: {
                Monster item = (Monster) bagItems.get(this.selectedIndex2);
                if (item != null) {
                    if (!this.containsCardType(bagView, item)) {
                        bagView.add(item);
                    }

                    int index = indexOfCardType(bagView, item);
                    if (index != -1) {
                        // The first add jumps the amount straight from 0 to m_amountStep, and only
                        // if the item has at least that many. With a step of 5 and a quantity of
                        // 7, the first add gives 5 and a second add reaches the limit message.
                        if (this.columnWidths[index] == 0 && item.quantity >= this.m_amountStep) {
                            this.columnWidths[index] += this.m_amountStep;
                            return;
                        }

                        // This single-step raise applies only while the amount is between 1 and
                        // m_amountStep - 1.
                        if (this.columnWidths[index] < this.m_amountStep && item.quantity >= this.m_amountStep) {
                            this.columnWidths[index]++;
                            return;
                        }

                        MainCanvas.showToast(Strings.limitReached, (byte) 0);
                        return;
                    }
                }
                break;
            }
            case 30: {
                Monster item = (Monster) bagItems.get(this.selectedIndex2);
                if (item != null) {
                    int index = indexOfCardType(bagView, item);
                    // Removing works in reverse: an amount equal to the step drops to 0, and the
                    // entry then leaves m_chosenGoods.
                    if (index != -1 && this.columnWidths[index] == this.m_amountStep) {
                        this.columnWidths[index] = 0;
                    }

                    if (index != -1 && this.columnWidths[index] > 0) {
                        this.columnWidths[index]--;
                    }

                    if (index != -1 && this.columnWidths[index] <= 0) {
                        bagView.removeAt(index);
                        return;
                    }
                }
                break;
            }
            case 31:
                if (!this.m_busy) {
                    // Sending needs at least 6 chosen entries and at least 6 amounts.
                    if (this.columnWidths != null && this.columnWidths.length > 5 && bagView.size() > 5) {
                        PacketSender.getInstance().sendList(bagView, this.columnWidths);
                        return;
                    }

                    MainCanvas.showToast(Strings.notEnoughItems, (byte) 0);
                    return;
                }
                break;
            case 32: {
                Monster item = (Monster) bagItems.get(this.selectedIndex2);
                if (item != null) {
                    // Level 10 and up becomes the base and levels 4 to 9 the main item. A finished
                    // item also becomes the extra, so one pick can fill two roles. Levels below 4
                    // that are not finished are ignored.
                    if (item.ringLevel >= 10) {
                        dragSourceA = item;
                    }

                    if (item.ringLevel >= 4 && item.ringLevel < 10) {
                        dragItem = item;
                    }

                    if (item.isFinished()) {
                        bestItem = item;
                        return;
                    }
                }
                break;
            }
            case 33:
                if (dragItem != null && dragSourceA != null) {
                    // The result index is cleared before the request so an earlier result is not
                    // shown for this one.
                    this.m_resultIndex = -1;
                    short extraId = -1;
                    if (bestItem != null) {
                        extraId = bestItem.id;
                    }

                    PacketSender pSend = PacketSender.getInstance();
                    short baseId = dragSourceA.id;
                    short mainId = dragItem.id;
                    // Packet 67 with sub-command 5 carries main, base and extra ids in that order.
                    // The extra id is -1 when no extra item is chosen.
                    RecordBuffer rb = PacketSender.createPacket((byte) 67);
                    try {
                        rb.getWriter().writeByte(5);
                        rb.getWriter().writeShort(mainId);
                        rb.getWriter().writeShort(baseId);
                        rb.getWriter().writeShort(extraId);
                        pSend.connection.send(rb);
                        rb.close();
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }

                MainCanvas.showToast(Strings.missingMaterials, (byte) 0);
                return;
            case 34:
                this.refresh(true);
                MainCanvas.dismissOverlay();
                return;
            case 35: {
                if (this.m_subScreen == 0) {
                    // Sub-screen 0 never works with a base group, so any group left from
                    // sub-screen 1 is cleared.
                    if (equippedSlot != -1) {
                        equippedSlot = -1;
                    }

                    Monster item = (Monster) bagItems.get(this.selectedIndex2);
                    if (item != null) {
                        if (!this.containsCardType(bagView, item)) {
                            bagView.add(item);
                        }

                        int index = indexOfCardType(bagView, item);
                        if (index != -1) {
                            if (this.columnWidths[index] == 0 && item.quantity >= this.m_amountStep) {
                                this.columnWidths[index] += this.m_amountStep;
                                return;
                            }

                            if (this.columnWidths[index] < this.m_amountStep && item.quantity >= this.m_amountStep) {
                                this.columnWidths[index]++;
                                return;
                            }

                            MainCanvas.showToast(Strings.limitReached, (byte) 0);
                            return;
                        }
                    }
                    break;
                }

                Monster material;
                if (this.m_subScreen == 1 && (material = (Monster) bagItems.get(this.selectedIndex2)) != null) {
                    // Only one material of each kind may be chosen in sub-screen 1.
                    if (containsCardKind(bagView, material)) {
                        MainCanvas.showOkDialog(Strings.duplicateKind);
                        return;
                    }

                    // An unfinished material becomes the new upgrade base. The chosen list is
                    // emptied and fresh six-slot gauge and amount arrays replace the old ones, so
                    // earlier materials never carry over to another base.
                    if (!material.isFinished()) {
                        equippedSlot = material.group;
                        this.hoverItem = material;
                        PacketSender.getInstance().sendTarget(1, material);
                        bagView.clear();
                        this.columnWidths = null;
                        this.slotItems = new Monster[6];
                        this.columnWidths = new int[6];
                        return;
                    }

                    // Finished materials are refused until a base has been picked, which is what
                    // makes baseGroup other than -1.
                    if (equippedSlot == -1) {
                        MainCanvas.showOkDialog(Strings.noBaseSelected);
                        return;
                    }

                    // A new material goes into the first free gauge slot with m_amountStep units.
                    // When no slot is free (-1) or the stock is below the step, it falls through
                    // to the amount rules below.
                    if (!containsCardId(bagView, material)) {
                        bagView.add(material);
                        int pos = this.findFreeSlot();
                        if (pos != -1 && material.quantity >= this.m_amountStep) {
                            this.slotItems[pos] = material;
                            this.columnWidths[pos] = this.m_amountStep;
                            return;
                        }
                    }

                    int index = indexOfCardId(bagView, material);
                    if (index != -1) {
                        if (this.columnWidths[index] == 0 && material.quantity >= this.m_amountStep) {
                            this.columnWidths[index] += this.m_amountStep;
                            return;
                        }

                        if (this.columnWidths[index] < this.m_amountStep && material.quantity >= this.m_amountStep) {
                            this.columnWidths[index]++;
                            return;
                        }

                        MainCanvas.showToast(Strings.limitReached, (byte) 0);
                        return;
                    }
                }
                break;
            }
            case 36: {
                if (this.m_subScreen == 0) {
                    Monster item = (Monster) bagItems.get(this.selectedIndex2);
                    if (item != null) {
                        int index = indexOfCardType(bagView, item);
                        if (index != -1 && this.columnWidths[index] == this.m_amountStep) {
                            this.columnWidths[index] = 0;
                        }

                        if (index != -1 && this.columnWidths[index] > 0) {
                            this.columnWidths[index]--;
                        }

                        if (index != -1 && this.columnWidths[index] <= 0) {
                            bagView.removeAt(index);
                            return;
                        }
                    }
                    break;
                }

                Monster material;
                int index;
                // Removal clears only the first gauge slot holding the same id.
                if (this.m_subScreen == 1 && (material = (Monster) bagItems.get(this.selectedIndex2)) != null && (index = indexOfCardId(bagView, material)) != -1) {
                    bagView.remove(material);
                    this.columnWidths[index] = 0;

                    for (int j = 0; j < this.slotItems.length; ++j) {
                        if (this.slotItems[j] != null && this.slotItems[j].id == material.id) {
                            this.slotItems[j] = null;
                            return;
                        }
                    }
                    return;
                }
                break;
            }
            case 37:
                if (this.m_subScreen == 0) {
                    // Sub-screen 0 checks the filtered list for at least 6 entries before
                    // requesting.
                    if (bagItems.size() < 6) {
                        MainCanvas.showToast(Strings.notEnoughSelected, (byte) 0);
                        return;
                    }

                    PacketSender.getInstance().sendTarget(0, null);
                    return;
                }

                if (this.m_subScreen == 1) {
                    // All six gauge slots must be filled before the targets are sent.
                    for (int ix = 0; ix < this.slotItems.length; ++ix) {
                        if (this.slotItems[ix] == null) {
                            MainCanvas.showOkDialog(Strings.notEnoughSelected);
                            return;
                        }
                    }

                    PacketSender.getInstance().sendTargets(this.hoverItem, this.slotItems);
                    return;
                }
                break;
            case 38: {
                // m_materialSlot must lie within m_gaugeImg. The layout is reset even when the
                // slot is empty.
                Monster material = this.slotItems[this.m_materialSlot];
                int index;
                if (material != null && (index = indexOfCardId(bagView, material)) != -1) {
                    bagView.remove(material);
                    this.columnWidths[index] = 0;
                    this.columnWidths[index] = 0;

                    for (int j = 0; j < this.slotItems.length; ++j) {
                        if (this.slotItems[j] != null && this.slotItems[j].id == material.id) {
                            this.slotItems[j] = null;
                            break;
                        }
                    }
                }

                this.resetLayout();
                return;
            }
            case 39: {
                // A negative index sends nothing. An index with no item sends id 0 in packet -21,
                // sub-command 1.
                short itemId = 0;
                if (Layout.spareIndex >= 0) {
                    Monster item = (Monster) equipList2.get(Layout.spareIndex);
                    if (item != null) {
                        itemId = item.id;
                    }

                    PacketSender sender1 = PacketSender.getInstance();
                    RecordBuffer rb = PacketSender.createPacket((byte) -21);
                    try {
                        rb.getWriter().writeByte(1);
                        rb.getWriter().writeShort(itemId);
                        sender1.connection.send(rb);
                        rb.close();
                    } catch (Exception ex) {
                        return;
                    }
                }
                break;
            }
            case 40:
                this.buildCellActions(Layout.spareIndex);
                return;
            case 41:
                return;
            case 42:
                // Cases 42 to 46 differ only in the slot index, 0 to 4. A paused profile releases
                // by id (yPos) and stores id and active. Otherwise slots with code phase are
                // cleared and lives is stored as a short. The change is saved each time.
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[0].activate(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[0].bindSkill((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 43:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[1].activate(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[1].bindSkill((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 44:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[2].activate(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[2].bindSkill((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 45:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[3].activate(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[3].bindSkill((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 46:
                if (((PlayerProfile) data).paused) {
                    Player.releaseSlotsById(((PlayerProfile) data).yPos);
                    Player.slots[4].activate(((PlayerProfile) data).yPos, ((PlayerProfile) data).active);
                } else {
                    Player.clearSlotsByCode((short) ((PlayerProfile) data).phase);
                    Player.slots[4].bindSkill((short) ((PlayerProfile) data).lives);
                }

                Settings.save();
                return;
            case 47:
                this.setupButtons();
                return;
            case 48:
                this.resetLayout();
                // The first page starts at item 0 and offers only the next-page button.
                this.equipSlot = 0;
                this.actionMenu.clear();
                this.actionMenu.add(nextButton);
                this.updateButtonPositions();
                return;
            case 49:
                this.resetLayout();
                // The second page starts at item 15 and offers only the previous-page button.
                this.equipSlot = 15;
                this.actionMenu.clear();
                this.actionMenu.add(prevButton);
                this.updateButtonPositions();
                return;
            case 52:
                return;
            case 62: {
                PacketSender sender9 = PacketSender.getInstance();
                Actor.selection.index = Layout.spareIndex;
                sender9.sendMenuRequest(0, (byte) 0);
                return;
            }
            case 63:
                PacketSender.getInstance().sendMenuRequest(0, (byte) 1);
                return;
            case 64:
                PacketSender.getInstance().sendMenuRequest(GameScreen.player.id, (byte) 2);
                return;
            case 71:
                if (this.mode != 0) {
                    this.buildItemMenu();
                } else {
                    int i = 0;
                    ItemList lsop = new ItemList();

                    // Each shop item is wrapped in a PlayerProfile carrying the item (owner) and
                    // its position (xPos). The button action -2 later draws that owner.
                    for (int j = 0; j < this.itemList2.size(); ++j) {
                        Monster m = (Monster) this.itemList2.get(j);
                        PlayerProfile p = new PlayerProfile();
                        p.owner = m;
                        p.xPos = i;
                        lsop.add(new Button("", this, -2, p, p));
                        ++i;
                    }

                    this.setMenuItems(lsop);
                }

                if (this.fromTop) {
                    this.showItemInfo();
                    return;
                }
                break;
            case 72:
                return;
            case 79: {
                Monster target = (Monster) Actor.inventory.get(Layout.spareIndex);
                if (target != null) {
                    int slot = target.getTypeId();
                    Monster equipped = null;
                    this.canEdit = false;
                    // A negative m_equipSlotIndex entry means the slot has no equipped item to
                    // compare against, and equipped stays null.
                    if (cellIndexMap[slot] >= 0) {
                        equipped = GameScreen.player.bagSlots[cellIndexMap[slot]];
                    }

                    this.drawCell(target, xPos, yPos, equipped);
                    if (MainCanvas.pointerEnabled && data != null) {
                        this.actionMenu.clear();
                        bottomItems = new Button(Strings.detailLabel, this, -3, target);
                        dropButton = new Button(Strings.useLabel, this, 108, target);
                        feedOption = new Button(Strings.sellLabel, this, 102, target);
                        this.actionMenu.add(feedOption);
                        this.actionMenu.add(bottomItems);
                        this.actionMenu.add(dropButton);
                        // Quest items, bound items and category 4 items get the locked button and
                        // are marked restricted. All others get the tradable button.
                        if (target.equipType != Monster.TYPE_QUEST && target.equipType != Monster.TYPE_BOUND && target.category != 4) {
                            this.actionMenu.add(editItem);
                        } else {
                            this.canEdit = true;
                            this.actionMenu.add(backButton);
                        }

                        this.updateButtonPositions();
                        return;
                    }
                    return;
                }
                break;
            }
            case 84:
                return;
            case 85:
                return;
            case 86:
                return;
            case 88:
                return;
            case 89:
                return;
            case 90:
                return;
            case 91:
                return;
            case 92: {
                PlayerProfile profile = (PlayerProfile) data;
                MainCanvas.showYesNoDialog("V\u1eadt ph\u1ea9m s\u1ebd m\u1ea5t khi b\u1ea1n b\u1ecf ra \u0111\u1ea5t. B\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c kh\u00f4ng?",
                        new Button("", this, 93, profile));
                return;
            }
            case 93:
                // Dropping sends the item as use kind 2; the server throws the stack away.
                PacketSender.getInstance().useItem((byte) 2, ((PlayerProfile) data).owner.id);
                return;
            case 102: {
                Monster item = (Monster) Actor.inventory.get(Layout.spareIndex);
                if (item != null) {
                    // Selling takes two calls. The first shows the price and turns the sell button
                    // into a confirm button. The second, once m_confirmed is set, sends the sale
                    // as useItem with type 0.
                    if (!this.confirmed) {
                        this.confirmMessage = Strings.sellPrompt + " " + Strings.sellWord + " " + item.name + " " + Strings.forPrice + " " + item.price + " " + Monster.currencyNames[item.currencyType];
                        this.actionMenu.clear();
                        feedOption.text = Strings.confirmLabel;
                        this.actionMenu.add(feedOption);
                        this.loadText();
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().useItem((byte) 0, item.id);
                    this.rebuildMenu();
                    return;
                }
                break;
            }
            case 103:
                if (data != null) {
                    PlayerProfile profile = (PlayerProfile) data;
                    PacketSender.getInstance().useItem((byte) 0, profile.owner.id);
                    // profile.yPos is the entry's position in m_itemList and must still be valid
                    // when this runs.
                    this.m_itemList.removeAt(profile.yPos);
                }

                MainCanvas.dismissOverlay();
                return;
            case 104:
                return;
            case 106: {
                ItemList prep = new ItemList();

                // Two buttons are built, with labels ending in 7 and 9 (7 + 2f). Their data gets
                // the prefix "0:" or "1:" so case 107 can tell them apart.
                for (int f = 0; f < 2; ++f) {
                    final String editingText = f + ":" + (String) data;
                    prep.add(new Button("Ph\u00edm s\u1ed1 " + (7 + (f << 1)), this, 107, editingText));
                }

                MainCanvas.animations.show(prep);
                return;
            }
            case 107:
                Platform.splitFields((String) data);
                Settings.save();
                return;
            case 108: {
                Monster pet = (Monster) data;
                if (pet != null) {
                    PacketSender.getInstance().useItem((byte) 1, pet.id);
                    return;
                }
                break;
            }
            case 109:
                MainCanvas.dismissOverlay();
                return;
            case 110: {
                Actor at = MainCanvas.playScreen.selectedUnit instanceof Actor ? (Actor) MainCanvas.playScreen.selectedUnit : null;
                if (at != null) {
                    PacketSender.getInstance().requestPlayerInfo(at.id);
                } else {
                    this.refresh(true);
                }

                MainCanvas.dismissOverlay();
                return;
            }
            case 113: {
                String text = MainCanvas.helpScreen.panel.getText();
                if (text.equals("")) {
                    MainCanvas.dismissOverlay();
                    return;
                }

                try {
                    int amount = Integer.parseInt(text);
                    // Amounts above the remaining potential points are refused and the dialog
                    // stays open. Non-numeric input raises the alert in the catch.
                    if (amount > Actor.potentialPoints) {
                        MainCanvas.showOkDialog("B\u1ea1n ch\u1ec9 c\u00f2n " + Actor.potentialPoints + " \u0111i\u1ec3m ti\u1ec1m n\u0103ng");
                        return;
                    }

                    PacketSender.getInstance().spendPoints(1, Layout.spareIndex, amount);
                    MainCanvas.dismissOverlay();
                    return;
                } catch (Exception ex) {
                    MainCanvas.showOkDialog("C\u00f3 l\u1ed7i x\u1ea3y ra. Vui l\u00f2ng ch\u1ec9 nh\u1eadp s\u1ed1.");
                    return;
                }
            }
            case 126:
                // Flips Flags.hideDecorations and closes the dialog.
                if (!Flags.hideDecorations) {
                    Flags.hideDecorations = true;
                } else if (Flags.hideDecorations) {
                    Flags.hideDecorations = false;
                }

                MainCanvas.dismissOverlay();
                return;
            case 334: {
                // With no skill points left, only the message is shown.
                if (Actor.skillPoints <= 0) {
                    MainCanvas.showToast(Strings.notEnoughPoints, (byte) 0);
                    return;
                }

                Skill skill = (Skill) GameScreen.skillList.get(Layout.spareIndex);
                if (skill != null) {
                    // As with stat points, the first call asks and the call with m_confirmed set
                    // sends one skill point.
                    if (!this.confirmed) {
                        this.confirmMessage = Strings.usePrompt + " " + Strings.pointsWord + " " + Strings.forWord + " " + Strings.skillWord + " " + skill.name + " " + Strings.statSuffix + " ?";
                        this.loadText();
                        confirmButton.text = Strings.confirmLabel;
                        this.actionMenu.remove(backButton);
                        this.updateButtonPositions();
                        return;
                    }

                    PacketSender.getInstance().spendPoints(0, Layout.spareIndex, 1);
                    this.rebuildMenu();
                    return;
                }
                break;
            }
            case 335:
                PacketSender.getInstance().spendPoints(0, Layout.spareIndex, 1);
                MainCanvas.dismissOverlay();
                return;
            case 336: {
                int amount;
                try {
                    amount = Integer.parseInt(MainCanvas.helpScreen.panel.getText());
                } catch (Exception ex) {
                    amount = 0;
                }

                PlayerProfile profile = (PlayerProfile) data;
                // The amount must be from 1 to the current skill points. The local count is
                // lowered before the request, and the skill index comes from profile.yPos rather
                // than the grid cell.
                if (amount > 0 && amount <= Actor.skillPoints) {
                    if (profile != null && amount > 0) {
                        Actor.skillPoints -= amount;
                        PacketSender.getInstance().spendPoints(0, profile.yPos, amount);
                    }

                    MainCanvas.dismissOverlay();
                    break;
                }

                MainCanvas.showToast(Strings.notEnoughPoints, (byte) 0);
                MainCanvas.dismissOverlay();
                return;
            }
            default:
                break;
        }
    }

	/**
	 * Popup and menu screen for items and monsters. Many fields are static, so their state is shared
	 * by every instance.
	 */

   /**
    * Builds the select, info and action menu for the monster at spareIndex. Menu modes 22 and 23
    * only reset the layout instead.
    */
   private void buildItemMenu() {
      if (!flagH && Layout.spareIndex >= 0) {
         if (menuModes[0] != 22 && menuModes[0] != 23) {
            ItemList options = new ItemList();
            if (!MainCanvas.pointerEnabled) {
               resetLayout();
            }

            // The loop only finds the entry at spareIndex. An index past the end of the list
            // builds no menu.
            for(int i = 0; i < Actor.inventory.size(); ++i) {
               if (i == Layout.spareIndex) {
                  Monster monster = (Monster)Actor.inventory.get(i);
                  PlayerProfile profile = new PlayerProfile();
                  profile.monster = monster;
                  profile.xPos = i;
                  profile.speed = (short)monster.anim;
                  feedOption = new Button(Strings.labelSelect, this, 102, profile);
                  bottomItems = new Button(Strings.labelInfo, this, -3, monster);
                  dropButton = new Button(Strings.labelAction, this, 108, monster);
                  options.add(feedOption);
                  options.add(bottomItems);
                  options.add(dropButton);
                  // Piece types A and B, and slot type 4, get the back button in place of edit.
                  if (monster.anim != Monster.PIECE_TYPE_B && monster.anim != Monster.PIECE_TYPE_A && monster.slotType != 4) {
                     options.add(editItem);
                  } else {
                     options.add(backButton);
                  }

                  // With keys, the menu is shown at once. With a pointer, the buttons are only
                  // built.
                  if (!MainCanvas.pointerEnabled) {
                     MainCanvas.animations.show(options);
                     return;
                  }
                  break;
               }
            }

         } else {
            resetLayout();
         }
      }
   }

   private void resetState() {
      Layout.spareIndex = 0;
      this.selectedIndex = 0;
      this.hoverItem = null;
      this.clickMode = 0;
      inMenu = false;
      inDialog = false;
      upgradeOpen = false;
      fastMode = false;
      combineOpen = false;
      fuseOpen = false;
      gaugeOpen = false;
      this.columnWidths = null;
      this.columnWidths = new int[6];
      bagView.clear();
      bagItems.clear();
      itemList.clear();
      hasPointer = false;
      equippedSlot = -1;
      // An expanded popup is only collapsed here. The full reset needs a second call once expanded
      // is false.
      if (this.expanded) {
         this.expanded = false;
         Layout.spareIndex = 0;
         this.resetLayout();
      } else {
         this.hasScript = false;
         this.rowsC.clear();
         if (this.hasScript) {
            byte[] modes = menuModes;
            int offset = this.scrollOffset;
         }

         this.inventory.size();
         this.expanded = false;
         // canSave on the play screen is restored from wasFocused before the screen is left.
         if (subScreen == MainCanvas.playScreen) {
            MainCanvas.playScreen.canSave = this.wasFocused;
            this.wasFocused = false;
         }

         subScreen.show();
         this.menuItems.clear();
         this.itemGrid.reset();
         this.bodyAnim.reset();
         this.rowScrollBar.reset();
         this.scrollIndex = 0;
         this.listD.reset();
         flagH = false;
         flagG = false;
         this.buttonRow = null;
         this.fromTop = false;
         this.resetLayout();
         // -1 means no selection; buildItemMenu does nothing while spareIndex is negative.
         Layout.spareIndex = -1;
         this.cancelled = false;
         this.mode = 0;
         activeLabels = new String[]{""};
         this.buttonRow = null;
         this.infoPanel.clear();
         activeCharacter = null;
         this.mode = 0;
         this.scrollIndex = 0;
         this.pageIndex = 0;
      }
   }

   /**
    * Only kind 4 can produce a label. Any exception is logged, and the label as it stands is
    * returned.
    */
   private static String loadLabel(int kind) {
      String label = "";
      if (kind == 4) {
         try {
            ServerCommand command = null;
            // tabIndex picks the drop list: tab 0 reads dropsType0, tab 1 reads dropsType2, and
            // tab 2 reads dropsType1. itemIndex must be in range, or no command is found.
            if (GameScreen.dropsType0 != null && tabIndex == 0 && itemIndex < GameScreen.dropsType0.size()) {
               command = (ServerCommand)GameScreen.dropsType0.get(itemIndex);
            } else if (GameScreen.dropsType2 != null && tabIndex == 1 && itemIndex < GameScreen.dropsType2.size()) {
               command = (ServerCommand)GameScreen.dropsType2.get(itemIndex);
            } else if (GameScreen.dropsType1 != null && tabIndex == 2 && itemIndex < GameScreen.dropsType1.size()) {
               command = (ServerCommand)GameScreen.dropsType1.get(itemIndex);
            }

            if (command != null) {
               label = "";
               label = label.replace('Â', 'â').replace('Ô', 'ô');
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return label;
   }

   /**
    * Each non-empty label is split on "|", and its parts are appended in label order.
    */
   private void loadOptionLists() {
      this.buttonRow = new ItemList();
      String first = loadLabel(0);
      String second = loadLabel(1);
      String third = loadLabel(2);
      int i;
      String[] parts;
      if (!first.equals("")) {
         parts = MathUtil.split(first, "|");

         for(i = 0; i < parts.length; ++i) {
            this.buttonRow.add(parts[i]);
         }
      }

      if (!second.equals("")) {
         parts = MathUtil.split(second, "|");

         for(i = 0; i < parts.length; ++i) {
            this.buttonRow.add(parts[i]);
         }
      }

      if (!third.equals("")) {
         parts = MathUtil.split(third, "|");

         for(i = 0; i < parts.length; ++i) {
            this.buttonRow.add(parts[i]);
         }
      }

   }

   public static ItemList sortByGroup(ItemList rows) {
      ItemList sorted = new ItemList();
      KeyValueStore groups = new KeyValueStore();
      ItemList keys = new ItemList();

      for(int i = 0; i < rows.size(); ++i) {
         TextRow row = (TextRow)rows.get(i);
         ItemList group;
         if ((group = (ItemList)groups.get(String.valueOf(row.align))) == null) {
            group = new ItemList();
            groups.put(String.valueOf(row.align), group);
            keys.add(String.valueOf(row.align));
         }

         group.add(row);
      }

      // append the groups in ascending order of their key
      while(keys.size() > 0) {
         // 100 is the starting bound, so only keys below 100 are ever picked. Each pass appends
         // the group with the smallest remaining key and drops that key. Rows keep their input
         // order within a group. For example, aligns 2,0,2,1 come out as 0,1,2,2.
         int lowestIndex = 100;
         int lowest = 100;

         for(int j = 0; j < keys.size(); ++j) {
            int key = Integer.parseInt((String)keys.get(j));
            if (lowest > key) {
               lowest = key;
               lowestIndex = j;
            }
         }

         if (lowestIndex != 100) {
            ItemList group;
            if ((group = (ItemList)groups.get((String)keys.get(lowestIndex))) != null) {
               for(int j = 0; j < group.size(); ++j) {
                  sorted.add(group.get(j));
               }
            }

            keys.removeAt(lowestIndex);
         }
      }

      return sorted;
   }

   /**
    * Wraps the rows, sizes and places the popup, then derives the level display counters for the
    * current mode. A null list changes nothing.
    */
   private void layoutItems(ItemList rows, int x, int y, boolean highlightTitle, boolean sortRows) {
      if (rows != null) {
         if (!this.hasHelp) {
            this.buttonOffset = 0;
         }

         this.cardLevel = 0;
         this.cardRank = 0;
         this.iconOffset = 0;
         this.flagB = false;
         this.flagA = false;
         this.halfPad = 0;
         this.padRemainder = 0;
         this.gapSize = 0;
         this.isBusy = false;
         this.flagE = false;
         this.resetLayout();
         this.dirty = true;
         if (!MainCanvas.pointerEnabled) {
            this.anchorX = x + this.cellSize2 / 2;
            this.anchorY = y + this.cellSize2 / 2;
         } else {
            this.anchorY = this.originY + this.barOffset;
            this.contentHeight = this.panelHeight - this.barOffset;
         }

         if (!MainCanvas.pointerEnabled) {
            this.contentWidth = 6 * this.cellSize2;
            if (this.mode == 3) {
               if (!this.bathing) {
                  if (this.fromTop) {
                     this.contentWidth = 4 * this.cellSize2;
                  }
               } else {
                  this.contentWidth = 3 * this.cellSize2;
               }
            } else if (this.mode == 2 || this.mode == 8 || this.mode == 9 || this.mode == 10 || this.mode == 11) {
               this.contentWidth = 3 * this.cellSize2;
            }

            this.contentWidth += 8;
         }

         this.cursor = 0;
         int maxWidth = 0;
         if (sortRows) {
            // keep the first row on top, order the rest by their align group
            ItemList sorted = new ItemList();
            sorted.add(rows.get(0));
            KeyValueStore groups = new KeyValueStore();
            ItemList keys = new ItemList();

            for(int i = 1; i < rows.size(); ++i) {
               TextRow row = (TextRow)rows.get(i);
               ItemList group;
               if ((group = (ItemList)groups.get(String.valueOf(row.align))) == null) {
                  group = new ItemList();
                  groups.put(String.valueOf(row.align), group);
                  keys.add(String.valueOf(row.align));
               }

               group.add(row);
            }

            while(keys.size() > 0) {
               int lowestIndex = 100;
               int lowest = 100;

               for(int j = 0; j < keys.size(); ++j) {
                  int key = Integer.parseInt((String)keys.get(j));
                  if (lowest > key) {
                     lowest = key;
                     lowestIndex = j;
                  }
               }

               if (lowestIndex != 100) {
                  ItemList group;
                  if ((group = (ItemList)groups.get((String)keys.get(lowestIndex))) != null) {
                     for(int j = 0; j < group.size(); ++j) {
                        sorted.add(group.get(j));
                     }
                  }

                  keys.removeAt(lowestIndex);
               }
            }

            this.activeList = sorted;
         } else {
            this.activeList = rows;
         }

         try {
            for(int i = 0; i < this.activeList.size(); ++i) {
               TextRow row;
               if ((row = (TextRow)rows.get(i)) != null && row.lines != null) {
                  if (row.lines[0] != null) {
                     if (highlightTitle && i == 0) {
                        row.setText(FontSet.small.wrap(row.lines[0], this.contentWidth - 20), Monster.pieceOf(row.align));
                     } else {
                        row.setText(FontSet.large.wrap(row.lines[0], this.contentWidth - 20), Monster.pieceOfAlt((int)row.align));
                     }
                  }

                  // cursor counts wrapped lines, not rows. A null row, or one without lines, still
                  // counts as one line.
                  this.cursor += row.lines.length;
                  int width = row.measureWidth();
                  maxWidth = maxWidth > width ? maxWidth : width;
               } else {
                  ++this.cursor;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (!MainCanvas.pointerEnabled) {
            // Once the rows are wrapped, the width shrinks to the widest row plus the same 20
            // pixels that the wrap width left free.
            this.contentWidth = maxWidth + 20;
         }

         int specialPiece = 0;
         if (!MainCanvas.pointerEnabled) {
            // One text line is lastMenu pixels tall, plus 6 of padding. For example, 5 lines at 12
            // gives 66. The height is capped at 140.
            this.contentHeight = this.cursor * this.lastMenu + 6;
            if (this.contentHeight > 140) {
               this.contentHeight = 140;
            }

            // If the box runs past the right edge, it shifts left by the overflow plus a 4 pixel
            // margin. For example, anchorX 200 with width 60 on a 240 screen moves to 176. The
            // left clamp to 4 runs afterwards, so it wins on narrow screens.
            if (this.anchorX + this.contentWidth > MainCanvas.screenWidth) {
               int overflow = this.anchorX + this.contentWidth - MainCanvas.screenWidth;
               this.anchorX -= overflow + 4;
            }

            if (this.anchorX < 4) {
               this.anchorX = 4;
            }

            // The bottom limit sits above the soft-key strip, which is keyWidth tall.
            if (this.anchorY + this.contentHeight > MainCanvas.screenHeight - Layout.keyWidth) {
               int overflow = this.anchorY + this.contentHeight - (MainCanvas.screenHeight - Layout.keyWidth);
               this.anchorY -= overflow;
            }

            if (this.anchorY < 4) {
               this.anchorY = 4;
            }

            // In mode 3 while bathing, the popup is pinned inside the box frame and the clamped
            // position is ignored.
            if (this.mode == 3 && this.bathing) {
               this.anchorY = this.boxY + 2;
               this.anchorX = this.boxX;
               this.contentHeight = this.frameHeight - 4;
            }

            // When the capped box is shorter than all the lines need, the content scrolls and
            // back-out is enabled.
            this.contentHeight += 20;
            if (this.contentHeight < this.cursor * this.lastMenu + 16) {
               this.canBackOut = true;
               this.expanded = true;
            }
         }

         Monster monster;
         if (this.mode == 0 && (monster = (Monster)this.itemList2.get(Layout.spareIndex)) != null) {
            this.cardLevel = monster.ringLevel;
            if (monster.getAnim() == 55) {
               specialPiece = 1;
            }
         }

         if (this.mode == 8) {
            if ((monster = (Monster)itemList.get(this.selectedIndex2)) != null) {
               this.cardLevel = monster.ringLevel;
               if (monster.getAnim() == 55) {
                  specialPiece = 1;
               }
            }
         } else if (this.mode == 1) {
            if ((monster = (Monster)Actor.inventory.get(Layout.spareIndex)) != null) {
               this.cardLevel = monster.ringLevel;
               if (monster.getAnim() == 55) {
                  specialPiece = 1;
               }
            }
         } else if (this.mode == 2) {
            if (Layout.spareIndex >= 0 && Layout.spareIndex < activeCharacter.bagSlots.length) {
               if (activeCharacter.bagSlots[Layout.spareIndex + this.equipSlot] != null) {
                  this.cardLevel = activeCharacter.bagSlots[Layout.spareIndex + this.equipSlot].ringLevel;
               }

               if (activeCharacter.bagSlots[Layout.spareIndex + this.equipSlot] != null && activeCharacter.bagSlots[Layout.spareIndex + this.equipSlot].getAnim() == 55) {
                  specialPiece = 1;
               }
            }
         } else if (this.mode == 10) {
            if ((monster = (Monster)bagItems.get(this.selectedIndex2)) != null) {
               this.cardLevel = monster.ringLevel;
            }

            // In mode 10, the dragged slot's level replaces the level of the selected bag item.
            if (this.dragSlot == 0 && dragItem != null) {
               this.cardLevel = dragItem.ringLevel;
            }

            if (this.dragSlot == 1 && dragSourceA != null) {
               this.cardLevel = dragSourceA.ringLevel;
            }

            if (this.dragSlot == 2 && bestItem != null) {
               this.cardLevel = bestItem.ringLevel;
            }
         } else if (this.mode == 11) {
            if ((monster = (Monster)bagItems.get(this.selectedIndex2)) != null) {
               this.cardLevel = monster.ringLevel;
               if (monster.getAnim() == 55) {
                  specialPiece = 1;
               }
            }

            // The hover item's level is applied once, and the pending flag is then cleared.
            if (this.pendingTooltip) {
               if (this.hoverItem != null) {
                  this.cardLevel = this.hoverItem.ringLevel;
                  if (this.hoverItem.getAnim() == 55) {
                     specialPiece = 1;
                  }
               }

               this.pendingTooltip = false;
            }
         }

         // levels above 16 carry over into the extra half-step counters
         if (specialPiece != 0) {
            // For anim 55 pieces, levels above 16 move into halfPad and cardLevel stops at 16.
            // padRemainder keeps the unhalved excess, and flagE marks it odd. For example, level
            // 21 gives cardLevel 16 and halfPad 5, which halves to 2 with flagE set. Level 17
            // gives halfPad 1, which would halve to 0, so it is put back to 1.
            if (this.cardLevel > 16) {
               this.halfPad = this.cardLevel - 16;
               this.cardLevel = 16;
            }

            this.padRemainder = this.halfPad;
            if (this.halfPad % 2 != 0) {
               this.flagE = true;
            }

            this.halfPad /= 2;
            if (this.padRemainder == 1) {
               this.halfPad = this.padRemainder;
            }
         }

         // Ordinary pieces at level 15 or above are shown as 16, so they never use the half-step
         // counters.
         if (this.cardLevel >= 15 && specialPiece == 0) {
            this.cardLevel = 16;
         }

         // cardRank keeps the full level and cardLevel becomes half of it, with flagA marking an
         // odd level. For example, 7 gives rank 7, cardLevel 3 and flagA set. Level 1 stays 1
         // rather than halving to 0.
         this.cardRank = this.cardLevel;
         if (this.cardLevel % 2 != 0) {
            this.flagA = true;
         }

         this.cardLevel /= 2;
         if (this.cardRank == 1) {
            this.cardLevel = this.cardRank;
         }

      }
   }

   /**
    * Clears scrolling and expansion. With keys, the size is also zeroed and anchorX returns to
    * contentTop.
    */
   private void resetLayout() {
      this.rowScrollBar.reset();
      this.dirty = false;
      this.expanded = false;
      if (!MainCanvas.pointerEnabled) {
         this.contentHeight = 0;
         this.contentWidth = 0;
         this.anchorX = this.contentTop;
      }

      this.canBackOut = false;
   }

   /**
    * Same as resetLayout but only in mode 1, and it leaves expanded as it was.
    */
   public final void refreshLayout() {
      if (this.mode == 1) {
         this.rowScrollBar.reset();
         this.dirty = false;
         if (!MainCanvas.pointerEnabled) {
            this.contentHeight = 0;
            this.contentWidth = 0;
            this.anchorX = this.contentTop;
         }

         this.canBackOut = false;
      }
   }

   private static void addItemActions() {
      StageData stage;
      // Key mode only. The item definition must exist and its count must not be negative.
      if (!MainCanvas.pointerEnabled && (stage = (StageData)GameScreen.itemDefs.get(Layout.spareIndex)) != null && Actor.itemCounts[Layout.spareIndex] >= 0) {
         ItemList options = new ItemList();
         // Confirm is offered only while the party is non-empty. Back is offered unless the stage
         // is in kindSecond.
         if (Actor.partySize > 0) {
            options.add(confirmButton);
         }

         if (stage.state != StageData.kindSecond) {
            options.add(backButton);
         }

         MainCanvas.animations.show(options);
      }
   }

   private void promptNumber() {
      // With nothing remaining, a toast is shown and the overlay closes instead of opening the
      // number prompt.
      if ((fromTop ? Actor.skillPoints : Actor.potentialPoints) == 0) {
         MainCanvas.showToast(Strings.msgEmpty, (byte)0);
         MainCanvas.dismissOverlay();
      } else {
         // On the skill list the amount goes to the selected skill (action 336), else to the stat.
         PlayerProfile skill = new PlayerProfile();
         skill.yPos = Layout.spareIndex;
         MainCanvas.helpScreen.show("Nhập số", fromTop ? new Button("", this, 336, skill) : new Button("", this, '\u0071'));
         MainCanvas.helpScreen.activate();
      }
   }

   private void selectFirstEntry() {
      if (bagSlots != null && tabIndex >= 0 && tabIndex < bagSlots.length) {
         int found = -1;
         PacketInfo entry = null;
         int index = 0;

         while(true) {
            if (index >= bagSlots[tabIndex].size()) {
               if (found == -1) {
                  itemIndex = 0;
                  Layout.spareIndex = 0;
                  this.isSelectionValid = true;
               }
               break;
            }

            // The first entry with a nonzero length becomes the selection. If no entry qualifies,
            // index 0 is selected and still marked valid.
            if ((entry = (PacketInfo)bagSlots[tabIndex].get(index)) != null && entry.length != 0) {
               itemIndex = index;
               Layout.spareIndex = index;
               this.isSelectionValid = true;
               found = index;
               break;
            }

            ++index;
         }

         // With a pointer, the details pop up at once. With keys, they wait for an explicit
         // action.
         if (MainCanvas.pointerEnabled) {
            this.showEntryDetails();
         }

      }
   }

   private void showEntryDetails() {
      // Needs tabIndex above 0, so tab 0 never shows details, even though selectFirstEntry accepts
      // it.
      if (bagSlots != null && tabIndex > 0 && tabIndex < bagSlots.length) {
         PacketInfo entry = (PacketInfo)bagSlots[tabIndex].get(Layout.spareIndex);
         ItemList rows = new ItemList();
         if (entry != null) {
            rows.add(new TextRow(new String[]{entry.name}, 0));
            String[] lines = MathUtil.split(entry.description, "\n");

            // An empty line makes charAt throw. Parsing then stops, and only the rows built so far
            // are laid out.
            try {
               for(int i = 0; i < lines.length; ++i) {
                  // a leading digit gives the line's align value
                  byte align = (byte)(lines[i].charAt(0) - 48);
                  if (!isDigit(lines[i].charAt(0))) {
                     align = 0;
                  } else {
                     lines[i] = lines[i].substring(1);
                  }

                  // Lines of 5 characters or fewer, counted after the digit is stripped, are
                  // dropped.
                  if (lines[i].length() > 5) {
                     rows.add(new TextRow(new String[]{lines[i]}, align));
                  }
               }
            } catch (Exception e) {
            }
         }

         this.layoutItems(rows, this.anchorX, this.anchorY, true, false);
      }
   }

   private void setupForMode() {
      if (this.mode == 3) {
         this.bathing = false;
         this.dialogOpen = false;
         this.scrollIndex = 0;
         this.updateLabel();
         this.fromTop = true;
         this.layoutSlots(true);
         flagG = false;
         if (!MainCanvas.pointerEnabled) {
            leftKey = new Button(Strings.labelCancel, this, -1);
         }

         this.activeCommand = new Button("", this, -1);
         this.buttonWidth = 15;
         this.expanded = false;
         activeCharacter = GameScreen.player;
         // Mode 3 starts with no selection.
         Layout.spareIndex = -1;
      } else if (this.mode == 4) {
         this.fromTop = false;
         this.buttonOffset = 4;
         this.updateLabel();
         this.loadOptionLists();
         this.buttonRow.clear();
         if (!MainCanvas.pointerEnabled) {
            leftKey = new Button(Strings.labelBack, this, -3);
         }

         // With a pointer, the confirm button carries no label.
         centerKey = new Button(MainCanvas.pointerEnabled ? "" : Strings.labelConfirm, this, 0, Layout.centerKeyX, Layout.centerKeyY);
         this.selectFirstEntry();
      }

   }

	/**
	 * Runs only while commandsEnabled is set; the mode picks the action, and Layout.spareIndex is
	 * the selected entry.
	 */
	private void handleCommandCenter() {
		if (flagG) {
			switch (mode) {
			case 2:
			case 8:
			case 9:
			case 10:
			case 11: {
				layoutSlots(false);
				reload();
				cardLevel = 0;
				cancelled = true;
				ItemList options;
				ItemList choices = options = new ItemList();
				if (options.size() == 1) {
					leftKey = (Button) options.get(0);
				} else if (options.size() == 2) {
					leftKey = new Button("Ch\u1ecdn", this,
							choices, Layout.leftKeyX, Layout.leftKeyY);
				}
				centerKey = new Button("", this, -3, Layout.centerKeyX,
						Layout.centerKeyY);
				activeCharacter = GameScreen.player;
				break;
			}
			case 3:
				bathing = false;
				dialogOpen = false;
				scrollIndex = 0;
				// A pending help view is closed through backCommand before the rest of this step.
				if (hasHelp) {
					backCommand.trigger();
				}
				// While a redraw is pending, this only continues the open sub-view and skips the
				// layout below.
				if (needsRedraw()) {
					// On a skill with points left the amount is typed, as on a stat.
					if (fromTop && Actor.skillPoints > 0) {
						promptNumber();
						break;
					}
					if (fromTop) {
						addItemActions();
						break;
					}
					if (canEquip) {
						promptNumber();
					}
					break;
				}
				resetLayout();
				switch (Layout.spareIndex) {
				case 0:
					fromTop = true;
					layoutSlots(true);
					leftKey = new Button("", this, -1);
					activeCommand = new Button("", this, -1);
					buttonWidth = 15;
					activeCharacter = GameScreen.player;
					Layout.spareIndex = 0;
					// With pointer input, -1 means nothing is selected and the center key button
					// is hidden.
					if (MainCanvas.pointerEnabled) {
						Layout.spareIndex = -1;
						centerKey.reset();
						updateLabel(0);
					}
					break;
				case 1:
					buttonOffset = 4;
					hasHelp = true;
					loadOptionLists();
					buttonRow.clear();
					if (!MainCanvas.pointerEnabled) {
						leftKey = new Button(Strings.leaveLabel,
								this, -3);
					}
					centerKey = new Button(
							MainCanvas.pointerEnabled ? ""
									: Strings.cancelLabel, this, 0,
							Layout.centerKeyX, Layout.centerKeyY);
					selectFirstEntry();
					break;
				case 2:
					canEquip = true;
					Layout.spareIndex = 0;
					if (MainCanvas.pointerEnabled) {
						Layout.spareIndex = -1;
						centerKey.reset();
						updateLabel(0);
					}
					break;
				default:
					break;
				}
				break;
			case 5: {
				Button button;
				// Bounds are checked before get, and null entries are skipped, so a stale index
				// does nothing.
				if (Layout.spareIndex >= 0
						&& Layout.spareIndex < buttonList.size()
						&& (button = (Button) buttonList.get(Layout.spareIndex)) != null) {
					button.trigger();
				}
				break;
			}
			case 6: {
				if (buttonLabels.length == 2) {
					int index = Layout.spareIndex;
					break;
				}
				int index = Layout.spareIndex;
				break;
			}
			case 7: {
				int index = Layout.spareIndex;
				break;
			}
			default:
				break;
			}
			// Selection returns to the first entry, or to -1 while a dialog is open, unless a
			// sub-view, mode 5 or busy keeps it.
			if (!fromTop && !canEquip && mode != 5 && !busy) {
				Layout.spareIndex = 0;
				if (dialogOpen) {
					Layout.spareIndex = -1;
				}
			}
		}
	}

	public final void exitScreen() {
		prepareScreen();
		MainCanvas.dismissOverlay();
	}

	private void updateButtonPositions() {
		// Buttons run right to left, 81 px apart, closer where the row would pass the left edge
		// (four on a 240 px screen): x = anchorX + contentWidth - step * (i + 1) + 2, so index 0
		// sits rightmost.
		int step = Math.min(9 * 9, (anchorX + contentWidth + 2) / Math.max(1, actionMenu.size()));
		for (int i = 0; i < actionMenu.size(); i++) {
			Button button;
			if ((button = (Button) actionMenu.get(i)) != null) {
				button.posX = anchorX + contentWidth - step - i * step + 2;
				button.posY = originY + contentHeight + 36;
			}
		}
	}

	// The soft key under the pointer is drawn pressed (Layout.drawKeys reads pressedIndex).
	private void updatePointer() {
		Layout.pressedIndex = MainCanvas.getTouchedSoftKey();
	}

	// The page count and the page title follow the labels.
	private void refreshLabels() {
		pageCount = labels.length;
		updateLabel();
	}

	// Shows the card of the selected bag entry beside its cell, compared with the item worn in
	// the same slot.
	private void showSelected() {
		Monster item = (Monster) Actor.inventory.get(Layout.spareIndex);
		if (item != null) {
			int slot = cellIndexMap[item.getAnim()];
			drawCell(item, originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16,
					11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1,
					slot >= 0 ? GameScreen.player.bagSlots[slot] : null);
		}
	}

	// Draws the entries of the selected bag as a scrolling list.
	private void drawItemList(ScaledGraphics g, int x, int y) {
		// Nothing is drawn unless bagIndex is inside bagSlots.
		if (bagSlots != null && Highlighter.tabIndex >= 0
				&& Highlighter.tabIndex < bagSlots.length) {
			int rowTop = y + (cellSize2 + 4);
			ItemList entries = bagSlots[Highlighter.tabIndex];
			columnCount = entries.size();
			// The grid gets one more row than there are entries.
			itemGrid
					.configure(columnCount + 1, barOffset, x + 3, rowTop + 10,
							columns * cellSize2 - 3, panelHeight - barOffset
									- cellSize2 - 20, true, 1);
			itemGrid.draw(g);
			for (int i = 0; i < entries.size(); i++) {
				PacketInfo info = (PacketInfo) entries.get(i);
				if (i == Highlighter.itemIndex) {
					Constants.drawHighlight(g, x + 8, rowTop + 5 + 8 + i
							* barOffset + 1, cellSize2 * columns - 8);
				}
				FontSet font = FontSet.normalFont;
				// Entries with length 0 use the small font.
				if (info.length == 0) {
					font = FontSet.smallFont;
				}
				String[] lines = font.wrapText(info.name, cellSize2 * columns
						- 10);
				int shift = 0;
				// Wrapped names move up 10 px, and each further line sits 20 px lower.
				if (lines.length > 1) {
					shift = -10;
				}
				for (int j = 0; j < lines.length; j++) {
					font.drawString(g, lines[j], x + cellSize2 * columns / 2,
							rowTop + 12 + i * barOffset + 15 + j * 20 + shift,
							2);
				}
				g.setColor(-3377408);
				// Separators go only between rows, never after the last one.
				if (i < entries.size() - 1) {
					g
							.fillRect(x + 8, rowTop + 5 + (i + 1) * barOffset
									+ 8, cellSize2 * columns - 8, 1);
				}
				// Kinds 1, 2 and 4 blink: they are redrawn in the highlight font for 4 of every 16
				// ticks, when tickCounter / 4 % 4 is 0.
				if ((info.length == 1 || info.length == 2 || info.length == 4)
						&& code.main.MainCanvas.tickCounter / 4 % 4 == 0) {
					String[] altLines = FontSet.boldFont.wrapText(info.name,
							cellSize2 * columns - 10);
					int altShift = 0;
					if (altLines.length > 1) {
						altShift = -10;
					}
					for (int k = 0; k < altLines.length; k++) {
						FontSet.highlightFont.drawString(g, altLines[k], x
								+ cellSize2 * columns / 2, rowTop + 12 + i
								* barOffset + 15 + k * 20 + altShift,
								2);
					}
				}
			}
			code.main.MainCanvas.resetViewport(g);
			drawFrame(g, itemGrid.left - 4, itemGrid.top - 10, itemGrid.right + 10,
					itemGrid.bottom + 10);
		}
	}

	/**
	 * Builds the tooltip for entry Layout.spareIndex. A level below 0 is locked, 0 is unlocked but
	 * not learned, above 0 is the current level. Per-level arrays use level - 1 for the current
	 * level and level for the next one.
	 */
	private void showItemInfo() {
		int x = 0;
		int y = 0;
		extraRight = -1;
		ItemList lines = new ItemList();
		try {
			StageData def;
			// When the index is out of range, lines stays empty and the layout is placed at 0, 0.
			if (Layout.spareIndex >= 0
					&& Layout.spareIndex < GameScreen.itemDefs.size()) {
				def = (StageData) GameScreen.itemDefs
						.get(Layout.spareIndex);
				byte level = Actor.levels[Layout.spareIndex];
				lines.add(new TextRow(
						new String[] { new StringBuffer().append(def.name)
								.append(
										level > 0 ? new StringBuffer(" lv ")
												.append(level).toString() : "")
								.toString() }, 4));
				if (def.label != null && !def.label.equals("")) {
					lines.add(new TextRow(new String[] { def.label }, 0));
				}
				lines.add(new TextRow(new String[] { new StringBuffer().append(
						Strings.statusLabel).append(": ").append(
						Strings.statusNames[def.state]).toString() }, 0));
				// extraRight is 3 for entry 0, 5 for the others, and 6 for STATE_A. It gains 1
				// when the level is at most 0, and is -1 when no next-level block follows.
				extraRight = Layout.spareIndex > 0 ? 5 + (def.state == StageData.STATE_A ? 1 : 0)
						: 3;
				if (level > 0) {
					if (def.rewards != null) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.costLabel).append(": ").append(
										def.rewards[level - 1]).toString() }, 0));
					}
					if (Layout.spareIndex > 0) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.levelLabel).append(": ").append(
										def.data[level - 1]).toString() }, 0));
						if (def.state != StageData.STATE_B) {
							lines.add(new TextRow(
									new String[] { new StringBuffer().append(
											Strings.effectLabel).append(": ")
											.append(def.getDelay(level - 1))
											.toString() }, 0));
						}
					}
					if (def.state != StageData.STATE_B) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.durationLabel).append(": ")
								.append(MathUtil.formatTime(def
										.getCost(level - 1))).append("s")
								.toString() }, 0));
					}
					if (def.state == StageData.STATE_A) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.hpLabel).append(": ").append(
										MathUtil.formatTime(def
												.scores[level - 1]))
								.append("s").toString() }, 0));
					}
				}
				x = buttonX[Layout.spareIndex] - cellSize2 / 2
						+ cellSize2;
				y = buttonY[Layout.spareIndex]
						+ cellSize2;
				if (level < 0) {
					lines.add(new TextRow(new String[] { new StringBuffer()
							.append(Strings.levelLabel).append(": ").append(
									def.data[0]).toString() }, 0));
					lines.add(new TextRow(
							new String[] { Strings.lockedLabel }, 0));
					extraRight++;
				} else if (level == 0) {
					lines.add(new TextRow(new String[] { new StringBuffer()
							.append(Strings.levelLabel).append(": ").append(
									def.data[0]).toString() }, 0));
					lines.add(new TextRow(new String[] { Strings.unlockedLabel },
							0));
					extraRight++;
				} else {
					ItemList texts = def.buildTexts(level - 1);
					for (int i = 0; i < texts.size(); i++) {
						lines.add(texts.get(i));
					}
				}
				lines.add(new TextRow(null, 0));
				// The next-level block stops at level 10, and entry 0 never gets one.
				// def.data[level] must therefore hold at least 10 values.
				if (Actor.levels[Layout.spareIndex] < 10
						&& Layout.spareIndex != 0 && level >= 0) {
					// Shown in style 4 when the player has at least the required gold, style 6
					// otherwise.
					lines.add(new TextRow(new String[] { "Cấp kế: "
							+ (level + 1) }, GameScreen.player
							.gold >= def.data[level] ? 4 : 6));
					lines.add(new TextRow(new String[] { new StringBuffer()
							.append(Strings.levelLabel).append(": ").append(
									def.data[level]).toString() }, 0));
					if (def.rewards != null) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.costLabel).append(": ").append(
										def.rewards[level]).toString() }, 0));
					}
					if (def.state != StageData.STATE_B) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.effectLabel).append(": ")
								.append(def.getDelay(level)).toString() }, 0));
					}
					if (def.state != StageData.STATE_B) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.durationLabel).append(": ")
								.append(MathUtil.formatTime(def.costs[level]))
								.append("s").toString() }, 0));
					}
					if (def.state == StageData.STATE_A) {
						lines.add(new TextRow(new String[] { new StringBuffer()
								.append(Strings.hpLabel).append(": ").append(
										MathUtil.formatTime(def.scores[level]))
								.append("s").toString() }, 0));
					}
					ItemList texts = def.buildTexts(level);
					for (int i = 0; i < texts.size(); i++) {
						lines.add(texts.get(i));
					}
				} else {
					extraRight = -1;
				}
				actionMenu.clear();
				if (MainCanvas.pointerEnabled) {
					if (MainCanvas.pointerEnabled) {
						// Confirm needs free itemPoints, an entry other than 0, and a level from 0
						// to 9. Back needs a learned level that is not STATE_B.
						if (Actor.itemPoints > 0
								&& Layout.spareIndex >= 0
								&& Actor.levels[Layout.spareIndex] >= 0
								&& Actor.levels[Layout.spareIndex] < 10
								&& Layout.spareIndex > 0) {
							actionMenu.add(confirmButton);
						}
						if (Actor.levels[Layout.spareIndex] > 0
								&& def.state != StageData.STATE_B) {
							actionMenu.add(backButton);
						}
						updateButtonPositions();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		layoutItems(lines, x, y, true, false);
	}

	public final void refresh(boolean dismissed) {
		if (!dismissed) {
			if (fromTop) {
				showItemInfo();
				return;
			}
			if (!bathing && mode == 2) {
				flagI = true;
				reload();
				drawPreview();
				return;
			}
		} else {
			if (mode == 2) {
				flagI = true;
				drawPreview();
				return;
			}
			if (mode == 1) {
				if (Actor.inventory.size() > 0) {
					// An index of -1 or past the end of the list is reset to the first card.
					if (Layout.spareIndex == -1
							|| Layout.spareIndex > Actor.inventory.size() - 1) {
						Layout.spareIndex = 0;
					}
					// Column is index % columns and row is index / columns. With 7 columns,
					// cellSize2 20 and index 9: cellX = originX + 66, cellY = originY + 80.
					int cellX = originX + cellSize2 / 2
							+ Layout.spareIndex % columns * cellSize2 + 16;
					int cellY = 11
							+ originY
							+ Layout.spareIndex / columns * cellSize2 + cellSize2
							* 3 / 2 + cellSize2 - 1;
					Monster card;
					Monster equipped;
					int animIndex = (card = (Monster) Actor.inventory
							.get(Layout.spareIndex)).getAnim();
					equipped = null;
					canEdit = false;
					// A negative map value means the card has no equipment slot to compare
					// against.
					if (cellIndexMap[animIndex] >= 0) {
						equipped = GameScreen.player.bagSlots[cellIndexMap[animIndex]];
					}
					drawCell(card, cellX, cellY, equipped);
					if (MainCanvas.pointerEnabled) {
						PlayerProfile profile = (PlayerProfile) ((Button) buildItemList()
								.get(0)).data;
						actionMenu.clear();
						feedOption = new Button(Strings.upgradeLabel, this, 102,
								profile);
						bottomItems = new Button(Strings.dropLabel, this, 92,
								profile);
						dropButton = new Button(Strings.equipLabel, this, 108,
								profile.owner);
						actionMenu.add(feedOption);
						actionMenu.add(bottomItems);
						actionMenu.add(dropButton);
						// Only piece types A and B can be edited, and they get backButton in place
						// of editItem.
						if (profile.speed == Monster.PIECE_TYPE_B
								|| profile.speed == Monster.PIECE_TYPE_A) {
							canEdit = true;
							actionMenu.add(backButton);
						} else {
							actionMenu.add(editItem);
						}
						updateButtonPositions();
						return;
					}
					return;
				}
			} else if (mode == 0) {
				if (itemList2.size() > 0) {
					// Only the first card of itemList2 is shown.
					Layout.spareIndex = 0;
					int cellX = originX + cellSize2 / 2
							+ Layout.spareIndex % columns * cellSize2 + 16;
					int cellY = 11
							+ originY
							+ Layout.spareIndex / columns * cellSize2 + cellSize2
							* 3 / 2 + cellSize2 - 1;
					Monster card;
					if ((card = (Monster) itemList2.get(Layout.spareIndex)) != null) {
						drawCell(card, cellX, cellY, null);
						actionMenu.clear();
						actionMenu.add(closeButton);
						Button button = (Button) actionMenu
								.get(0);
						// customTitle must not be null here. An empty string selects the default
						// title.
						if (!customTitle.equals("")) {
							button.text = customTitle;
						} else {
							button.text = Strings.defaultTitle;
						}
						flagD = false;
						updateButtonPositions();
						return;
					}
				}
			} else if (fromTop) {
				Layout.spareIndex = 0;
				showItemInfo();
			}
		}
	}

	public final void resetForMode(int i) {
		lastMode = -1;
		// Only modes 0 and 1 replace skillEffect; other values keep the previous one.
		if (i == 0) {
			tooltip = new SkillEffect(50, '\0');
		}
		if (i == 1) {
			tooltip = new SkillEffect(236, '\0');
		}
		clickCount = 0;
		secondaryItem = null;
		accessoryItem = null;
		primaryItem = null;
		Highlighter.currentItems = "";
		Highlighter.goldAmount = 0;
	}

	public final void initWheel(int from, int to) {
		wheelFrom = from;
		wheelTo = to;
		isAnimating = true;
		Highlighter.goldAmount = 0;
		// Six spokes 60 degrees apart, offset by angleBase. cos and sin are divided by 1024,
		// so with angleBase 0 and iconSize 40, spoke 0 starts at centerX + 40 * cos(0) / 1024.
		// wheelColors needs at least 6 entries.
		for (int i = 0; i < 6; i++) {
			TradeCommand cmd = new TradeCommand(MathUtil.cos(i * 60
					+ angleBase)
					* iconSize / 1024 + centerX, MathUtil
					.sin(i * 60 + angleBase)
					* iconSize / 1024 + centerY, centerX, centerY,
					wheelColors[i]);
			// Effects are appended; drawables is not cleared here.
			drawables.add(cmd);
		}
		ParticleEmitter emitter = new ParticleEmitter(0, centerX, centerY);
		drawables.add(emitter);
	}

	public final void initDialog() {
		isAnimating = true;
		TradeCommand cmd = new TradeCommand(centerX - 42 + 10, centerY + 30,
				centerX - 1, centerY - 30 + 10, 3);
		drawables.add(cmd);
		// The second arrow mirrors the first about centerX and is added only when bestItem is set.
		if (bestItem != null) {
			TradeCommand cmd2 = new TradeCommand(centerX + 42 - 10,
					centerY + 30, centerX + 1, centerY - 30 + 10, 3);
			drawables.add(cmd2);
		}
		ParticleEmitter emitter = new ParticleEmitter(0, centerX,
				centerY - 25 + 10);
		drawables.add(emitter);
	}

	private void updateCardLevels() {
		if (activeEntry != null) {
			cardLevel = activeEntry.level;
			// Level 15 counts as 16. Level 7 gives rank 7, oddRank set and cardLevel 3; 16 gives
			// cardLevel 8. Rank 1 stays at level 1 instead of halving to 0.
			if (cardLevel == 15) {
				cardLevel = 16;
			}
			cardRank = cardLevel;
			if (cardLevel % 2 != 0) {
				// oddRank is only ever set here, never cleared.
				flagA = true;
			}
			cardLevel /= 2;
			if (cardRank == 1) {
				cardLevel = cardRank;
			}
		}
	}

	// Sends the action, the click count and the ids of the selected cards.
	private void sendPacket(int action) {
		ItemList cards = new ItemList();
		// Null cards are left out, so the count written matches the ids sent.
		if (activeEntry != null) {
			cards.add(activeEntry);
		}
		if (primaryItem != null) {
			cards.add(primaryItem);
		}
		if (secondaryItem != null) {
			cards.add(secondaryItem);
		}
		if (accessoryItem != null) {
			cards.add(accessoryItem);
		}
		PacketSender sender = PacketSender.getInstance();
		// action and clickCount are cut to one byte each.
		byte actionByte = (byte) action;
		byte clickByte = (byte) clickCount;
		ItemList packetCards = cards;
		PacketSender packetSender = sender;
		RecordBuffer packet = PacketSender.createPacket((byte) 67);
		try {
			packet.getWriter().writeByte(actionByte);
			packet.getWriter().writeByte(clickByte);
			byte cardCount = (byte) packetCards.size();
			packet.getWriter().writeByte(cardCount);
			for (int i = 0; i < cardCount; i++) {
				Monster card;
				if ((card = (Monster) packetCards.get(i)) != null) {
					packet.getWriter().writeShort(card.id);
				}
			}
			packetSender.connection.send(packet);
			packet.close();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Entries match by iconId. Null entries are skipped, and card is only dereferenced once a
	 * non-null entry is found.
	 */
	private static boolean containsCardType(ItemList list, Monster card) {
		for (int i = 0; i < list.size(); i++) {
			Monster entry;
			if ((entry = (Monster) list.get(i)) != null
					&& entry.iconId == card.iconId) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsCardId(ItemList list, Monster card) {
		for (int i = 0; i < list.size(); i++) {
			Monster entry;
			if ((entry = (Monster) list.get(i)) != null
					&& entry.monsterId == card.monsterId) {
				return true;
			}
		}
		return false;
	}

	public final void initWheelSpin(int target) {
		// Unlike initWheel, this starts from 0 and keeps goldAmount.
		wheelFrom = 0;
		wheelTo = target;
		isAnimating = true;
		for (int i = 0; i < 6; i++) {
			TradeCommand cmd = new TradeCommand(MathUtil.cos(i * 60
					+ angleBase)
					* iconSize / 1024 + centerX, MathUtil
					.sin(i * 60 + angleBase)
					* iconSize / 1024 + centerY, centerX, centerY,
					wheelColors[i]);
			drawables.add(cmd);
		}
		ParticleEmitter emitter = new ParticleEmitter(0, centerX, centerY);
		drawables.add(emitter);
	}

	/**
	 * Returns the first entry with the same monsterId, or -1.
	 */
	private static int indexOfCardId(ItemList list, Monster card) {
		for (int i = 0; i < list.size(); i++) {
			Monster entry;
			if ((entry = (Monster) list.get(i)) != null
					&& entry.monsterId == card.monsterId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first empty slot, or -1 when all slots are filled.
	 */
	private int findFreeSlot() {
		for (int i = 0; i < slotItems.length; i++) {
			if (slotItems[i] == null) {
				return i;
			}
		}
		return -1;
	}

	private static boolean containsCardKind(ItemList list, Monster card) {
		for (int i = 0; i < list.size(); i++) {
			Monster entry;
			if ((entry = (Monster) list.get(i)) != null
					&& entry.variant == card.variant) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry with the same iconId, or -1.
	 */
	private static int indexOfCardType(ItemList list, Monster card) {
		for (int i = 0; i < list.size(); i++) {
			Monster entry;
			if ((entry = (Monster) list.get(i)) != null
					&& entry.iconId == card.iconId) {
				return i;
			}
		}
		return -1;
	}

	private boolean isInPhaseThree() {
		// With pointer input, mode 4 does not count.
		if (MainCanvas.pointerEnabled) {
			if (mode == 3 && hasHelp) {
				return true;
			}
		} else if ((mode == 3 && hasHelp) || mode == 4) {
			return true;
		}
		return false;
	}
}
