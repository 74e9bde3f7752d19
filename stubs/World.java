import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * What the server holds, in memory only: accounts, their characters, the maps with their monsters,
 * and who is online where. All access goes through the class lock.
 */
final class World {
    /** Made-up guest account names start with the prefix MenuScreen and LoginScreen check. */
    static final String GUEST_PREFIX = "ngulongauto";
    /** New characters start on this map. */
    static final int START_MAP = 1;
    /** Before a character is in the world, map pieces are those of the menu's background map. */
    static final int MENU_MAP = 7;
    /** The server options the settings panel lists. */
    static final String[] OPTION_NAMES = {"Accept trades", "Accept party invites", "Show other players"};
    /** The guide's menu: what the icon bar's guide request (cmd -30, code 55) opens. */
    static final String[] GUIDE_OPTIONS = {"Nickname", "Players here", "Outfits", "Gift", "Upgrade", "Website", "Combine", "Quests", "Fuse", "Gauge", "Events"};
    /** Events the guide's Events option invites to: id, host name, level needed. */
    static final String[][] EVENTS = {{"7", "Arena", "1"}};

    /** Quests the guide gives: id, name, page text (a leading digit is the line's style). */
    static final String[][] QUESTS = {
        {"1", "Slimes in the field", "0Kill five slimes near the village.\n1Reward: 50 gold"},
        {"2", "A letter for the smith", "0Take the guide's letter to the smith.\n1Reward: an upgrade stone"},
    };
    /** The game's web page the guide offers to open. */
    static final String WEBSITE = "http://127.0.0.1/game";
    /** A clan: its name, news line and members' names, leader first. */
    static final class Clan {
        final int id;
        final String name;
        final String news;
        final List<String> members = new ArrayList<>();

        Clan(int id, String name, String news) {
            this.id = id;
            this.name = name;
            this.news = news;
        }
    }

    /** The clan pages the client lists (Player.labels). */
    static final String[] CLAN_PAGES = {"Members", "News"};
    /** The one clan; the ready test character founded it. */
    static final Clan FOUNDERS = new Clan(1, "Founders", "Welcome to the Founders.");
    /** A second clan, led by the second ready character. */
    static final Clan WANDERERS = new Clan(2, "Wanderers", "Welcome to the Wanderers.");

    /** The guide's gift: item id, amount, rating in half stars; each character may take it once. */
    static final int[] GIFT = {4, 5, 7};

    static final class Account {
        final String name;
        final String password;
        Hero hero;
        Session session;

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    /** A character record. x and y are map pixels, as the client's cmd 4 sends them. */
    static final class Hero {
        final int id;
        final String name;
        final int heroClass;
        final int bodyTab;
        int level = 1;
        int hp;
        int maxHp;
        int mp;
        int maxMp;
        long gold = 100;
        int mapId;
        int x;
        int y;
        /** Names of friends, and of players whose friend request waits for an answer. */
        final Set<String> friends = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        final Set<String> requests = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        /** Names of the players whose asking to join this character's party waits for an answer. */
        final Set<String> partyAsks = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        /** Names of the clan members whose invite into their clan waits for an answer. */
        final Set<String> clanInvites = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        /** The server options of the settings panel, by OPTION_NAMES index. */
        final boolean[] options = new boolean[OPTION_NAMES.length];
        String nickname = "";
        boolean giftTaken;
        Clan clan;
        /** The party this character is in (its members' names, leader first), or null. */
        List<String> party;
        /** Bag, worn items by the client's equipment cell, unspent points, stats and skill levels. */
        final List<Item> bag = new ArrayList<>();
        final Item[] worn = new Item[16];
        int potential = 10;
        int skillPoints = 3;
        final int[] stats = new int[5];
        final int[] skills = new int[SKILLS.length];
        /** Ids of the quests taken. */
        final Set<Integer> quests = new TreeSet<>();

        Hero(int id, String name, int heroClass, int bodyTab) {
            this.id = id;
            this.name = name;
            this.heroClass = heroClass;
            this.bodyTab = bodyTab;
            this.maxHp = this.hp = 100 + 20 * heroClass;
            this.maxMp = this.mp = 50 + 10 * heroClass;
            // the first skill is the plain attack every character has (the client's quick slot 0)
            this.skills[0] = 1;
        }
    }

    /**
     * A skill. state is the client's StageData state (1 active, 2 support: cast on oneself);
     * each of its ten levels l costs mana + 2 (l - 1) and needs hero level 3 (l - 1) + 1, and
     * adds l times effect to the damage (to the hp healed for a support skill).
     */
    static final class Skill {
        static final int LEVELS = 10;
        final String name;
        final String text;
        final int state;
        final int icon;
        final int cooldown;
        final int duration;
        final int mana;
        final int effect;

        Skill(String name, String text, int state, int icon, int cooldown, int duration, int mana, int effect) {
            this.name = name;
            this.text = text;
            this.state = state;
            this.icon = icon;
            this.cooldown = cooldown;
            this.duration = duration;
            this.mana = mana;
            this.effect = effect;
        }

        int mana(int level) {
            return level == 0 ? 0 : mana + 2 * (level - 1);
        }

        int needed(int level) {
            return 3 * (level - 1) + 1;
        }
    }

    /** The skills, by the index the client spends points on and casts (cmd 28). */
    static final Skill[] SKILLS = {
        new Skill("Slash", "A plain blow.", 1, 0, 100, 0, 0, 0),
        new Skill("Fire ball", "Burns the target.", 1, 1, 3000, 0, 8, 15),
        new Skill("Heal", "Restores your hp.", 2, 2, 5000, 0, 10, 20),
    };

    /**
     * An item kind. type is the client's item type (Monster.anim): wearable types have an
     * equipment cell (the client's Highlighter.cellIndexMap), 16 and 17 are potions that restore
     * hp or mp (the consumables the client puts on quick slots), 30 is an upgrade material, 31
     * the shards that combine (COMBINE of them, STEP each) into a rainbow gem.
     */
    static final class ItemDef {
        final int id;
        final String name;
        final int icon;
        final int type;
        final int price;
        final int restore;

        ItemDef(int id, String name, int icon, int type, int price, int restore) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.type = type;
            this.price = price;
            this.restore = restore;
        }

        /** The stat (of the four the client shows) a worn piece of this type raises: armour health, helmet spirit, gloves dexterity. */
        int stat() {
            return type == 0 ? 3 : type == 3 ? 2 : 1;
        }

        /** The client's equipment cell for this type, -1 when it is not worn. */
        int cell() {
            switch (type) {
                case 0: return 5;
                case 3: return 7;
                case 11: return 2;
                default: return -1;
            }
        }
    }

    static final ItemDef[] ITEMS = {
        new ItemDef(1, "Leather armour", 1, 0, 50, 0),
        new ItemDef(2, "Iron helmet", 2, 3, 30, 0),
        new ItemDef(3, "Gloves", 3, 11, 40, 0),
        new ItemDef(4, "Red potion", 4, 16, 10, 50),
        new ItemDef(5, "Blue potion", 5, 17, 10, 30),
        new ItemDef(6, "Upgrade stone", 6, 30, 5, 0),
        new ItemDef(7, "Fire shard", 7, 31, 2, 0),
        new ItemDef(8, "Ice shard", 8, 31, 2, 0),
        new ItemDef(9, "Wind shard", 9, 31, 2, 0),
        new ItemDef(10, "Earth shard", 10, 31, 2, 0),
        new ItemDef(11, "Light shard", 11, 31, 2, 0),
        new ItemDef(12, "Dark shard", 12, 31, 2, 0),
        new ItemDef(13, "Rainbow gem", 13, 32, 100, 0),
        new ItemDef(14, "Silver ring", 14, 4, 80, 0),
        new ItemDef(15, "Copper ring", 15, 4, 40, 0),
    };

    /** The goods of each shop row the client's shop menu sends (cmd 33): equipment, potions, pets, other. */
    static final int[][] SHOPS = {{1, 2, 3}, {4, 5}, {}, {6}};

    static ItemDef item(int id) {
        for (ItemDef d : ITEMS) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** A held item: a stack in the bag, or one worn piece (with its upgrade level). */
    static final class Item {
        final ItemDef def;
        int quantity;
        int level;

        Item(ItemDef def, int quantity) {
            this.def = def;
            this.quantity = quantity;
        }
    }

    /** A monster standing on a map. */
    static final class Mob {
        final int id;
        final SpriteData.Template template;
        int hp;
        final int x;
        final int y;

        Mob(int id, SpriteData.Template template, int x, int y) {
            this.id = id;
            this.template = template;
            this.hp = template.maxHp;
            this.x = x;
            this.y = y;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Hero> heroes = new HashMap<>();
    private static final Map<Integer, List<Mob>> mobs = new HashMap<>();
    private static final Random random = new Random();
    /** Characters' ids start above every monster's, so the short target id of a cast (cmd 28) tells which it is. */
    static final int FIRST_HERO_ID = 1000;
    private static int nextHeroId = FIRST_HERO_ID;
    private static int guestCount;

    static {
        // One ready account with a character, for logging in by name and password.
        Account account = new Account("test", "123456");
        accounts.put(account.name, account);
        account.hero = newHero("Tester", 0, 0);
        account.hero.clan = FOUNDERS;
        // the ready characters have learned the fire ball
        account.hero.skills[1] = 1;
        FOUNDERS.members.add(account.hero.name);
        Account rival = new Account("rival", "123456");
        accounts.put(rival.name, rival);
        rival.hero = newHero("Rival", 1, 0);
        rival.hero.clan = WANDERERS;
        rival.hero.skills[1] = 1;
        WANDERERS.members.add(rival.hero.name);
        for (GameMap map : GameMap.all()) {
            List<Mob> list = new ArrayList<>();
            for (int[] spawn : map.spawns) {
                SpriteData.Template t = SpriteData.template(spawn[0]);
                list.add(new Mob(list.size() + 1, t, spawn[1] * 16 + 7, spawn[2] * 16 + 7));
            }
            mobs.put(map.id, list);
        }
    }

    private static String key(String name) {
        return name.toLowerCase();
    }

    static synchronized Account findAccount(String name) {
        return accounts.get(key(name));
    }

    /** A new guest account: the guest prefix, a number, and a random password. */
    static synchronized Account newGuest() {
        String name;
        do {
            name = GUEST_PREFIX + (++guestCount) + random.nextInt(1000);
        } while (accounts.containsKey(key(name)));
        Account account = new Account(name, String.valueOf(100000 + random.nextInt(900000)));
        accounts.put(key(name), account);
        return account;
    }

    /** Refusal text, or null when the name is free and the character has been made. */
    static synchronized String createHero(Account account, String name, int heroClass, int bodyTab) {
        name = name.trim();
        if (name.length() == 0 || name.length() > 20) {
            return "Enter a name of 1 to 20 letters.";
        }
        if (heroes.containsKey(key(name))) {
            return "The name " + name + " is taken.";
        }
        account.hero = newHero(name, heroClass, bodyTab);
        return null;
    }

    private static Hero newHero(String name, int heroClass, int bodyTab) {
        Hero hero = new Hero(nextHeroId++, name, heroClass, bodyTab);
        GameMap start = GameMap.get(START_MAP);
        hero.mapId = start.id;
        hero.x = start.startX * 16 + 7;
        hero.y = start.startY * 16 + 7;
        // the starting kit: two red potions, a leather armour, three upgrade stones, shards
        give(hero, item(4), 2);
        give(hero, item(1), 1);
        give(hero, item(6), 3);
        for (int id = 7; id <= 12; id++) {
            give(hero, item(id), STEP);
        }
        // two rings to fuse: a base (+10) and a main piece (+5)
        give(hero, item(14), 1);
        give(hero, item(15), 1);
        find(hero.bag, 14).level = 10;
        find(hero.bag, 15).level = 5;
        heroes.put(key(name), hero);
        return hero;
    }

    /** Takes the account's online place; an earlier session of the same account is dropped. */
    static Session claim(Account account, Session session) {
        Session old;
        synchronized (World.class) {
            old = account.session;
            account.session = session;
        }
        return old != session ? old : null;
    }

    static synchronized void release(Account account, Session session) {
        if (account.session == session) {
            account.session = null;
        }
    }

    /** The in-world session playing the named character, or null. */
    static synchronized Session playing(String heroName) {
        Hero hero = heroes.get(key(heroName));
        if (hero == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.hero == hero && a.session != null && a.session.inWorld()) {
                return a.session;
            }
        }
        return null;
    }

    static synchronized Hero findHero(String name) {
        return heroes.get(key(name));
    }

    static synchronized Hero findHero(int id) {
        for (Hero hero : heroes.values()) {
            if (hero.id == id) {
                return hero;
            }
        }
        return null;
    }

    /** Notes a friend request; false when the two are friends already. */
    static synchronized boolean addRequest(Hero to, Hero from) {
        if (to.friends.contains(from.name) || to == from) {
            return false;
        }
        to.requests.add(from.name);
        return true;
    }

    /** Answers the request from 'from' to 'to': the pair become friends when accepted. False if none was waiting. */
    static synchronized boolean answerRequest(Hero to, Hero from, boolean accept) {
        if (from == null || !to.requests.remove(from.name)) {
            return false;
        }
        if (accept) {
            to.friends.add(from.name);
            from.friends.add(to.name);
        }
        return true;
    }

    /** Buys amount of the item for gold; the refusal text, or null when bought. */
    static synchronized String buy(Hero hero, int id, int amount) {
        ItemDef def = item(id);
        if (def == null || amount <= 0) {
            return "That is not sold here.";
        }
        long cost = (long) def.price * amount;
        if (cost > hero.gold) {
            return "You need " + cost + " gold and have " + hero.gold + ".";
        }
        hero.gold -= cost;
        give(hero, def, amount);
        return null;
    }

    /** Puts items in the bag: potions and materials stack, each worn piece takes its own cell. */
    static void give(Hero hero, ItemDef def, int amount) {
        if (def.cell() < 0) {
            Item stack = find(hero.bag, def.id);
            if (stack != null) {
                stack.quantity += amount;
                return;
            }
            hero.bag.add(new Item(def, amount));
            return;
        }
        for (int i = 0; i < amount; i++) {
            hero.bag.add(new Item(def, 1));
        }
    }

    static Item find(List<Item> items, int id) {
        for (Item item : items) {
            if (item.def.id == id) {
                return item;
            }
        }
        return null;
    }

    /** Takes one of the item from the bag; false when there is none. */
    static boolean take(Hero hero, Item item) {
        if (item == null || !hero.bag.contains(item)) {
            return false;
        }
        if (--item.quantity <= 0) {
            hero.bag.remove(item);
        }
        return true;
    }

    /** Sells one of the bag item for its price, the one the client's sell prompt shows; the refusal, or null. */
    static synchronized String sell(Hero hero, int id) {
        Item item = find(hero.bag, id);
        if (!take(hero, item)) {
            return "You have no such item.";
        }
        hero.gold += item.def.price;
        return null;
    }

    /** Throws the whole bag stack away; the refusal, or null. */
    static synchronized String drop(Hero hero, int id) {
        Item item = find(hero.bag, id);
        if (item == null) {
            return "You have no such item.";
        }
        hero.bag.remove(item);
        return null;
    }

    /**
     * Uses the item with this id: a worn piece comes off into the bag, a wearable bag item is put
     * on (what was in its cell goes to the bag), a potion restores hp or mp. The refusal, or null.
     */
    static synchronized String use(Hero hero, int id) {
        for (int cell = 0; cell < hero.worn.length; cell++) {
            if (hero.worn[cell] != null && hero.worn[cell].def.id == id && find(hero.bag, id) == null) {
                hero.bag.add(hero.worn[cell]);
                hero.worn[cell] = null;
                return null;
            }
        }
        Item item = find(hero.bag, id);
        if (item == null) {
            return "You have no such item.";
        }
        int cell = item.def.cell();
        if (cell >= 0) {
            hero.bag.remove(item);
            if (hero.worn[cell] != null) {
                hero.bag.add(hero.worn[cell]);
            }
            hero.worn[cell] = item;
            return null;
        }
        if (item.def.type == 16) {
            hero.hp = Math.min(hero.maxHp, hero.hp + item.def.restore);
        } else if (item.def.type == 17) {
            hero.mp = Math.min(hero.maxMp, hero.mp + item.def.restore);
        } else {
            return item.def.name + " cannot be used.";
        }
        take(hero, item);
        return null;
    }

    /** Takes the quest; false when there is no such quest or it is taken already. */
    static synchronized boolean takeQuest(Hero hero, int id) {
        return id >= 1 && id <= QUESTS.length && hero.quests.add(id);
    }

    /** Shards to combine: that many kinds, STEP of each, make a rainbow gem. */
    static final int COMBINE = 6;
    static final int STEP = 5;
    static final int GEM = 13;

    /** Takes STEP of each shard kind given (ids) and makes a gem; the refusal, or null. */
    static synchronized String combine(Hero hero, List<Integer> ids, List<Integer> amounts) {
        List<Item> stacks = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Item stack = find(hero.bag, ids.get(i));
            if (stack == null || stack.def.type != 31 || stacks.contains(stack) || amounts.get(i) != STEP || stack.quantity < STEP) {
                return "Put " + STEP + " of each of " + COMBINE + " kinds of shards.";
            }
            stacks.add(stack);
        }
        if (stacks.size() < COMBINE) {
            return "Put " + STEP + " of each of " + COMBINE + " kinds of shards.";
        }
        for (Item stack : stacks) {
            stack.quantity -= STEP;
            if (stack.quantity == 0) {
                hero.bag.remove(stack);
            }
        }
        give(hero, item(GEM), 1);
        return null;
    }

    /** The upgrade stone, the main material of an upgrade. */
    static final int STONE = 6;

    /** Chance in percent that count stones lift a piece of that level one level up. */
    static int upgradeRate(int level, int count) {
        return Math.min(100, count * 40 / (level + 1));
    }

    static int upgradeCost(int level) {
        return 10 * (level + 1);
    }

    /** The worn piece with this id, else the bag's; null if none or it cannot be worn. */
    static synchronized Item piece(Hero hero, int id) {
        for (Item item : hero.worn) {
            if (item != null && item.def.id == id) {
                return item;
            }
        }
        Item item = find(hero.bag, id);
        return item != null && item.def.cell() >= 0 ? item : null;
    }

    /**
     * Spends the gold and count stones on the piece: it goes up a level with upgradeRate's chance.
     * The refusal, or null with won[0] telling whether it worked.
     */
    static synchronized String upgrade(Hero hero, Item piece, int count, Random dice, boolean[] won) {
        Item stones = find(hero.bag, STONE);
        int held = stones == null ? 0 : stones.quantity;
        if (count <= 0 || held < count) {
            return held == 0 ? "You have no upgrade stones." : "Put 1 to " + held + " upgrade stones in.";
        }
        int cost = upgradeCost(piece.level);
        if (cost > hero.gold) {
            return "The upgrade costs " + cost + " gold.";
        }
        hero.gold -= cost;
        stones.quantity -= count;
        if (stones.quantity == 0) {
            hero.bag.remove(stones);
        }
        won[0] = dice.nextInt(100) < upgradeRate(piece.level, count);
        if (won[0]) {
            piece.level++;
        }
        return null;
    }

    /** The held piece with this id whose level is within [min, max], else null. */
    static Item leveled(Hero hero, int id, int min, int max) {
        List<Item> held = new ArrayList<>(hero.bag);
        held.addAll(Arrays.asList(hero.worn));
        for (Item item : held) {
            if (item != null && item.def.id == id && item.level >= min && item.level <= max) {
                return item;
            }
        }
        return null;
    }

    /**
     * Fuses the base (level 10 and up) and the extra (any other held piece, or id -1 for none)
     * into the main piece (level 4 to 9), which goes up a level. The refusal, or null.
     */
    static synchronized String fuse(Hero hero, int mainId, int baseId, int extraId) {
        Item main = leveled(hero, mainId, 4, 9);
        Item base = leveled(hero, baseId, 10, Integer.MAX_VALUE);
        Item extra = extraId == -1 ? null : leveled(hero, extraId, 0, Integer.MAX_VALUE);
        if (main == null || base == null || extra == main || extra == base || (extraId != -1 && extra == null)) {
            return "Put a piece of level 4 to 9 and one of level 10 or more.";
        }
        for (Item used : new Item[] {base, extra}) {
            if (used != null && !hero.bag.remove(used)) {
                hero.worn[Arrays.asList(hero.worn).indexOf(used)] = null;
            }
        }
        main.level++;
        return null;
    }

    /** Raises the held piece with this id a level for upgradeCost gold; the refusal, or null. */
    static synchronized String refine(Hero hero, int id) {
        Item piece = piece(hero, id);
        if (piece == null) {
            return "Choose the piece to upgrade.";
        }
        int cost = upgradeCost(piece.level);
        if (cost > hero.gold) {
            return "The upgrade costs " + cost + " gold.";
        }
        hero.gold -= cost;
        piece.level++;
        return null;
    }

    /** The four stats the client shows: the points spent on each, plus 1 and its level for each worn piece. */
    static synchronized int[] shownStats(Hero hero) {
        int[] shown = Arrays.copyOf(hero.stats, 4);
        for (Item piece : hero.worn) {
            if (piece != null) {
                shown[piece.def.stat()] += 1 + piece.level;
            }
        }
        return shown;
    }

    /** kind 1: amount stat points on stat index; kind 0: amount skill points on skill index. */
    static synchronized String spend(Hero hero, int kind, int index, int amount) {
        int[] target = kind == 1 ? hero.stats : hero.skills;
        int left = kind == 1 ? hero.potential : hero.skillPoints;
        if (index < 0 || index >= target.length || amount <= 0) {
            return "Nothing to spend on.";
        }
        if (amount > left) {
            return "You have only " + left + " points.";
        }
        target[index] += amount;
        if (kind == 1) {
            hero.potential -= amount;
        } else {
            hero.skillPoints -= amount;
        }
        return null;
    }

    /** A new party led by the hero, unless he is in one; its member list either way. */
    static synchronized List<String> startParty(Hero hero) {
        if (hero.party == null) {
            hero.party = new ArrayList<>();
            hero.party.add(hero.name);
        }
        return new ArrayList<>(hero.party);
    }

    /** The members of the hero's party, leader first; none when he is in no party. */
    static synchronized List<String> partyMembers(Hero hero) {
        return hero.party == null ? new ArrayList<String>() : new ArrayList<>(hero.party);
    }

    /** Notes that 'from' asks to join to's party; false when 'from' is in a party already. */
    static synchronized boolean askToJoin(Hero to, Hero from) {
        if (from.party != null || to == from) {
            return false;
        }
        to.partyAsks.add(from.name);
        return true;
    }

    /** Answers the ask from 'from': on yes he joins to's party, started if need be. False if none was waiting. */
    static synchronized boolean answerJoin(Hero to, Hero from, boolean accept) {
        if (from == null || !to.partyAsks.remove(from.name)) {
            return false;
        }
        if (accept && from.party == null) {
            startParty(to);
            to.party.add(from.name);
            from.party = to.party;
        }
        return true;
    }

    /** Takes the hero out of his party; a leader leaving (or disbanding) ends it for all. */
    static synchronized List<String> leaveParty(Hero hero, boolean disband) {
        List<String> party = hero.party;
        if (party == null) {
            return new ArrayList<>();
        }
        List<String> left = new ArrayList<>();
        if (disband || party.get(0).equalsIgnoreCase(hero.name)) {
            for (String name : party) {
                left.add(name);
                heroes.get(key(name)).party = null;
            }
        } else {
            party.remove(hero.name);
            hero.party = null;
            left.add(hero.name);
        }
        return left;
    }

    static synchronized List<String> clanMembers(Hero hero) {
        return hero.clan == null ? new ArrayList<String>() : new ArrayList<>(hero.clan.members);
    }

    static synchronized void leaveClan(Hero hero) {
        if (hero.clan != null) {
            hero.clan.members.remove(hero.name);
            hero.clan = null;
        }
    }

    /** Notes an invite from a clan member to a player in no clan; false otherwise. */
    static synchronized boolean inviteToClan(Hero to, Hero from) {
        if (to.clan != null || from.clan == null) {
            return false;
        }
        to.clanInvites.add(from.name);
        return true;
    }

    /** Answers the invite from 'from': on yes 'to' joins from's clan. False if none was waiting. */
    static synchronized boolean answerClanInvite(Hero to, Hero from, boolean accept) {
        if (from == null || !to.clanInvites.remove(from.name)) {
            return false;
        }
        if (accept && to.clan == null && from.clan != null) {
            to.clan = from.clan;
            to.clan.members.add(to.name);
        }
        return true;
    }

    static synchronized List<String> friends(Hero hero) {
        return new ArrayList<>(hero.friends);
    }

    /** The top characters by level, then name. */
    static synchronized List<Hero> ranking(int count) {
        List<Hero> list = new ArrayList<>(heroes.values());
        list.sort((a, b) -> a.level != b.level ? b.level - a.level : a.name.compareToIgnoreCase(b.name));
        return list.subList(0, Math.min(count, list.size()));
    }

    /** In-world sessions on the map, except the given one. */
    static synchronized List<Session> onMap(int mapId, Session except) {
        List<Session> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            Session s = a.session;
            if (s != null && s != except && s.inWorld() && a.hero != null && a.hero.mapId == mapId) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The hero hits the monster with this id on his map: it loses the damage (ten a hero level,
     * two a strength point and a skill's bonus, less the monster's level, at least 1), which is
     * returned, or -1 when there is no such monster. At 0 hp it dies and is forgotten: a new one
     * stands at its spawn at once, as the client's monster comes back after its respawn delay,
     * which MONSTER_ADD leaves 0.
     */
    static synchronized int hit(Hero hero, int mobId, int bonus) {
        List<Mob> list = mobs.get(hero.mapId);
        for (int i = 0; list != null && i < list.size(); i++) {
            Mob mob = list.get(i);
            if (mob.id == mobId) {
                int damage = Math.max(1, 10 * hero.level + 2 * hero.stats[0] + bonus - mob.template.level);
                mob.hp = Math.max(0, mob.hp - damage);
                if (mob.hp == 0) {
                    list.set(i, new Mob(mob.id, mob.template, mob.x, mob.y));
                }
                return damage;
            }
        }
        return -1;
    }

    /**
     * The hero hits another character on his map, who loses the damage (as a monster does, less
     * the target's level) down to 0 hp. The damage, or -1 when the target is not there or is down
     * already.
     */
    static synchronized int hit(Hero hero, Hero target, int bonus) {
        if (target == null || target == hero || target.mapId != hero.mapId || target.hp <= 0) {
            return -1;
        }
        int damage = Math.max(1, 10 * hero.level + 2 * hero.stats[0] + bonus - target.level);
        target.hp = Math.max(0, target.hp - damage);
        return damage;
    }

    /** How near (map pixels) a monster attacks a hero: as near as the client's monster turns to a player. */
    static final int REACH = 80;

    /**
     * A monster of the hero's map within REACH of him hits him: he loses the damage (eight and four
     * a monster level, less his level and his shown health, at least 1) down to 0 hp. The monster's
     * id and the damage, or null when none is near or he is down already.
     */
    static synchronized int[] monsterHit(Hero hero) {
        for (Mob mob : mobs(hero.mapId)) {
            if (hero.hp > 0 && Math.hypot(mob.x - hero.x, mob.y - hero.y) <= REACH) {
                int damage = Math.max(1, 8 + 4 * mob.template.level - hero.level - shownStats(hero)[3]);
                hero.hp = Math.max(0, hero.hp - damage);
                return new int[] {mob.id, damage};
            }
        }
        return null;
    }

    /** A fallen hero stands again at full hp on his map's start. */
    static synchronized void revive(Hero hero) {
        GameMap map = GameMap.get(hero.mapId);
        hero.hp = hero.maxHp;
        hero.x = map.startX * 16 + 7;
        hero.y = map.startY * 16 + 7;
    }

    /**
     * The hero casts the skill of this index: it must be learned and its mana at hand, which it
     * costs; a support skill heals him at once. The refusal, or null.
     */
    static synchronized String cast(Hero hero, int index) {
        if (index < 0 || index >= SKILLS.length || hero.skills[index] <= 0) {
            return "You have not learned that skill.";
        }
        Skill skill = SKILLS[index];
        int level = hero.skills[index];
        if (hero.mp < skill.mana(level)) {
            return "Not enough mana for " + skill.name + ".";
        }
        hero.mp -= skill.mana(level);
        if (skill.state == 2) {
            hero.hp = Math.min(hero.maxHp, hero.hp + level * skill.effect);
        }
        return null;
    }

    static synchronized List<Mob> mobs(int mapId) {
        List<Mob> list = mobs.get(mapId);
        return list == null ? new ArrayList<Mob>() : new ArrayList<>(list);
    }
}
