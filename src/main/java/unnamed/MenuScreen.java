/*
 * Runs the title menu, which has three rows: play or continue, account, and mode. Behind them the
 * map scrolls around a rectangular loop. Key and pointer input pick a row, and the choice becomes
 * a login, an account dialog or a mode picker. One shared instance comes from getInstance. onEnter
 * or resetMenu sets the row labels, and initLayout then sizes the rows and rebuilds the soft keys.
 * Each frame, update handles the timed re-login, input, entity updates and scrolling before paint
 * draws. Every Button made here calls back into onEvent with an id from 0 to 7 that selects the
 * action.
 */
package unnamed;

import code.main.GameMidlet;
import code.main.MainCanvas;

public final class MenuScreen extends BaseScreen implements Handler {
    private int animTick;
    /**
     * Scroll position, moved one step per frame by updateAnimation and copied into
     * BaseScreen.offsetX and offsetY.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Rows 0 and 1 are rewritten on each entry and row 2 by initLayout, but paint draws the mode
     * name for row 2 instead of this entry.
     */
    private String[] menuLabels = new String[]{"Chơi mới", "Có tài khoản", "Kinh môn"};
    private int itemWidth;
    /**
     * Half the background image height, because the top half holds the normal row art and the
     * bottom half, drawn from source y itemHeight, holds the highlighted art.
     */
    private int itemHeight;
    private int centerX;
    private int centerY;
    /**
     * Set while the pointer is held on a row and cleared on release; a release only triggers the
     * choice when this was set.
     */
    private boolean itemPressed;
    private static MenuScreen instance;
    /**
     * Kept in 0..maxIndex by the wrap-around in handleInput and used by onEvent to decide what
     * event 0 does.
     */
    private byte selectedIndex;
    private byte maxIndex;
    /**
     * Index into Strings.modeNames; event 5 sets it from the picker's last index.
     */
    public static int modeIndex = 1;
    /**
     * Index into both GameScreen.serverNames and GameScreen.serverPorts for every login started
     * here, so it must be valid for both arrays.
     */
    public static int serverIndex;
    public static boolean loginPending = false;
    /**
     * One of scrollDir and scrollDirY is nonzero at a time; together they step the camera right,
     * down, left and up in turn.
     */
    private short scrollDir = 1;
    private short scrollDirY;

    /**
     * Creates the instance on the first call and returns the same object after that.
     */
    public static MenuScreen getInstance() {
        return instance == null ? (instance = new MenuScreen()) : instance;
    }

    /**
     * Only the exit key is made here; initLayout adds the choose key and remakes this one.
     */
    public MenuScreen() {
        rightKey = new Button("Thoát", this, 1);
    }

    /**
     * Does the same steps as onEnter but leaves the scroll and camera where they are, so the
     * background keeps its position.
     */
    public final void resetMenu() {
        super.show();
        // Reloads map 7 only when another map is current, clearing the image cache first.
        if(MapManager.mapId != 7) {
            ImageCache.clear();
            MapManager.loadMap(7, null);
        }

        // Row labels use the first source found: the saved name, then the typed user field, then
        // the stored user key. This assumes getSavedName does not return null.
        String savedName = Settings.getSavedName();
        if(!savedName.equals("")) {
            String nameShort = savedName;
            // Names over 8 characters are cut to 8 plus "...", for example "abcdefghij" becomes
            // "abcdefgh...".
            if(savedName.length() > 8) {
                nameShort = String.valueOf(String.valueOf(nameShort.substring(0, 8))) + "...";
            }

            this.menuLabels[0] = "Chơi Tiếp: " + nameShort;
            this.menuLabels[1] = "Tài khoản khác";
        }
        else if(!MainCanvas.listScreen.userField.getText().trim().equals("")) {
            savedName = MainCanvas.listScreen.userField.getText();
            if(savedName.length() > 8) {
                savedName = String.valueOf(String.valueOf(savedName.substring(0, 8))) + "...";
            }

            this.menuLabels[0] = "Chơi Tiếp: " + savedName;
            this.menuLabels[1] = "Tài khoản khác";
        }
        else {
            String storedUser;
            // A stored user that is null or empty counts as no account, which gives the new-game
            // label.
            if((storedUser = Settings.getSavedString(Settings.userKey)) != null && !storedUser.equals("")) {
                this.menuLabels[0] = "Chơi tiếp";
            }
            else {
                this.menuLabels[0] = "Chơi mới";
            }

            this.menuLabels[1] = "Có tài khoản";
        }


        // Runs after the labels are set because it may overwrite row 2 and rebuilds both soft
        // keys.
        this.initLayout();
        // Clears the player's locked target so it does not carry over into the next session.
        if(GameScreen.player != null) {
            GameScreen.player.lockedTarget = -1;
            GameScreen.player.lockedId = -1;
        }

        MenuScreen.loginPending = false;
        // Rebuilds four slots, each set to {-1, -1, 0, 0}.
        MainCanvas.particles.equipSlots = new int[4][];
        for(int i = 0; i < MainCanvas.particles.equipSlots.length; ++i) {
            MainCanvas.particles.equipSlots[i] = new int[4];
            MainCanvas.particles.equipSlots[i][0] = -1;
            MainCanvas.particles.equipSlots[i][1] = -1;
            MainCanvas.particles.equipSlots[i][2] = 0;
            MainCanvas.particles.equipSlots[i][3] = 0;
        }

        // Empties queued events and popups so nothing from an earlier session shows over the menu.
        GameScreen.expiredEvents.clear();
        PopupQueue.items.clear();
        PopupQueue.allItems.clear();
    }

    /**
     * Same steps as resetMenu, followed by a reset of the scroll loop.
     */
    public final void onEnter() {
        super.show();
        if(MapManager.mapId != 7) {
            ImageCache.clear();
            MapManager.loadMap(7, null);
        }

        String savedName = Settings.getSavedName();
        if(!savedName.equals("")) {
            String nameShort = savedName;
            if(savedName.length() > 8) {
                nameShort = String.valueOf(String.valueOf(nameShort.substring(0, 8))) + "...";
            }

            this.menuLabels[0] = "Chơi Tiếp: " + nameShort;
            this.menuLabels[1] = "Tài khoản khác";
        }
        else if(!MainCanvas.listScreen.userField.getText().trim().equals("")) {
            savedName = MainCanvas.listScreen.userField.getText();
            if(savedName.length() > 8) {
                savedName = String.valueOf(String.valueOf(savedName.substring(0, 8))) + "...";
            }

            this.menuLabels[0] = "Chơi Tiếp: " + savedName;
            this.menuLabels[1] = "Tài khoản khác";
        }
        else {
            String storedUser;
            if((storedUser = Settings.getSavedString(Settings.userKey)) != null && !storedUser.equals("")) {
                this.menuLabels[0] = "Chơi tiếp";
            }
            else {
                this.menuLabels[0] = "Chơi mới";
            }

            this.menuLabels[1] = "Có tài khoản";
        }


        this.initLayout();
        if(GameScreen.player != null) {
            GameScreen.player.lockedTarget = -1;
            GameScreen.player.lockedId = -1;
        }

        MenuScreen.loginPending = false;
        MainCanvas.particles.equipSlots = new int[4][];
        for(int i = 0; i < MainCanvas.particles.equipSlots.length; ++i) {
            MainCanvas.particles.equipSlots[i] = new int[4];
            MainCanvas.particles.equipSlots[i][0] = -1;
            MainCanvas.particles.equipSlots[i][1] = -1;
            MainCanvas.particles.equipSlots[i][2] = 0;
            MainCanvas.particles.equipSlots[i][3] = 0;
        }

        GameScreen.expiredEvents.clear();
        PopupQueue.items.clear();
        PopupQueue.allItems.clear();
        // Puts scroll, offset and camera back at 0 so the loop in updateAnimation starts from its
        // top-left corner with the camera at 0.
        this.scrollX = 0;
        this.scrollY = 0;
        BaseScreen.offsetX = this.scrollX;
        BaseScreen.offsetY = this.scrollY;
        BaseScreen.cameraX = this.scrollX;
        BaseScreen.cameraY = this.scrollY;
    }

    public final void initLayout() {
        // Row 2 is replaced only when a last server name exists.
        if (!ServerList.lastServer.equals("")) {
            this.menuLabels[2] = ServerList.lastServer;
        }

        itemWidth = ScaledGraphics.getImageWidth(GameScreen.backgroundImage);
        // Each row uses half the image height; see itemHeight.
        this.itemHeight = ScaledGraphics.getImageHeight(GameScreen.backgroundImage) / 2;
        this.centerX = MainCanvas.centerX;
        this.centerY = MainCanvas.centerY;
        this.maxIndex = 2;
        // The choose key sends event 0 and the exit key sends event 1 to onEvent.
        this.centerKey = new Button("Chọn", this, 0);
        this.rightKey = new Button("Thoát", this, 1);
        MainCanvas.playScreen.load();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // Refreshes and draws the server list before the map entities and menu UI, so they are
        // drawn over it.
        ServerList.refresh();
        ServerList.draw(g);

        // Null entity slots are skipped.
        for(int i = 0; i < MainCanvas.playScreen.entities.size(); ++i) {
            Entity entity;
            if((entity = (Entity)MainCanvas.playScreen.entities.get(i)) != null) {
                entity.draw(g);
            }
        }

        // Resets the viewport between the world entities and the menu UI.
        MainCanvas.resetViewport(g);
        // The logo sits 80 pixels above centre in compact mode and 72 pixels above centre
        // otherwise.
        g.drawScaledImage(MainCanvas.getLogo(), MainCanvas.centerX, MainCanvas.centerY - 82 + (MainCanvas.compactMode ? 10 : 2), 3);
        int boxX = MainCanvas.centerX - 80;
        boolean compact = MainCanvas.compactMode;
        // The panel is 160 wide and centred, with its top at centerY - 40. It is 145 high when the
        // screen is taller than 200 and 115 otherwise, from (130 or 100) - 8 + 23.
        Constants.drawPanel(g, boxX, MainCanvas.centerY - 70 + 30, 160, (MainCanvas.screenHeight > 200 ? 130 : 100) - 8 + 23, GameScreen.backgroundImages[2], true);
        // The countdown shows only while isFullscreen is set and the deadline is still ahead.
        // Seconds use integer division, so 4500 ms left shows 4.
        if(GameScreen.isFullscreen && GameScreen.deadline - System.currentTimeMillis() > 0L) {
            long seconds = (GameScreen.deadline - System.currentTimeMillis()) / 1000L;
            int lineHeight = FontSet.regular.getLineHeight();
            FontSet font = FontSet.regular;
            String text = "Đăng nhập lại sau: " + seconds;
            compact = MainCanvas.compactMode;
            font.drawText(g, text, MainCanvas.centerX, MainCanvas.centerY - 70 + 30 - lineHeight + 18, 2);
        }

        int row;
        // Each row draws two copies of the normal art, the left at centerX - w/2 - w/3 - 2 and the
        // right at centerX - 12. The row top is centerY - 15 + row * (itemHeight + 5); with
        // itemHeight 20 the rows start at centerY - 15, + 10 and + 35.
        for(row = 0; row < 3; ++row) {
            g.drawImageRegion(GameScreen.backgroundImage, 0, 0, this.itemWidth, this.itemHeight, 0, centerX - itemWidth / 2 - itemWidth / 3 - 2, centerY - 10 + (row * (this.itemHeight + 5)) - 20 + 15, 0);
            g.drawImageRegion(GameScreen.backgroundImage, 0, 0, this.itemWidth, this.itemHeight, 0, centerX - 10 - 2, centerY - 10 + (row * (this.itemHeight + 5)) - 20 + 15, 0);
            // The keyboard highlight shows only without a pointer; pointer devices get the pressed
            // highlight below.
            if(this.selectedIndex == row && !MainCanvas.pointerEnabled) {
                g.drawImageRegion(GameScreen.backgroundImage, 0, this.itemHeight, this.itemWidth, this.itemHeight, 0, centerX - itemWidth / 2 - itemWidth / 3 - 2, centerY - 10 + (row * (this.itemHeight + 5)) - 20 + 15, 0);
                g.drawImageRegion(GameScreen.backgroundImage, 0, this.itemHeight, this.itemWidth, this.itemHeight, 0, centerX - 10 - 2, centerY - 10 + (row * (this.itemHeight + 5)) - 20 + 15, 0);
            }
        }

        // Draws the highlighted art over the selected row while a pointer press is held.
        if(this.itemPressed) {
            g.drawImageRegion(GameScreen.backgroundImage, 0, this.itemHeight, this.itemWidth, this.itemHeight, 0, this.centerX - this.itemWidth / 2 - this.itemWidth / 3 - 2, this.centerY - 10 + (this.selectedIndex * (this.itemHeight + 5)) - 20 + 15, 0);
            g.drawImageRegion(GameScreen.backgroundImage, 0, this.itemHeight, this.itemWidth, this.itemHeight, 0, this.centerX - 10 - 2, this.centerY - 10 + (this.selectedIndex * (this.itemHeight + 5)) - 20 + 15, 0);
        }

        g.setColor(0xFFFFFF);

        // Label y is centerY + row * (itemHeight + 5) - itemHeight / 2 + 10, from 3 - 8 + 15.
        for (row = 0; row < this.menuLabels.length; ++row) {
            // Row 2 shows the current mode name, not menuLabels[2].
            if (row == 2) {
                Fonts.fonts[0].drawText(g, Strings.modeNames[modeIndex], MainCanvas.centerX, MainCanvas.centerY + (row * (this.itemHeight + 5)) - this.itemHeight / 2 + 3 - 8 + 15, 2, false);
            } else {
                Fonts.fonts[0].drawText(g, this.menuLabels[row], MainCanvas.centerX, MainCanvas.centerY + (row * (this.itemHeight + 5)) - this.itemHeight / 2 + 3 - 8 + 15, 2, false);
            }
        }

        MainCanvas.resetViewport(g);
        int versionX = MainCanvas.centerX + 65;
        boolean compact1 = MainCanvas.compactMode;
        // The version text goes 65 pixels right of centre, 10 pixels above the panel top.
        Fonts.versionFont.drawText(g, GameScreen.version, versionX, MainCanvas.centerY - 70 + 30 - 10, 0, false);
        // The base screen paints last, so its output sits above the menu.
        super.paint(g);

    }

    @Override
    public final void update() {

        // Once the deadline passes while isFullscreen is set, this logs in again with the typed
        // credentials. Both fields must be non-empty, and clearing the flag makes it fire once;
        // otherwise it checks again every frame.
        if (GameScreen.isFullscreen && GameScreen.deadline - System.currentTimeMillis() <= 0L) {
            String userName = MainCanvas.listScreen.userField.getText();
            String password = MainCanvas.listScreen.passwordField.getText();
            // serverIndex must be valid for both the name and port arrays.
            String host = GameScreen.serverNames[MenuScreen.serverIndex];
            String port = GameScreen.serverPorts[MenuScreen.serverIndex];

            if (!userName.equals("") && !password.equals("")) {
                GameScreen.isFullscreen = false;
                GameScreen.debugMode = false;
                MainCanvas.listScreen.login(userName, password, host, port);
            }
        }

        // Input is handled after the base update and before entities move. The scroll step runs
        // last.
        super.update();
        this.handleInput();
        int i;
        Entity entity;
        for(i = 0; i < MainCanvas.playScreen.entities.size(); ++i) {
            if((entity = (Entity)MainCanvas.playScreen.entities.get(i)) != null) {
                entity.update();
            }
        }

        // A tap in the 150 by 70 box around the logo calls Platform.setDisplay. Clearing
        // pointerActive stops the same tap from acting on later frames.
        if((MainCanvas.pointerActive[0]) && MainCanvas.isPointerHit(MainCanvas.screenWidth / 2 - 75, MainCanvas.centerY - 82 + (MainCanvas.compactMode ? 10 : 2) - 35, 150, 70, 0)) {
            Platform.setDisplay(GameMidlet.display);
            MainCanvas.pointerActive[0] = false;
        }

        this.updateAnimation();
    }

    /**
     * Moves the camera around a loop: right until cameraX equals limitX, down to limitY, left to
     * 0, then up to 0. The exact equality tests against BaseScreen.cameraX decide each turn.
     */
    public final void updateAnimation() {
        // Counter that wraps to 0 after passing 360.
        this.animTick++;
        if(this.animTick > 360) {
            this.animTick = 0;
        }

        if(BaseScreen.cameraX == BaseScreen.limitX && this.scrollDir > 0) {
            this.scrollDir = 0;
            this.scrollDirY = 1;
        }

        if(BaseScreen.cameraY == BaseScreen.limitY && this.scrollDirY > 0) {
            this.scrollDir = -1;
            this.scrollDirY = 0;
        }

        if(BaseScreen.cameraX == 0 && this.scrollDir < 0) {
            this.scrollDir = 0;
            this.scrollDirY = -1;
        }

        if(BaseScreen.cameraY == 0 && this.scrollDirY < 0) {
            this.scrollDir = 1;
            this.scrollDirY = 0;
        }

        // One pixel per frame in the current direction; the new offsets are written before
        // updateState runs.
        this.scrollX += this.scrollDir;
        this.scrollY += this.scrollDirY;
        BaseScreen.offsetX = this.scrollX;
        BaseScreen.offsetY = this.scrollY;
        MainCanvas.playScreen.updateState();
    }

    public final void handleInput() {
        // Input is ignored while an overlay is open.
        if(MainCanvas.overlay == null) {
            // Key code 2 moves the selection up a row and 8 moves it down, wrapping at both ends;
            // going up from row 0 lands on maxIndex, which is 2.
            if(MainCanvas.consumeKeyPress(2)) {
                --this.selectedIndex;
                if(this.selectedIndex < 0) {
                    this.selectedIndex = this.maxIndex;
                }
            }

            if(MainCanvas.consumeKeyPress(8)) {
                ++this.selectedIndex;
                if(this.selectedIndex > this.maxIndex) {
                    this.selectedIndex = 0;
                }
            }

            // The hit box for row i matches paint's row position and is itemWidth + itemWidth / 2
            // + 15 wide. Presses are ignored while animations are busy. Rows are itemHeight + 5
            // apart, so at most one box can match.
            int i = 0;
            while(i < 3) {
                if(!MainCanvas.animations.busy && MainCanvas.isPointerHeld(this.centerX - this.itemWidth / 2 - this.itemWidth / 3 - 2, this.centerY - 10 + i * (this.itemHeight + 5) - 20 + 15, this.itemWidth + this.itemWidth / 2 + 15, this.itemHeight, 0) && MainCanvas.pointerPressed[0]) {
                    this.itemPressed = true;
                    this.selectedIndex = ((byte)i);
                    ++i;
                    continue;
                }
                ++i;
            }

            // Key code 5 fires the choose key and 13 fires the exit key.
            if(MainCanvas.consumeKeyPress(5)) {
                this.centerKey.trigger();
            }

            if(MainCanvas.consumeKeyPress(13)) {
                this.rightKey.trigger();
            }

            // A release on the selected row triggers the choice only when the press began on a
            // row, and the release is then consumed. Any other release just clears itemPressed.
            if(MainCanvas.pointerReleased[0]) {
                if(MainCanvas.isPointerHit(this.centerX - this.itemWidth / 2 - this.itemWidth / 3 - 2, this.centerY - 10 + this.selectedIndex * (this.itemHeight + 5) - 20 + 15, this.itemWidth + this.itemWidth / 2 + 15, this.itemHeight, 0)) {
                    if(!this.itemPressed) {
                        return;
                    }

                    this.centerKey.trigger();
                    MainCanvas.pointerReleased[0] = false;
                }

                this.itemPressed = false;
                return;
            }
        }
    }

    @Override
    public final void onDraw(ScaledGraphics g, int x, int y, int w, Object userData) {

    }

    /**
     * Event 0 acts on the selected row, 1 ends the midlet, 2 logs in, 3 resumes the list screen, 4
     * does nothing and 5 stores the picked mode. Event 6 resumes the list screen and then carries
     * on into 7, which dismisses the overlay.
     */
    @Override
    public final void onEvent(int eventId, Object data) {
        MenuScreen menu = this;
        String host;
        String port;
        String userName;
        String password;
        switch (eventId) {
            case 0:
                switch(this.selectedIndex) {
                    // Account row: a saved account record whose string begins with the expected
                    // 11-character prefix opens a yes/no dialog whose confirm sends event 6. A
                    // missing record or a different string resumes the list screen instead.
                    case 1: {
                        if(MainCanvas.listScreen.userField != null && !MainCanvas.listScreen.userField.getText().equals("")) {
                            MainCanvas.listScreen.onResume();
                        }

                        byte[] accountData;
                        if((accountData = Settings.readBytes(Settings.accountKey)) == null) {
                            MainCanvas.listScreen.onResume();
                            return;
                        }

                        StreamReader reader

                         = new StreamReader(accountData);
                        try {
                            if(reader.readBoolean()) {
                                String savedText = reader.readString();
                                String prefix = "";
                                // Strings of 11 characters or fewer leave the prefix empty, so
                                // they take the resume path.
                                if(savedText.length() > 11) {
                                    prefix = savedText.substring(0, 11);
                                }

                                // only offer the stored account when the record carries the expected prefix
                                if(prefix.equals("ngulongauto")) {
                                    if(!Settings.getSavedName().equals("")) {
                                        MainCanvas.showYesNoDialog(String.valueOf(Strings.continueLabel) + " " + Settings.getSavedName() + Strings.colon, new Button(Strings.confirmLabel, menu, 6));
                                    }
                                    else {
                                        MainCanvas.showYesNoDialog("Tài khoản" + Strings.colon, new Button(Strings.confirmLabel, menu, 6));
                                    }
                                }
                                else {
                                    MainCanvas.listScreen.onResume();
                                }
                            }

                            reader.close();
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    // Mode row: one button per mode name, each sending event 5, where the chosen
                    // index is read from MainCanvas.animations.lastIndex.
                    case 2: {
                        ItemList list = new ItemList();
                        int i = 0;
                        while(i < Strings.modeNames.length) {
                            list.add(new Button(Strings.modeNames[i], menu, 5));
                            ++i;
                        }

                        MainCanvas.animations.show(list);
                        break;
                    }
                    // Play row: empties the world lists and then logs in. The typed user is
                    // lowercased and trimmed, but the password is used as typed.
                    case 0: {
                        MainCanvas.playScreen.entities.clear();
                        GameScreen.activeMonsters.clear();
                        MainCanvas.playScreen.deadEntities.clear();
                        Effects.worldLayer.clear();
                        Effects.uiLayer.clear();
                        GameScreen.commandQueue.clear();

                        userName = MainCanvas.listScreen.userField.getText().toLowerCase().trim();
                        password = MainCanvas.listScreen.passwordField.getText();
                        host = GameScreen.serverNames[MenuScreen.serverIndex];
                        port = GameScreen.serverPorts[MenuScreen.serverIndex];
                        // An empty typed user falls back to the stored user and password, and null
                        // values become empty.
                        if(userName.equals("")) {
                            userName = Settings.getSavedString(Settings.userKey);
                            password = Settings.getSavedString(Settings.passwordKey);
                        }

                        if(userName == null) {
                            userName = "";
                        }

                        if(password == null) {
                            password = "";
                        }

                        // With no user at all, it resets game state and logs in with "-1" for both
                        // user and password.
                        if(userName.equals("")) {
                            MainCanvas.playScreen.reset();
                            GameScreen.phase = 0;
                            GameScreen.introTimer = 0;
                            GameScreen.kills = 0;
                            GameScreen.boardReady = false;
                            GameScreen.currentWave = 0;
                            GameScreen.cooldown2 = 0;
                            GameScreen.arrowPhase = 0;
                            MainCanvas.playScreen.clearState();
                            GameScreen.enemiesDefeated = 0;
                            GameScreen.isSoundOn = false;
                            GameScreen.defeat = false;
                            GameScreen.pendingPieces.clear();
                            MainCanvas.listScreen.login("-1", "-1", host, port);
                            GameScreen.isFullscreen = false;
                            GameScreen.debugMode = false;
                        }
                        else {
                            MainCanvas.listScreen.saveSettings();
                            GameScreen.autoMode = false;
                            MainCanvas.listScreen.login(userName, password, host, port);
                            LoadingScreen.getInstance().leave();
                            GameScreen.isFullscreen = false;
                            GameScreen.debugMode = false;
                        }

                        return;
                    }
                }

                break;
            case 1: {
                GameMidlet.midlet.notifyDestroyed();
                return;
            }
            case 6: {
                MainCanvas.listScreen.onResume();
            }
            case 7: {
                MainCanvas.dismissOverlay();
                return;
            }
            case 4: {
                return;
            }
            // Stores the picked mode, disconnects the network client and saves settings.
            case 5: {
                MenuScreen.modeIndex = MainCanvas.animations.lastIndex;
                NetworkClient.getInstance().disconnect();
                Settings.save();
                return;
            }
            // Same login path as the play row, with fewer game-state resets and without leaving
            // the loading screen.
            case 2: {
                MainCanvas.playScreen.entities.clear();
                GameScreen.activeMonsters.clear();
                MainCanvas.playScreen.deadEntities.clear();
                Effects.worldLayer.clear();
                GameScreen.commandQueue.clear();
                Effects.uiLayer.clear();

                userName = MainCanvas.listScreen.userField.getText().toLowerCase().trim();
                password = MainCanvas.listScreen.passwordField.getText();
                host = GameScreen.serverNames[MenuScreen.serverIndex];
                port = GameScreen.serverPorts[MenuScreen.serverIndex];

                if(userName.equals("")) {
                    userName = Settings.getSavedString(Settings.userKey);
                    password = Settings.getSavedString(Settings.passwordKey);
                }

                if(userName == null) {
                    userName = "";
                }

                if(password == null) {
                    password = "";
                }

                if(userName.equals("")) {
                    MainCanvas.playScreen.reset();
                    MainCanvas.playScreen.clearState();

                    MainCanvas.listScreen.login("-1", "-1", host, port);
                    GameScreen.isFullscreen = false;
                    GameScreen.debugMode = false;
                }
                else {
                    MainCanvas.listScreen.saveSettings();
                    GameScreen.autoMode = false;
                    MainCanvas.listScreen.login(userName, password, host, port);
                    GameScreen.isFullscreen = false;
                    GameScreen.debugMode = false;
                }

                return;
            }
            case 3: {
                MainCanvas.listScreen.onResume();
                return;
            }
        }
    }
}
