// Part of the XY server stand-in: the accounts it keeps in memory.
package server.xy;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class XyAccounts {

    public static class Account {
        public final int id;
        public final String username;
        public String password;
        public String phone = "";

        Account(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextId = new AtomicInteger(100001);
    /** username -> account */
    public final Map<String, Account> byName = new ConcurrentHashMap<>();
    /** device key -> one-key account made for that device */
    public final Map<String, Account> oneKeyByDevice = new ConcurrentHashMap<>();

    public Account create(String username, String password) {
        Account account = new Account(nextId.getAndIncrement(), username, password);
        byName.put(username, account);
        return account;
    }

    /** The one-key account of a device, made (user name and password generated) on the first request. */
    public synchronized Account oneKey(String deviceKey) {
        Account account = oneKeyByDevice.get(deviceKey);
        if (account == null) {
            String name;
            do {
                name = "xy" + (10000000 + random.nextInt(90000000));
            } while (byName.containsKey(name));
            account = create(name, randomText(8));
            oneKeyByDevice.put(deviceKey, account);
        }
        return account;
    }

    public String randomText(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
