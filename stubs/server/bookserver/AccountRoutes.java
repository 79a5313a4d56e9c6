// Server replacement (stands in for the app's book server): the account area (SMS codes, registration,
// bound phone, password, nickname, avatar, feedback, the message inbox, the user center's side links).
package bookserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The account endpoints. No SMS is sent: the code of sendCodeSms is kept by the store, where a test
 * reads it ({@code server.store().smsCode(mobile)}). Registration turns the caller's tourist account
 * (its ggid) into an account that logs in with the phone number and password. Inbox: the notices of
 * data/account.json reach every user, its messages the users named there, feedback adds a notice
 * thanking for it; listing a page of the inbox marks its messages read.
 */
public class AccountRoutes implements Routes {

    static class AccountData {
        List<InboxMessage> notices = new ArrayList<>();
        Map<String, List<InboxMessage>> messages = new LinkedHashMap<>();
        List<SideLink> sideLinks = new ArrayList<>();
    }

    static class SideLink {
        String title;
        String img;
        String page;
        String html;
    }

    /** A feedback as the app posted it. */
    static class Feedback {
        String ggid;
        String suggest;
        String mobile;
        String log;
        String time;
    }

    private static final String AVATAR_PATH = "apkadv/User/avatar/";

    private final Store store;
    private final AccountData data;
    private final Random random = new Random();
    /** users whose inbox got the data's notices and messages */
    private final Set<String> filledInboxes = new HashSet<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    /** uploaded avatars by path */
    private final Map<String, byte[]> avatars = new LinkedHashMap<>();

    public AccountRoutes(Store store) {
        this.store = store;
        try {
            String text = new String(Files.readAllBytes(new File(store.dataDir, "account.json").toPath()),
                    StandardCharsets.UTF_8);
            data = Reply.GSON.fromJson(text, new TypeToken<AccountData>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/User/sendCodeSms", this::sendCodeSms);
        router.add("apkadv/User/register", this::register);
        router.add("apkadv/User/bindPhone", this::bindPhone);
        router.add("apkadv/User/updatePwd", this::updatePassword);
        router.add("apkadv/BookApi/updateNickName", this::updateNickName);
        router.add("apkadv/User/updateUserImg", this::updateAvatar);
        router.add(AVATAR_PATH, this::avatar);
        router.add("apkadv/User/suggestion", this::suggestion);
        router.add("apkadv/User/areaCategory", this::sideLinks);
        router.add("apkadv/User/page/", this::page);
        router.add("apkadv/Message/messageList", this::messageList);
        router.add("apkadv/Message/unreadCount", this::unreadCount);
        router.add("apkadv/Message/delMessage", this::deleteMessage);
    }

    // ---- phone: SMS code, registration, binding ----

    /** sendCodeSmsUrl: mobile, type "register" (phone not registered yet) or "bind" (phone not bound yet). */
    private Reply sendCodeSms(Request req) {
        String mobile = req.get("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("mobile_error", "请输入正确的手机号");
        }
        if (mobileTaken(mobile)) {
            return Reply.fail("mobile_used", "register".equals(req.get("type")) ? "该手机号已注册" : "该手机号已被绑定");
        }
        store.putSmsCode(mobile, String.format("%06d", random.nextInt(1000000)));
        return Reply.ok("验证码已发送");
    }

    /** registerUrl: mobile, code, login_pwd; the caller's tourist account (ggid) becomes the new account. */
    private Reply register(Request req) {
        String mobile = req.get("mobile", "");
        String password = req.get("login_pwd", "");
        Reply error = checkCode(mobile, req.get("code", ""));
        if (error != null) {
            return error;
        }
        if (password.length() < 6) {
            return Reply.fail("pwd_error", "密码不能低于6位数");
        }
        synchronized (store) {
            if (mobileTaken(mobile)) {
                return Reply.fail("mobile_used", "该手机号已注册");
            }
            User user = store.user(req.get("ggid"));
            if (user == null || !user.tourist) {
                user = store.deviceUser(null, null);
            }
            user.tourist = false;
            user.login_name = mobile;
            user.password = password;
            user.mobile = mobile;
            store.putSmsCode(mobile, null);
            return Reply.ok(user.ggid);
        }
    }

    /** bindPhoneUrl: ggid, mobile, code. */
    private Reply bindPhone(Request req) {
        String mobile = req.get("mobile", "");
        Reply error = checkCode(mobile, req.get("code", ""));
        if (error != null) {
            return error;
        }
        synchronized (store) {
            User user = store.user(req.get("ggid"));
            if (user == null) {
                return Reply.fail("no_user", "请先登录");
            }
            if (mobileTaken(mobile)) {
                return Reply.fail("mobile_used", "该手机号已被绑定");
            }
            user.mobile = mobile;
            store.putSmsCode(mobile, null);
            return Reply.ok("绑定成功");
        }
    }

    private Reply checkCode(String mobile, String code) {
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("mobile_error", "请输入正确的手机号");
        }
        String sent = store.smsCode(mobile);
        if (sent == null || !sent.equals(code)) {
            return Reply.fail("code_error", "验证码错误");
        }
        return null;
    }

    /** A phone is taken when an account logs in with it or has it bound. */
    private boolean mobileTaken(String mobile) {
        return store.userByLoginName(mobile) != null || store.userByMobile(mobile) != null;
    }

    // ---- password, nickname, avatar ----

    /** updatePwdUrl: ggid, oldpwd, newpwd, newpwdtwo; Content is the message the app shows. */
    private Reply updatePassword(Request req) {
        String newPassword = req.get("newpwd", "");
        synchronized (store) {
            User user = store.user(req.get("ggid"));
            if (user == null) {
                return Reply.fail("no_user", "请先登录");
            }
            if (!user.password.equals(req.get("oldpwd", "")) || user.password.isEmpty()) {
                return Reply.fail("402", "原密码错误");
            }
            if (newPassword.length() < 6) {
                return Reply.fail("pwd_error", "新密码不能低于6位数");
            }
            if (!newPassword.equals(req.get("newpwdtwo", ""))) {
                return Reply.fail("pwd_error", "两次密码必须一样");
            }
            user.password = newPassword;
        }
        return Reply.ok("密码修改成功");
    }

    /** updateNickNameUrl / ApiService.updateUserName: ggid, newNickName; Content or ErrorMsg is shown. */
    private Reply updateNickName(Request req) {
        String name = req.get("newNickName", "").trim();
        if (name.isEmpty()) {
            return Reply.fail("昵称不能为空", "昵称不能为空");
        }
        if (name.length() > 10) {
            return Reply.fail("昵称不能超过10个字", "昵称不能超过10个字");
        }
        synchronized (store) {
            User user = store.user(req.get("ggid"));
            if (user == null) {
                return Reply.fail("请先登录", "请先登录");
            }
            user.site_nick_name = name;
        }
        return Reply.ok("昵称修改成功");
    }

    /** updateUserImgUrl (multipart): ggid, file uploadImg; ErrorMsg is the message shown. */
    private Reply updateAvatar(Request req) {
        byte[] image = req.file("uploadImg");
        synchronized (store) {
            User user = store.user(req.get("ggid"));
            if (user == null) {
                return Reply.fail("请先登录", "");
            }
            if (image == null || image.length == 0) {
                return Reply.fail("请选择头像图片", "");
            }
            String path = AVATAR_PATH + user.ggid + "-" + (avatars.size() + 1) + ".jpg";
            avatars.put(path, image);
            user.face_pic = path;
        }
        return Reply.wrap(true, "", "头像上传成功");
    }

    private Reply avatar(Request req) {
        byte[] image;
        synchronized (store) {
            image = avatars.get(req.path);
        }
        return image == null ? Reply.status(404, "no avatar " + req.path) : Reply.file(image, "image/jpeg");
    }

    // ---- feedback, side links ----

    /** suggestionUrl: suggest, mobile, log (optional), ggid; the user gets a notice thanking for it. */
    private Reply suggestion(Request req) {
        Feedback feedback = new Feedback();
        feedback.ggid = req.get("ggid", "");
        feedback.suggest = req.get("suggest", "").trim();
        feedback.mobile = req.get("mobile", "");
        feedback.log = req.get("log", "");
        feedback.time = Store.now();
        if (feedback.suggest.isEmpty()) {
            return Reply.fail("no_content", "请输入反馈内容");
        }
        synchronized (store) {
            feedbacks.add(feedback);
            if (store.user(feedback.ggid) != null) {
                fillInbox(feedback.ggid);
                InboxMessage notice = new InboxMessage();
                notice.IsSys = 1;
                notice.userName = "系统消息";
                notice.Content = "感谢您的反馈，我们已收到您的意见：<br/>" + escapeHtml(feedback.suggest);
                store.addMessage(feedback.ggid, notice);
            }
        }
        return Reply.ok("");
    }

    /** areaCategoryUrl: the user center's side links {title, img, link}. */
    private Reply sideLinks(Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (SideLink link : data.sideLinks) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", link.title);
            item.put("img", store.absolute(link.img));
            item.put("link", store.baseUrl + "apkadv/User/page/" + link.page);
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** The page a side link opens. */
    private Reply page(Request req) {
        String name = req.path.substring("apkadv/User/page/".length());
        for (SideLink link : data.sideLinks) {
            if (link.page.equals(name)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + link.title + "</title></head><body>"
                        + link.html + "</body></html>";
                return Reply.file(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        }
        return Reply.status(404, "no page " + name);
    }

    // ---- inbox ----

    /** messageListUrl: ggid, pn, ps; newest first; the listed messages become read. */
    private Reply messageList(Request req) {
        String ggid = req.get("ggid", "");
        List<InboxMessage> page;
        synchronized (store) {
            if (store.user(ggid) == null) {
                return Reply.ok(new ArrayList<>());
            }
            page = new ArrayList<>(req.page(newestFirst(ggid)));
            for (InboxMessage message : page) {
                message.read = true;
            }
        }
        return Reply.ok(page);
    }

    /** messageUnreadCountAltUrl: the number of unread messages as text. */
    private Reply unreadCount(Request req) {
        String ggid = req.get("ggid", "");
        int unread = 0;
        synchronized (store) {
            if (store.user(ggid) != null) {
                for (InboxMessage message : newestFirst(ggid)) {
                    if (!message.read) {
                        unread++;
                    }
                }
            }
        }
        return Reply.ok(String.valueOf(unread));
    }

    /** delMessageUrl: ggid, id. */
    private Reply deleteMessage(Request req) {
        String ggid = req.get("ggid", "");
        String id = req.get("id", "");
        synchronized (store) {
            if (store.user(ggid) == null) {
                return Reply.fail("no_user", "");
            }
            fillInbox(ggid);
            boolean removed = store.inbox(ggid).removeIf(m -> id.equals(m.id));
            return removed ? Reply.ok("") : Reply.fail("no_message", "");
        }
    }

    private List<InboxMessage> newestFirst(String ggid) {
        fillInbox(ggid);
        List<InboxMessage> list = new ArrayList<>(store.inbox(ggid));
        list.sort(Comparator.comparing((InboxMessage m) -> m.AddTime)
                .thenComparing(m -> Integer.parseInt(m.id)).reversed());
        return list;
    }

    /** On the first look at a user's inbox: the data's notices and the user's messages arrive. */
    private void fillInbox(String ggid) {
        if (!filledInboxes.add(ggid)) {
            return;
        }
        List<InboxMessage> arriving = new ArrayList<>(data.notices);
        List<InboxMessage> own = data.messages.get(ggid);
        if (own != null) {
            arriving.addAll(own);
        }
        for (InboxMessage m : arriving) {
            InboxMessage copy = new InboxMessage();
            copy.IsSys = m.IsSys;
            copy.Content = m.Content;
            copy.AddTime = m.AddTime;
            copy.userName = m.userName;
            copy.userImage = store.absolute(m.userImage);
            copy.Uid = m.Uid;
            copy.TopicId = m.TopicId;
            copy.ReviewId = m.ReviewId;
            copy.desggid = m.desggid;
            store.addMessage(ggid, copy);
        }
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
