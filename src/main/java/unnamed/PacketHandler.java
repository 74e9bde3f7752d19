package unnamed;

import code.main.MainCanvas;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Readers of the server's messages: each takes the payload PacketDispatcher hands it and passes
 * the fields to the code that uses them. Fields are DataInput: big-endian shorts and ints, UTF
 * strings; a trailing byte block runs to the end of the payload.
 */
public final class PacketHandler {
    /** Sent back in the login message. */
    public static int imageVersion;
    /** Map sprite ids from index 2 on are drawn as the id at index 1 (MapSprite). */
    public static int[] serverShorts;

    /**
     * Takes every byte still available, so it must be the last read of a payload.
     */
    private static byte[] rest(DataInputStream in) throws IOException {
        byte[] data = new byte[in.available()];
        in.readFully(data);
        return data;
    }

    /**
     * Turns seconds from now into absolute milliseconds. The 1000L makes the product a long, so 90
     * gives now + 90000.
     */
    private static long inSeconds(DataInputStream in) throws IOException {
        return System.currentTimeMillis() + in.readInt() * 1000L;
    }

    /** short map id, map data. */
    static void readMap(DataInputStream in) throws IOException {
        int id = in.readShort();
        MapManager.loadMap(id, rest(in));
    }

    /** byte piece index, image data of that piece of the current map; the next paint loads it. */
    static void readMapPiece(DataInputStream in) throws IOException {
        int piece = in.readByte();
        // Piece 3 of map 12 is saved as "bigimgmap3@12". It uses the current MapManager.mapId, so
        // a piece must come after its MAP.
        String name = "bigimgmap" + piece + "@" + MapManager.mapId;
        Settings.saveBytes(Platform.recordName(MainCanvas.resourcePath(name)), rest(in));
    }

    /** short effect id, effect data: kept under "eff"+id and given to the loader waiting for it. */
    static void readEffectData(DataInputStream in) throws IOException {
        int id = in.readShort();
        byte[] data = rest(in);
        Settings.saveBytes("eff" + id, data);
        // Effects are keyed by the id as a string. With no loader waiting, the data is only saved.
        Object loader = ResourceCache.effectCache.get(id + "");
        if (loader instanceof EffectDataLoader) {
            ((EffectDataLoader) loader).parse(data);
        }
    }

    /** short template id, frame data: kept under "monst"+type id and given to the template. */
    static void readMonsterData(DataInputStream in) throws IOException {
        int id = in.readShort();
        // The array is indexed by template id. With no table or no template, the data is neither
        // saved nor parsed.
        MonsterTemplate template = Constants.monsterTable != null ? Constants.monsterTable[id] : null;
        if (template != null) {
            byte[] data = rest(in);
            // Saved under the type id, so templates sharing a type share one record.
            Settings.saveBytes("monst" + template.typeId, data);
            template.parseData(data);
        }
    }

    /** short template id, UTF name, short type id. */
    static void readMonsterTemplate(DataInputStream in) throws IOException {
        int id = in.readShort();
        String name = in.readUTF();
        int typeId = in.readShort();
        MonsterTemplate template = new MonsterTemplate(id, name, typeId);
        if (Constants.monsterTable != null) {
            Constants.monsterTable[id] = template;
        }
        // Boss, Chaser and Effect find their template here.
        MonsterTemplate.templateCache.put(id + "", template);
    }

    /** UTF account, UTF password: kept as the saved login that the menu continues with. */
    static void readAccount(DataInputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        // Saved record layout: boolean true, then the account, then the password.
        out.writeBoolean(true);
        out.writeUTF(in.readUTF());
        out.writeUTF(in.readUTF());
        Settings.saveBytes(Settings.accountKey, bytes.toByteArray());
    }

    /** The body SelectionScreen shows for a class on the left (0) or right (1) tab. */
    private static int spriteOf(int heroClass, int tab) {
        if (tab == 0) {
            return Actor.IMAGES[heroClass == 0 ? 0 : heroClass == 1 ? Actor.KIND_ONE : Actor.KIND_TWO][0];
        }
        return Actor.IMAGES[heroClass == 0 ? Actor.KIND_THREE : Actor.KIND_FOUR][0];
    }

    /** int id, UTF name, byte class, byte tab, short level: the start of a player's record. */
    private static void readActor(Actor actor, DataInputStream in) throws IOException {
        actor.id = in.readInt();
        actor.name = in.readUTF();
        actor.kind = in.readByte();
        // The tab byte only picks the sprite and is not stored.
        actor.setSprite(spriteOf(actor.kind, in.readByte()));
        actor.level = in.readShort();
    }

    /**
     * The own character: id, name, class, tab, level, int hp, maxHp, mp, maxMp, long gold, short
     * x, y. The world is being loaded from now on: the loading screen waits for it, then the play
     * screen follows.
     */
    static void readPlayerInfo(DataInputStream in) throws IOException {
        Player player = GameScreen.player;
        // standing, also when he enters again after a fall
        player.reset();
        readActor(player, in);
        player.hp = in.readInt();
        player.maxHp = in.readInt();
        player.mp = in.readInt();
        player.maxMp = in.readInt();
        player.gold = in.readLong();
        // Arguments are read left to right, so x comes before y.
        player.setPosition(in.readShort(), in.readShort());
        Settings.saveName(player.name);
        LoadingScreen.getInstance().enter(MainCanvas.playScreen);
    }

    /** Another player on the map: id, name, class, tab, level, short x, y. */
    static void readActorAdd(DataInputStream in) throws IOException {
        Actor actor = new Actor();
        readActor(actor, in);
        actor.setPosition(in.readShort(), in.readShort());
        // Removing first means a repeated add for the same id replaces the player rather than
        // duplicating him.
        removeActor(actor.id);
        MainCanvas.playScreen.units.add(actor);
    }

    /** int id, short x, short y: that player walks there (the own echo is already there). */
    static void readActorMove(DataInputStream in) throws IOException {
        Actor actor = findActor(in.readInt());
        // Both shorts are read even for an unknown id, so the reader ends the message aligned.
        short x = in.readShort();
        short y = in.readShort();
        if (actor != null && actor != GameScreen.player) {
            actor.moveTo(x, y);
        }
    }

    /**
     * Returns the first Actor in the play screen's units with this id, or null.
     */
    private static Actor findActor(int id) {
        ItemList units = MainCanvas.playScreen.units;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i) instanceof Actor && ((Actor) units.get(i)).id == id) {
                return (Actor) units.get(i);
            }
        }
        return null;
    }

    static void removeActor(int id) {
        MainCanvas.playScreen.units.remove(findActor(id));
    }

    /** short id, short template id, short level, int hp, int maxHp, short x, short y. */
    static void readMonsterAdd(DataInputStream in) throws IOException {
        short id = in.readShort();
        int templateId = in.readShort();
        PlayerState spawn = new PlayerState();
        spawn.level = in.readShort();
        spawn.timestamp = in.readInt();
        int maxHp = in.readInt();
        spawn.mana = spawn.y = in.readShort();
        spawn.strength = spawn.w = in.readShort();
        // Built before the old one is removed so that its name can come from the template.
        Boss monster = new Boss(templateId);
        // one that enters the world again finds its monsters there already
        MainCanvas.playScreen.units.remove(findMonster(id));
        // the label over it is its template's name
        spawn.name = monster.name;
        // findMonster matches on x, so x holds the server's monster id.
        monster.x = id;
        monster.applySpawn(spawn);
        monster.maxTime = maxHp;
        MainCanvas.playScreen.units.add(monster);
    }

    /**
     * short monster id, int attacker id, int damage: the monster loses the damage, which floats up
     * from it; brought to 0 it dies (Unit.applyTo).
     */
    static void readMonsterHit(DataInputStream in) throws IOException {
        int id = in.readShort();
        int attackerId = in.readInt();
        int damage = in.readInt();
        // All fields are read before the lookup, so an unknown monster still consumes the whole
        // payload.
        Actor attacker = actorOf(attackerId);
        Boss monster = findMonster(id);
        if (monster != null) {
            monster.subtractTime(damage);
            // The number rises from half the frame height above z and drifts left when the
            // attacker is to the right.
            Actor2.showDeduction(damage, monster.y, monster.z - monster.getFrameHeight() / 2,
                    attacker != null && attacker.posX > monster.y ? -1 : 1);
            if (monster.timeLeft <= 0) {
                Unit.applyTo(monster, attackerId);
            }
        }
    }

    private static Boss findMonster(int id) {
        ItemList units = MainCanvas.playScreen.units;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i) instanceof Boss && ((Boss) units.get(i)).x == id) {
                return (Boss) units.get(i);
            }
        }
        return null;
    }

    /**
     * short monster id, byte n, n x (int player id, int damage): the monster takes those players
     * as its targets and approaches them (setTargets does so for a positive exp, startWander for
     * the others); its attack (Boss.updateAttack) shows the damage over them.
     */
    static void readMonsterAttack(DataInputStream in) throws IOException {
        Boss monster = findMonster(in.readShort());
        ItemList targets = new ItemList();
        // Damages are packed in step with targets. Entries {A, absent B, C} give damages {dA, dC,
        // 0} and two targets. Slots past targets.size() are not matched to a target.
        int[] damages = new int[in.readByte()];
        for (int i = 0; i < damages.length; i++) {
            Actor target = actorOf(in.readInt());
            // a player not on this screen is left out, with his damage
            damages[targets.size()] = in.readInt();
            if (target != null) {
                targets.add(target);
            }
        }
        // With an unknown monster or no player on screen, the payload is consumed and nothing
        // changes.
        if (monster != null && targets.size() > 0) {
            monster.setTargets(targets);
            monster.setDamages(damages);
            if (monster.exp <= 0) {
                // Runs after setTargets, so a monster without positive exp wanders even with
                // targets set.
                monster.startWander();
            }
        }
    }

    /**
     * int target id, int attacker id, int damage, int hp left: a player (or the own character) is
     * hit; the damage floats up from him, and at 0 hp he falls.
     */
    static void readPlayerHit(DataInputStream in) throws IOException {
        int id = in.readInt();
        Actor attacker = actorOf(in.readInt());
        int damage = in.readInt();
        Actor target = actorOf(id);
        int hp = in.readInt();
        if (target != null) {
            target.hp = hp;
            Actor2.showDeduction(damage, target.posX, target.posY - target.getFrameHeight() / 2,
                    attacker != null && attacker.posX > target.posX ? -1 : 1);
            if (hp <= 0) {
                // Also applies to the own character, since actorOf returns him for his id.
                target.expire();
            }
        }
    }

    /**
     * The own character is matched first; any other id is looked up in the play screen's units.
     */
    private static Actor actorOf(int id) {
        return GameScreen.player.id == id ? GameScreen.player : findActor(id);
    }

    /** int hp, int mp: the own character's, as a cast or a hit left them. */
    static void readStatus(DataInputStream in) throws IOException {
        GameScreen.player.hp = in.readInt();
        GameScreen.player.mp = in.readInt();
    }

    /** int seconds until the client restarts itself. */
    static void readCountdown(DataInputStream in) throws IOException {
        LoadingScreen.countdownEnd = inSeconds(in);
    }

    /** int seconds until the menu logs in again by itself. */
    static void readRelogin(DataInputStream in) throws IOException {
        GameScreen.deadline = inSeconds(in);
        // The deadline and the flag are set together.
        GameScreen.isFullscreen = true;
    }

    /** short item id, short group id, UTF caption, UTF prompt, byte n, n x (UTF label, byte mode). */
    static void readOptions(DataInputStream in) throws IOException {
        int item = in.readShort();
        int group = in.readShort();
        String caption = in.readUTF();
        String prompt = in.readUTF();
        int n = in.readByte();
        // Counts are signed bytes, so at most 127. A count arriving negative throws
        // NegativeArraySizeException wherever it sizes an array, and loops that count down from it
        // read nothing.
        String[] labels = new String[n];
        byte[] modes = new byte[n];
        for (int i = 0; i < n; i++) {
            labels[i] = in.readUTF();
            modes[i] = in.readByte();
        }
        MainCanvas.helpScreen.showOptions(labels, prompt, modes, group, item, caption);
        // Replaces any overlay already shown.
        MainCanvas.overlay = MainCanvas.helpScreen;
    }

    /**
     * byte sub-mode, UTF title, byte n, n x row, byte m, m x UTF option label. Sub-mode 0 lists
     * players, a row int id, UTF name, short level; sub-mode 1 rows are UTF name, byte icon.
     */
    static void readMenu(DataInputStream in) throws IOException {
        int subMode = in.readByte();
        String title = in.readUTF();
        ItemList rows = new ItemList();
        for (int i = in.readByte(); i > 0; i--) {
            if (subMode == 0) {
                Actor player = new Actor();
                player.id = in.readInt();
                player.name = in.readUTF();
                player.level = in.readShort();
                rows.add(player);
            } else {
                rows.add(new ItemEntry(in.readUTF(), in.readByte()));
            }
        }
        String[] labels = new String[in.readByte()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = in.readUTF();
        }
        MainCanvas.dialogBox.openWithOptions(rows, subMode, title, labels);
    }

    /**
     * byte type, UTF name, UTF label; type 4 adds int level, int amount; type 8 (a detail notice)
     * adds int number, item, UTF heading, UTF detail.
     */
    static void readPopup(DataInputStream in) throws IOException {
        byte type = in.readByte();
        String name = in.readUTF();
        String label = in.readUTF();
        if (type == 4) {
            // Level is read before amount, in argument order.
            MainCanvas.mainMenu.addLevelItem(name, label, in.readInt(), in.readInt());
        } else if (type == 8) {
            int number = in.readInt();
            // Reads follow argument order: number, item, heading, then detail.
            MainCanvas.mainMenu.addRequest(name, label, number, readItem(in), in.readUTF(), in.readUTF());
        } else {
            // Every other type, 0 included, goes in as a plain notice.
            MainCanvas.mainMenu.addItem(name, type, label);
        }
    }

    /** byte n, n shop type bytes: opens the character panel on that shop over the play screen. */
    static void readShop(DataInputStream in) throws IOException {
        byte[] types = new byte[in.readByte()];
        in.readFully(types);
        // The panel is opened before it gets the shop types.
        Highlighter.getInstance().open(MainCanvas.playScreen);
        Highlighter.getInstance().setItemData(types);
    }

    /**
     * short id, UTF name, short icon id, byte type, int price, byte currency, short quantity,
     * byte equip type, byte category, byte rarity, byte upgrade level.
     */
    private static Monster readItem(DataInputStream in) throws IOException {
        // Items use the Monster class, and this field order is shared by every message that
        // carries an item.
        Monster item = new Monster();
        item.id = in.readShort();
        item.name = in.readUTF();
        item.iconId = in.readShort();
        // The item's type byte is stored in anim.
        item.anim = in.readByte();
        item.price = in.readInt();
        item.currencyType = in.readByte();
        item.quantity = in.readShort();
        item.equipType = in.readByte();
        item.category = in.readByte();
        item.rarity = in.readByte();
        // The upgrade level is stored in ringLevel.
        item.ringLevel = in.readByte();
        return item;
    }

    static ItemList readItems(DataInputStream in) throws IOException {
        ItemList items = new ItemList();
        // A count read as negative gives an empty list.
        for (int n = in.readByte(); n > 0; n--) {
            items.add(readItem(in));
        }
        return items;
    }

    /**
     * int gold, int second currency, short stat points, short skill points, then the four stats the
     * equipment page shows (strength, dexterity, spirit, health) as shorts, worn pieces counted.
     */
    static void readPoints(DataInputStream in) throws IOException {
        GameScreen.player.goldValue = in.readInt();
        GameScreen.player.secondaryValue = in.readInt();
        Actor.potentialPoints = in.readShort();
        // the skill page's tooltip offers a point while itemPoints are left
        Actor.itemPoints = Actor.skillPoints = in.readShort();
        // The four stats are kept as display strings.
        Actor.firstLabel = String.valueOf(in.readShort());
        Actor.secondLabel = String.valueOf(in.readShort());
        Actor.thirdLabel = String.valueOf(in.readShort());
        Actor.fourthLabel = String.valueOf(in.readShort());
    }

    /** byte n, n items: the bag; the panel's bag page is rebuilt from it. */
    static void readBag(DataInputStream in) throws IOException {
        Actor.inventory = readItems(in);
        Highlighter.getInstance().refreshMenu();
    }

    /** byte n cells, each byte 0 (empty) or 1 and an item: what the player wears. */
    static void readWorn(DataInputStream in) throws IOException {
        Monster[] worn = new Monster[in.readByte()];
        for (int i = 0; i < worn.length; i++) {
            // Any nonzero flag means an item follows.
            worn[i] = in.readByte() != 0 ? readItem(in) : null;
        }
        // The worn items go into bagSlots.
        GameScreen.player.bagSlots = worn;
    }

    /** short shop id, byte tab, byte n, n items: the goods of the shop the next SHOP opens. */
    static void readShopGoods(DataInputStream in) throws IOException {
        Highlighter panel = Highlighter.getInstance();
        // targetX holds the shop id and targetY the tab.
        panel.targetX = in.readShort();
        panel.targetY = in.readByte();
        panel.itemList2 = readItems(in);
    }

    /**
     * byte n, n x (byte role, item): what can go into the upgrade ("Cường Hóa") panel, role -1 the
     * item to upgrade, 0 the main material, 1 and 2 the extra ones. Opens the panel on it.
     */
    static void readUpgradeItems(DataInputStream in) throws IOException {
        ItemList items = new ItemList();
        for (int n = in.readByte(); n > 0; n--) {
            int role = in.readByte();
            Monster item = readItem(in);
            // The role is stored in kind.
            item.kind = role;
            items.add(item);
        }
        Highlighter.itemList = items;
        // Only the first list opens the panel; later lists just replace the items. The flag is not
        // cleared here. The same holds for the combine, gauge, fuse and info panels.
        if (!Highlighter.upgradeOpen) {
            Highlighter.upgradeOpen = true;
            Highlighter.getInstance().open(MainCanvas.playScreen);
        }
    }

    /** byte step, byte n, n items: the materials to combine, step at a time; opens the panel on them. */
    static void readCombineItems(DataInputStream in) throws IOException {
        Highlighter panel = Highlighter.getInstance();
        panel.m_amountStep = in.readByte();
        Highlighter.bagItems = readItems(in);
        if (!Highlighter.combineOpen) {
            Highlighter.combineOpen = true;
            panel.open(MainCanvas.playScreen);
        }
    }

    /** byte step, byte n, n items: the six-slot gauge's materials, step at a time; opens the panel on them. */
    static void readGaugeItems(DataInputStream in) throws IOException {
        Highlighter panel = Highlighter.getInstance();
        panel.m_amountStep = in.readByte();
        Highlighter.bagItems = readItems(in);
        if (!Highlighter.gaugeOpen) {
            Highlighter.gaugeOpen = true;
            panel.open(MainCanvas.playScreen);
        }
    }

    /** byte n, n items: the pieces to fuse (by their level: 10 and up the base, 4 to 9 the main); opens the panel on them. */
    static void readFuseItems(DataInputStream in) throws IOException {
        Highlighter.bagItems = readItems(in);
        if (!Highlighter.fuseOpen) {
            Highlighter.fuseOpen = true;
            Highlighter.getInstance().open(MainCanvas.playScreen);
        }
    }

    /**
     * byte tabs, per tab UTF title, byte n, n pages of byte category (2 offers the accept button),
     * short id, int sub id, int length (0: no page), UTF name, UTF text: the info and quest pages.
     * Opens the panel on them, or shows them on the panel's quest page that asked.
     */
    static void readInfoPages(DataInputStream in) throws IOException {
        String[] titles = new String[in.readByte()];
        ItemList[] tabs = new ItemList[titles.length];
        for (int t = 0; t < titles.length; t++) {
            titles[t] = in.readUTF();
            tabs[t] = new ItemList();
            for (int n = in.readByte(); n > 0; n--) {
                PacketInfo page = new PacketInfo();
                page.category = in.readByte();
                page.id = in.readShort();
                page.subId = in.readInt();
                page.length = in.readInt();
                page.name = in.readUTF();
                page.description = in.readUTF();
                tabs[t].add(page);
            }
        }
        Highlighter.labelTexts = titles;
        Highlighter.bagSlots = tabs;
        if (!Highlighter.inMenu) {
            Highlighter.inMenu = true;
            if (MainCanvas.currentScreen == Highlighter.getInstance()) {
                // the panel's quest page asked for them
                Highlighter.getInstance().startGame();
            } else {
                Highlighter.getInstance().open(MainCanvas.playScreen);
            }
        }
    }

    /**
     * byte n, n skills by the index points are spent on: UTF name, byte level (below 0 locked),
     * UTF description, byte state (StageData), short icon, byte m, m levels of int cooldown ms,
     * int duration ms, int mana cost, int level needed, int effect. The panel's skill page reads
     * the levels as Actor.levels (bytes), the quick slots and the settings panel as skillLevels.
     */
    static void readSkills(DataInputStream in) throws IOException {
        // filled aside and put in place whole, so a frame drawn meanwhile never sees a half-filled list
        ItemList skills = new ItemList();
        ItemList defs = new ItemList();
        // n is read once, before the first skill.
        for (int i = 0, n = in.readByte(); i < n; i++) {
            Skill skill = new Skill();
            StageData def = new StageData();
            skill.name = def.name = in.readUTF();
            skills.add(skill);
            // The skill's position in the message is its index into Actor.levels and
            // Actor.skillLevels, so n must not exceed their length.
            Actor.levels[i] = (byte) (Actor.skillLevels[i] = in.readByte());
            def.label = in.readUTF();
            def.state = in.readByte();
            def.level = in.readShort();
            // tells the skills apart on the settings panel's slots
            def.rewardBase = i;
            int m = in.readByte();
            def.costs = new int[m];
            def.scores = new int[m];
            def.rewards = new int[m];
            def.data = new int[m];
            def.delays = new int[m];
            // Per level, in order: cooldown goes to costs, duration to scores, mana cost to
            // rewards, level needed to data, and effect to delays.
            for (int l = 0; l < m; l++) {
                def.costs[l] = in.readInt();
                def.scores[l] = in.readInt();
                def.rewards[l] = in.readInt();
                def.data[l] = in.readInt();
                def.delays[l] = in.readInt();
            }
            defs.add(def);
        }
        GameScreen.skillList = skills;
        GameScreen.itemDefs = defs;
        // the saved quick slots come back now that the skill levels they need are known
        Player.initSlots();
    }

    /** byte n, n shorts. */
    static void readServerShorts(DataInputStream in) throws IOException {
        int[] values = new int[in.readByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        // Replaced whole only after being filled.
        serverShorts = values;
    }

    /**
     * UTF user, UTF time, UTF text, byte type: a line in that user's conversation. Unless the
     * chat is on screen, the inbox gets a notice (type 0) that opens it.
     */
    static void readChat(DataInputStream in) throws IOException {
        String user = in.readUTF();
        String time = in.readUTF();
        String text = in.readUTF();
        // user, time, text and type are read in argument order.
        MainCanvas.battle.addEntry(user, time, text, in.readByte(), false);
        // While the chat is on screen, no inbox notice is added.
        if (MainCanvas.currentScreen != MainCanvas.battle) {
            MainCanvas.mainMenu.addItem(user, (byte) 0, text);
        }
    }

    /** UTF user, UTF text: opens the conversation with that line. */
    static void readChatOpen(DataInputStream in) throws IOException {
        // The user is read before the text.
        MainCanvas.startBattle(in.readUTF(), in.readUTF());
    }

    private static String[] readStrings(DataInputStream in) throws IOException {
        String[] texts = new String[in.readByte()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = in.readUTF();
        }
        return texts;
    }

    /** UTF title, byte n, n x UTF row. */
    static void readRanking(DataInputStream in) throws IOException {
        String title = in.readUTF();
        MainCanvas.rankScreen.open(title, readStrings(in));
    }

    /** short action code, byte extra, short item id, UTF title, byte n, n x UTF option: an NPC's menu strip. */
    static void readNpcMenu(DataInputStream in) throws IOException {
        int actionCode = in.readShort();
        int extra = in.readByte();
        int itemId = in.readShort();
        String title = in.readUTF();
        String[] labels = readStrings(in);
        ItemList items = new ItemList();
        for (int i = 0; i < labels.length; i++) {
            // Each option gets id -1.
            items.add(new Button(labels[i], MainCanvas.npcMenu, -1));
        }
        MainCanvas.npcMenu.open(items, extra, actionCode, title, itemId);
    }

    /** byte n, n x (UTF name, boolean on): the server options of the settings panel's second tab. */
    static void readOptionNames(DataInputStream in) throws IOException {
        int n = in.readByte();
        String[] names = new String[n];
        boolean[] flags = new boolean[n];
        for (int i = 0; i < n; i++) {
            names[i] = in.readUTF();
            flags[i] = in.readBoolean();
        }
        GameScreen.menuLabels2 = names;
        OptionsScreen.optionFlags = flags;
        // Starts a fresh array of n false flags.
        OptionsScreen.listFlags = new boolean[n];
    }

    /**
     * short party id, then unless it is -1 (no party): UTF title, byte n, n x UTF member, byte m,
     * m x UTF action; action i is party command i + 1.
     */
    static void readParty(DataInputStream in) throws IOException {
        GameScreen.player.partyId = in.readShort();
        // With no party, nothing else follows in the payload.
        if (GameScreen.player.partyId == -1) {
            return;
        }
        String title = in.readUTF();
        ItemList members = new ItemList();
        for (int i = in.readByte(); i > 0; i--) {
            TextEntry member = new TextEntry();
            member.text = in.readUTF();
            members.add(member);
        }
        String[] actions = readStrings(in);
        MainCanvas.dialogBox.open(members, 3, title);
        // Cleared after open, so only these actions remain. The first action sends command 1.
        MainCanvas.dialogBox.subItems.clear();
        for (int i = 0; i < actions.length; i++) {
            MainCanvas.dialogBox.subItems.add(new Button(actions[i], MainCanvas.dialogBox, i + 1));
        }
    }

    /** byte n, n x item: entries to choose one of, each shown on the player (cmd -124 answers). */
    static void readChooser(DataInputStream in) throws IOException {
        ItemSelectScreen.itemList = readItems(in);
        ItemSelectScreen.getInstance().onShow(MainCanvas.currentScreen);
    }

    /** int index, UTF title, UTF text, item, byte rating (half stars): an offer to confirm (cmd 63 answers with the index). */
    static void readOffer(DataInputStream in) throws IOException {
        SelectScreen.selectedIndex = in.readInt();
        SelectScreen.title = in.readUTF();
        SelectScreen.text = in.readUTF();
        SelectScreen.dataStore = readItem(in);
        // The rating byte follows the item.
        SelectScreen.dataStore.rating = in.readByte();
        SelectScreen.getInstance().onEnter(MainCanvas.currentScreen);
    }

    /** int id, UTF name, short level, int hp, int max hp, int mp, int max mp, byte n, n x (byte 0, or 1 and an item): another player and what he wears. */
    static void readPlayerDetails(DataInputStream in) throws IOException {
        Actor player = new Actor();
        player.id = in.readInt();
        player.name = in.readUTF();
        player.level = in.readShort();
        player.hp = in.readInt();
        player.maxHp = in.readInt();
        player.mp = in.readInt();
        player.maxMp = in.readInt();
        player.slots = new Monster[in.readByte()];
        for (int i = 0; i < player.slots.length; i++) {
            // A flag of 0 means an empty slot, and any other value means an item follows.
            player.slots[i] = in.readByte() == 0 ? null : readItem(in);
        }
        CharacterMenu.character = player;
        CharacterMenu.getInstance().enter(MainCanvas.currentScreen);
    }

    /** short clan id (-1 for none), byte n, n x UTF label: the player's clan and its pages. */
    static void readClanInfo(DataInputStream in) throws IOException {
        GameScreen.player.clanId = in.readShort();
        Player.labels = readStrings(in);
        // out of the clan: an open clan panel closes and drops the clan's lists
        if (GameScreen.player.clanId == -1 && MainCanvas.currentScreen == ClanScreen.getInstance()) {
            ClanScreen.getInstance().onEvent(0, null);
        }
    }

    /**
     * byte n, n x (UTF title, byte m, m x UTF line): the clan's texts; byte n, n x member (int id,
     * UTF name, short level, UTF class, int hp, byte status); byte n, n x UTF option on a member;
     * byte n, n x UTF button.
     */
    static void readClan(DataInputStream in) throws IOException {
        // Both lists are cleared, so each CLAN message replaces the old content instead of adding
        // to it.
        ClanScreen.menuItems.clear();
        for (int i = in.readByte(); i > 0; i--) {
            MenuGroup group = new MenuGroup();
            group.title = in.readUTF();
            group.lines = readStrings(in);
            ClanScreen.menuItems.add(group);
        }
        ClanScreen.entries.clear();
        for (int i = in.readByte(); i > 0; i--) {
            Actor member = new Actor();
            member.id = in.readInt();
            member.name = in.readUTF();
            member.level = in.readShort();
            member.className = in.readUTF();
            member.hp = in.readInt();
            member.status = in.readByte();
            ClanScreen.entries.add(member);
        }
        ClanScreen.options = readStrings(in);
        ClanScreen.buttonLabels = readStrings(in);
        ClanScreen.getInstance().enter(MainCanvas.currentScreen);
    }
}
