import java.util.ArrayList;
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

        Hero(int id, String name, int heroClass, int bodyTab) {
            this.id = id;
            this.name = name;
            this.heroClass = heroClass;
            this.bodyTab = bodyTab;
            this.maxHp = this.hp = 100 + 20 * heroClass;
            this.maxMp = this.mp = 50 + 10 * heroClass;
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
    private static int nextHeroId = 1;
    private static int guestCount;

    static {
        // One ready account with a character, for logging in by name and password.
        Account account = new Account("test", "123456");
        accounts.put(account.name, account);
        account.hero = newHero("Tester", 0, 0);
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

    static synchronized List<Mob> mobs(int mapId) {
        List<Mob> list = mobs.get(mapId);
        return list == null ? new ArrayList<Mob>() : new ArrayList<>(list);
    }
}
