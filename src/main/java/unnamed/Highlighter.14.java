package unnamed;

import code.main.MainCanvas;

public final class Highlighter extends BaseScreen implements Handler {

	private static Highlighter instance;

	private int originX;

	private int originY;

	private int panelWidth;

	private int panelHeight;

	private int cellSize2;

	private int mode;

	private int barOffset;

	private int columnCount;

	private int centerX;

	private int centerY;

	private int scrollLimit;

	public int classType;

	private static int bagIndex;

	private static int bagItemIndex;

	private static int wheelFrom;

	private static int wheelTo;

	public static boolean showGrid = false;

	private int[] itemCounts;

	public static short lastMode;

	private static String[] buttonLabels;

	private static String[] optionLabels;

	private static String[] infoLabels;

	private static String[] hintLabels;

	private ActionRecorder inventoryList = new ActionRecorder();

	private int columns = 7;

	private int anchorX;

	private int contentWidth;

	private int contentHeight;

	private int scrollIndex;

	private ItemList buttonList;

	private ScrollList itemGrid;

	private boolean fromTop;

	private boolean canEquip;

	private boolean bathing;

	private boolean cancelled;

	private boolean hasHelp;

	private boolean dialogOpen;

	private boolean canEdit;

	private boolean busy;

	private boolean isAnimating;

	private int[] wheelColors;

	private Monster[] slotItems;

	private static Button confirmButton;

	private static Button backButton;

	public static Button closeButton;

	private static Button backCommand;

	private static Button feedOption;

	private static Button dropButton;

	private static Button bottomItems;

	private static Button editItem;

	public static Monster activeEntry;

	private static Monster primaryItem;

	private static Monster secondaryItem;

	private static Monster accessoryItem;

	private static Monster bestItem;

	public static int goldAmount;

	private ItemList actionMenu;

	private ItemList drawables;

	private static SkillEffect skillEffect;

	public static String currentItems;

	private int clickCount;

	private ItemList itemList2;

	public static String customTitle;

	private int[] buttonX;

	private int[] buttonY;

	public static byte[] cellIndexMap;

	private int iconSize;

	private int angleBase;

	private int cardLevel;

	private int cardRank;

	private int buttonOffset;

	private int extraRight;

	private boolean oddRank;

	private boolean detailsOpen;

	private static boolean commandsEnabled;

	private static boolean menuLocked;

	private static boolean previewPending;

	private int buttonWidth;

	private boolean dirty;

	private static Actor activeCharacter;

	private boolean scrolling;

	private Button activeCommand;

	private boolean visible;

	private ItemList buttonRow;

	public static ItemList[] bagSlots;

	/**
	 * Runs only while commandsEnabled is set; the mode picks the action, and Layout.spareIndex is
	 * the selected entry.
	 */
	private void handleCommandCenter() {
		new StringBuffer(String.valueOf(Layout.spareIndex)).append(
				" doCmdCenter ").append(mode);
		if (commandsEnabled) {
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
					leftButton = (Button) options.get(0);
				} else if (options.size() == 2) {
					leftButton = new Button("Ch\u1ecdn", this,
							choices, Layout.leftKeyX, Layout.leftKeyY);
				}
				centerButton = new Button("", this, -3, Layout.centerKeyX,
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
					if (fromTop) {
						addItemActions();
						break;
					}
					if (canEquip) {
						promptNumber();
					}
					break;
				}
				prepareLayout();
				switch (Layout.spareIndex) {
				case 0:
					fromTop = true;
					layoutSlots(true);
					leftButton = new Button("", this, -1);
					activeCommand = new Button("", this, -1);
					buttonWidth = 15;
					activeCharacter = GameScreen.player;
					Layout.spareIndex = 0;
					// With pointer input, -1 means nothing is selected and the center key button
					// is hidden.
					if (MainCanvas.pointerEnabled) {
						Layout.spareIndex = -1;
						centerButton.hide();
						updateLabel(0);
					}
					break;
				case 1:
					buttonOffset = 4;
					hasHelp = true;
					loadOptionLists();
					buttonRow.clear();
					if (!MainCanvas.pointerEnabled) {
						leftButton = new Button(Strings.leaveLabel,
								this, -3);
					}
					centerButton = new Button(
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
						centerButton.hide();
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
		for (int i = 0; i < actionMenu.size(); i++) {
			Button button;
			if ((button = (Button) actionMenu.get(i)) != null) {
				// Buttons run right to left, 81 px apart: x = anchorX + contentWidth - 81 * (i +
				// 1) + 2, so index 0 sits rightmost.
				button.posX = anchorX + contentWidth - 9 * 9 - i * 9 * 9 + 2;
				button.posY = originY + contentHeight + 36;
			}
		}
	}

	// Draws the entries of the selected bag as a scrolling list.
	private void drawItemList(ScaledGraphics g, int x, int y) {
		// Nothing is drawn unless bagIndex is inside bagSlots.
		if (bagSlots != null && Highlighter.bagIndex >= 0
				&& Highlighter.bagIndex < bagSlots.length) {
			int rowTop = y + (cellSize2 + 4);
			ItemList entries = bagSlots[Highlighter.bagIndex];
			columnCount = entries.size();
			// The grid gets one more row than there are entries.
			itemGrid
					.configure(columnCount + 1, barOffset, x + 3, rowTop + 10,
							columns * cellSize2 - 3, panelHeight - barOffset
									- cellSize2 - 20, true, 1);
			itemGrid.draw(g);
			for (int i = 0; i < entries.size(); i++) {
				PacketInfo info = (PacketInfo) entries.get(i);
				if (i == Highlighter.bagItemIndex) {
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
							+ (level + 1) }, ((Player) GameScreen.player)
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
				previewPending = true;
				reload();
				drawPreview();
				return;
			}
		} else {
			if (mode == 2) {
				previewPending = true;
				drawPreview();
				return;
			}
			if (mode == 1) {
				if (Actor.itemList.size() > 0) {
					// An index of -1 or past the end of the list is reset to the first card.
					if (Layout.spareIndex == -1
							|| Layout.spareIndex > Actor.itemList.size() - 1) {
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
					int animIndex = (card = (Monster) Actor.itemList
							.get(Layout.spareIndex)).getAnim();
					equipped = null;
					canEdit = false;
					// A negative map value means the card has no equipment slot to compare
					// against.
					if (cellIndexMap[animIndex] >= 0) {
						equipped = GameScreen.player.slotItems[cellIndexMap[animIndex]];
					}
					drawCell(card, cellX, cellY, equipped);
					if (MainCanvas.pointerEnabled) {
						PlayerProfile profile = (PlayerProfile) ((Button) buildItemList()
								.get(0)).data;
						actionMenu.clear();
						feedOption = new Button(Strings.upgradeLabel, this, 102,
								profile);
						bottomItems = new Button(Strings.dropLabel, this, -3,
								profile.owner);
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
						detailsOpen = false;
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
			skillEffect = new SkillEffect(50, '\0');
		}
		if (i == 1) {
			skillEffect = new SkillEffect(236, '\0');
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
		// Six spokes 60 degrees apart, offset by angleBase. cosOf and sinOf are divided by 1024,
		// so with angleBase 0 and iconSize 40, spoke 0 starts at centerX + 40 * cosOf(0) / 1024.
		// wheelColors needs at least 6 entries.
		for (int i = 0; i < 6; i++) {
			TradeCommand cmd = new TradeCommand(MathUtil.cosOf(i * 60
					+ angleBase)
					* iconSize / 1024 + centerX, MathUtil
					.sinOf(i * 60 + angleBase)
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
				oddRank = true;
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
		RecordBuffer packet = PacketSender.newPacket((byte) 67);
		try {
			packet.getWriter().writeByte(actionByte);
			packet.getWriter().writeByte(clickByte);
			byte cardCount = (byte) packetCards.size();
			packet.getWriter().writeByte(cardCount);
			for (int i = 0; i < cardCount; i++) {
				Monster card;
				if ((card = (Monster) packetCards.get(i)) != null) {
					packet.getWriter().writeShort(card.monsterId);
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
			TradeCommand cmd = new TradeCommand(MathUtil.cosOf(i * 60
					+ angleBase)
					* iconSize / 1024 + centerX, MathUtil
					.sinOf(i * 60 + angleBase)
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
