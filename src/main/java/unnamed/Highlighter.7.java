package unnamed;

import code.main.MainCanvas;

public final class Highlighter extends BaseScreen implements Handler {

	public static boolean confirmed2 = false;

	private static int tabIndex;
	private static int itemIndex;

	public static boolean canBuy;

	private static String[] labels;

	private static boolean flagG;
	private static boolean flagH;
	private static boolean flagI;

	public static String customTitle;

	private static Button feedOption;

	private static Button confirmButton;

	private static Button firstCommand;
	private static Button fiveUnitButton;
	private static Button gaugeSprites;
	private static Button backButton;
	public static Button closeButton;

	private static Button backCommand;
	private static Button bottomItems;
	private static Button dropButton;
	private static Button editItem;


	private ActionRecorder inventoryList = new ActionRecorder();
	private ActionRecorder equipList = new ActionRecorder();
	private ActionRecorder skillList = new ActionRecorder();
	private ActionRecorder fourthSlot = new ActionRecorder();
	private ActionRecorder chatList = new ActionRecorder();

	private int[] itemCounts;


	private boolean expanded;
	private int mode;

	private int cellSize2;
	private int originX;
	private int originY;
	private int panelWidth;
	private int contentTop;
	private int columns = 7;
	private Scroller itemGrid;
	private Scroller bodyAnim;
	private int pageIndex;

	private int scrollOffset;
	private int barOffset;
	private int centerY;
	private Scroller rowScrollBar;
	private Scroller listD;
	private boolean dialogOpen;

	private ItemList actionMenu;
	private boolean confirmed;
	private boolean fromTop;

	private boolean canInteract;
	// When set, the item menu offers the back button instead of the edit entry.
	private boolean useBackButton;

	private int columnOffset;
	private Scroller bottomGrid;
	private ItemList buttonRow;

	private boolean forceRefresh;

	private Button activeCommand;
	private boolean canBackOut;

	private Button cancelCommand;

	private boolean dirty;

	private boolean canEquip;
	private boolean busy;


	private static String[] bagTabNames;


	private int buttonOffset;
	private int startMode;
	private String title = "";
	private boolean hasScript;
	private static String[] hintLabels;
	private static String[] buttonLabels;
	private boolean bathing;
	private static String[] defaultTabNames;
	private boolean cancelled;

	private boolean hasHelp;
	private boolean flagA;
	private boolean flagD;
	private int clickMode;
	private int[][] infoPositions;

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
					softKey = null;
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
									softKey = null;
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
						new StringBuffer(String.valueOf(flagG)).append(" isQuest end  ").append(hasHelp);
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
		startMode = 4;
		hasHelp = true;
		resetState2Placeholder();
		buttonRow.clear();
		// Only key-driven devices get a soft key. Pointer devices switch to mode 3 instead.
		if (!MainCanvas.pointerEnabled) {
			softKey = new Button("Xem", this, -3);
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
			// A quantity button appears only when the stock covers it. With stock 7, only "1" and
			// "5" are offered.
			if (Store.stock > 0) {
				actionMenu.add(firstCommand);
			}
			if (Store.stock >= 5) {
				actionMenu.add(fiveUnitButton);
			}
			if (Store.stock >= 10) {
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
			if (useBackButton) {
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
		MainCanvas.pressed[0] = false;
		MainCanvas.pointerActive[0] = false;
		Layout.spareIndex = -1;
		dirty = true;

		if (GameScreen.player.slotPoints != null && GameScreen.player.slotPoints[14] != null) {
			// With spareIndex at -1, Java's -1 % columns is -1 and -1 / columns is 0. So with
			// cellSize2 20 and originX 0, xx is 10 - 20 + 16 = 6 and yy is originY + 60: slot 14
			// is drawn one cell left of the first grid column.
			int xx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
			int yy = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
			drawCell(GameScreen.player.slotPoints[14], xx, yy, null);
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
				&& MainCanvas.pressed[0] && MainCanvas.pointerActive[0]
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
				MainCanvas.pressed[0] = false;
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
				MainCanvas.pressed[0] = false;
				MainCanvas.pointerActive[0] = false;
				Layout.spareIndex = -1;
				dirty = true;

				if (GameScreen.player.slotPoints != null && GameScreen.player.slotPoints[14] != null) {
					int xx = originX + cellSize2 / 2 + Layout.spareIndex % columns * cellSize2 + 16;
					int yy = 11 + originY + Layout.spareIndex / columns * cellSize2 + cellSize2 * 3 / 2 + cellSize2 - 1;
					drawCell(GameScreen.player.slotPoints[14], xx, yy, null);
				}
			}
		}
	}
}
