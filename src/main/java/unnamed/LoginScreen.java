/*
 * Login form with a user field and a password field, filled at start from the saved login record
 * and saved back by saveSettings. Buttons pass event codes to onEvent. On soft-key devices they
 * are bound to leftKey and rightKey, while on pointer devices update polls them. Event 0 reads the
 * fields and calls login on MainCanvas.listScreen, which allows one attempt per second and then
 * connects and sends the login packet. Event 8 overwrites the saved record and clears the fields.
 * The record is written in the order the constructor reads it back: a remember flag, then the user
 * name and password when the flag is set.
 */
package unnamed;

import code.main.GameMidlet;
import code.main.MainCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class LoginScreen extends BaseScreen implements Handler
{
    /**
     * Only an active field receives keys in onKey. The user field takes precedence if both are
     * active.
     */
    public ActionRecorder userField = new ActionRecorder();
    public ActionRecorder passwordField;
    private String resetUrl = "http://forum.example/app/?for=event&do=resetpass&lang=store";
    /**
     * 0 selects the user field and 1 the password field. update wraps it between these two values.
     */
    int selectedIndex;
    private int fieldX;
    private int fieldW;
    /**
     * True by default and replaced by the first boolean of the saved record. When it is false,
     * only this flag is saved and no credentials are restored.
     */
    private boolean rememberLogin = true;
    private Button loginButton;
    private Button serverButton;
    private Button actionButton;
    /**
     * login ignores every call made before this time.
     */
    private long nextClickTime;
    /**
     * Cycles 0..51 while key 2 is held.
     */
    private int animFrame = 0;

    /**
     * Counts the first 20 updates. On the 20th, the play screen's chat box is moved to the
     * bottom-left corner.
     */
    private int initFrames = 0;

    public LoginScreen()
    {
        // Row height plus 8 on pointer devices or plus 2 otherwise, then plus 4. For example, a
        // row height of 12 with a pointer gives 24.
        userField.height = MainCanvas.rowHeight + (MainCanvas.pointerEnabled ? 8 : 2) + 4;
        userField.setText("");
        // On soft-key devices the user field starts active so typing goes there at once. On
        // pointer devices neither field starts active.
        if (!MainCanvas.pointerEnabled)
        {
            userField.active = true;
        }
        passwordField = new ActionRecorder();
        passwordField.height = MainCanvas.rowHeight + (MainCanvas.pointerEnabled ? 8 : 2) + 4;
        passwordField.active = false;
        passwordField.setMode(2);
        passwordField.setText("");
        LoginScreen self = this;
        // When nothing is saved the result is null, and both fields stay empty.
        byte[] data = Settings.readBytes(Settings.loginKey);
        if (data != null)
        {
            StreamReader reader = new StreamReader(data);
            try
            {
                self.rememberLogin = reader.readBoolean();
                if (self.rememberLogin)
                {
                    String savedUser = reader.readString();
                    String savedPass = reader.readString();
                    String check = "";
                    // For names of 11 characters or fewer, check stays empty and cannot match, so
                    // those names are always restored. Longer names are restored unless their
                    // first 11 characters match the literal.
                    if (savedUser.length() > 11)
                    {
                        check = savedUser.substring(0, 11);
                    }
                    // auto-generated accounts are not restored into the fields
                    if (!check.equals("ngulongauto"))
                    {
                        self.userField.setText(savedUser);
                        self.userField.refresh();
                        self.passwordField.setText(savedPass);
                        self.passwordField.refresh();
                    }
                }
                reader.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // layout must run before update or paint because it creates actionButton, which both
        // methods use.
        layout();
        loginButton = new Button(Strings.loginLabel, this, 0, Layout.centerKeyX, Layout.centerKeyY);
        serverButton = new Button(Strings.resetLabel, this, 8, Layout.leftKeyX, Layout.leftKeyY);
        if (!MainCanvas.pointerEnabled)
        {
            leftKey = loginButton;
            rightKey = serverButton;
        }
        else
        {
            // Pointer layout: the two buttons sit side by side 63 px below centre, the login
            // button starting 80 px left of centre and the second one at centre.
            loginButton.setPosition(MainCanvas.screenWidth / 2 - 80, MainCanvas.screenHeight / 2 + 63);
            serverButton.setPosition(MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 63);
        }
        focusId = userField.focusId;
    }

    public void layout()
    {
        // Centres a 110-wide area. Each box is 40 wider and starts 20 px further left. On a
        // 240-wide screen (centerX 120), fieldX is 65, so each box is at x 45 with width 150.
        fieldW = 110;
        fieldX = MainCanvas.centerX - fieldW / 2;
        userField.width = fieldW + 40;
        userField.y = MainCanvas.centerY - 20;
        passwordField.y = MainCanvas.centerY + 30;
        passwordField.width = fieldW + 40;
        userField.x = fieldX - 20;
        passwordField.x = fieldX - 20;
        // Event 12 opens the reset confirmation. The button sits 20 px inside the right edge of
        // the password box and 6 px below its top. Each call to layout, from the constructor or
        // onResume, creates a new one.
        actionButton = new Button("", this, 12);
        actionButton.setState(1);
        actionButton.posX = passwordField.x + passwordField.width - 20;
        actionButton.posY = passwordField.y + 6;
    }

    /**
     * The last two parameters are not read. An empty password moves focus to the password field
     * instead of connecting.
     */
    public void login(String user, String pass, String unused1, String unused2)
    {
        // at most one attempt per second
        if (nextClickTime - Platform.currentTimeMillis() > 0L)
        {
            return;
        }
        // The time is set before the password check, so an empty-password attempt also blocks the
        // next second. For example, a call at 5000 ms ignores every call until 6000 ms.
        nextClickTime = Platform.currentTimeMillis() + 1000L;
        if (pass.equals(""))
        {
            selectedIndex = 1;
            userField.active = false;
            passwordField.active = true;
            focusId = passwordField.focusId;
        }
        else
        {
            // Order matters: the connection is opened first, then a heartbeat, then the login with
            // the game version, and only then is the loading screen left.
            MainCanvas.connectServer();
            PacketSender.getInstance().sendHeartbeat();
            PacketSender.getInstance().sendLogin(user, pass, GameScreen.version);
            LoadingScreen.getInstance().leave();
        }
    }

    /**
     * The active field gets the key first. If it does not consume it, or no field is active,
     * BaseScreen handles it.
     */
    public boolean onKey(int action)
    {
        if (userField.active)
        {
            if (userField.handleKey(action))
            {
                return true;
            }
        }
        else if (passwordField.active)
        {
            if (passwordField.handleKey(action))
            {
                return true;
            }
        }
        return super.onKey(action);
    }

    /**
     * Draws back to front: server list and play-screen units, then the panel, labels and fields,
     * then base-screen content, buttons, logo and version text.
     */
    public void paint(ScaledGraphics g)
    {
        ServerList.refresh();
        ServerList.draw(g);
        for (int i = 0; i < MainCanvas.playScreen.units.size(); i++)
        {
            Entity unit;
            if ((unit = (Entity) MainCanvas.playScreen.units.get(i)) != null)
            {
                unit.render(g);
            }
        }
        MainCanvas.resetViewport(g);
        // The panel is 180 wide, 140 tall with a pointer or 120 without, and its top is 43 px
        // above centre.
        Constants.drawPanel(g, MainCanvas.centerX - 90, MainCanvas.centerY - 58 + 15, 180, MainCanvas.pointerEnabled ? 140 : 120, GameScreen.backgroundImages[2], true);
        Fonts.labelFonts[0].drawTextOpt(g, Strings.userLabel, fieldX + 5 - 20, MainCanvas.centerY - 32, 0, false);
        Fonts.labelFonts[0].drawTextOpt(g, Strings.passwordLabel, fieldX + 5 - 20, MainCanvas.centerY + 18, 0, false);
        userField.paint(g);
        // Restores a full-screen clip so the next element is not cut to the area the field drew
        // in.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        passwordField.paint(g);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        super.paint(g);
        if (MainCanvas.pointerEnabled && loginButton != null)
        {
            loginButton.paint(g);
            serverButton.paint(g);
        }
        MainCanvas.resetViewport(g);
        // The logo is lowered by 10 px in compact mode.
        g.drawScaledImage(MainCanvas.logo, MainCanvas.centerX, MainCanvas.centerY - 80 + (MainCanvas.compactMode ? 10 : 0), 3);
        // The version text is placed 75 px right of centre and 53 px above it (-70 + 30 - 13).
        int vx = MainCanvas.centerX + 75;
        int vy = MainCanvas.centerY - 70 + 30 - 13;
        boolean compact = MainCanvas.compactMode;
        Fonts.versionFont.drawTextOpt(g, GameScreen.version, vx, vy, 0, false);
        if (MainCanvas.pointerEnabled)
        {
            actionButton.paint(g);
        }
    }

    /**
     * Re-running layout replaces actionButton. Monsters on the play screen are reset each time the
     * screen comes back.
     */
    public void onResume()
    {
        super.show();
        layout();
        MainCanvas.playScreen.resetMonsters();
    }

    public void update()
    {
        MenuScreen.getInstance().updateAnimation();
        if (MainCanvas.pointerEnabled && refreshKey(actionButton))
        {
            // The release is cleared so that a later button check in the same frame does not act
            // on it again.
            MainCanvas.pointerReleased[0] = false;
            if (actionButton != null)
            {
                actionButton.trigger();
            }
        }
        // paint walks the same list in order, so sorting here sets the draw order of the units.
        MathUtil.sortByPosition(MainCanvas.playScreen.units);
        for (int i = 0; i < MainCanvas.playScreen.units.size(); i++)
        {
            Entity unit;
            if ((unit = (Entity) MainCanvas.playScreen.units.get(i)) != null)
            {
                unit.update();
            }
        }
        userField.update();
        passwordField.update();
        if (initFrames < 20)
        {
            initFrames++;
            if (initFrames == 20)
            {
                MainCanvas.playScreen.chatBox.x = 2;
                MainCanvas.playScreen.chatBox.y = MainCanvas.screenHeight - 40;
            }
        }
        if (MainCanvas.keyHeld[2])
        {
            animFrame++;
            if (animFrame >= 52)
            {
                animFrame = 0;
            }
        }
        boolean changed = false;
        // With only two entries, both keys toggle the selection. For example, key 2 at index 0
        // gives -1, which wraps to 1.
        if (MainCanvas.consumeKeyPress(2))
        {
            selectedIndex--;
            if (selectedIndex < 0)
            {
                selectedIndex = 1;
            }
            changed = true;
        }
        else if (MainCanvas.consumeKeyPress(8))
        {
            selectedIndex++;
            if (selectedIndex > 1)
            {
                selectedIndex = 0;
            }
            changed = true;
        }
        if (changed)
        {
            if (selectedIndex == 1)
            {
                userField.active = false;
                passwordField.active = true;
                if (!MainCanvas.pointerEnabled)
                {
                    leftKey = loginButton;
                }
            }
            else if (selectedIndex == 0)
            {
                userField.active = true;
                passwordField.active = false;
                if (!MainCanvas.pointerEnabled)
                {
                    leftKey = loginButton;
                }
            }
        }
        // On soft-key devices, focus follows whichever field is active on every update.
        if (!MainCanvas.pointerEnabled)
        {
            if (userField.active)
            {
                focusId = userField.focusId;
            }
            else if (passwordField.active)
            {
                focusId = passwordField.focusId;
            }
        }
        if (MainCanvas.pointerEnabled)
        {
            if (refreshKey(loginButton))
            {
                MainCanvas.pointerReleased[0] = false;
                if (loginButton != null)
                {
                    loginButton.trigger();
                }
            }
            if (refreshKey(serverButton))
            {
                MainCanvas.pointerReleased[0] = false;
                if (serverButton != null)
                {
                    serverButton.trigger();
                }
            }
        }
        // A 150x70 area around the logo opens the home URL. Clearing the pointer flag stops it
        // from opening again on each frame while the pointer is held.
        if (MainCanvas.pointerActive[0] && MainCanvas.isPointerHit(MainCanvas.screenWidth / 2 - 75, MainCanvas.centerY - 82 + (MainCanvas.compactMode ? 10 : 2) - 35, 150, 70, 0))
        {
            Platform.openUrl(GameMidlet.homeUrl);
            MainCanvas.pointerActive[0] = false;
        }
        // The base update runs last, after this screen has read and cleared the pointer flags.
        super.update();
    }

    /**
     * Returns early only when the user name is present and empty, so an existing saved record is
     * not replaced with a blank one.
     */
    public void saveSettings()
    {
        if (userField.getText() != null && userField.getText().equals(""))
        {
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try
        {
            dos.writeBoolean(rememberLogin);
            if (rememberLogin)
            {
                dos.writeUTF(userField.getText());
                dos.writeUTF(passwordField.getText());
            }
            // The bytes are taken before the stream is closed. The finally block closes both
            // streams again and ignores any errors.
            Settings.saveBytes(Settings.loginKey, bos.toByteArray());
            dos.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                dos.close();
            }
            catch (Exception ex)
            {
            }
            try
            {
                bos.close();
            }
            catch (Exception ex)
            {
            }
        }
    }

    public void onEvent(int eventCode, Object param)
    {
        // Codes come from the Buttons and dialogs created in this class: 0 logs in, 3 to 5 choose
        // the connection type, 8 clears the saved login, 12 and 13 handle the password reset.
        switch (eventCode)
        {
            case 0:
                // With an empty user name, the menu is reset instead of attempting a login.
                if (userField == null || userField.getText().equals(""))
                {
                    MenuScreen.getInstance().resetMenu();
                    break;
                }
                // Settings are saved before the login call, so the names just typed persist even
                // if the attempt is throttled.
                MainCanvas.listScreen.saveSettings();
                GameScreen.autoMode = false;
                String loginUser = userField.getText();
                String loginPass = passwordField.getText();
                // Server name and port are taken at MenuScreen.serverIndex from the two parallel
                // arrays.
                String server = GameScreen.serverNames[MenuScreen.serverIndex];
                String port = GameScreen.serverPorts[MenuScreen.serverIndex];
                MainCanvas.listScreen.login(loginUser, loginPass, server, port);
                GameScreen.isFullscreen = false;
                GameScreen.debugMode = false;
                break;
            case 1:
                break;
            case 2:
                ItemList menu = new ItemList();
                menu.add(new Button("Trạng thái kết nối", this, 3));
                MainCanvas.animations.show(menu);
                break;
            case 3:
                ItemList quality = new ItemList();
                quality.add(new Button("GPRS", this, 4));
                quality.add(new Button("Wifi", this, 5));
                MainCanvas.animations.show(quality);
                break;
            case 4:
                // The first choice stores 0 under the "wifi" key and clears musicOn. The second
                // stores 1 and sets it.
                MainCanvas.musicOn = false;
                Settings.saveInt("wifi", 0);
                break;
            case 5:
                MainCanvas.musicOn = true;
                Settings.saveInt("wifi", 1);
                break;
            case 6:
                ItemList serverMenu = new ItemList();
                serverMenu.add(new Button("Chọn máy chủ", this, 8));
                MainCanvas.animations.show(serverMenu);
                break;
            case 8:
                // Starts the game, then overwrites the saved record with the flag and two empty
                // strings, so a later LoginScreen restores empty fields.
                GameScreen.startGame();
                LoginScreen self = this;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                try
                {
                    dos.writeBoolean(self.rememberLogin);
                    if (self.rememberLogin)
                    {
                        dos.writeUTF("");
                        dos.writeUTF("");
                    }
                    Settings.saveBytes(Settings.loginKey, bos.toByteArray());
                    dos.close();
                }
                catch (Exception ex2)
                {
                    ex2.printStackTrace();
                }
                finally
                {
                    try
                    {
                        dos.close();
                    }
                    catch (Exception ex)
                    {
                    }
                    try
                    {
                        bos.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
                userField.setText("");
                passwordField.setText("");
                // and the character the menu offers to continue with
                Settings.saveName("");
                break;
            case 9:
                // Same focus move as an empty-password login, then the overlay is closed.
                selectedIndex = 1;
                userField.active = false;
                passwordField.active = true;
                focusId = passwordField.focusId;
                MainCanvas.dismissOverlay();
                break;
            case 10:
                StringBuffer serverInfo = new StringBuffer(GameScreen.serverPorts[MenuScreen.serverIndex]);
                // Shows one of two cancel dialogs, depending on whether the client is already
                // connected.
                if (NetworkClient.getInstance().connected)
                {
                    MainCanvas.showCancelDialog("Đang đăng ký");
                    break;
                }
                MainCanvas.showCancelDialog("Đang kết nối");
                break;
            case 11:
                MainCanvas.dismissOverlay();
                break;
            case 12:
                // The dialog's confirm button sends event 13, which opens the reset page and
                // closes the dialog.
                MainCanvas.showYesNoDialog(Strings.confirmReset, new Button("", this, 13));
                break;
            case 13:
                Platform.openUrl(resetUrl);
                MainCanvas.dismissOverlay();
                break;
        }
    }

    /**
     * Draws nothing extra for the buttons.
     */
    public void onDraw(ScaledGraphics g, int mx, int my, int state, Object param)
    {
    }
}
