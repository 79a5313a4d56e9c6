// Server replacement (stands in for the app's book server): daily sign-in and the attendance calendar (make-up
// signing, sign-in dolls), daily tasks and their rewards, gift packs, the coin shop and the user's coupons, the
// coin records (recharge, spending, free coins), the app update check and the small start-up settings.
package bookserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The data (rewards, tasks, gift packs, coin-shop tickets, the first app version …) comes from
 * data/tasks.json; what each user does (signed days, task progress, claimed rewards, coupons, records) is
 * kept here, by ggid. Coins: rewards are given as the user's gift coins; the coin shop spends gift coins
 * first, then paid coins; a sign-in doll is paid with paid coins only (0 until a test sets a balance), so
 * without a balance it answers the app's "not enough money" code.
 */
public class TasksRoutes implements Routes, Store.OrderBook {

    static class Data {
        int signGift;
        int giftDayBonus;
        List<Integer> giftDays = new ArrayList<>();
        int resignPerMonth;
        String signTip = "";
        /** books recommended after signing in, one a day */
        List<Integer> signBooks = new ArrayList<>();
        int dollPrice;
        String dollPic = "";
        List<Ticket> tickets = new ArrayList<>();
        List<TaskDef> tasks = new ArrayList<>();
        List<GiftDef> gifts = new ArrayList<>();
        List<Map<String, Object>> advices = new ArrayList<>();
        String launchImage = "";
        String launchImageId = "";
        String picSize = "";
        VersionDef version = new VersionDef();
        Map<String, History> history = new LinkedHashMap<>();
    }

    /** A coupon of the coin shop: bought with coins, it turns the ads off for some days. */
    static class Ticket {
        int ticketid;
        int img;
        String name;
        String instructions;
        int money;
        int days;
    }

    static class TaskDef {
        int id;
        /** 0 daily tasks (start again every day), 1 regular tasks (once) */
        int group;
        String title;
        String text;
        String tips;
        String condition;
        String gift_money;
        /** progress needed (seconds read, times done); 1 for tasks done in one go */
        int goal = 1;
        /** a coupon given with the reward, or null */
        CouponDef ticket;
    }

    static class CouponDef {
        String name;
        int type;
        String instructions;
        int money;
        /** days it lasts once used */
        int days;
        /** days it can be used in */
        int validDays;
    }

    static class GiftDef {
        String id;
        String title;
        String info;
        String start;
        String end;
        String books = "";
        String empiric = "0";
        String doudou = "0";
        String guli = "0";
        /** "login" (an account, not a tourist), "mobile" (a bound phone), "sign:N" (N days signed) */
        String condition = "";
    }

    static class VersionDef {
        int versionCode;
        String updateLog = "";
        String apk = "";
    }

    /** Records of the data's users from before the server started. */
    static class History {
        List<Map<String, Object>> recharge = new ArrayList<>();
        List<Map<String, Object>> consumer = new ArrayList<>();
    }

    /** A coupon a user holds. */
    static class Coupon {
        String id;
        String name;
        int type;
        String instructions;
        int money;
        int days;
        String starttime;
        String endtime;
        /** "unused", "using", "used" */
        String state;
    }

    /** What one user did. */
    static class Account {
        final Set<String> signed = new TreeSet<>();
        /** make-up signings used, by month "yyyy-MM" */
        final Map<String, Integer> resignUsed = new HashMap<>();
        /** months "yyyy-MM" with a sign-in doll */
        final Set<String> dolls = new TreeSet<>();
        /** task progress by key ("<day>:<id>" for daily tasks, "<id>" for the others) */
        final Map<String, Integer> progress = new HashMap<>();
        final Set<String> claimed = new HashSet<>();
        final Set<String> gifts = new HashSet<>();
        final List<Coupon> coupons = new ArrayList<>();
        /** records, newest first */
        final List<Map<String, Object>> recharge = new ArrayList<>();
        final List<Map<String, Object>> consumer = new ArrayList<>();
        final List<Map<String, Object>> free = new ArrayList<>();
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String APK_PATH = "apkadv/Config/apk";

    private final Store store;
    private final Data data;
    private final Map<String, Account> accounts = new HashMap<>();
    private int nextCouponId = 1;

    public TasksRoutes(Store store) {
        this.store = store;
        try {
            String text = new String(Files.readAllBytes(new File(store.dataDir, "tasks.json").toPath()),
                    StandardCharsets.UTF_8);
            data = Reply.GSON.fromJson(text, new TypeToken<Data>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store.setAppVersion(data.version.versionCode, data.version.updateLog);
        store.setOrderBook(this);
    }

    @Override
    public void register(Router router) {
        // weekly sign-in (SignApi) and the attendance calendar
        router.add("apkadv/ActivityInf/addSign", this::addSign);
        router.add("apkadv/ActivityInf/weekSignInfo", this::weekSignInfo);
        router.add("apkadv/ActivityInf/monthSignInfo", this::monthSignInfo);
        router.add("apkadv/ActivityInf/signDate", this::signDate);
        router.add("apkadv/ActivityInf/signTip", this::signTip);
        router.add("apkadv/ActivityInf/userDollList", this::dollList);
        router.add("apkadv/ActivityInf/buyDoll", this::buyDoll);
        router.add("apkadv/Bookrack/signBook", this::signBook);
        // tasks
        router.add("apkadv/Task/taskList", this::taskList);
        router.add("apkadv/Task/taskPrize", this::taskPrize);
        router.add("apkadv/Task/updateTaskStatus", this::updateTaskStatus);
        // gift packs
        router.add("apkadv/ActivityInf/giftList", this::giftList);
        router.add("apkadv/ActivityInf/getGift", this::getGift);
        // coin shop and coupons
        router.add("apkadv/Ticket/getTicketList", req -> Reply.ok(data.tickets));
        router.add("apkadv/Ticket/addTicket", this::exchange);
        router.add("apkadv/Ticket/couponList", this::couponList);
        router.add("apkadv/Ticket/orderTicket", this::orderTicket);
        router.add("apkadv/Ticket/moneyTicket", this::moneyTicket);
        router.add("apkadv/Ticket/useTicket", this::useTicket);
        // records
        router.add("apkadv/Order/rechargeRecord", req -> records(req, "recharge"));
        router.add("apkadv/Order/rechargeCount", req -> recordCount(req, "recharge"));
        router.add("apkadv/Order/userOrderList", req -> records(req, "consumer"));
        router.add("apkadv/Order/userOrderMoney", req -> recordCount(req, "consumer"));
        router.add("apkadv/ActivityInf/myGiftRecord", req -> records(req, "free"));
        // update check, start-up settings, store notices
        router.add("apkadv/Config/version", this::version);
        router.add(APK_PATH, this::apk);
        router.add("apkadv/Config/picSize", req -> Reply.ok(data.picSize));
        router.add("apkadv/Config/launchImage", this::launchImage);
        router.add("apkadv/Adv/adviceList", req -> Reply.ok(data.advices));
    }

    // ---- accounts, coins, records ----

    /** The user's account here, made on first use (with the data's records for the data's users). */
    private Account account(User user) {
        Account account = accounts.get(user.ggid);
        if (account == null) {
            account = new Account();
            History history = data.history.get(user.ggid);
            if (history != null) {
                account.recharge.addAll(history.recharge);
                account.consumer.addAll(history.consumer);
            }
            accounts.put(user.ggid, account);
        }
        return account;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Gives reward coins (the user's gift coins) and records them among the free coins. */
    private void reward(User user, Account account, int coins, String info) {
        synchronized (store) {
            user.gift += coins;
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("add_date", now());
        record.put("validate_date", LocalDate.now().plusYears(1).toString());
        record.put("info", info);
        record.put("blank", String.valueOf(user.gift));
        account.free.add(0, record);
    }

    private static void spent(Account account, String info) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("add_time", now());
        record.put("info", info);
        account.consumer.add(0, record);
    }

    private List<Map<String, Object>> recordList(Account account, String kind) {
        switch (kind) {
            case "recharge":
                return account.recharge;
            case "consumer":
                return account.consumer;
            default:
                return account.free;
        }
    }

    /** A page of the records; ErrorMsg holds the total count (the app's list tasks read it). */
    private synchronized Reply records(Request req, String kind) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        List<Map<String, Object>> all = recordList(account(user), kind);
        return Reply.wrap(true, new ArrayList<>(req.page(all)), String.valueOf(all.size()));
    }

    private synchronized Reply recordCount(Request req, String kind) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        return Reply.ok(String.valueOf(recordList(account(user), kind).size()));
    }

    // ---- sign-in ----

    private int todayGift(LocalDate day) {
        return data.signGift + (data.giftDays.contains(day.getDayOfMonth()) ? data.giftDayBonus : 0);
    }

    private static boolean weekFull(Account account, LocalDate day) {
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            if (!account.signed.contains(monday.plusDays(i).toString())) {
                return false;
            }
        }
        return true;
    }

    private static boolean monthFull(Account account, LocalDate day) {
        YearMonth month = YearMonth.from(day);
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            if (!account.signed.contains(month.atDay(d).toString())) {
                return false;
            }
        }
        return true;
    }

    private int resignLeft(Account account, LocalDate day) {
        String month = YearMonth.from(day).toString();
        return Math.max(0, data.resignPerMonth - account.resignUsed.getOrDefault(month, 0));
    }

    /** Signs today: the reward coins. */
    private int signToday(User user, Account account) {
        LocalDate today = LocalDate.now();
        account.signed.add(today.toString());
        int gift = todayGift(today);
        reward(user, account, gift, "每日签到奖励" + gift + "金币");
        return gift;
    }

    /** SignApi.sign: signs today; Content {gift, is_full (the whole week signed)}. */
    private synchronized Reply addSign(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        if (account.signed.contains(LocalDate.now().toString())) {
            return Reply.fail("1", "今天已经签到过了");
        }
        int gift = signToday(user, account);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("gift", String.valueOf(gift));
        content.put("is_full", weekFull(account, LocalDate.now()) ? "1" : "0");
        return Reply.ok(content);
    }

    /** SignApi.getSignInfo: the coins and this week's days, Monday first (weekday "1" marks today). */
    private synchronized Reply weekSignInfo(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        List<Map<String, Object>> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("date", day.toString());
            item.put("weekday", day.equals(today) ? "1" : "0");
            item.put("is_sign", account.signed.contains(day.toString()) ? "1" : "0");
            item.put("is_gift", data.giftDays.contains(day.getDayOfMonth()) ? "1" : "0");
            week.add(item);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("balance", String.valueOf(user.balance + user.gift));
        content.put("calendar_week", week);
        return Reply.ok(content);
    }

    /**
     * The attendance calendar of this month: month = today's date, gift = today's reward, resign = make-up
     * signings left; the first day's weekday (Sunday 0) places the month in the grid.
     */
    private synchronized Reply monthSignInfo(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        LocalDate today = LocalDate.now();
        YearMonth month = YearMonth.from(today);
        List<Map<String, Object>> days = new ArrayList<>();
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            LocalDate day = month.atDay(d);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("date", day.toString());
            item.put("weekday", String.valueOf(day.getDayOfWeek().getValue() % 7));
            item.put("is_sign", account.signed.contains(day.toString()) ? "1" : "0");
            item.put("is_gift", data.giftDays.contains(d) ? "1" : "0");
            item.put("visiable", true);
            days.add(item);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("month", today.toString());
        content.put("gift", String.valueOf(todayGift(today)));
        content.put("resign", String.valueOf(resignLeft(account, today)));
        content.put("attendanceCalendars", days);
        return Reply.ok(content);
    }

    /**
     * Signs a day of this month: today (reward coins) or a past day (a make-up signing, no coins).
     * Content SignStatus {unit 1, gift, isfull, isdoll}; ErrorMsg "1" already signed, "2" no make-up
     * signing left, "4" a day that cannot be signed.
     */
    private synchronized Reply signDate(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        LocalDate today = LocalDate.now();
        LocalDate day;
        try {
            day = LocalDate.parse(req.get("date", ""));
        } catch (RuntimeException e) {
            return Reply.fail("4", "日期错误");
        }
        if (day.isAfter(today) || !YearMonth.from(day).equals(YearMonth.from(today))) {
            return Reply.fail("4", "不能签到这一天");
        }
        if (account.signed.contains(day.toString())) {
            return Reply.fail("1", "这一天已经签到过了");
        }
        int gift = 0;
        if (day.equals(today)) {
            gift = signToday(user, account);
        } else {
            if (resignLeft(account, today) <= 0) {
                return Reply.fail("2", "本月补签次数已用完");
            }
            account.resignUsed.merge(YearMonth.from(today).toString(), 1, Integer::sum);
            account.signed.add(day.toString());
        }
        account.progress.merge(taskKey(task(23), 23), 1, Integer::sum);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("unit", 1);
        status.put("gift", gift);
        status.put("isfull", monthFull(account, today) ? 1 : 0);
        status.put("isdoll", account.dolls.contains(YearMonth.from(today).toString()) ? 1 : 0);
        return Reply.ok(status);
    }

    /** The sign-in tip: the rules and how this month went. */
    private synchronized Reply signTip(Request req) {
        StringBuilder tip = new StringBuilder(data.signTip);
        User user = store.user(req.get("ggid"));
        if (user != null) {
            Account account = account(user);
            String month = YearMonth.now().toString();
            int days = 0;
            for (String date : account.signed) {
                if (date.startsWith(month)) {
                    days++;
                }
            }
            tip.append("\n本月已签到").append(days).append("天，剩余补签").append(resignLeft(account, LocalDate.now()))
                    .append("次。");
        }
        return Reply.ok(tip.toString());
    }

    /** The books recommended after signing in, today's first (the app's sign-in dialog shows the first). */
    private Reply signBook(Request req) {
        List<Book> books = store.books(data.signBooks);
        if (!books.isEmpty()) {
            Collections.rotate(books, -(LocalDate.now().getDayOfYear() % books.size()));
        }
        return Reply.ok(books);
    }

    /** The months with a sign-in doll, this month last (has_doll "0" until bought). */
    private synchronized Reply dollList(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        String thisMonth = YearMonth.now().toString();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String month : account.dolls) {
            if (!month.equals(thisMonth)) {
                list.add(doll(month, true));
            }
        }
        list.add(doll(thisMonth, account.dolls.contains(thisMonth)));
        return Reply.ok(list);
    }

    private Map<String, Object> doll(String month, boolean has) {
        Map<String, Object> doll = new LinkedHashMap<>();
        doll.put("month", month);
        doll.put("has_doll", has ? "1" : "0");
        doll.put("doll_pic", store.absolute(data.dollPic));
        return doll;
    }

    /**
     * Buys this month's sign-in doll with paid coins (a coupon of the user takes its value off the price).
     * ErrorMsg "2" not enough coins, "3" already bought, "5" not this month.
     */
    private synchronized Reply buyDoll(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("5", "");
        }
        Account account = account(user);
        String month = req.get("month", "");
        if (!month.equals(YearMonth.now().toString())) {
            return Reply.fail("5", "");
        }
        if (account.dolls.contains(month)) {
            return Reply.fail("3", "");
        }
        Coupon coupon = coupon(account, req.get("ticketid"));
        if (coupon != null && !"unused".equals(coupon.state)) {
            coupon = null;
        }
        int price = Math.max(0, data.dollPrice - (coupon == null ? 0 : coupon.money));
        synchronized (store) {
            if (user.balance < price) {
                return Reply.fail("2", "");
            }
            user.balance -= price;
        }
        if (coupon != null) {
            coupon.state = "used";
        }
        account.dolls.add(month);
        spent(account, "购买签到娃娃(" + month + ")，花费" + price + "书币");
        return Reply.ok("");
    }

    // ---- tasks ----

    private TaskDef task(int id) {
        for (TaskDef task : data.tasks) {
            if (task.id == id) {
                return task;
            }
        }
        return null;
    }

    private static String taskKey(TaskDef task, int id) {
        return task != null && task.group == 0 ? LocalDate.now() + ":" + id : String.valueOf(id);
    }

    private int progress(User user, Account account, TaskDef task) {
        int done = account.progress.getOrDefault(taskKey(task, task.id), 0);
        if (task.id == 7 && account.signed.contains(LocalDate.now().toString())) {
            done = Math.max(done, task.goal);
        }
        if (task.id == 5 && !user.mobile.isEmpty()) {
            done = Math.max(done, task.goal);
        }
        return done;
    }

    /** 2 reward claimed, 1 done, 0 not done yet. */
    private int state(User user, Account account, TaskDef task) {
        if (account.claimed.contains(taskKey(task, task.id))) {
            return 2;
        }
        return progress(user, account, task) >= task.goal ? 1 : 0;
    }

    /** The tasks in two groups (0 daily, 1 regular) with their state and progress. */
    private synchronized Reply taskList(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        List<List<Map<String, Object>>> groups = new ArrayList<>();
        groups.add(new ArrayList<>());
        groups.add(new ArrayList<>());
        for (TaskDef task : data.tasks) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", task.id);
            item.put("title", task.title);
            item.put("text", task.text);
            item.put("tips", task.tips);
            item.put("condition", task.condition);
            item.put("gift_money", task.gift_money);
            item.put("is_finish", state(user, account, task));
            item.put("schedule", progress(user, account, task));
            groups.get(task.group).add(item);
        }
        return Reply.ok(groups);
    }

    /** Claims a done task's reward: its coins, and its coupon if it has one. */
    private synchronized Reply taskPrize(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        TaskDef task = task(req.getInt("taskid", 0));
        if (task == null) {
            return Reply.fail("no_task", "");
        }
        int state = state(user, account, task);
        if (state == 2) {
            return Reply.fail("received", "奖励已经领取过了");
        }
        if (state == 0) {
            return Reply.fail("not_finish", "任务还没有完成");
        }
        account.claimed.add(taskKey(task, task.id));
        int coins = Integer.parseInt(task.gift_money);
        reward(user, account, coins, "完成任务“" + task.title + "”奖励" + coins + "金币");
        if (task.ticket != null) {
            give(account, task.ticket);
        }
        return Reply.ok("奖励已发放到您的账户");
    }

    /** taskid "<id>|<value>,…": the value is added to the task's progress (seconds read, times done). */
    private synchronized Reply updateTaskStatus(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        for (String pair : req.get("taskid", "").split(",")) {
            String[] f = pair.split("\\|");
            if (f.length != 2) {
                continue;
            }
            int id;
            int value;
            try {
                id = Integer.parseInt(f[0].trim());
                value = Integer.parseInt(f[1].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            TaskDef task = task(id);
            // a task done in one go is done when reported, whatever the value
            int add = task == null || task.goal > 1 ? value : Math.max(1, value);
            account.progress.merge(taskKey(task, id), add, Integer::sum);
        }
        return Reply.ok("");
    }

    // ---- gift packs ----

    private boolean giftStarted(GiftDef gift) {
        String now = now();
        return now.compareTo(gift.start) >= 0 && now.compareTo(gift.end) <= 0;
    }

    private boolean giftConditionMet(User user, Account account, GiftDef gift) {
        if (gift.condition.equals("login")) {
            return !user.tourist;
        }
        if (gift.condition.equals("mobile")) {
            return !user.mobile.isEmpty();
        }
        if (gift.condition.startsWith("sign:")) {
            return account.signed.size() >= Integer.parseInt(gift.condition.substring(5));
        }
        return true;
    }

    /**
     * The gift packs the user has not claimed yet (RewardInfo), those that can be claimed now first (the app's
     * claim result tells about the first pack of the list); "no_data" when there are none.
     */
    private synchronized Reply giftList(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        List<Map<String, Object>> list = new ArrayList<>();
        for (GiftDef gift : data.gifts) {
            if (account.gifts.contains(gift.id)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", gift.id);
            item.put("title", gift.title);
            item.put("info", gift.info);
            item.put("receive_time", gift.start.substring(0, 10) + " 至 " + gift.end.substring(0, 10));
            item.put("books", gift.books);
            item.put("empiric", gift.empiric);
            item.put("doudou", gift.doudou);
            item.put("guli", gift.guli);
            item.put("is_start", giftStarted(gift) ? "1" : "0");
            item.put("conditions", giftConditionMet(user, account, gift) ? "1" : "0");
            list.add(item);
        }
        list.sort((a, b) -> Boolean.compare(claimable(b), claimable(a)));
        if (list.isEmpty()) {
            return Reply.fail("no_data", "");
        }
        return Reply.ok(list);
    }

    private static boolean claimable(Map<String, Object> item) {
        return "1".equals(item.get("is_start")) && "1".equals(item.get("conditions"));
    }

    /** Claims a gift pack: ErrorMsg "0" no such pack to claim now, "1" already claimed. */
    private synchronized Reply getGift(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("0", "");
        }
        Account account = account(user);
        String id = req.get("id", "");
        if (account.gifts.contains(id)) {
            return Reply.fail("1", "您已经领取过该礼包了");
        }
        for (GiftDef gift : data.gifts) {
            if (gift.id.equals(id) && giftStarted(gift) && giftConditionMet(user, account, gift)) {
                account.gifts.add(id);
                int coins = Integer.parseInt(gift.guli) + Integer.parseInt(gift.doudou);
                reward(user, account, coins, "领取“" + gift.title + "”获得" + coins + "金币");
                return Reply.ok("");
            }
        }
        return Reply.fail("0", "暂无此礼包");
    }

    // ---- coupons ----

    private Coupon give(Account account, CouponDef def) {
        Coupon coupon = new Coupon();
        coupon.id = String.valueOf(nextCouponId++);
        coupon.name = def.name;
        coupon.type = def.type;
        coupon.instructions = def.instructions;
        coupon.money = def.money;
        coupon.days = def.days;
        coupon.starttime = now();
        coupon.endtime = LocalDateTime.now().plusDays(def.validDays).format(TIME);
        coupon.state = "unused";
        account.coupons.add(0, coupon);
        return coupon;
    }

    private static Coupon coupon(Account account, String id) {
        for (Coupon coupon : account.coupons) {
            if (coupon.id.equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    /** 1 unused, 2 in use, 3 used up or expired. */
    private static int useType(Coupon coupon) {
        if (coupon.state.equals("used") || coupon.endtime.compareTo(now()) <= 0) {
            return 3;
        }
        return coupon.state.equals("using") ? 2 : 1;
    }

    private static Map<String, Object> couponJson(Coupon coupon) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", coupon.id);
        item.put("name", coupon.name);
        item.put("type", coupon.type);
        item.put("instructions", coupon.instructions);
        item.put("money", coupon.money);
        item.put("starttime", coupon.starttime);
        item.put("endtime", coupon.endtime);
        return item;
    }

    /** The end of the user's ad-free time, or null when the ads are on. */
    private static String adFreeEnd(Account account) {
        for (Coupon coupon : account.coupons) {
            if (coupon.days > 0 && useType(coupon) == 2) {
                return coupon.endtime;
            }
        }
        return null;
    }

    /**
     * CoinService.exchange: buys a coin-shop coupon, which turns the ads off at once. Content {endtime,
     * message}; failure with Content {endtime} while the ads are still off, empty Content without coins.
     */
    private synchronized Reply exchange(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Account account = account(user);
        Ticket ticket = null;
        for (Ticket t : data.tickets) {
            if (t.ticketid == req.getInt("ticketid", -1)) {
                ticket = t;
            }
        }
        if (ticket == null) {
            return Reply.fail("no_ticket", "");
        }
        String end = adFreeEnd(account);
        if (end != null) {
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("endtime", LocalDateTime.parse(end, TIME).format(MINUTE));
            return Reply.fail("using", content);
        }
        synchronized (store) {
            if (user.gift + user.balance < ticket.money) {
                return Reply.fail("no_money", "");
            }
            int fromGift = Math.min(user.gift, ticket.money);
            user.gift -= fromGift;
            user.balance -= ticket.money - fromGift;
        }
        Coupon coupon = new Coupon();
        coupon.id = String.valueOf(nextCouponId++);
        coupon.name = ticket.name;
        coupon.type = 3;
        coupon.instructions = ticket.instructions;
        coupon.days = ticket.days;
        coupon.starttime = now();
        LocalDateTime endTime = LocalDateTime.now().plusDays(ticket.days);
        coupon.endtime = endTime.format(TIME);
        coupon.state = "using";
        account.coupons.add(0, coupon);
        spent(account, "兑换" + ticket.name.replace(" ", "") + "，花费" + ticket.money + "金币");
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("endtime", endTime.format(MINUTE));
        content.put("message", "兑换成功，免广告至");
        return Reply.ok(content);
    }

    /** The user's coupons of one kind (usetype 1 unused, 2 in use, 3 used up or expired). */
    private synchronized Reply couponList(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        int useType = req.getInt("usetype", 1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Coupon coupon : account(user).coupons) {
            if (useType(coupon) == useType) {
                list.add(couponJson(coupon));
            }
        }
        return Reply.ok(list);
    }

    /** Unused money coupons (type 1) an order of at least their value can use, the biggest first. */
    private List<Coupon> moneyCoupons(Account account, int orderMoney) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon coupon : account.coupons) {
            if (coupon.type == 1 && useType(coupon) == 1 && coupon.money <= orderMoney) {
                list.add(coupon);
            }
        }
        list.sort((a, b) -> b.money - a.money);
        return list;
    }

    // ---- orders of the other areas (chapter purchases): their coupons and consumption records ----

    @Override
    public synchronized int usableCoupons(User user, int orderMoney) {
        return moneyCoupons(account(user), orderMoney).size();
    }

    @Override
    public synchronized int couponValue(User user, String ticketId, int orderMoney) {
        Coupon coupon = coupon(account(user), ticketId);
        return coupon != null && moneyCoupons(account(user), orderMoney).contains(coupon) ? coupon.money : -1;
    }

    @Override
    public synchronized void spendCoupon(User user, String ticketId) {
        Coupon coupon = coupon(account(user), ticketId);
        if (coupon != null) {
            coupon.state = "used";
        }
    }

    @Override
    public synchronized void recordPurchase(User user, String info) {
        spent(account(user), info);
    }

    /** The coupons an order of `conditions` coins can use. */
    private synchronized Reply orderTicket(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Coupon coupon : moneyCoupons(account(user), req.getInt("conditions", Integer.MAX_VALUE))) {
            list.add(couponJson(coupon));
        }
        return Reply.ok(list);
    }

    /** The user's best money coupon; failure when there is none. */
    private synchronized Reply moneyTicket(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        List<Coupon> list = moneyCoupons(account(user), Integer.MAX_VALUE);
        if (list.isEmpty()) {
            return Reply.fail("no_ticket", "");
        }
        return Reply.ok(couponJson(list.get(0)));
    }

    /** Uses an unused coupon: a timed one (days > 0) runs from now, the others are spent. */
    private synchronized Reply useTicket(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        Coupon coupon = coupon(account(user), req.get("ticketid", ""));
        if (coupon == null || useType(coupon) != 1) {
            return Reply.fail("no_ticket", "");
        }
        if (coupon.days > 0) {
            coupon.state = "using";
            coupon.starttime = now();
            coupon.endtime = LocalDateTime.now().plusDays(coupon.days).format(TIME);
        } else {
            coupon.state = "used";
        }
        return Reply.ok(couponJson(coupon));
    }

    // ---- update check and start-up settings ----

    /** The newest app version (tests may publish a newer one through BookServer.setAppVersion). */
    private Reply version(Request req) {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("versionCode", store.appVersionCode());
        version.put("downloadUrl", store.absolute(APK_PATH));
        version.put("updateLog", store.appVersionLog());
        return Reply.ok(version);
    }

    private Reply apk(Request req) throws IOException {
        File file = new File(store.dataDir, data.version.apk);
        return Reply.file(Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
    }

    /** The launch image as the app's AppService reads it: {"data":[{"hvalue":{"pid","imgurl"}}]}. */
    private Reply launchImage(Request req) {
        Map<String, Object> hvalue = new LinkedHashMap<>();
        hvalue.put("pid", data.launchImageId);
        hvalue.put("imgurl", store.absolute(data.launchImage));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("hvalue", hvalue);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("data", Collections.singletonList(item));
        return Reply.ok(content);
    }
}
