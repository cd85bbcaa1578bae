// Stands in for the book server's content and accounts: books from books.json; users, codes, comments, orders in memory.
package bookserver;

import bookserver.BookServer.Req;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static bookserver.BookServer.m;
import static java.nio.charset.StandardCharsets.UTF_8;

class State {
    interface Route {
        Object answer(Req r);
    }

    /** The salts of BookDetailUtils and UserUtils. */
    static final String BK = "mm5KCK", UK = "YOUR_GU_KEY";
    static final int PAGE = 20, COINS_PER_RMB = 100;
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    static class Data {
        List<Cls> classes;
        List<Book> books;
        Map<String, int[]> ads, hot, hotFav;
        List<String> words;
        Version version;
    }

    static class Version {
        int versionCode;
        String versionName;
    }

    static class Cls {
        int id, sex;
        String name;
    }

    static class Book {
        int id, cls, sex, status, words, click, fav, price, free, vipFrom;
        String name, author, intro, date;
        String[] ch, text;
        transient List<Chap> chapters;
    }

    static class Chap {
        int id, no, vip, words;
        String title, content;
        Book book;
    }

    static class User {
        int id, uFrom, sex, money, give, cmtNote, fbNote, logos;
        String phone = "", pass = "", nick = "", logo = "", openid = "";
        final Set<Integer> bought = new HashSet<>();
    }

    static class Code {
        String code;
        long time;
    }

    static class Comment {
        int id, bid, uid, aid, agree;
        String text, date;
        final Set<Integer> likes = new HashSet<>();
    }

    static class Order {
        int id, uid, rmb, type;
        boolean paid;
        String date;
    }

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    private final String base;
    private final Data data;
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Chap> chapters = new HashMap<>();
    private final Map<String, Integer> words = new LinkedHashMap<>();
    private final Set<String> installs = new HashSet<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> exchanges = new ArrayList<>();
    private final Random random = new Random();
    private int nextUser = 1000, nextComment = 1, nextOrder = 10000;

    State(String base) {
        this.base = base;
        data = load();
        for (Book b : data.books) {
            books.put(b.id, b);
            b.chapters = new ArrayList<>();
            for (int n = 1; n <= b.ch.length; n++) {
                Chap c = new Chap();
                c.id = b.id * 1000 + n;
                c.no = n;
                c.book = b;
                c.vip = b.vipFrom > 0 && n >= b.vipFrom ? 1 : 0;
                c.title = "第" + n + "章 " + b.ch[n - 1];
                StringBuilder s = new StringBuilder();
                for (int r = 0; r < 6; r++)
                    for (int i = 0; i < b.text.length; i++) s.append("\u3000\u3000").append(b.text[(i + n + r) % b.text.length]).append('\n');
                c.content = s.toString();
                c.words = c.content.replaceAll("\\s", "").length();
                b.chapters.add(c);
                chapters.put(c.id, c);
            }
        }
        // Search words start with fixed counts rather than a real search history: with three words
        // they get 30, 20 and 10, and booklist/get adds one for each search.
        for (int i = 0; i < data.words.size(); i++) words.put(data.words.get(i), (data.words.size() - i) * 10);
        routes();
    }

    private static Data load() {
        String p = System.getProperty("bookserver.data");
        Path path = Paths.get(p != null ? p : "stubs/server/books.json");
        try (Reader in = Files.exists(path) ? Files.newBufferedReader(path, UTF_8)
                : new InputStreamReader(State.class.getResourceAsStream("/books.json"), UTF_8)) {
            return BookServer.GSON.fromJson(in, Data.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("books.json not found (cwd or -Dbookserver.data)", e);
        }
    }

    private void routes() {
        // --- start-up, store and lists (no signature) ---
        routes.put("az/inst", r -> {
            installs.add(r.s("mc"));
            return ok(0, null);
        });
        routes.put("az/logi", r -> installs.contains(r.s("mc")) ? m("errStatus", 0) : err(10));
        routes.put("apptools/version", r -> m("versionCode", data.version.versionCode, "versionName", data.version.versionName,
                "url", base + "apptools/app.apk"));
        routes.put("apptools/bookupdate.aspx", r -> {
            List<Object> out = new ArrayList<>();
            for (String t : r.s("b").split("[,;|\\s]+")) {
                Book b = books.get(leadingInt(t));
                if (b == null) continue;
                Chap last = last(b);
                out.add(m("BId", b.id, "LastCid", last.id, "LastChapterTitle", last.title, "Status", b.status, "TotalChapter", b.chapters.size()));
            }
            return m("data", out);
        });
        // an index ad is a class: the store opens that class's book list
        routes.put("indexad", r -> m("adList", Arrays.stream(data.ads.getOrDefault(r.s("ac"), data.ads.get("10")))
                .mapToObj(id -> data.classes.stream().filter(c -> c.id == id).findFirst().get())
                .map(c -> m("cId", c.id, "imgUrl", base + "img/upload/ad/" + c.id + ".jpg", "cName", c.name)).collect(Collectors.toList())));
        routes.put("GetHotBook", r -> m("rows", ids(data.hot, r.s("sex"), "0").stream()
                .map(b -> m("BId", b.id, "Name", b.name, "ImgUrl", base + "img/upload/hot/" + b.id + ".jpg")).collect(Collectors.toList())));
        routes.put("GetHotBookCase", r -> m("rows", ids(data.hotFav, r.s("sex"), "0").stream()
                .map(b -> m("BId", b.id, "Name", b.name, "ImgUrl", base + "img/upload/hot/" + b.id + ".jpg", "Fav", b.fav)).collect(Collectors.toList())));
        routes.put("bookcmt/getk", r -> m("rows", words.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10)
                .map(e -> m("Key", e.getKey(), "Value", e.getValue())).collect(Collectors.toList())));
        routes.put("bookclass/get", r -> m("rows", data.classes.stream().map(c -> m("ClassId", c.id, "ClassName", c.name, "Sex", c.sex,
                "BookCount", books.values().stream().filter(b -> b.cls == c.id).count())).collect(Collectors.toList())));
        routes.put("GetFreeBook", r -> {
            int sex = r.i("sex"), total = r.i("total");
            return m("rows", items(books.values().stream().filter(b -> b.free == 1 && (sex != 1 && sex != 2 || b.sex == sex))
                    .limit(total > 0 ? total : Long.MAX_VALUE).collect(Collectors.toList())));
        });
        routes.put("booklist/get", this::bookList);
        routes.put("bookrankinfo/getbook", r -> m("rows", ranked(page(rank(r.i("sc")), r.i("pg"), PAGE), (r.i("pg") < 1 ? 0 : r.i("pg") - 1) * PAGE)));
        routes.put("bookrankinfo/get", r -> {
            String[] names = {"男生人气榜", "男生热门榜", "男生完结榜", "女生人气榜", "女生热门榜", "女生完结榜"};
            List<Object> rows = new ArrayList<>();
            for (int i = 1; i <= 6; i++) rows.add(m("RankId", i, "RankName", names[i - 1], "Books", ranked(page(rank(i), 1, 3), 0)));
            return m("rows", rows);
        });
        routes.put("bookcmt/get", this::recommend);
        // --- book, chapters, purchase, comments ---
        routes.put("book", this::book);
        routes.put("bookchapter/chapterlist", r -> {
            Book b = books.get(r.i("bid"));
            if (!r.signed(r.i("bid") + BK + r.i("page"))) return err(1);
            if (b == null) return err(101);
            List<Chap> l = new ArrayList<>(b.chapters);
            if (r.i("rank") == 1) Collections.reverse(l);
            return m("totalCount", l.size(), "rows", page(l, r.i("page"), r.i("pagesize")).stream()
                    .map(c -> m("Id", c.id, "Title", c.title, "Vip", c.vip, "Words", c.words)).collect(Collectors.toList()));
        });
        routes.put("chapterdetail", r -> chapter(r, r.signed(r.i("cid") + BK + r.i("u")), false));
        routes.put("bookingchapter", r -> chapter(r, r.signed(r.i("cid") + BK + r.i("u") + r.i("c")), true));
        routes.put("batchbooking", this::batch);
        routes.put("commentlist", this::commentList);
        routes.put("newcomment", this::newComment);
        routes.put("prise", r -> {
            int u = r.i("u");
            if (!r.signed(u + UK + r.i("a"))) return err(1);
            Object e = needUser(u);
            if (e != null) return e;
            Comment c = comments.stream().filter(x -> x.id == r.i("a")).findFirst().orElse(null);
            if (c == null) return err(101);
            if (!c.likes.add(u)) return err(20);
            c.agree++;
            note(c.uid, u);
            return ok(c.agree, null);
        });
        // --- accounts ---
        routes.put("createnew", r -> {
            if (!r.signed(r.s("mc") + UK)) return err(1);
            User us = newUser(10);
            us.sex = r.i("sex");
            return ok(us.id, null);
        });
        routes.put("reguser", r -> {
            String phone = r.s("uphone");
            if (!r.signed(phone + UK + r.s("mc"))) return err(1);
            if (!phone.matches("1\\d{10}")) return err(17);
            if (byPhone(phone) != null) return err(9);
            if (r.s("upass").isEmpty()) return err(24);
            User us = newUser(1);
            us.phone = phone;
            us.pass = r.s("upass");
            return ok(us.id, null);
        });
        routes.put("loginnew", this::loginPhone);
        routes.put("bindmobile", this::bindMobile);
        routes.put("loginbypass", r -> {
            if (!r.signed(r.s("upass") + UK + r.s("mc"))) return err(1);
            User us = users.values().stream().filter(x -> x.phone.equals(r.s("uname")) || uName(x).equals(r.s("uname"))).findFirst().orElse(null);
            if (us == null) return err(8);
            if (us.pass.isEmpty() || !us.pass.equals(r.s("upass"))) return err(26);
            return info(us);
        });
        routes.put("loginqq", r -> social(r, 2));
        routes.put("loginwb", r -> social(r, 3));
        routes.put("loginwx", r -> social(r, 4));
        routes.put("chgpass", r -> {
            if (!r.signed(r.i("u") + UK + r.s("oldp"))) return err(1);
            Object e = needUser(r.i("u"));
            if (e != null) return e;
            User us = users.get(r.i("u"));
            if (!us.pass.equals(r.s("oldp"))) return err(7);
            if (r.s("newp").isEmpty()) return err(24);
            us.pass = r.s("newp");
            return ok(us.id, null);
        });
        routes.put("userinfo", r -> withUser(r, us -> {
            Map<String, Object> m = info(us);
            m.put("niceName", nick(us));
            return m;
        }));
        routes.put("updatenicename", r -> withUser(r, us -> {
            if (r.s("n").isEmpty()) return err(34);
            us.nick = r.s("n");
            return ok(us.id, us.nick);
        }));
        routes.put("apptools/uploadlogo.aspx", r -> withUser(r, us -> {
            if (r.file == null || r.file.length == 0) return err(34);
            String path = "img/head/" + us.id + "_" + (++us.logos) + ".jpg";
            avatars.put(path, r.file);
            us.logo = base + path;
            return ok(us.id, us.logo);
        }));
        routes.put("canceluser", r -> withUser(r, us -> {
            users.remove(us.id);
            return ok(us.id, null);
        }));
        routes.put("getnote", r -> withUser(r, us -> m("cmd", us.cmtNote + us.fbNote, "cmt", us.cmtNote, "fb", us.fbNote)));
        routes.put("clearnote", r -> withUser(r, us -> {
            int c = r.i("c");
            if (c != 2) us.cmtNote = 0;
            if (c != 1) us.fbNote = 0;
            return ok(us.id, null);
        }));
        routes.put("feedback", r -> {
            if (!r.signed(UK + r.s("mc"))) return err(1);
            Object e = needUser(r.i("u"));
            if (e != null) return e;
            if (r.s("detail").isEmpty()) return err(34);
            // no reply until the service desk answers (feedback/reply)
            feedback.add(0, m("Id", feedback.size() + 1, "UId", r.i("u"), "Detail", r.s("detail"), "CreateDate", now()));
            return ok(feedback.size(), null);
        });
        // the service desk's reply to feedback id (its own console's call, not the app's): raises the user's note
        routes.put("feedback/reply", r -> {
            Map<String, Object> f = feedback.stream().filter(x -> x.get("Id").equals(r.i("id"))).findFirst().orElse(null);
            if (f == null) return err(101);
            if (r.s("text").isEmpty()) return err(34);
            f.put("Confirm", r.s("text"));
            f.put("ConfirmDate", now());
            User us = users.get((Integer) f.get("UId"));
            if (us != null) us.fbNote++;
            return ok(r.i("id"), null);
        });
        routes.put("feedbacklist", r -> withUser(r, us -> {
            List<Map<String, Object>> l = feedback.stream().filter(f -> f.get("UId").equals(us.id)).collect(Collectors.toList());
            return m("totalCount", l.size(), "rows", page(l, r.i("page"), r.i("pagesize")));
        }));
        routes.put("getbooking", r -> withUser(r, us -> m("rows", page(exchanges.stream()
                .filter(x -> x.get("uId").equals(us.id)).collect(Collectors.toList()), r.i("page"), r.i("pagesize")))));
        routes.put("getcz", r -> withUser(r, us -> m("rows", page(orders.values().stream().filter(o -> o.paid && o.uid == us.id)
                .sorted((a, b) -> b.id - a.id).map(o -> m("payId", o.type, "payDate", o.date, "payClass", o.type == 1 ? "支付宝" : "微信支付",
                        "payUsedClass", 0, "bookMoney", o.rmb * COINS_PER_RMB, "bookMoneyGive", 0, "comment", "充值" + o.rmb + "元"))
                .collect(Collectors.toList()), r.i("page"), r.i("pagesize")))));
        // --- payment: orders stay pending until pay/notify ---
        routes.put("paystart", r -> pay(r, 1));
        routes.put("GetWXPayInfo", r -> pay(r, 2));
        // Credits the order on any call that names it. The payment SDK stubs always report a
        // cancel, so in this code this route is the only place an order becomes paid.
        routes.put("pay/notify", r -> {
            Order o = orders.get(r.i("order"));
            if (o == null) return err(101);
            User us = users.get(o.uid);
            if (!o.paid && us != null) {
                o.paid = true;
                o.date = now();
                us.money += o.rmb * COINS_PER_RMB;
            }
            return ok(o.id, null);
        });
    }

    // ---------- books ----------

    private Object bookList(Req r) {
        int bc = r.i("bc"), sc = r.i("sc"), wc = r.i("wc"), pc = r.i("pc");
        String key = r.s("skey");
        if (!key.isEmpty()) words.merge(key, 1, Integer::sum);
        Predicate<Book> f = b -> (bc <= 0 || b.cls == bc)
                && (sc == 2 ? b.sex == 1 : sc == 3 ? b.sex == 2 : sc != 4 || b.status == 1)
                && (wc == 1 ? b.words < 300000 : wc == 2 ? b.words >= 300000 && b.words <= 1000000 : wc != 3 || b.words > 1000000)
                && (pc != 1 && pc != 2 || b.status == pc - 1)
                && (key.isEmpty() || b.name.contains(key) || b.author.contains(key));
        return m("rows", items(page(books.values().stream().filter(f)
                .sorted((a, b) -> b.click - a.click).collect(Collectors.toList()), r.i("p"), PAGE)));
    }

    /** Rank lists of RankConstant: 1-3 male, 4-6 female; popularity (clicks), hot (favourites), finished. */
    private List<Book> rank(int sc) {
        int sex = sc >= 1 && sc <= 3 ? 1 : sc >= 4 && sc <= 6 ? 2 : 0, kind = sc >= 1 && sc <= 6 ? (sc - 1) % 3 : 0;
        return books.values().stream().filter(b -> (sex == 0 || b.sex == sex) && (kind != 2 || b.status == 1))
                .sorted((a, b) -> kind == 1 ? b.fav - a.fav : b.click - a.click).collect(Collectors.toList());
    }

    /** bookcmt/get: bs = store tab (BookStoreConstant.SCLASS_*), bn = batch number; 3 books per block (SMLCLASS_* 1-5). */
    private Object recommend(Req r) {
        int bs = r.i("bs"), bn = Math.max(0, r.i("bn"));
        List<Book> pool = books.values().stream().filter(b -> bs == 2 ? b.sex == 1 : bs == 3 ? b.sex == 2 : bs != 4 || b.status == 1)
                .collect(Collectors.toList());
        List<Comparator<Book>> order = List.of((a, b) -> 0, (a, b) -> b.fav - a.fav, (a, b) -> a.click - b.click,
                (a, b) -> b.date.compareTo(a.date), (a, b) -> b.click - a.click);
        List<Object> out = new ArrayList<>();
        int n = pool.size(), per = Math.min(3, n), batches = (n + 2) / 3;
        for (int s = 1; s <= 5; s++) {
            List<Book> l = pool.stream().sorted(order.get(s - 1)).collect(Collectors.toList());
            for (int i = 0; i < per; i++) {
                Map<String, Object> it = item(l.get((bn * 3 + i) % n));
                it.put("SmlClass", s);
                out.add(it);
            }
        }
        return m("data", out, "batchList", n == 0 ? List.of() : List.of(m("BatchNo", bn % batches, "BatchCount", batches)));
    }

    private Object book(Req r) {
        if (!r.signed(r.i("bid") + BK)) return err(1);
        Book b = books.get(r.i("bid"));
        if (b == null) return err(101);
        b.click++;
        List<Book> rel = books.values().stream().filter(x -> x != b)
                .sorted(Comparator.<Book>comparingInt(x -> (x.cls == b.cls ? 2 : 0) + (x.sex == b.sex ? 1 : 0)).reversed()
                        .thenComparing((x, y) -> y.click - x.click)).limit(6).collect(Collectors.toList());
        return m("BId", b.id, "Name", b.name, "Author", b.author, "Introduction", b.intro, "CoverBigUrl", cover(b, "bigcover"),
                "CoverUrl", cover(b, "smlcover"), "BClassName", cls(b), "OnlineDate", b.date, "BookPrice", 0, "Status", b.status,
                "Click", b.click, "Words", b.words, "TotalChapter", b.chapters.size(), "FirstCid", b.chapters.get(0).id,
                "LastCid", last(b).id, "RelateBooks", items(rel));
    }

    /** chapterdetail (buy=false) and bookingchapter (buy=true): the text, the price to pay, or an error. */
    private Object chapter(Req r, boolean signed, boolean buy) {
        if (!signed) return err(1);
        Chap c = chapters.get(r.i("cid"));
        if (c == null || r.i("bid") > 0 && c.book.id != r.i("bid")) return err(11);
        if (c.vip == 0 || c.book.free == 1) return text(c);
        Object e = needUser(r.i("u"));
        if (e != null) return e;
        User us = users.get(r.i("u"));
        if (us.bought.contains(c.id)) return text(c);
        if (!buy) return m("UId", us.id, "CId", c.id, "BId", c.book.id, "Title", c.title, "Words", c.words, "Price", c.book.price,
                "MoneyAvailable", us.money, "MoneyGiveAvailable", us.give);
        if (!spend(us, List.of(c))) return err(6);
        return text(c);
    }

    /** batchbooking: from chapter cid on, tot chapters; c=0 prices the unbought VIP ones, c=1 buys them. */
    private Object batch(Req r) {
        if (!r.signed(r.i("cid") + BK + r.i("u"))) return err(1);
        Object e = needUser(r.i("u"));
        if (e != null) return e;
        User us = users.get(r.i("u"));
        Chap start = chapters.get(r.i("cid"));
        if (start == null || r.i("bid") > 0 && start.book.id != r.i("bid")) return err(11);
        if (r.i("tot") <= 0) return err(34);
        List<Chap> range = start.book.chapters.subList(start.no - 1, Math.min(start.book.chapters.size(), start.no - 1 + r.i("tot")));
        List<Chap> buy = range.stream().filter(c -> c.vip == 1 && c.book.free == 0 && !us.bought.contains(c.id)).collect(Collectors.toList());
        if (buy.isEmpty()) return err(range.stream().anyMatch(c -> c.vip == 1) ? 36 : 35);
        if (r.i("c") == 0) return m("UId", us.id, "CId", start.id, "BId", start.book.id, "Title", start.book.name, "Count", buy.size(),
                "Words", buy.stream().mapToInt(c -> c.words).sum(), "Price", buy.size() * start.book.price,
                "MoneyAvailable", us.money, "MoneyGiveAvailable", us.give);
        return spend(us, buy) ? ok(buy.size(), null) : err(6);
    }

    /** Pays for chapters, gift coins first; false (nothing changed) when the balance is too low. */
    private boolean spend(User us, List<Chap> l) {
        int price = l.size() * l.get(0).book.price;
        if (us.money + us.give < price) return false;
        for (Chap c : l) {
            int p = c.book.price, g = Math.min(us.give, p);
            us.give -= g;
            us.money -= p - g;
            us.bought.add(c.id);
            exchanges.add(0, m("uId", us.id, "bId", c.book.id, "bookName", c.book.name, "chapterName", c.title,
                    "bookMoney", p - g, "bookMoneyGive", g, "bookDate", now()));
        }
        return true;
    }

    private Map<String, Object> text(Chap c) {
        List<Chap> l = c.book.chapters;
        return m("Id", c.id, "BId", c.book.id, "Title", c.title, "PreChapterId", c.no > 1 ? l.get(c.no - 2).id : 0,
                "NextChapterId", c.no < l.size() ? l.get(c.no).id : 0, "Vip", c.vip, "NoBooking", c.vip == 1 && c.book.free == 1 ? 1 : 0,
                "Words", c.words, "Content", c.content);
    }

    // ---------- comments ----------

    /** A book's comments (bid > 0; signed as BookDetailUtils or UserUtils does) or, with bid 0, the user's own. */
    private Object commentList(Req r) {
        int bid = r.i("bid"), u = r.i("u");
        if (!r.signed(bid + BK + "0") && !r.signed(bid + UK + u)) return err(1);
        if (bid <= 0) {
            Object e = needUser(u);
            if (e != null) return e;
        } else if (!books.containsKey(bid)) return err(101);
        List<Comment> l = comments.stream().filter(c -> bid > 0 ? c.bid == bid : c.uid == u).collect(Collectors.toList());
        return m("totalCount", l.size(), "commentList", page(l, r.i("page"), r.i("pagesize")).stream().map(c -> {
            User us = users.get(c.uid);
            return m("id", c.id, "BId", c.bid, "BookName", books.get(c.bid).name, "UId", c.uid, "UserName", us == null ? "已注销用户" : nick(us),
                    "LogoUrl", us == null ? "" : us.logo, "Comments", c.text, "CreateDate", c.date, "AgreeTotal", c.agree, "AId", c.aid);
        }).collect(Collectors.toList()));
    }

    private Object newComment(Req r) {
        int u = r.i("u"), bid = r.i("bid"), aid = r.i("aid");
        if (!r.signed(bid + UK + u)) return err(1);
        Object e = needUser(u);
        if (e != null) return e;
        if (!books.containsKey(bid)) return err(101);
        if (r.s("comments").isEmpty()) return err(34);
        Comment parent = comments.stream().filter(x -> x.id == aid).findFirst().orElse(null);
        if (aid > 0 && parent == null) return err(101);
        Comment c = new Comment();
        c.id = nextComment++;
        c.bid = bid;
        c.uid = u;
        c.aid = aid;
        c.text = r.s("comments");
        c.date = now();
        comments.add(0, c);
        if (parent != null) note(parent.uid, u);
        return ok(c.id, null);
    }

    /** A like or reply on someone else's comment raises its writer's comment notes (getnote). */
    private void note(int owner, int from) {
        User us = users.get(owner);
        if (us != null && owner != from) us.cmtNote++;
    }

    // ---------- accounts ----------

    /** loginnew: without ccode an SMS code is made; with it, the phone's user (or the caller's guest, or a new one) signs in. */
    private Object loginPhone(Req r) {
        String phone = r.s("uname");
        if (!r.signed(phone + UK + r.s("mc"))) return err(1);
        if (!phone.matches("1\\d{10}")) return err(17);
        if (r.s("ccode").isEmpty()) return sms(phone);
        Object e = checkCode(phone, r.s("ccode"));
        if (e != null) return e;
        User us = byPhone(phone);
        if (us == null) {
            us = users.get(r.i("u"));
            if (us == null || !us.phone.isEmpty()) us = newUser(1);
            us.phone = phone;
        }
        return info(us);
    }

    /** bindmobile: checks first, then without ccode an SMS code is made; with it the phone is bound to user u. */
    private Object bindMobile(Req r) {
        String phone = r.s("uname");
        if (!r.signed(phone + UK + r.s("mc"))) return err(1);
        Object e = needUser(r.i("u"));
        if (e != null) return e;
        User us = users.get(r.i("u"));
        if (!phone.matches("1\\d{10}")) return err(17);
        if (!us.phone.isEmpty()) return err(16);
        if (byPhone(phone) != null) return err(27);
        if (r.s("ccode").isEmpty()) return sms(phone);
        e = checkCode(phone, r.s("ccode"));
        if (e != null) return e;
        us.phone = phone;
        return ok(us.id, null);
    }

    private Object sms(String phone) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.time = System.currentTimeMillis();
        codes.put(phone, c);
        // No SMS is sent here: the code is only printed to stdout and can be read back through
        // BookServer.smsCode.
        System.out.println("[SMS] to " + phone + ": 验证码 " + c.code);
        return ok(0, null);
    }

    private Object checkCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || !c.code.equals(code)) return err(14);
        codes.remove(phone);
        return System.currentTimeMillis() - c.time > CODE_LIFE_MS ? err(15) : null;
    }

    /** loginqq/loginwb/loginwx: ccode is the platform's open id; a new one makes a user. */
    private Object social(Req r, int from) {
        if (!r.signed(r.s("ccode") + UK + r.s("mc") + r.s("u"))) return err(1);
        if (r.s("ccode").isEmpty()) return err(34);
        User us = users.values().stream().filter(x -> x.uFrom == from && x.openid.equals(r.s("ccode"))).findFirst().orElse(null);
        if (us == null) {
            us = newUser(from);
            us.openid = r.s("ccode");
            us.nick = r.s("uname");
            us.logo = r.s("hurl");
            us.sex = r.i("sex");
        }
        return info(us);
    }

    private Object pay(Req r, int type) {
        int u = r.i("u"), rmb = r.i("rmb");
        if (!r.signed(u + UK + rmb)) return err(1);
        Object e = needUser(u);
        if (e != null) return e;
        if (rmb <= 0) return err(34);
        Order o = new Order();
        o.id = nextOrder++;
        o.uid = u;
        o.rmb = rmb;
        o.type = type;
        o.date = now();
        orders.put(o.id, o);
        String notify = base + "pay/notify?order=" + o.id;
        // This Alipay order string has no sign or sign_type field, so it only fits the PayTask
        // stub, which ignores orderInfo.
        if (type == 1)
            return ok(o.id, "out_trade_no=\"" + o.id + "\"&subject=\"喵币\"&total_fee=\"" + rmb + "\"&notify_url=\"" + notify + "\"");
        String nonce = Long.toHexString(random.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
        // appid and partnerid are fixed strings, and sign is the gu hash of prepay id, nonce and
        // timestamp. It is not the WeChat Pay signature, which is taken over all the fields with a
        // merchant key.
        return m("appid", "wxbridania", "partnerid", "1900000109", "prepayid", "wx" + o.id, "noncestr", nonce, "timestamp", ts,
                "packageStr", "Sign=WXPay", "sign", BookServer.gu("wx" + o.id + nonce + ts).toUpperCase());
    }

    private Object withUser(Req r, java.util.function.Function<User, Object> f) {
        if (!r.signed(r.i("u") + UK)) return err(1);
        Object e = needUser(r.i("u"));
        return e != null ? e : f.apply(users.get(r.i("u")));
    }

    private Object needUser(int u) {
        return u <= 0 ? err(2) : users.containsKey(u) ? null : err(8);
    }

    private User newUser(int from) {
        User us = new User();
        us.id = ++nextUser;
        us.uFrom = from;
        users.put(us.id, us);
        return us;
    }

    private User byPhone(String phone) {
        return users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
    }

    private Map<String, Object> info(User us) {
        return m("uId", us.id, "uName", uName(us), "niceName", us.nick, "uPhone", us.phone, "uFrom", us.uFrom, "logoUrl", us.logo,
                "totalMoney", us.money, "totalGiveMoney", us.give, "expireDate", "");
    }

    /** As CFun.makeUserName. */
    private static String uName(User us) {
        return "sc" + (50000000 + us.id);
    }

    private static String nick(User us) {
        return us.nick.isEmpty() ? uName(us) : us.nick;
    }

    // ---------- helpers ----------

    private List<Map<String, Object>> items(List<Book> l) {
        return l.stream().map(this::item).collect(Collectors.toList());
    }

    private List<Map<String, Object>> ranked(List<Book> l, int first) {
        List<Map<String, Object>> out = items(l);
        for (int i = 0; i < out.size(); i++) out.get(i).put("Rank", first + i + 1);
        return out;
    }

    /** A book as a list row (AppBookDetail). */
    private Map<String, Object> item(Book b) {
        Chap last = last(b);
        return m("BId", b.id, "Name", b.name, "Author", b.author, "Introduction", b.intro, "CoverUrl", cover(b, "smlcover"),
                "BClassId", b.cls, "BClassName", cls(b), "Status", b.status, "Words", b.words, "Click", b.click, "Fav", b.fav,
                "TotalChapter", b.chapters.size(), "LastCid", last.id, "LastChapterTitle", last.title, "OnlineDate", b.date);
    }

    private List<Book> ids(Map<String, int[]> lists, String key, String dflt) {
        int[] ids = lists.getOrDefault(key, lists.get(dflt));
        List<Book> l = new ArrayList<>();
        for (int id : ids) l.add(books.get(id));
        return l;
    }

    private String cover(Book b, String size) {
        return base + "img/upload/book/" + b.id + "/" + size + ".jpg";
    }

    private String cls(Book b) {
        return data.classes.stream().filter(c -> c.id == b.cls).map(c -> c.name).findFirst().orElse("");
    }

    private static Chap last(Book b) {
        return b.chapters.get(b.chapters.size() - 1);
    }

    static <T> List<T> page(List<T> l, int p, int size) {
        if (size <= 0) size = PAGE;
        int from = Math.min(l.size(), (Math.max(p, 1) - 1) * size);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static int leadingInt(String s) {
        String d = s.replaceFirst("^(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, Object> ok(int objCode, String remark) {
        Map<String, Object> m = m("errStatus", 200, "objCode", objCode);
        if (remark != null) m.put("errRemark", remark);
        return m;
    }

    static Map<String, Object> err(int status) {
        return m("errStatus", status);
    }
}
