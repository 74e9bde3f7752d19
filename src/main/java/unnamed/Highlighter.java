package unnamed;

public final class Highlighter extends BaseScreen implements GameListener {

	private static Highlighter instance;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int slotsX;
	private int slotSize;
	private int mode;
	private int subMode;
	private int headerHeight;
	private int scrollY;
	private int maxScroll;
	private int itemIndex;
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
	public static boolean showGrid = false;
	public static boolean debugMode = false;
	public static boolean confirmed2 = false;
	public static boolean showHints = false;
	public static boolean fastMode = false;
	private int[] itemCounts;
	private int[] tabOrder = { 5, 9, 3, 11, 2, 0, 7, 8, 1, 6, 10, 14, 12, 13, -1 };
	public static short lastMode;
	private static String[] buttonsBatches;
	private static String[] menuLabels;
	private static String[] tabNames;
	private static String[] optionLabels;
	private static String[] infoLabels;
	private static String[] helpLabels;
	private static String[] hintLabels;
	private static String[] shelfNames;
	private String title = "";
	private ChatBox messageBox = new ChatBox();
	private ChatBox detailBox = new ChatBox();
	private ChatBox infoBox = new ChatBox();
	private ChatBox statsBox = new ChatBox();
	private ChatBox descriptionBox = new ChatBox();
	public static boolean canBuy;
	private int previousIndex = -1;
	private int columns = 7;
	private int anchorX;
	private int anchorY;
	private int contentWidth;
	private int contentHeight;
	private int indexSelected;
	private ItemList activeList;
	private ItemList buttons = new ItemList();
	private ItemList items = new ItemList();
	private ItemList options = new ItemList();
	private ItemList tabList;
	private ItemList detailList;
	private Scroller mainScroller;
	private Scroller itemScroller;
	private Scroller optionScroller;
	private Scroller detailScroller;
	private boolean slotAvatar;
	private boolean canEquip;
	private boolean bathing;
	private boolean cancelled;
	private boolean hasHelp;
	private boolean isSelectionValid;
	private boolean dialogOpen;
	private boolean canEdit;
	private boolean hasScript;
	private boolean flipped;
	private boolean isAlternate;
	private boolean busy;
	private boolean isAnimating;
	private int[][] slotPositions;
	private int[][] labelPositions;
	private int[] orbitSpeeds;
	private int[] orbitOffsets;
	private int[] orbitAngles;
	private int[] orbitX;
	private int[] orbitY;
	private Monster[] slotItems;
	private static int cursorX;
	private static int cursorY;
	private static ActionButton quantityButton;
	private static ActionButton quantityOneButton;
	private static ActionButton quantityFiveButton;
	private static ActionButton quantityTenButton;
	private static ActionButton backButton;
	public static ActionButton closeButton;
	private static ActionButton selectButton;
	private static ActionButton infoButton;
	private static ActionButton softSelectButton;
	private static ActionButton equipButton;
	private static ActionButton unequipButton;
	private static ActionButton sellButton;
	private static ActionButton editButton;
	private static ActionButton splitButton;
	private static ActionButton tradeButton;
	private static ActionButton giftButton;
	private static ActionButton lockButton;
	private static ActionButton repairButton;
	private static ActionButton prevButton;
	private static ActionButton nextButton;
	public boolean wasFocused;
	private boolean imagesLoaded;
	private boolean pendingTooltip;
	public static ItemList shopList;
	public static ItemList equipList;
	public static ItemList itemList;
	public static ItemList storageList;
	public static Monster activeEntry;
	private static Monster primaryItem;
	private static Monster secondaryItem;
	private static Monster accessoryItem;
	public static Monster dragItem;
	private static Monster compareItem;
	private static Monster previewItem;
	private static int lastItemIndex;
	public static int goldAmount;
	public static int goldKind;
	private ItemList leftList;
	private ItemList rightList;
	private static SkillEffect skillEffect;
	public static String goldText;
	public static boolean inMenu;
	public static boolean refreshNeeded;
	public static int selectedCategory;
	private Monster focusedItem;
	private ItemDetail itemDetail;
	public static short[] itemIds;
	private Scroller listScroller;
	private Scroller bottomScroller;
	private Scroller costScroller;
	private int frameCounter;
	private byte pageState;
	private ItemList actionMenu;
	private int visibleRows;
	private static byte[] shopTypes;
	public static String statusText;
	public static String noticeText;
	private int[] buttonX;
	private int[] buttonY;
	private int infoX;
	private int infoY;
	private int infoWidth;
	private int infoHeight;
	private ItemList inventoryList;
	private boolean expanded;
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
	public static byte[] slotByType;
	private FontSet[] fonts;
	int frameTick;
	private int cellY;
	private int iconX;
	private int iconY;
	private int lineHeight;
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
	private boolean showDetail;
	private boolean hasCompare;
	private boolean needLayout;
	private boolean canSplit;
	private String[] detailLines;
	private String messageText;
	private static boolean levelUpShown;
	private static boolean waitingResponse;
	private static boolean dragging;
	private int dragX;
	private int dragY;
	private int dragIndex;
	private boolean pressed;
	private static Actor selectedActor;
	private int holdTime;
	private boolean exiting;
	public static boolean dataChanged;
	public int pageCount;
	private ActionButton activeCommand;
	private ActionButton cancelCommand;
	private String[] detailTexts;
	private ItemList infoPanel;
	private boolean dirty;
	private boolean canBackOut;
	private boolean forceRefresh;
	private ItemList buttonRow;
	public int targetX;
	public int targetY;
	private byte cursor;
	public static String[] menuTitles;
	public static ItemList[] tabLists;

	static {
		int[] defaultSlots = { 5, 0, 0, 0, 0, 0 };
		canBuy = true;
		shopList = new ItemList();
		equipList = new ItemList();
		itemList = new ItemList();
		storageList = new ItemList();
		skillEffect = new SkillEffect();
		goldText = "0";
		inMenu = false;
		selectedCategory = 0;
		shopTypes = new byte[1];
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
		slotByType = new byte[] { bodySlot, 0, legSlot, headSlot, ringSlot, ringSlot, ringSlot, ringSlot, ringSlot, neckSlot, footSlot, handSlot, gemSlot, -1, -1, -1, -1, -1, -1,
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
		mainScroller = new Scroller();
		itemScroller = new Scroller();
		optionScroller = new Scroller();
		detailScroller = new Scroller();
		int[][] tabGroups = { { 0, 1, 2 }, { 0, 1 } };
		slotPositions = new int[4][];
		labelPositions = new int[3][];
		orbitSpeeds = new int[] { 2, 2, 2, 2, 2, 2 };
		orbitOffsets = new int[] { 38, 38, -4, -4, -4, 38 };
		orbitAngles = new int[6];
		int[] angles = { 30, 90, 150, 210, 270, 330 };
		slotItems = new Monster[6];
		leftList = new ItemList();
		rightList = new ItemList();
		listScroller = new Scroller();
		bottomScroller = new Scroller();
		costScroller = new Scroller();
		actionMenu = new ItemList();
		visibleRows = 3;
		inventoryList = new ItemList();
		cellSize = 26;
		fonts = new FontSet[] { FontSet.fontSmall, FontSet.fontMedium, FontSet.fontLarge, FontSet.fontBold };
		lineHeight = 12;
		detailIndex = 0;
		detailTexts = new String[2];
		infoPanel = new ItemList();
		new ItemList();
		cursor = 0;
		cancelCommand = new ActionButton(this);
		super.closeCommand = new ActionButton("Đóng", this, 1);
		// With a pointer, the close command has no text and uses command 1000 instead of 1.
		if (code.main.MainCanvas.pointerEnabled) {
			super.closeCommand.text = "";
			super.closeCommand.command = 1000;
		}
		prevButton = new ActionButton(Texts.previous, this, 48);
		nextButton = new ActionButton(Texts.next, this, 49);
		pageState = 0;
		quantityButton = new ActionButton(Texts.quantity, this, 334);
		quantityOneButton = new ActionButton(new StringBuffer().append(Texts.quantity).append(" 1").toString(), this, 19);
		quantityFiveButton = new ActionButton(new StringBuffer().append(Texts.quantity).append(" 5").toString(), this, 20);
		quantityTenButton = new ActionButton(new StringBuffer().append(Texts.quantity).append(" 10").toString(), this, 21);
		backButton = new ActionButton(Texts.back, this, 40);
		closeButton = new ActionButton(Texts.close, this, 5);
		selectButton = new ActionButton(Texts.select, this, 15);
		// Only built for key input. With a pointer this static keeps whatever value it already
		// had.
		if (!code.main.MainCanvas.pointerEnabled)
			softSelectButton = new ActionButton(Texts.select, this, 18);
		infoButton = new ActionButton(Texts.info, this, 17);
		editButton = new ActionButton(Texts.edit, this, 25);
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
		return TextUtil.replace(TextUtil.replace(template, "#", new StringBuffer().append(name).append(" ").append(monster.getLabel()).toString()), "@", new StringBuffer().append(name).append(" ").append(monster.getLabel()).toString());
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
		shopTypes = new byte[size];
		for (int i1 = 0; i1 < options.length; i1++) {
			if (options[i1] != 0) {
				// This works because only non-zero values are ever written, so the first zero slot
				// is always the next free one.
				for (int j1 = 0; j1 < shopTypes.length; j1++) {
					if (shopTypes[j1] == 0) {
						shopTypes[j1] = options[i1];
						break;
					}
				}
			}
		}
		}
		if(!exiting){
		scrollY = 0;
		hasScript = true;
		mode = 0;
		// shopTypes[0] is read here, so the first call must pass at least one non-zero entry. When
		// exiting, the array left by the last call is used.
		switch (shopTypes[0]) {
		case 22: 
			buttonsBatches = new String[] { "Kho", "Hành trang" };
			shelfNames = new String[] { "" };
			dialogOpen = true;
			break;
		case 29:
			// This reads tabNames[2], so initTabNames must have run with serverId other than -1,
			// since that branch builds only two names.
			shelfNames = new String[] { tabNames[2] };
			busy = true;
			break;
		case 9: 
			shelfNames = new String[] { "Quầy 1" };
			dialogOpen = true;
			break;
		case 10: 
		case 19: 
		case 23:
		case 24:
			buttonsBatches = new String[] { "Cửa hàng", "Hành trang" };
			shelfNames = new String[] { "Quầy 1" };
			dialogOpen = true;
			break;
		case 11: 
			buttonsBatches = new String[] { "Cửa hàng", "Hành trang" };
			shelfNames = new String[] { "Áo", "Quần", "Nón", "Nhẫn",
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
		if(Game.player.serverId == -1)
			tabNames = new String[] { "Top", "Đăng ký"};
		else if(Game.player.guildStatus == 0)
			tabNames = new String[] { "Thông tin", "Tin nhắn", "Kỹ năng", " N.vụ", "Q.góp", "T.viên", "Top", "Chat", "Giải tán"};
		else
			tabNames = new String[] { "Thông tin", "Tin nhắn", "Kỹ năng", " N.vụ", "Q.góp", "T.viên", "Top", "Chat", "Rời bang"};
	}

	@Override
	public final boolean isKeyHandled(int key) {
		return super.isKeyHandled(key);
	}

	private boolean needsRedraw() {
		// True in mode 0 or 12, or when any of the listed flags is set.
		return slotAvatar || canEquip || bathing || hasHelp || dialogOpen || mode == 0
				|| debugMode || showHints || confirmed2 || mode == 12;
	}

	// Positions the slot grid, the info area and the stat slots inside the panel.
	private void layoutSlots(boolean flag) {
		// When flag is set, this value is replaced by a start near the vertical middle of the
		// panel.
		int beginY = panelY + panelHeight - 2*slotSize - 3 - (flag ? 12 : 0);
		if(flag)
			beginY = panelY + panelHeight/2 - 30;
		
		// In grid mode there is one cell per item definition. Otherwise there are 15 fixed cells.
		buttonX = new int[flag ? Game.itemDefs.size() : 15];
		buttonY = new int[flag ? Game.itemDefs.size() : 15];
		
		int startX = slotsX;
		if(flag){
			// Horizontal gap between the three grid columns. With columns 7 and slotSize 26 it is
			// 78/5 + 12 = 27, and the centring term below is (78 % 5)/2 = 1.
			int margin = (columns - 4)*slotSize/5 + 12;
			for(int i = 0; i < buttonX.length; i ++){
				// With those numbers, cell 4 (column 1, row 1) lands at startX + 26 + 2*27 + 1 =
				// startX + 81.
				buttonX[i] = startX + (i%(flag? 3 : 7))*slotSize + ((i%(flag? 3 : 7)) + 1)*margin + (columns - 4)*slotSize%5/2;
				buttonY[i] = beginY + (i/(flag? 3 : 7))*(slotSize + 12) - slotSize;
			}
		}else{
			buttonX[0] = startX;
			buttonY[0] = beginY - slotSize;
			buttonX[1] = startX + slotSize;
			buttonY[1] = beginY - slotSize;
			for(int i = 0; i < buttonX.length; i ++){
				// Five columns, shifted 16 right of slotsX.
				buttonX[i] = startX + (i%5)*slotSize + 16;
				buttonY[i] = beginY + (i/5)*slotSize - slotSize;
			}
		}
		// Tab 1 always uses the five-column layout, even in grid mode, where the arrays keep their
		// itemDefs size.
		if(activeTab == 1){
			buttonX[0] = startX;
			buttonY[0] = beginY - slotSize;
			buttonX[1] = startX + slotSize;
			buttonY[1] = beginY - slotSize;
			for(int i = 0; i < buttonX.length; i ++){
				buttonX[i] = startX + (i%5)*slotSize + 16;
				buttonY[i] = beginY + (i/5)*slotSize - slotSize;
			}
		}
		
		infoX = startX + 2*slotSize;
		infoY = panelY + headerHeight;
		infoWidth = 3*slotSize + 5;
		// The info column sits two slots right of slotsX and ends two slot heights above the panel
		// bottom.
		infoHeight = panelHeight - headerHeight - 2*slotSize;
		
		for(int i = 0; i < slotPositions.length; i ++){
			slotPositions[i] = new int[2];
			// Vertical gap between the two slot rows: 30 on screens narrower than 200, 34
			// otherwise.
			int dh = (code.main.MainCanvas.screenWidth < 200 ? 30 : 34);
			slotPositions[i][1] = panelY + headerHeight + slotSize/4 + dh*(i > 1 ? 1 : 0);
			// Slots form a 2x2 block, with i % 2 as the column and i > 1 as the row. With slotSize
			// 26, infoWidth is 83, so column 0 is at infoX + 25 and column 1 at infoX + 58.
			slotPositions[i][0] = infoX + 10*(i%2) + (10 + (infoWidth - 42)/3) * ((i%2)+1) + 2;
			slotPositions[i][1] += 28 + 3 - 3;
		}
		labelPositions[0] = new int[2];
		// The first label sits 18 right of and 7 above slot 0. The other two sit 5 above slots 2
		// and 3.
		labelPositions[0][0] = slotPositions[0][0] + 18;
		labelPositions[0][1] = slotPositions[0][1] - 12 + 5;

		labelPositions[1] = new int[2];
		labelPositions[1][0] = slotPositions[2][0];
		labelPositions[1][1] = slotPositions[2][1] - 10 + 5;
		
		labelPositions[2] = new int[2];
		labelPositions[2][0] = slotPositions[3][0];
		labelPositions[2][1] = slotPositions[3][1] - 10 + 5;
		
		// The cursor is 70 to the left of the first label, on the same row.
		cursorX = labelPositions[0][0] - 70;
		cursorY = labelPositions[0][1];
	}

	private void updateLabel(int command){
		// Only pointer input uses this command. Key input leaves it untouched.
		if(code.main.MainCanvas.pointerEnabled){
			cancelCommand.text = "";
			cancelCommand.command = command;
			if(code.main.MainCanvas.pointerEnabled){
				// Centred under the content area, 2 above the panel's bottom edge.
				cancelCommand.setPosition(anchorX + contentWidth/2 - cancelCommand.width/2, panelY + panelHeight - cancelCommand.height - 2);
				// The text was just cleared, so this always moves the button off-screen, leaving
				// its command set but not visible.
				if(cancelCommand.text.equals(""))
					cancelCommand.posX = -100;
			}
		}
	}

}
