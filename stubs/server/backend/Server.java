// Stand-in for the app's backend (the *.example hosts): the replacement server on 127.0.0.1, doing the real work in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import fi.iki.elonen.NanoHTTPD;

import backend.Store.*;

/**
 * The replacement backend: answers every path the app calls (plus the SMS send-code and geocoder
 * stand-ins) on 127.0.0.1 from an in-memory {@link Store}. It routes on the path alone, whatever host the request
 * names, so the app reaches it through the JVM proxy settings. Every API answer is HTTP 200 with
 * {"code":..,"message":..,"data":..}; image files are served back at their paths.
 */
public class Server extends NanoHTTPD {

    static final int PAGE = 10;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";

    private final File seed;
    private Store store;
    private final Random random = new SecureRandom();

    public Server(int port) throws Exception {
        this(port, Store.defaultSeed());
    }

    public Server(int port, File seed) throws Exception {
        super("127.0.0.1", port);
        this.seed = seed;
        this.store = Store.load(seed);
    }

    /** Starts listening on daemon threads (returns at once); see {@link #getPort()} for the port when 0 was asked. */
    @Override
    public void start() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public int getPort() {
        return getListeningPort();
    }

    @Override
    public void stop() {
        super.stop();
        Store.delete(store.uploadDir);
    }

    /** Throws away all changes (uploads too): the store is read again from the seed file. */
    public synchronized void reset() throws Exception {
        File old = store.uploadDir;
        store = Store.load(seed);
        Store.delete(old);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8910"));
        Server server = args.length > 1 ? new Server(port, new File(args[1])) : new Server(port);
        server.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + server.getPort() + " (seed " + server.seed + ")");
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    static class Req {
        String path;
        Map<String, List<String>> params = new HashMap<>();
        Map<String, String> files = new HashMap<>();

        String p(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Response res(int code, String message, Object data) {
        return newFixedLengthResponse(Response.Status.OK, JSON, GSON.toJson(m("code", code, "message", message, "data", data)));
    }

    static Response ok(String message, Object data) {
        return res(200, message, data);
    }

    static Response err(int code, String message) {
        return res(code, message, null);
    }

    static <T> List<T> page(List<T> all, int page) {
        if (page < 0) return all;
        int from = page * PAGE;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static Double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() == Method.CONNECT) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "no tunnels here");
        }
        Req r = new Req();
        String uri = session.getUri();
        if (uri.startsWith("http://") || uri.startsWith("https://")) {   // proxy-style request line
            int i = uri.indexOf('/', uri.indexOf("//") + 2);
            uri = i < 0 ? "/" : uri.substring(i);
        }
        r.path = uri;
        try {
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) session.parseBody(r.files);
            r.params.putAll(session.getParameters());
            synchronized (this) {
                Response out = route(r, session.getMethod());
                if (Boolean.getBoolean("backend.log")) System.out.println("[backend] " + session.getMethod() + " " + r.path + " " + r.params.keySet());
                return out;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return err(500, "服务器错误：" + e);
        }
    }

    Response route(Req r, Method method) throws Exception {
        Store s = store;
        String path = r.path.toLowerCase();
        if (path.startsWith("/img/") || path.startsWith("/uploads/")) return serveFile(r.path);
        switch (path) {
            case "/public/api/user/phone_code": return phoneCode(s, r);
            case "/v3/geocode/geo": return geocode(s, r);
            case "/public/api/user/phone": return r.params.containsKey("phone_code") ? register(s, r) : login(s, r);
            case "/public/api/user/password": return password(s, r);
            case "/public/api/user/user_searh": return userSearch(s, r);
            case "/public/api/user/user_edit": return userEdit(s, r);
            case "/public/api/manage/usersigninadd": return signIn(s, r);
            case "/public/api/user/user_follow":
            case "/public/api/user/user_fans":
            case "/public/api/user/user_mutual_fans_list":
            case "/public/api/user/user_friends":
            case "/public/api/user/user_friends_apply_list": return userList(s, r, path.substring(path.lastIndexOf('/') + 1));
            case "/public/api/user/user_friends_apply_handle": return applyHandle(s, r);
            case "/public/api/user/user_friends_add": return friendAdd(s, r);
            case "/public/api/user/user_invite": return invite(s, r);
            case "/public/api/user/user_fans_alter": return followToggle(s, r);
            case "/public/api/dynamic/dynamic_list": return feed(s, r);
            case "/public/api/dynamic/oneself_dynamic_list": return ownPosts(s, r);
            case "/public/api/dynamic/dynamic_collect_list": return collected(s, r);
            case "/public/api/dynamic/dynamic_good_list": return likeList(s, r);
            case "/public/api/dynamic/dynamic_good_alter": return likeToggle(s, r);
            case "/public/api/dynamic/dynamic_collect_alter": return collectToggle(s, r);
            case "/public/api/dynamic/dynamic_comment_list": return commentList(s, r);
            case "/public/api/dynamic/dynamic_comment_add": return commentAdd(s, r);
            case "/public/api/dynamic/dynamic_report": return report(s, r);
            case "/public/api/dynamic/dynamic_del": return postDelete(s, r);
            case "/public/api/dynamic/dynamic_add": return postAdd(s, r);
            case "/public/api/index/prefecturecontentlist": return newsList(s, r);
            case "/public/api/manage/noticelist": return noticeList(s, r);
            case "/api/xianxiashop/xianxia_index": return shopHome(s, r);
            case "/api/xianxiashop/select_shop":
            case "/api/xianxiashop/xianxia_shoplist":
            case "/api/xianxiashop/like_shoplist":
            case "/api/xianxiashop/class_shoplist": return shopList(s, r, path.substring(path.lastIndexOf('/') + 1));
            case "/api/xianxiashop/all_class": return allClass(s);
            case "/api/xianxiashop/shop_details": return shopDetails(s, r);
            case "/api/xianxiashop/get_cou": return claimCoupon(s, r);
            case "/api/xianxiashop/shop_mendian": return shopImages(s, r, true);
            case "/api/xianxiashop/shop_diannei": return shopImages(s, r, false);
            case "/api/sbgeziking/business_card": return businessCard(s, r);
            case "/api/xianxiagoods/goods_detail": return goodsDetail(s, r);
            case "/api/xianxiagoods/change_cou": return chooseCoupon(s, r);
            case "/api/xianxiaorder/check_order": return checkOrder(s, r);
            case "/api/xianxiaorder/add_order": return addOrder(s, r);
            case "/api/xianxiaorder/order_list": return orderList(s, r);
            case "/api/pay/xianxia_pay": return pay(s, r);
            case "/api/pay/webhooks": return webhook(s, r);
            case "/api/xianxiajoin/judge_join": return judgeJoin(s, r);
            case "/api/xianxiajoin/shop_join": return shopJoin(s, r);
            case "/api/xianxiajoin/shop_join2": return shopJoin2(s, r);
            case "/api/xianxiajoin/approve": return approve(s, r);
            case "/api/shopinvite/check_shop": return checkShop(s, r);
            case "/api/shopinvite/shop_invite": return bindShop(s, r);
            case "/api/sbgeziking/shop_invite": return invitedUsers(s, r);
            case "/api/image/image_upload":
            case "/public/api/image/image_upload": return upload(s, r, path.startsWith("/api/"), false);
            case "/api/image/image_upload_arr":
            case "/public/api/image/image_upload_arr": return upload(s, r, path.startsWith("/api/"), true);
            case "/api/tixian/bank_list": return bankList(s);
            case "/api/tixian/add_card": return addCard(s, r);
            case "/api/tixian/user_card": return userCards(s, r);
            case "/api/tixian/merge": return merge(s, r);
            case "/public/api/manage/useritemsalllist": return items(s, r);
            case "/api/area/province": return provinces(s);
            case "/api/area/get_province_son": return provinceSon(s, r);
            default: return err(404, "接口不存在：" + r.path);
        }
    }

    Response serveFile(String path) throws IOException {
        File f = store.file(path);
        if (f == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp"
                : n.endsWith(".bmp") ? "image/bmp" : "image/jpeg";
        return newFixedLengthResponse(Response.Status.OK, type, new FileInputStream(f), f.length());
    }

    // ---- SMS gateway and geocoder stand-ins ----

    Response phoneCode(Store s, Req r) {
        String phone = r.p("phone").trim();
        if (!phone.matches("\\d{11}")) return err(400, "请输入11位手机号码");
        boolean known = s.userByPhone(phone) != null;
        if (r.p("type").equals("1")) {
            if (!known) return err(404, "该手机号未注册");
        } else if (known) {
            return err(409, "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        // The code is only printed on this console and kept in memory; no SMS reaches the phone,
        // unlike a real SMS gateway, so whoever runs the app must copy the code from this output.
        System.out.println("[sms] " + phone + " " + code);
        return ok("验证码已发送", null);
    }

    Response geocode(Store s, Req r) {
        String address = r.p("address").trim(), city = r.p("city").trim();
        Place best = null;
        for (Place p : s.places) {
            if (address.isEmpty() || !(address.contains(p.name) || p.name.contains(address))) continue;
            if (!city.isEmpty() && !p.city.isEmpty() && !city.contains(p.city) && !p.city.contains(city)) continue;
            if (best == null || p.name.length() > best.name.length()) best = p;
        }
        List<Object> data = new ArrayList<>();
        if (best != null) {
            String fmt = best.name.startsWith(best.city) ? best.name : best.city + best.name;
            data.add(m("latitude", best.latitude, "longitude", best.longitude, "formatAddress", fmt));
        }
        return newFixedLengthResponse(Response.Status.OK, JSON, GSON.toJson(m("code", 1000, "data", data)));
    }

    // ---- accounts ----

    Map<String, Object> userJson(Store s, User u) {
        return m("id", u.id, "nickname", u.nickname, "imgUrl", s.abs(u.imgUrl), "invite_code", u.invite_code,
                "fansNum", s.fansNum(u.id), "followNum", s.followNum(u.id), "goodNum", s.goodNum(u.id));
    }

    Map<String, Object> userItem(Store s, User u) {
        return m("id", u.id, "nickname", u.nickname, "imgUrl", s.abs(u.imgUrl));
    }

    Response login(Store s, Req r) {
        User u = s.userByPhone(r.p("phone").trim());
        if (u == null || r.p("password").isEmpty() || !u.password.equals(r.p("password"))) return err(400, "手机号或密码错误");
        return ok("登录成功", userJson(s, u));
    }

    Response checkCode(Store s, String phone, String code) {
        String sent = s.smsCodes.get(phone);
        if (sent == null) return err(400, "请先获取验证码");
        if (!sent.equals(code.trim())) return err(400, "验证码错误");
        return null;
    }

    Response register(Store s, Req r) {
        String phone = r.p("phone").trim(), password = r.p("password").trim();
        if (!phone.matches("\\d{11}")) return err(400, "请输入11位手机号码");
        if (s.userByPhone(phone) != null) return err(409, "该手机号已注册");
        Response bad = checkCode(s, phone, r.p("phone_code"));
        if (bad != null) return bad;
        if (password.isEmpty()) return err(400, "请输入密码");
        User u = new User();
        long id = 10000;
        for (User o : s.users) id = Math.max(id, Store.num(o.id));
        u.id = "" + (id + 1);
        u.phone = phone;
        u.password = password;
        u.nickname = "用户" + phone.substring(7);
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
            u.invite_code = b.toString();
        } while (inviter(s, u.invite_code) != null);
        User by = inviter(s, r.p("invite_code"));   // not sent by the app; the invite web page would send it
        if (by != null) u.invited_by = by.id;
        s.users.add(u);
        s.smsCodes.remove(phone);
        return res(201, "注册成功", null);
    }

    User inviter(Store s, String code) {
        for (User u : s.users) if (!code.isEmpty() && code.equalsIgnoreCase(u.invite_code)) return u;
        return null;
    }

    Response password(Store s, Req r) {
        String phone = r.p("phone").trim(), password = r.p("password").trim();
        User u = s.userByPhone(phone);
        if (u == null) return err(404, "该手机号未注册");
        Response bad = checkCode(s, phone, r.p("phone_code"));
        if (bad != null) return bad;
        if (password.isEmpty()) return err(400, "请输入密码");
        u.password = password;
        s.smsCodes.remove(phone);
        return ok("修改成功", null);
    }

    Response userSearch(Store s, Req r) {
        User u = s.user(r.p("userId"));
        if (u == null) return err(404, "用户不存在");
        String viewer = r.p("footprintsUserId");
        Map<String, Object> item = userJson(s, u);
        item.put("area", u.area);
        item.put("is_follow", !viewer.equals(u.id) && s.follows(viewer, u.id) ? 1 : 0);
        return ok("ok", Collections.singletonList(item));
    }

    Response userEdit(Store s, Req r) {
        User u = s.user(r.p("userId"));
        if (u == null) return err(404, "用户不存在");
        String nick = r.p("nickname").trim();
        if (nick.isEmpty()) return err(400, "昵称不能为空");
        u.nickname = nick;
        if (r.params.containsKey("imgUrl")) u.imgUrl = r.p("imgUrl");
        return ok("保存成功", null);
    }

    Response signIn(Store s, Req r) {
        User u = s.user(r.p("userId"));
        if (u == null) return err(404, "用户不存在");
        String today = Store.now("yyyy-MM-dd");
        if (today.equals(u.signDay)) return ok("今日已签到，请勿重复签到", null);
        u.signDay = today;
        s.addItem(u, "白钻", 10);
        return ok("签到成功，白钻+10", null);
    }

    // ---- social graph ----

    Response userList(Store s, Req r, String which) {
        String me = r.p("userId");
        if (s.user(me) == null) return err(404, "用户不存在");
        List<Object> out = new ArrayList<>();
        if (which.equals("user_friends_apply_list")) {
            List<String> seen = new ArrayList<>();
            for (int i = s.friend_requests.size() - 1; i >= 0; i--) {
                FriendReq q = s.friend_requests.get(i);
                if (q.status == 0 && q.to.equals(me) && !seen.contains(q.from) && s.user(q.from) != null) {
                    seen.add(q.from);
                    out.add(userItem(s, s.user(q.from)));
                }
            }
            return ok("ok", out);
        }
        for (User u : s.users) {
            if (u.id.equals(me)) continue;
            boolean in;
            switch (which) {
                case "user_follow": in = s.follows(me, u.id); break;
                case "user_fans": in = s.follows(u.id, me); break;
                case "user_mutual_fans_list": in = s.follows(me, u.id) && s.follows(u.id, me); break;
                default: in = s.friends(me, u.id);
            }
            if (in) out.add(userItem(s, u));
        }
        return ok("ok", out);
    }

    Response applyHandle(Store s, Req r) {
        String from = r.p("applyId");
        for (int i = s.friend_requests.size() - 1; i >= 0; i--) {
            FriendReq q = s.friend_requests.get(i);
            if (q.status != 0 || !q.from.equals(from)) continue;
            if (!r.p("status").equals("1")) {
                s.friend_requests.remove(i);
                return ok("已拒绝", null);
            }
            q.status = 1;
            s.friends.add(Store.pair(q.from, q.to));
            for (FriendReq o : s.friend_requests) {    // a crossed request between the two is settled too
                if (o.status == 0 && o.from.equals(q.to) && o.to.equals(q.from)) o.status = 1;
            }
            return ok("已同意", null);
        }
        return err(404, "申请不存在");
    }

    Response friendAdd(Store s, Req r) {
        String me = r.p("userId"), to = r.p("friendsId");
        if (s.user(me) == null) return err(404, "用户不存在");
        if (to.isEmpty() || s.user(to) == null) return err(404, "该用户不存在");
        if (to.equals(me)) return err(400, "不能添加自己为好友");
        if (s.friends(me, to)) return err(409, "你们已经是好友");
        for (FriendReq q : s.friend_requests) {
            if (q.status == 0 && q.from.equals(me) && q.to.equals(to)) return err(409, "已发送过申请");
        }
        FriendReq q = new FriendReq();
        q.from = me;
        q.to = to;
        q.time = Store.now("yyyy-MM-dd HH:mm");
        s.friend_requests.add(q);
        return ok("好友申请已发送", null);
    }

    Response invite(Store s, Req r) {
        String phone = r.p("phone").trim().replace(" ", "").replace("-", "");
        if (!phone.matches("\\+?\\d{5,15}")) return err(400, "手机号无效");
        String local = phone.startsWith("+86") ? phone.substring(3) : phone;
        if (s.userByPhone(local) != null) return ok("该好友已注册，快去添加吧", null);
        s.invites.add(new String[]{phone, r.p("username")});
        System.out.println("[invite] " + phone + " " + r.p("username"));
        return ok("邀请已发送", null);
    }

    Response followToggle(Store s, Req r) {
        String me = r.p("userId"), other = r.p("followId");
        if (s.user(me) == null || s.user(other) == null) return err(404, "用户不存在");
        if (me.equals(other)) return err(400, "不能关注自己");
        if (s.follows.remove(me + ">" + other)) return ok("已取消关注", null);
        s.follows.add(me + ">" + other);
        return ok("关注成功", null);
    }

    // ---- posts ----

    Map<String, Object> postJson(Store s, Post p, String viewer) {
        return m("id", p.id, "userId", p.userId, "nickname", s.nick(p.userId), "detail", p.detail, "createTime", p.createTime,
                "uimgUrl", s.avatar(p.userId), "imgUrl", s.abs(p.imgUrl), "is_good", p.likes.contains(viewer) ? 1 : 0,
                "is_collect", p.collects.containsKey(viewer) ? 1 : 0, "commentNum", s.commentNum(p));
    }

    List<Post> newest(List<Post> ps) {
        List<Post> out = new ArrayList<>(ps);
        Collections.sort(out, new Comparator<Post>() {
            public int compare(Post a, Post b) {
                int c = b.createTime.compareTo(a.createTime);
                return c != 0 ? c : Long.compare(Store.num(b.id), Store.num(a.id));
            }
        });
        return out;
    }

    Response postPage(final Store s, List<Post> ps, Req r, String viewer) {
        List<Object> out = new ArrayList<>();
        for (Post p : page(ps, r.i("page", 0))) out.add(postJson(s, p, viewer));
        return ok("ok", out);
    }

    Response feed(final Store s, Req r) {
        String me = r.p("userId");
        if (s.user(me) == null) return err(404, "用户不存在");
        String type = r.p("follow_type");
        List<Post> ps = new ArrayList<>();
        for (Post p : newest(s.posts)) {
            if (!s.visible(p, me)) continue;
            String a = p.userId;
            boolean in;
            switch (type) {
                case "1": in = s.follows(me, a); break;
                case "2": in = s.follows(a, me); break;
                case "3": in = s.follows(me, a) && s.follows(a, me); break;
                case "5": in = s.friends(me, a); break;
                default: in = true;
            }
            if (in) ps.add(p);
        }
        if (type.equals("4")) {
            Collections.sort(ps, new Comparator<Post>() {   // stable: ties stay newest first
                public int compare(Post a, Post b) {
                    return (b.likes.size() + s.commentNum(b)) - (a.likes.size() + s.commentNum(a));
                }
            });
        }
        return postPage(s, ps, r, me);
    }

    Response ownPosts(Store s, Req r) {
        String who = r.p("userId");
        if (s.user(who) == null) return err(404, "用户不存在");
        List<Post> ps = new ArrayList<>();
        for (Post p : newest(s.posts)) if (p.userId.equals(who)) ps.add(p);
        return postPage(s, ps, r, who);
    }

    Response collected(Store s, Req r) {
        final String me = r.p("userId");
        if (s.user(me) == null) return err(404, "用户不存在");
        List<Post> ps = new ArrayList<>();
        for (Post p : s.posts) if (p.collects.containsKey(me)) ps.add(p);
        Collections.sort(ps, new Comparator<Post>() {
            public int compare(Post a, Post b) {
                return Long.compare(b.collects.get(me), a.collects.get(me));
            }
        });
        return postPage(s, ps, r, me);
    }

    Response likeList(Store s, Req r) {
        Post p = s.post(r.p("dynamicId"));
        if (p == null) return err(404, "动态不存在");
        List<Object> out = new ArrayList<>();
        for (String u : p.likes) out.add(m("userId", u, "nickname", s.nick(u), "imgUrl", s.avatar(u)));
        return ok("ok", out);
    }

    Response likeToggle(Store s, Req r) {
        Post p = s.post(r.p("dynamicId"));
        String me = r.p("userId");
        if (p == null) return err(404, "动态不存在");
        if (s.user(me) == null) return err(404, "用户不存在");
        if (p.likes.remove(me)) return ok("已取消点赞", null);
        p.likes.add(me);
        return ok("点赞成功", null);
    }

    Response collectToggle(Store s, Req r) {
        Post p = s.post(r.p("dynamicId"));
        String me = r.p("userId");
        if (p == null) return err(404, "动态不存在");
        if (s.user(me) == null) return err(404, "用户不存在");
        if (p.collects.remove(me) != null) return ok("已取消收藏", null);
        p.collects.put(me, ++s.seq);
        return ok("收藏成功", null);
    }

    Response commentList(Store s, Req r) {
        Post p = s.post(r.p("dynamicId"));
        if (p == null) return err(404, "动态不存在");
        List<Object> out = new ArrayList<>();
        for (Comment c : p.comments) {
            List<Object> replies = new ArrayList<>();
            for (Comment x : c.replies) {
                replies.add(m("id", x.id, "userId", x.userId, "nickname", s.nick(x.userId), "receivenickname", s.nick(x.receiveUserId),
                        "detail", x.detail, "createTime", x.createTime));
            }
            out.add(m("id", c.id, "userId", c.userId, "nickname", s.nick(c.userId), "detail", c.detail, "createTime", c.createTime,
                    "imgUrl", s.avatar(c.userId), "comment", replies));
        }
        return ok("ok", out);
    }

    Response commentAdd(Store s, Req r) {
        Post p = s.post(r.p("dynamicId"));
        String me = r.p("userId"), detail = r.p("detail").trim(), to = r.p("receiveUserId");
        if (p == null) return err(404, "动态不存在");
        if (s.user(me) == null) return err(404, "用户不存在");
        if (detail.isEmpty()) return err(400, "评论内容不能为空");
        Comment c = new Comment();
        c.id = "" + (++s.seq);
        c.userId = me;
        c.detail = detail;
        c.createTime = Store.now("yyyy-MM-dd HH:mm");
        if (!r.p("type").equals("1")) {
            c.receiveUserId = to.isEmpty() || s.user(to) == null ? p.userId : to;
            p.comments.add(c);
            return ok("评论成功", null);
        }
        String target = r.p("dynamicCommentId");
        for (Comment top : p.comments) {
            Comment hit = top.id.equals(target) ? top : null;
            for (Comment x : top.replies) if (x.id.equals(target)) hit = x;
            if (hit == null) continue;
            c.receiveUserId = to.isEmpty() || s.user(to) == null ? hit.userId : to;
            top.replies.add(c);
            return ok("回复成功", null);
        }
        s.seq--;
        return err(404, "评论不存在");
    }

    Response report(Store s, Req r) {
        Post p = s.post(r.p("dynamicId"));
        if (p == null) return err(404, "动态不存在");
        if (s.user(r.p("userId")) == null) return err(404, "用户不存在");
        boolean first = s.reports.add(r.p("userId") + "|" + p.id);
        System.out.println("[report] " + r.p("userId") + " " + p.id + " " + r.p("detail"));
        return ok(first ? "举报成功" : "您已举报过该动态", null);
    }

    Response postDelete(Store s, Req r) {
        Post p = s.post(r.p("dynamicId"));
        if (p == null) return err(404, "动态不存在");
        if (!p.userId.equals(r.p("userId"))) return err(403, "无权删除");
        s.posts.remove(p);   // likes, collects and comments live in the post and go with it
        return ok("删除成功", null);
    }

    static List<String> jsonStrings(String text) {
        List<String> out = new ArrayList<>();
        try {
            for (JsonElement e : GSON.fromJson(text, JsonElement.class).getAsJsonArray()) {
                if (e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) out.add(e.getAsString().trim());
            }
        } catch (Exception e) {
            return null;
        }
        return out;
    }

    Response postAdd(Store s, Req r) {
        String me = r.p("userId"), detail = r.p("detail").trim();
        if (s.user(me) == null) return err(404, "用户不存在");
        if (detail.isEmpty()) return err(400, "请输入内容");
        List<String> imgs = jsonStrings(r.p("imgUrl"));
        if (imgs == null || imgs.isEmpty()) return err(400, "请至少上传一张图片");
        if (imgs.size() > 9) return err(400, "最多上传9张图片");
        Post p = new Post();
        p.id = "" + (++s.seq);
        p.userId = me;
        p.detail = detail;
        p.createTime = Store.now("yyyy-MM-dd HH:mm");
        p.imgUrl = imgs;
        p.coverImgUrl = r.p("coverImgUrl").isEmpty() ? imgs.get(0) : r.p("coverImgUrl");
        int perm = r.i("permissions", 1);
        p.permissions = perm >= 1 && perm <= 5 ? perm : 1;
        List<String> part = jsonStrings(r.p("partUserId").isEmpty() ? "[]" : r.p("partUserId"));
        p.partUserId = part == null ? new ArrayList<String>() : part;
        p.addressId = r.p("addressId");
        p.addressName = r.p("addressName");
        p.addressCityName = r.p("addressCityName");
        s.posts.add(p);
        return ok("发布成功", null);
    }

    // ---- news and notices ----

    Response newsList(Store s, Req r) {
        String status = r.p("status").isEmpty() ? "1" : r.p("status");
        List<News> ns = new ArrayList<>();
        for (News n : s.news) if (("" + n.status).equals(status)) ns.add(n);
        Collections.sort(ns, new Comparator<News>() {
            public int compare(News a, News b) {
                return b.createTime.compareTo(a.createTime);
            }
        });
        List<Object> out = new ArrayList<>();
        for (News n : page(ns, r.i("page", 0))) {
            out.add(m("title", n.title, "source", n.source, "coverImgUrl", s.abs(n.coverImgUrl), "url", n.url, "createTime", n.createTime));
        }
        return ok("ok", out);
    }

    Response noticeList(Store s, Req r) {
        String status = r.p("status").isEmpty() ? "1" : r.p("status");
        List<Notice> ns = new ArrayList<>();
        for (Notice n : s.notices) if (("" + n.status).equals(status)) ns.add(n);
        Collections.sort(ns, new Comparator<Notice>() {
            public int compare(Notice a, Notice b) {
                return b.createTime.compareTo(a.createTime);
            }
        });
        List<Object> out = new ArrayList<>();
        for (Notice n : page(ns, r.i("page", -1))) out.add(m("title", n.title, "createTime", n.createTime, "detail", n.detail));
        return ok("ok", out);
    }

    // ---- shops ----

    List<Shop> approved(Store s) {
        List<Shop> out = new ArrayList<>();
        for (Shop x : s.shops) if (x.status == 3) out.add(x);
        return out;
    }

    Map<String, Object> shopItem(Store s, Shop x, String distance) {
        return m("shop_id", x.shop_id, "shop_name", x.shop_name, "classname", s.className(x.class_two),
                "shoping_num", x.shoping_num, "goodsnums", s.goodsOf(x.shop_id).size(), "star", s.star(x),
                "shop_headUrl", s.abs(x.shop_headUrl), "near_distance", distance, "lat", x.lat, "lng", x.lng,
                "class_one", x.class_one, "class_two", x.class_two);
    }

    Map<String, Object> homeItem(Store s, Shop x, String distance) {
        List<Coupon> cs = s.claimable(x.shop_id);
        String cheap = cs.isEmpty() ? "" : "满" + cs.get(0).condition + "减" + money(cs.get(0).money);
        return m("shop_id", x.shop_id, "shop_name", x.shop_name, "shop_headUrl", s.abs(x.shop_headUrl),
                "shoping_num", x.shoping_num, "is_cheap", cs.isEmpty() ? 0 : 1, "cheap_comment", cheap,
                "is_give", x.give_comment.isEmpty() ? 0 : 1, "give_comment", x.give_comment,
                "classname", s.className(x.class_two), "near_distance", distance, "lat", x.lat, "lng", x.lng,
                "class_one", "" + x.class_one, "class_two", "" + x.class_two);
    }

    static String money(double d) {
        return d == Math.floor(d) ? "" + (long) d : "" + d;
    }

    /** Shops the user may like: categories of the user's orders first, then by customers. */
    List<Shop> liked(final Store s, String userId) {
        final List<Integer> cats = new ArrayList<>();
        for (Order o : s.orders) {
            Goods g = s.goods(o.goods_id);
            Shop x = g == null ? null : s.shop(g.shop_id);
            if (o.user_id.equals(userId) && x != null && !cats.contains(x.class_one)) cats.add(x.class_one);
        }
        List<Shop> out = approved(s);
        Collections.sort(out, new Comparator<Shop>() {
            public int compare(Shop a, Shop b) {
                int c = Boolean.compare(cats.contains(b.class_one), cats.contains(a.class_one));
                return c != 0 ? c : b.shoping_num - a.shoping_num;
            }
        });
        return out;
    }

    Response shopHome(Store s, Req r) {
        List<Object> slides = new ArrayList<>(), one = new ArrayList<>(), two = new ArrayList<>(), near = new ArrayList<>(), like = new ArrayList<>();
        for (String u : s.slideshow) slides.add(m("url", s.abs(u)));
        for (Category c : s.classes) {
            one.add(m("id", c.id, "level", 1, "classUrl", s.abs(c.classUrl), "class_name", c.class_name));
            for (Category t : c.class_two) two.add(m("id", t.id, "level", 2, "classUrl", s.abs(t.classUrl), "class_name", t.class_name));
        }
        List<Shop> shops = approved(s);
        Map<Shop, Double> dist = byDistance(r, shops);
        for (Shop x : shops) near.add(homeItem(s, x, distanceText(dist.get(x))));
        for (Shop x : page(liked(s, ""), 0)) like.add(homeItem(s, x, distanceText(dist.get(x))));
        return ok("ok", m("slideshow", slides, "class_one", one, "class_two", two, "near_shop", near, "like_shop", like));
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Distances of the shops from the caller, the list sorted nearest first; none without a location.
     * Params: lat = longitude, lng = latitude (crossed, as the app sends them); shops store them the same way.
     */
    static Map<Shop, Double> byDistance(Req r, List<Shop> list) {
        Double lon = dbl(r.p("lat")), lat = dbl(r.p("lng"));
        final Map<Shop, Double> dist = new HashMap<>();
        if (lon == null || lat == null) return dist;
        for (Shop x : list) {
            Double sl = dbl(x.lng), so = dbl(x.lat);
            dist.put(x, sl == null || so == null ? Double.MAX_VALUE : distance(lat, lon, sl, so));
        }
        Collections.sort(list, new Comparator<Shop>() {
            public int compare(Shop a, Shop b) {
                return Double.compare(dist.get(a), dist.get(b));
            }
        });
        return dist;
    }

    static String distanceText(Double d) {
        return d == null || d == Double.MAX_VALUE ? "" : d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000);
    }

    Response shopList(Store s, Req r, String which) {
        List<Shop> list;
        if (which.equals("like_shoplist")) {
            list = liked(s, r.p("user_id"));
        } else {
            list = new ArrayList<>();
            String name = r.p("shop_name").trim();
            int level = r.i("level", 1), cls = r.i("class_id", 1);
            for (Shop x : approved(s)) {
                if (which.equals("select_shop") && !x.shop_name.contains(name)) continue;
                if (which.equals("class_shoplist") && (level == 2 ? x.class_two : x.class_one) != cls) continue;
                list.add(x);
            }
        }
        Map<Shop, Double> dist = which.equals("select_shop") ? new HashMap<Shop, Double>()
                : which.equals("like_shoplist") ? byDistance(r, new ArrayList<>(list)) : byDistance(r, list);
        List<Object> out = new ArrayList<>();
        for (Shop x : page(list, r.i("page", 0))) out.add(shopItem(s, x, distanceText(dist.get(x))));
        return ok("ok", m("count", list.size(), "all_shop", out));
    }

    Response allClass(Store s) {
        List<Object> out = new ArrayList<>();
        for (Category c : s.classes) {
            List<Object> two = new ArrayList<>();
            for (Category t : c.class_two) two.add(m("id", t.id, "class_name", t.class_name, "level", 2, "classUrl", s.abs(t.classUrl)));
            out.add(m("id", c.id, "class_name", c.class_name, "classUrl", s.abs(c.classUrl), "class_two", two));
        }
        return ok("ok", out);
    }

    Response shopDetails(Store s, Req r) {
        Shop x = s.shop(r.i("shop_id", -1));
        if (x == null) return ok("店铺不存在", null);
        Map<String, Object> info = m("shop_id", x.shop_id, "shop_name", x.shop_name, "shop_headUrl", s.abs(x.shop_headUrl),
                "star", s.star(x), "goodsnums", s.goodsOf(x.shop_id).size(), "classname", s.className(x.class_two),
                "location_address", x.location_address, "start_time", x.start_time, "end_time", x.end_time,
                "user_id", x.user_id, "lat", x.lat, "lng", x.lng, "detail", x.detail);
        List<Object> goods = new ArrayList<>(), coupons = new ArrayList<>();
        for (Goods g : s.goodsOf(x.shop_id)) {
            goods.add(m("goods_id", g.goods_id, "goods_name", g.goods_name, "shop_price", g.shop_price,
                    "original_img", s.abs(g.original_img), "give_comment", g.give_comment, "sales_sum", g.sales_sum));
        }
        for (Coupon c : s.claimable(x.shop_id)) coupons.add(m("id", c.id, "money", c.money, "condition", c.condition));
        return ok("ok", m("shop_info", info, "goods", goods, "coupon", coupons));
    }

    Response claimCoupon(Store s, Req r) {
        String me = r.p("user_id");
        if (s.user(me) == null) return err(404, "用户不存在");
        Coupon c = s.coupon(r.i("cou_id", -1));
        if (c == null || c.shop_id != r.i("shop_id", -1)) return err(404, "优惠券不存在");
        for (UserCoupon uc : s.user_coupons) if (uc.cou_id == c.id && uc.user_id.equals(me)) return err(409, "已领取过该优惠券");
        if (s.expired(c)) return err(400, "优惠券已过期");
        if (c.stock <= 0) return err(400, "优惠券已领完");
        c.stock--;
        UserCoupon uc = new UserCoupon();
        uc.cid = (int) ++s.seq;
        uc.cou_id = c.id;
        uc.user_id = me;
        s.user_coupons.add(uc);
        return ok("领取成功", null);
    }

    Response shopImages(Store s, Req r, boolean front) {
        Shop x = s.shop(r.i("shop_id", -1));
        if (x == null) return err(404, "店铺不存在");
        List<Object> out = new ArrayList<>();
        for (String p : front ? x.mendian : x.diannei) out.add(Collections.singletonList(s.abs(p)));
        return ok("ok", out);
    }

    Response businessCard(Store s, Req r) {
        Shop x = s.shopOf(r.p("user_id"));
        if (x == null || x.status != 3 || r.p("user_id").isEmpty()) return ok("该用户暂无名片", null);
        return ok("ok", m("shop_img", s.abs(x.shop_headUrl), "real_name", x.real_name, "shop_name", x.shop_name,
                "class_name", s.className(x.class_two), "address", x.location_address, "phone", x.phone_num));
    }

    Response goodsDetail(Store s, Req r) {
        Goods g = s.goods(r.i("goods_id", -1));
        if (g == null || s.shop(g.shop_id) == null) return err(404, "商品不存在");
        List<Object> cs = new ArrayList<>();
        double sum = 0;
        for (GoodsComment c : s.commentsOf(g.goods_id)) {
            sum += c.goods_rank;
            cs.add(m("user_head_img", s.avatar(c.user_id), "nickname", s.nick(c.user_id), "content", c.content,
                    "time", c.time, "goods_rank", c.goods_rank));
        }
        Map<String, Object> info = m("goods_id", g.goods_id, "goods_name", g.goods_name, "shop_price", g.shop_price,
                "original_img", s.abs(g.original_img), "sales_sum", g.sales_sum, "goods_remark", g.goods_remark,
                "all_images", s.abs(g.all_images), "shop_id", g.shop_id);
        double star = cs.isEmpty() ? 0 : Math.round(sum / cs.size() * 10) / 10.0;
        return ok("ok", m("goods_info", info, "comment_num", "" + cs.size(), "star", star, "comment", cs));
    }

    // ---- coupons, orders, payment ----

    Response chooseCoupon(Store s, Req r) {
        String me = r.p("user_id");
        Double amount = dbl(r.p("condition"));
        if (s.user(me) == null) return err(404, "用户不存在");
        if (amount == null) return err(400, "金额错误");
        int shopId = r.i("shop_id", -1);
        List<Object> out = new ArrayList<>();
        for (UserCoupon uc : s.user_coupons) {
            Coupon c = s.usable(me, uc.cid, shopId, amount);
            if (c != null) out.add(m("cid", uc.cid, "money", c.money, "condition", c.condition));
        }
        return ok("ok", out);
    }

    /** Shared by check_order and add_order: goods, quantity and the chosen coupon, or an error answer. */
    Object quote(Store s, Req r, String couponParam) {
        String me = r.p("user_id");
        if (s.user(me) == null) return err(404, "用户不存在");
        Goods g = s.goods(r.i("goods_id", -1));
        if (g == null || s.shop(g.shop_id) == null) return err(404, "商品不存在");
        int num = r.i("num", 0);
        if (num < 1) return err(400, "购买数量至少为1");
        double total = round2(Double.parseDouble(g.shop_price) * num);
        String cid = r.p(couponParam).trim();
        Coupon c = null;
        if (!cid.isEmpty() && !cid.equals("null") && !cid.equals("0")) {
            try {
                c = s.usable(me, Integer.parseInt(cid), g.shop_id, total);
            } catch (NumberFormatException e) {
                c = null;
            }
            if (c == null) return err(400, "优惠券不可用");
        }
        return new Object[]{g, num, total, c};
    }

    Response checkOrder(Store s, Req r) {
        Object q = quote(s, r, "cou_id");
        if (q instanceof Response) return (Response) q;
        Object[] v = (Object[]) q;
        Goods g = (Goods) v[0];
        double total = (Double) v[2];
        Coupon c = (Coupon) v[3];
        double pay = Math.max(0, round2(total - (c == null ? 0 : c.money)));
        int usable = 0;
        for (UserCoupon uc : s.user_coupons) if (s.usable(r.p("user_id"), uc.cid, g.shop_id, total) != null) usable++;
        String text = c != null ? "满" + c.condition + "减" + money(c.money) : usable > 0 ? usable + "张可用" : "";
        return ok("ok", m("goods_id", g.goods_id, "shop_id", g.shop_id, "goods_name", g.goods_name, "shop_price", g.shop_price,
                "zong_price", total, "last_price", total, "give_bai", Math.floor(pay / 10), "counpn", text));
    }

    Response addOrder(Store s, Req r) {
        Object q = quote(s, r, "cid");
        if (q instanceof Response) return (Response) q;
        Object[] v = (Object[]) q;
        Goods g = (Goods) v[0];
        Coupon c = (Coupon) v[3];
        Order o = new Order();
        o.order_id = Store.now("yyyyMMdd") + String.format("%06d", s.orders.size() + 1);
        while (s.order(o.order_id) != null) o.order_id = "" + (Long.parseLong(o.order_id) + 1);
        o.user_id = r.p("user_id");
        o.goods_id = g.goods_id;
        o.num = (Integer) v[1];
        o.amount = Math.max(0, round2((Double) v[2] - (c == null ? 0 : c.money)));
        o.phone = r.p("phone");
        o.time = Store.now("yyyy-MM-dd HH:mm:ss");
        if (c != null) {
            o.cid = Integer.parseInt(r.p("cid").trim());
            for (UserCoupon uc : s.user_coupons) if (uc.cid == o.cid) uc.used = true;
        }
        s.orders.add(o);
        return ok("下单成功", o.order_id);
    }

    Response orderList(Store s, Req r) {
        String me = r.p("user_id");
        if (s.user(me) == null) return err(404, "用户不存在");
        int status = r.i("fenli", -1);
        List<Object> out = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            Order o = s.orders.get(i);
            if (!o.user_id.equals(me) || (status != -1 && o.order_status != status)) continue;
            Goods g = s.goods(o.goods_id);
            Shop x = g == null ? null : s.shop(g.shop_id);
            out.add(m("order_id", o.order_id, "goods_id", o.goods_id, "shop_name", x == null ? "" : x.shop_name,
                    "goods_name", g == null ? "" : g.goods_name, "num", o.num, "goods_price", g == null ? "" : g.shop_price,
                    "image", g == null ? "" : s.abs(g.original_img), "order_status", o.order_status, "amount", String.format("%.2f", o.amount)));
        }
        return ok("ok", out);
    }

    String randomId(int n) {
        String a = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(a.charAt(random.nextInt(a.length())));
        return b.toString();
    }

    Response pay(Store s, Req r) {
        String channel = r.p("pay_type");
        if (!channel.equals("alipay") && !channel.equals("wx") && !channel.equals("upacp")) return err(400, "不支持的支付方式");
        Order o = s.order(r.p("order_id"));
        if (o == null) return err(404, "订单不存在");
        if (o.order_status != 0) return err(409, "订单已支付或不可支付");
        Goods g = s.goods(o.goods_id);
        String id = "ch_" + randomId(24), name = g == null ? "商品" : g.goods_name;
        long amount = Math.round(o.amount * 100);
        Map<String, Object> cred;
        if (channel.equals("alipay")) {
            // The order string carries only the order number, subject and total fee. It has no
            // signature fields, which Alipay's own order strings include.
            cred = m("orderInfo", "out_trade_no=\"" + o.order_id + "\"&subject=\"" + name + "\"&total_fee=\"" + String.format("%.2f", o.amount) + "\"");
        } else if (channel.equals("wx")) {
            // The appId and partnerId are fixed values. The sign is random characters rather than
            // a signature computed over the other fields, as WeChat Pay's is.
            cred = m("appId", "wx_stub", "partnerId", "1000000000", "prepayId", "wx" + randomId(28), "nonceStr", randomId(32),
                    "timeStamp", System.currentTimeMillis() / 1000, "packageValue", "Sign=WXPay", "sign", randomId(32));
        } else {
            // The tn is built from the clock and a few random digits here, not issued by the
            // UnionPay payment network.
            cred = m("tn", "" + System.currentTimeMillis() + random.nextInt(1000), "mode", "01");
        }
        Map<String, Object> credential = m("object", "credential");
        credential.put(channel, cred);
        Map<String, Object> charge = m("id", id, "object", "charge", "created", System.currentTimeMillis() / 1000, "livemode", false,
                "paid", false, "refunded", false, "app", "app_backend_stub", "channel", channel, "order_no", o.order_id,
                "client_ip", "127.0.0.1", "amount", amount, "amount_settle", amount, "currency", "cny", "subject", name,
                "body", name + " x" + o.num, "time_paid", null, "time_expire", System.currentTimeMillis() / 1000 + 7200,
                "transaction_no", null, "amount_refunded", 0, "failure_code", null, "failure_msg", null,
                "metadata", m("webhook", "http://admin.mall.example/api/pay/webhooks"), "credential", credential,
                "description", null);
        s.charges.put(id, o.order_id);
        return ok("ok", charge);
    }

    /** Ping++ webhook stand-in: a JSON event {"type":"charge.succeeded","data":{"object":{"id":"ch_..."}}} (or form id=ch_...). */
    Response webhook(Store s, Req r) {
        String chargeId = r.p("id"), type = "charge.succeeded";
        String body = r.files.get("postData");
        // The event is accepted as given, with no signature on the request checked. The real
        // payment service signs its webhook calls so the receiver can verify them.
        if (body != null && body.trim().startsWith("{")) {
            JsonObject ev = GSON.fromJson(body, JsonObject.class);
            type = ev.has("type") ? ev.get("type").getAsString() : "";
            JsonObject obj = ev.getAsJsonObject("data").getAsJsonObject("object");
            chargeId = obj.get("id").getAsString();
        }
        String orderId = s.charges.get(chargeId);
        if (orderId == null) return err(404, "支付单不存在");
        if (!type.equals("charge.succeeded")) return ok("已忽略", null);
        Order o = s.order(orderId);
        if (o.order_status == 0) {
            o.order_status = 1;
            Goods g = s.goods(o.goods_id);
            if (g != null) {
                g.sales_sum += o.num;
                Shop x = s.shop(g.shop_id);
                if (x != null) x.shoping_num++;
            }
            User u = s.user(o.user_id);
            if (u != null) s.addItem(u, "白钻", (int) Math.floor(o.amount / 10));
        }
        return ok("ok", m("order_id", o.order_id, "order_status", o.order_status));
    }

    // ---- shop application and invitations ----

    Response judgeJoin(Store s, Req r) {
        if (s.user(r.p("user_id")) == null) return err(404, "用户不存在");
        Shop x = s.shopOf(r.p("user_id"));
        return ok("ok", m("status", x == null ? 0 : x.status));
    }

    boolean stored(Store s, String path) {
        return !path.isEmpty() && s.file(path) != null;
    }

    Response shopJoin(Store s, Req r) {
        String me = r.p("user_id");
        if (s.user(me) == null) return err(404, "用户不存在");
        Shop x = s.shopOf(me);
        if (x != null && x.status == 3) return err(409, "您已开通店铺");
        if (r.p("shop_name").trim().isEmpty()) return err(400, "请输入店铺名称");
        if (!stored(s, r.p("shop_headUrl"))) return err(400, "请上传店铺Logo");
        if (r.p("real_name").trim().isEmpty()) return err(400, "请输入负责人姓名");
        if (r.p("phone_num").trim().isEmpty()) return err(400, "请输入服务热线");
        Category one = s.category(r.i("class_one", -1));
        boolean pairOk = false;
        if (one != null) for (Category t : one.class_two) if (t.id == r.i("class_two", -1)) pairOk = true;
        if (!pairOk) return err(400, "请选择行业分类");
        if (r.p("provinceID").isEmpty()) return err(400, "请选择所在区域");
        if (r.p("location_address").trim().isEmpty()) return err(400, "请选输入详细地址");
        if (dbl(r.p("lat")) == null || dbl(r.p("lng")) == null) return err(400, "请确定店铺坐标");
        if (!r.p("start_time").matches("([01]\\d|2[0-3]):[0-5]\\d")) return err(400, "请选择营业开始时间");
        if (!r.p("end_time").matches("([01]\\d|2[0-3]):[0-5]\\d")) return err(400, "请选择营业结束时间");
        String detail = r.p("detail").trim();
        if (detail.isEmpty()) return err(400, "请输入商家信息");
        if (detail.length() > 30) return err(400, "商家信息不能超过30字");
        if (!stored(s, r.p("licenseUrl"))) return err(400, "上传营业执照");
        if (r.p("license_name").trim().isEmpty()) return err(400, "请输入营业执照名称");
        for (String k : new String[]{"shouquan", "xuke", "qita"}) {
            if (!r.p(k).isEmpty() && !stored(s, r.p(k))) return err(400, "图片不存在，请重新上传");
        }
        if (!stored(s, r.p("frontUrl"))) return err(400, "请上传身份证正面照");
        if (!stored(s, r.p("rearUrl"))) return err(400, "请上传身份证反面照");
        if (!stored(s, r.p("handUrl"))) return err(400, "请上传身份证手持照");
        if (x == null) {
            x = new Shop();
            int id = 0;
            for (Shop o : s.shops) id = Math.max(id, o.shop_id);
            x.shop_id = id + 1;
            x.user_id = me;
            s.shops.add(x);
        }
        x.status = 1;
        x.shop_name = r.p("shop_name").trim();
        x.shop_headUrl = r.p("shop_headUrl");
        x.real_name = r.p("real_name").trim();
        x.phone_num = r.p("phone_num").trim();
        x.class_one = r.i("class_one", 0);
        x.class_two = r.i("class_two", 0);
        x.provinceID = r.p("provinceID");
        x.cityID = r.p("cityID");
        x.areaID = r.p("areaID");
        x.location_address = r.p("location_address").trim();
        x.lat = r.p("lat").trim();
        x.lng = r.p("lng").trim();
        x.start_time = r.p("start_time");
        x.end_time = r.p("end_time");
        x.detail = detail;
        x.licenseUrl = r.p("licenseUrl");
        x.license_name = r.p("license_name").trim();
        x.shouquan = r.p("shouquan");
        x.xuke = r.p("xuke");
        x.qita = r.p("qita");
        x.frontUrl = r.p("frontUrl");
        x.rearUrl = r.p("rearUrl");
        x.handUrl = r.p("handUrl");
        return ok("提交成功", null);
    }

    Response shopJoin2(Store s, Req r) {
        Shop x = s.shopOf(r.p("user_id"));
        if (x == null) return err(400, "请先填写店铺基本信息");
        if (x.status == 3) return err(409, "店铺已开通");
        List<String> mendian = r.p("mendian").trim().isEmpty() ? new ArrayList<String>() : jsonStrings(r.p("mendian"));
        List<String> diannei = jsonStrings(r.p("diannei"));
        if (mendian == null || mendian.size() > 3) return err(400, "门店图片最多三张");
        if (diannei == null || diannei.size() < 2) return err(400, "请至少上传两张店内环境图片");
        if (diannei.size() > 30) return err(400, "店内环境图片最多30张");
        List<String> all = new ArrayList<>(mendian);
        all.addAll(diannei);
        for (String k : new String[]{"gongzhonghao", "xiaochengxu"}) if (!r.p(k).isEmpty()) all.add(r.p(k));
        for (String p : all) if (!stored(s, p)) return err(400, "图片不存在，请重新上传");
        x.shop_lei = r.p("shop_lei").equals("2") ? 2 : 1;
        x.fuwufei = r.p("fuwufei");
        x.zhifubao = r.p("zhifubao");
        x.weixin = r.p("weixin");
        x.yinhangka = r.p("yinhangka");
        x.gongzhonghao = r.p("gongzhonghao");
        x.xiaochengxu = r.p("xiaochengxu");
        x.mendian = mendian;
        x.diannei = diannei;
        x.status = 2;
        return ok("提交成功，等待审核", null);
    }

    /** Review desk (not called by the app): approves the user's application under review, the shop goes live. */
    Response approve(Store s, Req r) {
        Shop x = s.shopOf(r.p("user_id"));
        if (x == null || x.status != 2) return err(404, "没有待审核的申请");
        x.status = 3;
        return ok("审核通过", m("shop_id", x.shop_id));
    }

    Response checkShop(Store s, Req r) {
        Shop x = s.shopOf(r.p("user_id"));
        if (x == null || x.status != 3 || r.p("user_id").isEmpty()) return err(404, "尚未开通店铺");
        return ok("ok", x.shop_id);
    }

    Response bindShop(Store s, Req r) {
        String me = r.p("user_id");
        Shop x = s.shop(r.i("shop_id", -1));
        if (x == null) return err(404, "店铺不存在");
        if (s.user(me) == null) return err(404, "用户不存在");
        if (x.user_id.equals(me)) return err(400, "不能绑定自己的店铺");
        for (Binding b : s.bindings) {
            if (b.user_id.equals(me)) return err(409, b.shop_id == x.shop_id ? "您已绑定该店铺" : "您已绑定其他店铺");
        }
        Binding b = new Binding();
        b.shop_id = x.shop_id;
        b.user_id = me;
        b.date = Store.now("yyyy-MM-dd");
        s.bindings.add(b);
        return ok("绑定成功", null);
    }

    Response invitedUsers(Store s, Req r) {
        Shop x = s.shopOf(r.p("user_id"));
        if (x == null || x.status != 3 || r.p("user_id").isEmpty()) return err(404, "尚未开通店铺");
        String today = Store.now("yyyy-MM-dd");
        int t = 0, all = 0;
        List<Object> list = new ArrayList<>();
        for (Binding b : s.bindings) {
            if (b.shop_id != x.shop_id) continue;
            all++;
            if (today.equals(b.date)) t++;
            int count = 0;   // users this user brought in with the invite code
            for (User u : s.users) if (b.user_id.equals(u.invited_by)) count++;
            list.add(m("nickname", s.nick(b.user_id), "count", count, "imgUrl", s.avatar(b.user_id), "date", b.date));
        }
        return ok("ok", m("today", t, "all", all, "list", list));
    }

    // ---- uploads ----

    static String imageType(File f) throws IOException {
        byte[] h = new byte[12];
        try (FileInputStream in = new FileInputStream(f)) {
            if (in.read(h) < 12) return null;
        }
        if ((h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') return "png";
        if ((h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8) return "jpg";
        if (h[0] == 'G' && h[1] == 'I' && h[2] == 'F') return "gif";
        if (h[0] == 'R' && h[1] == 'I' && h[8] == 'W' && h[9] == 'E') return "webp";
        if (h[0] == 'B' && h[1] == 'M') return "bmp";
        return null;
    }

    Response upload(Store s, Req r, boolean relative, boolean many) throws IOException {
        String part = many ? "file[]" : "image";
        List<String> temps = new ArrayList<>();   // NanoHTTPD names repeated file parts "file[]", "file[]1", "file[]2", ...
        if (r.files.containsKey(part)) temps.add(r.files.get(part));
        for (int i = 1; many && i <= r.files.size(); i++) if (r.files.containsKey(part + i)) temps.add(r.files.get(part + i));
        if (temps.isEmpty()) return err(400, "请选择图片");
        String kind = relative ? (many ? "shop" : "join") : (many ? "post" : "avatar");
        String day = Store.now("yyyyMMdd");
        List<String> urls = new ArrayList<>();
        for (String t : temps) {
            String ext = imageType(new File(t));
            if (ext == null) return err(400, "请上传图片文件");
            String path = "/uploads/" + kind + "/" + day + "/" + randomId(12).toLowerCase() + "." + ext;
            File dest = new File(s.uploadDir, path.substring(9));
            dest.getParentFile().mkdirs();
            Files.copy(new File(t).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            urls.add(relative ? path : s.abs(path));
        }
        return ok("上传成功", many ? urls : urls.get(0));
    }

    // ---- wallet ----

    Response bankList(Store s) {
        List<Object> out = new ArrayList<>();
        for (Bank b : s.banks) out.add(m("y_id", b.y_id, "name", b.name));
        return ok("ok", out);
    }

    Bank bank(Store s, int id) {
        for (Bank b : s.banks) if (b.y_id == id) return b;
        return null;
    }

    Response addCard(Store s, Req r) {
        String me = r.p("user_id"), name = r.p("name").trim(), card = r.p("card").trim().replace(" ", "");
        if (s.user(me) == null) return err(404, "用户不存在");
        if (name.length() < 2) return err(400, "请输入正确的姓名");
        if (bank(s, r.i("yinhang", 0)) == null) return err(400, "请选择银行");
        if (!card.matches("\\d{16,19}")) return err(400, "请输入正确的银行卡号");
        for (Card c : s.cards) if (c.card.equals(card)) return err(409, "该银行卡已绑定");
        Card c = new Card();
        c.user_id = me;
        c.name = name;
        c.yinhang = r.i("yinhang", 0);
        c.card = card;
        s.cards.add(c);
        return ok("添加成功", null);
    }

    Response userCards(Store s, Req r) {
        if (s.user(r.p("user_id")) == null) return err(404, "用户不存在");
        List<Object> out = new ArrayList<>();
        for (Card c : s.cards) {
            Bank b = bank(s, c.yinhang);
            if (c.user_id.equals(r.p("user_id"))) out.add(m("bank_name", b == null ? "" : b.name, "card", c.card, "name", c.name));
        }
        return ok("ok", out);
    }

    /** 10 白钻 make 1 红钻; number = 红钻 wanted. */
    Response merge(Store s, Req r) {
        User u = s.user(r.p("user_id"));
        if (u == null) return err(404, "用户不存在");
        int n = r.i("number", 0);
        if (n <= 0) return err(400, "请输入正确的数量");
        if (s.item(u, "白钻") < n * 10) return err(400, "白钻不足，合成1个红钻需要10个白钻");
        s.addItem(u, "白钻", -n * 10);
        s.addItem(u, "红钻", n);
        return ok("合成成功", null);
    }

    Response items(Store s, Req r) {
        User u = s.user(r.p("userId"));
        if (u == null) return err(404, "用户不存在");
        List<Object> out = new ArrayList<>();
        for (String t : new String[]{"白钻", "红钻", "融际币"}) out.add(m("title", t, "number", s.item(u, t)));
        return ok("ok", page(out, r.i("page", -1)));
    }

    // ---- regions ----

    Response provinces(Store s) {
        List<Object> out = new ArrayList<>();
        for (Province p : s.provinces) out.add(m("provinceID", p.provinceID, "province", p.province));
        return ok("ok", out);
    }

    Response provinceSon(Store s, Req r) {
        String parent = r.p("provinceID");
        List<Object> out = new ArrayList<>();
        for (Province p : s.provinces) {
            for (City c : p.cities) {
                if (r.p("level").equals("2")) {
                    if (c.cityID.equals(parent)) for (Area a : c.areas) out.add(m("areaID", a.areaID, "area", a.area));
                } else if (p.provinceID.equals(parent)) {
                    out.add(m("cityID", c.cityID, "city", c.city));
                }
            }
        }
        return ok("ok", out);
    }
}
