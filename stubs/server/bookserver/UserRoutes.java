// Server replacement (stands in for the app's book server): accounts, login, user info, reading history.
package bookserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts: the device (tourist) account made on the first start, password login, user info,
 * reading time and reading history.
 */
public class UserRoutes implements Routes {
    private final Store store;

    public UserRoutes(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/User/deviceLogin", this::deviceLogin);
        router.add("apkadv/User/userInfo", this::userInfo);
        router.add("apkadv/User/login", this::login);
        router.add("apkadv/User/getUserInfo", this::getUserInfo);
        router.add("apkadv/User/uploadReadTime", this::uploadReadTime);
        router.add("apkadv/User/bookHistory", this::bookHistory);
        router.add("apkadv/User/syncBookHistory", this::syncBookHistory);
    }

    /** ApiService.getUserInfo(params) / login(params): the account of this install, made on the first call. */
    private Reply deviceLogin(Request req) {
        User user = store.deviceUser(req.get("ggid"), req.get("imei"));
        return Reply.raw(store.userInfo(user));
    }

    /** ApiService.getUserInfo(ggid, params): status_code 1 for an unknown ggid. */
    private Reply userInfo(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            Map<String, Object> unknown = new LinkedHashMap<>();
            unknown.put("status_code", 1);
            unknown.put("ggid", req.get("ggid", ""));
            return Reply.raw(unknown);
        }
        return Reply.raw(store.userInfo(user));
    }

    /** loginNewUrl: Content is the ggid; ErrorMsg 405 no name, 403 unknown name, 402 wrong password. */
    private Reply login(Request req) {
        String name = req.get("login_name", "");
        if (name.isEmpty()) {
            return Reply.fail("405", "请输入用户名");
        }
        User user = store.userByLoginName(name);
        if (user == null) {
            return Reply.fail("403", "用户名不存在");
        }
        if (!user.password.equals(req.get("login_pwd", ""))) {
            return Reply.fail("402", "密码错误");
        }
        return Reply.ok(user.ggid);
    }

    /** getUserInfoUrl: the user info as Content. */
    private Reply getUserInfo(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        return Reply.ok(store.userInfo(user));
    }

    /** ApiService.uploadReadTime: minutes read since the last upload. */
    private Reply uploadReadTime(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        store.addReadMinutes(user, req.getInt("minutes", 0));
        return Reply.ok("");
    }

    /** userHistoryUrl: the reading history, newest first. */
    private Reply bookHistory(Request req) {
        User user = store.user(req.get("ggid"));
        List<ReadRecord> list = new ArrayList<>();
        if (user != null) {
            synchronized (store) {
                list.addAll(user.history.values());
            }
            Collections.reverse(list);
        }
        return Reply.ok(list);
    }

    /**
     * syncBookHistoryUrl: book_list holds records "bookId,bookName,menuId,menuName,bufBegin,bufEnd,percent"
     * joined by "|", newest first.
     */
    private Reply syncBookHistory(Request req) {
        User user = store.user(req.get("ggid"));
        if (user == null) {
            return Reply.fail("no_user", "");
        }
        String[] records = req.get("book_list", "").split("\\|");
        String time = Store.now();
        synchronized (store) {
            for (int i = records.length - 1; i >= 0; i--) {
                String[] f = records[i].split(",");
                if (f.length != 7) {
                    continue;
                }
                ReadRecord r = new ReadRecord();
                r.book_id = Integer.parseInt(f[0].trim());
                r.book_name = f[1];
                r.menu_id = Integer.parseInt(f[2].trim());
                r.menu_name = f[3];
                r.buf_begin = Integer.parseInt(f[4].trim());
                r.buf_end = Integer.parseInt(f[5].trim());
                r.percent = f[6];
                r.read_time = time;
                Book book = store.book(r.book_id);
                if (book != null) {
                    r.author_name = book.Author;
                    r.image_url = book.Webface;
                }
                user.history.remove(r.book_id);
                user.history.put(r.book_id, r);
            }
        }
        return Reply.ok("");
    }
}
