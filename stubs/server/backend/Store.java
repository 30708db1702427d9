// Stand-in for the backend's database: the replacement server's in-memory store, loaded from stubs/server/seed.json.
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replacement backend's data: read from seed.json (Gson fills the fields by name) and kept in memory while the
 * server runs. Images in the seed are paths ("/img/a.png") served by the server itself; {@link #abs} makes URLs of them.
 */
public class Store {

    static class User {
        String id, phone, password, nickname, imgUrl = "", area = "", invite_code = "", invited_by = "", signDay = "";
        Map<String, Integer> items = new LinkedHashMap<>();
    }

    static class FriendReq {
        String from, to, time;
        int status;                 // 0 pending, 1 accepted
    }

    static class Comment {
        String id, userId, receiveUserId = "", detail, createTime;
        List<Comment> replies = new ArrayList<>();
    }

    static class Post {
        String id, userId, detail, createTime, coverImgUrl = "", addressId = "", addressName = "", addressCityName = "";
        int permissions = 1;        // 1 public, 2 private, 3 friends, 4 followers, 5 selected users
        List<String> imgUrl = new ArrayList<>();
        List<String> partUserId = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        Map<String, Long> collects = new LinkedHashMap<>();   // user -> order of collecting
        List<Comment> comments = new ArrayList<>();
    }

    static class Category {
        int id;
        String class_name, classUrl = "";
        List<Category> class_two = new ArrayList<>();
    }

    static class Shop {
        int shop_id, class_one, class_two, star, shoping_num, status, shop_lei = 1;   // status 1 step one, 2 review, 3 approved
        String user_id = "", shop_name, shop_headUrl = "", lat = "", lng = "", location_address = "", start_time = "",
                end_time = "", real_name = "", phone_num = "", detail = "", give_comment = "", provinceID = "",
                cityID = "", areaID = "", licenseUrl = "", license_name = "", shouquan = "", xuke = "", qita = "",
                frontUrl = "", rearUrl = "", handUrl = "", fuwufei = "", zhifubao = "", weixin = "", yinhangka = "",
                gongzhonghao = "", xiaochengxu = "";
        List<String> mendian = new ArrayList<>();
        List<String> diannei = new ArrayList<>();
    }

    static class Goods {
        int goods_id, shop_id, sales_sum;
        String goods_name, shop_price, original_img = "", goods_remark = "", give_comment;
        List<String> all_images = new ArrayList<>();
    }

    static class GoodsComment {
        int goods_id, goods_rank;
        String user_id, content, time;
    }

    static class Coupon {
        int id, shop_id, stock;
        double money;
        String condition, expire;
    }

    static class UserCoupon {
        int cid, cou_id;
        String user_id;
        boolean used;
    }

    static class Order {
        String order_id, user_id, phone = "", time;
        int goods_id, num, cid, order_status;
        double amount;
    }

    static class Bank {
        int y_id;
        String name;
    }

    static class Card {
        String user_id, name, card;
        int yinhang;
    }

    static class Area {
        String areaID, area;
    }

    static class City {
        String cityID, city;
        List<Area> areas = new ArrayList<>();
    }

    static class Province {
        String provinceID, province;
        List<City> cities = new ArrayList<>();
    }

    static class Notice {
        String title, createTime, detail;
        int status = 1;
    }

    static class News {
        String title, source, coverImgUrl = "", url, createTime = "";
        int status = 1;
    }

    static class Binding {
        int shop_id;
        String user_id, date;
    }

    static class Place {
        String name, city = "";
        double latitude, longitude;
    }

    String host = "http://shop.store.example";
    List<User> users = new ArrayList<>();
    Set<String> follows = new LinkedHashSet<>();      // "a>b": a follows b
    Set<String> friends = new LinkedHashSet<>();      // "a|b", the smaller id first
    List<FriendReq> friend_requests = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    List<Category> classes = new ArrayList<>();
    List<Shop> shops = new ArrayList<>();
    List<Goods> goods = new ArrayList<>();
    List<GoodsComment> goods_comments = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<UserCoupon> user_coupons = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Bank> banks = new ArrayList<>();
    List<Card> cards = new ArrayList<>();
    List<Province> provinces = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<News> news = new ArrayList<>();
    List<String> slideshow = new ArrayList<>();
    List<Binding> bindings = new ArrayList<>();
    List<Place> places = new ArrayList<>();

    transient Map<String, String> smsCodes = new HashMap<>();
    transient Map<String, String> charges = new HashMap<>();     // charge id -> order id
    transient Set<String> reports = new HashSet<>();
    transient List<String[]> invites = new ArrayList<>();       // phone, name
    transient File imgDir, uploadDir;
    transient long seq;                                         // ids of new posts/comments/coupons, collect order

    static Store load(File seed) throws Exception {
        Store s;
        try (Reader r = new InputStreamReader(new java.io.FileInputStream(seed), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Store.class);
        }
        s.imgDir = new File(seed.getAbsoluteFile().getParentFile(), "img");
        s.uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        Set<String> pairs = new LinkedHashSet<>();
        for (String f : s.friends) {
            String[] ab = f.split("\\|");
            pairs.add(pair(ab[0], ab[1]));
        }
        s.friends = pairs;
        s.seq = 1000;
        for (Post p : s.posts) {
            s.seq = Math.max(s.seq, num(p.id));
            for (Comment c : p.comments) {
                s.seq = Math.max(s.seq, num(c.id));
                for (Comment r : c.replies) s.seq = Math.max(s.seq, num(r.id));
            }
            for (Long v : p.collects.values()) s.seq = Math.max(s.seq, v);
        }
        return s;
    }

    /** seed.json: system property server.seed, else stubs/server/seed.json under the working folder or a parent of it. */
    static File defaultSeed() {
        String prop = System.getProperty("server.seed");
        if (prop != null && prop.length() > 0) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/seed.json");
            if (f.isFile()) return f;
        }
        return new File("stubs/server/seed.json");
    }

    static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static String now(String fmt) {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    /** Absolute URL for a stored image: seed and /api uploads keep paths, /public uploads keep whole URLs. */
    String abs(String p) {
        if (p == null || p.isEmpty() || p.startsWith("http://") || p.startsWith("https://")) return p == null ? "" : p;
        return host + (p.startsWith("/") ? p : "/" + p);
    }

    List<String> abs(List<String> ps) {
        List<String> out = new ArrayList<>();
        for (String p : ps) out.add(abs(p));
        return out;
    }

    /** The file behind an image path or URL this server serves, or null. */
    File file(String p) {
        if (p == null) return null;
        if (p.startsWith("http://") || p.startsWith("https://")) {
            int i = p.indexOf('/', p.indexOf("//") + 2);
            p = i < 0 ? "/" : p.substring(i);
        }
        if (p.contains("..")) return null;
        File f = null;
        if (p.startsWith("/img/")) f = new File(imgDir, p.substring(5));
        if (p.startsWith("/uploads/")) f = new File(uploadDir, p.substring(9));
        return f != null && f.isFile() ? f : null;
    }

    // ---- users and relations ----

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    boolean follows(String a, String b) {
        return follows.contains(a + ">" + b);
    }

    boolean friends(String a, String b) {
        return friends.contains(pair(a, b));
    }

    int fansNum(String id) {
        int n = 0;
        for (User u : users) if (follows(u.id, id)) n++;
        return n;
    }

    int followNum(String id) {
        int n = 0;
        for (User u : users) if (follows(id, u.id)) n++;
        return n;
    }

    int goodNum(String id) {
        int n = 0;
        for (Post p : posts) if (p.userId.equals(id)) n += p.likes.size();
        return n;
    }

    String nick(String id) {
        User u = user(id);
        return u == null ? "" : u.nickname;
    }

    String avatar(String id) {
        User u = user(id);
        return u == null ? "" : abs(u.imgUrl);
    }

    int item(User u, String title) {
        Integer n = u.items.get(title);
        return n == null ? 0 : n;
    }

    void addItem(User u, String title, int n) {
        u.items.put(title, item(u, title) + n);
    }

    // ---- posts ----

    Post post(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    boolean visible(Post p, String viewer) {
        if (p.userId.equals(viewer)) return true;
        switch (p.permissions) {
            case 2: return false;
            case 3: return friends(p.userId, viewer);
            case 4: return follows(viewer, p.userId);
            case 5: return p.partUserId.contains(viewer);
            default: return true;
        }
    }

    int commentNum(Post p) {
        int n = p.comments.size();
        for (Comment c : p.comments) n += c.replies.size();
        return n;
    }

    // ---- shops ----

    Shop shop(int id) {
        for (Shop s : shops) if (s.shop_id == id && s.status == 3) return s;
        return null;
    }

    Shop shopOf(String userId) {
        for (Shop s : shops) if (s.user_id.equals(userId)) return s;
        return null;
    }

    Category category(int id) {
        for (Category c : classes) {
            if (c.id == id) return c;
            for (Category t : c.class_two) if (t.id == id) return t;
        }
        return null;
    }

    String className(int id) {
        Category c = category(id);
        return c == null ? "" : c.class_name;
    }

    List<Goods> goodsOf(int shopId) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : goods) if (g.shop_id == shopId) out.add(g);
        return out;
    }

    Goods goods(int id) {
        for (Goods g : goods) if (g.goods_id == id) return g;
        return null;
    }

    List<GoodsComment> commentsOf(int goodsId) {
        List<GoodsComment> out = new ArrayList<>();
        for (GoodsComment c : goods_comments) if (c.goods_id == goodsId) out.add(c);
        return out;
    }

    /** Shop rating: the rounded mean of its goods' review ranks, else the seeded value. */
    int star(Shop s) {
        int sum = 0, n = 0;
        for (Goods g : goodsOf(s.shop_id)) for (GoodsComment c : commentsOf(g.goods_id)) {
            sum += c.goods_rank;
            n++;
        }
        return n == 0 ? s.star : Math.round((float) sum / n);
    }

    boolean expired(Coupon c) {
        return c.expire != null && c.expire.compareTo(now("yyyy-MM-dd")) < 0;
    }

    List<Coupon> claimable(int shopId) {
        List<Coupon> out = new ArrayList<>();
        for (Coupon c : coupons) if (c.shop_id == shopId && c.stock > 0 && !expired(c)) out.add(c);
        return out;
    }

    Coupon coupon(int id) {
        for (Coupon c : coupons) if (c.id == id) return c;
        return null;
    }

    /** The user's coupon instance cid when still usable at that shop for an amount, else null. */
    Coupon usable(String userId, int cid, int shopId, double amount) {
        for (UserCoupon uc : user_coupons) {
            if (uc.cid != cid || uc.used || !uc.user_id.equals(userId)) continue;
            Coupon c = coupon(uc.cou_id);
            if (c != null && c.shop_id == shopId && !expired(c) && Double.parseDouble(c.condition) <= amount + 1e-9) return c;
        }
        return null;
    }

    Order order(String id) {
        for (Order o : orders) if (o.order_id.equals(id)) return o;
        return null;
    }
}
