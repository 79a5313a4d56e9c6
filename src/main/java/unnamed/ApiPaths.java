/*
 * Keeps in one place the server root, the request parameter names, two key strings, share link
 * prefixes and the relative endpoint paths used with ApiClient. baseUrl is read once from the
 * system property bookv4.server when the class initializes, with a local default, and since it is
 * public and not final it can be reassigned later. ApiClient reads baseUrl on each request, so a
 * new value moves every later request; paths are joined to it by plain concatenation, so it must
 * end with a slash.
 */
package unnamed;

/**
 * 服务器地址、接口地址与请求参数名。
 * 接口地址是相对于 baseUrl 的路径, 请求时拼在 baseUrl 之后。
 */
public class ApiPaths {

    /**
     * 服务器地址(唯一的设置): 系统属性 bookv4.server, 默认本机
     */
    public static String baseUrl = System.getProperty("bookv4.server", "http://127.0.0.1:8899/");

    // 请求参数名
    public static final String paramGgid = "ggid";
    /**
     * These names are used as keys in request maps, and ApiClient sends each key unchanged as a
     * form field or query parameter name; AdviceTask uses paramGgid this way. As compile-time
     * constants they are copied into the classes that use them when those are built, so changing
     * one means rebuilding its users.
     */
    public static final String paramBookId = "bookid";
    public static final String paramMenuId = "menuid";
    public static final String paramPass = "pass";
    public static final String paramPid = "pid";
    public static final String paramMid = "mid";
    public static final String paramImei = "imei";
    public static final String paramVersionCode = "versioncode";
    public static final String paramMVer = "mver";
    public static final String paramSVer = "sver";
    public static final String paramPn = "pn";
    public static final String paramPs = "ps";

    // 签名盐值与章节内容密钥
    public static final String saltKey = "YOUR_SIGN_SALT";
    /**
     * Final string constants like the rest, so a change reaches referencing classes only once
     * those are rebuilt.
     */
    public static final String signKey = "YOUR_CONTENT_KEY";

    // 分享链接(后接书籍id)
    public static String shareDownloadUrlA = baseUrl + "apkadv/Share/book?from=weibo&bookid=";
    /**
     * Unlike the paths, these prefixes are full addresses built from baseUrl once, at class
     * initialization, so reassigning baseUrl later leaves them on the old server unless they are
     * reassigned too. Each ends in bookid=, so a caller appends the book id directly, e.g. prefix
     * + 1234, and the from value differs per share channel.
     */
    public static String shareDownloadUrlB = baseUrl + "apkadv/Share/book?from=qq&bookid=";
    public static String shareDownloadUrlC = baseUrl + "apkadv/Share/book?from=link&bookid=";
    public static String shareDownloadUrlD = baseUrl + "apkadv/Share/book?from=wechat&bookid=";

    // 书城、书籍
    public static final String bookDetailUrl = "apkadv/BookApi/bookDetail";
    /**
     * Like every path below, these are relative, start with the apkadv segment and have no leading
     * slash, so baseUrl + path gives exactly one slash between them; one of them is what
     * ApiClient.request takes as its url argument.
     */
    public static final String bookIndexUrl = "apkadv/BookStore/bookIndex";
    public static final String quickReadAllListUrl = "apkadv/BookStore/quickReadAllList";
    public static final String originalIndexUrl = "apkadv/BookStore/originalIndex";
    public static final String quickReadBookStypeUrl = "apkadv/BookStore/quickReadBookStype";
    public static final String bookStypeIndexUrl = "apkadv/BookStore/bookStypeIndex";
    public static final String bookStoreUrl = "apkadv/BookStore/bookStore";
    public static final String boutiqueLabelUrl = "apkadv/BookStore/boutiqueLabel";
    public static final String newRankUrl = "apkadv/BookStore/newRank";
    public static final String channelHotUrl = "apkadv/BookStore/channelHot";
    public static final String hotNovelUrl = "apkadv/BookStore/hotNovel";
    public static final String recommendDataUrl = "apkadv/BookStore/recommendData";
    public static final String newUpdateUrl = "apkadv/BookStore/newUpdate";
    public static final String recommendPictureUrl = "apkadv/BookStore/recommendPicture";
    public static final String positionPictureUrl = "apkadv/BookStore/positionPicture";
    public static final String priceListUrl = "apkadv/BookStore/priceList";
    public static final String discountListUrl = "apkadv/BookStore/discountList";
    public static final String guessYouLikeNewUrl = "apkadv/BookStore/guessYouLikeNew";
    public static final String guessYouLikeUrl = "apkadv/BookStore/guessYouLike";
    public static final String firstBookUrl = "apkadv/BookStore/firstBook";
    public static final String relatedBookUrl = "apkadv/BookApi/relatedBook";
    public static final String readbookHistoryUrl = "apkadv/BookApi/readbookHistory";
    public static final String rewardInfoUrl = "apkadv/Reward/rewardInfo";
    public static final String fanRankUrl = "apkadv/Reward/fanRank";

    // 书架
    public static final String bookrackTopUrl = "apkadv/Bookrack/top";
    /**
     * The second path segment names the server module, here Bookrack, and a constant's name need
     * not match its last segment: bookselfListUrl points at recommendList and addSignBookUrl at
     * signBook.
     */
    public static final String bookrackBottomUrl = "apkadv/Bookrack/bottom";
    public static final String bookselfListUrl = "apkadv/Bookrack/recommendList";
    public static final String addSignBookUrl = "apkadv/Bookrack/signBook";
    public static final String bookrackSyncUrl = "apkadv/Bookrack/sync";
    public static final String userBookrackUrl = "apkadv/Bookrack/userBookrack";

    // 章节、内容下载
    public static final String newMenuListUrl = "apkadv/BookApi/menuList";
    /**
     * Two Order paths sit in this group, orderPayAltUrl and orderInfoUrl, though they live in the
     * Order module rather than BookApi.
     */
    public static final String menuUpdateListUrl = "apkadv/BookApi/menuUpdateList";
    public static final String vipContentUrl = "apkadv/BookApi/vipContent";
    public static final String menuContentByDownUrl = "apkadv/BookApi/menuContentByDown";
    public static final String orderPayAltUrl = "apkadv/Order/orderPay";
    public static final String orderInfoUrl = "apkadv/Order/orderInfo";

    // 搜索
    public static final String searchUrl = "apkadv/Search/search";
    /**
     * searchHadUrl points at Search/hotKey; the constant's name and its path differ.
     */
    public static final String searchHadUrl = "apkadv/Search/hotKey";

    // 用户
    public static final String loginNewUrl = "apkadv/User/login";
    /**
     * Most user paths are in the User module, but updateNickNameUrl uses BookApi and the four
     * message paths use Message; userHistoryUrl resolves to bookHistory and audioUserCardUrl to
     * userCard.
     */
    public static final String qqLoginUrl = "apkadv/User/qqLogin";
    public static final String sendCodeSmsUrl = "apkadv/User/sendCodeSms";
    public static final String registerUrl = "apkadv/User/register";
    public static final String bindPhoneUrl = "apkadv/User/bindPhone";
    public static final String getUserInfoUrl = "apkadv/User/getUserInfo";
    public static final String updateNickNameUrl = "apkadv/BookApi/updateNickName";
    public static final String updatePwdUrl = "apkadv/User/updatePwd";
    public static final String updateUserImgUrl = "apkadv/User/updateUserImg";
    public static final String userHistoryUrl = "apkadv/User/bookHistory";
    public static final String syncBookHistoryUrl = "apkadv/User/syncBookHistory";
    public static final String audioUserCardUrl = "apkadv/User/userCard";
    public static final String areaCategoryUrl = "apkadv/User/areaCategory";
    public static final String suggestionUrl = "apkadv/User/suggestion";
    public static final String messageListUrl = "apkadv/Message/messageList";
    public static final String messageUnreadCountAltUrl = "apkadv/Message/unreadCount";
    public static final String delMessageUrl = "apkadv/Message/delMessage";
    public static final String addMessageUrl = "apkadv/Message/addMessage";

    // 书评、话题
    public static final String bookTopicListUrl = "apkadv/Topic/bookTopicList";
    /**
     * This group spans three modules: comment and topic-list paths under Topic, ring and review
     * paths under TopicRing, and rewardUrl and commendUrl under BookApi, the latter resolving to
     * recommendTicket, so check the module segment rather than the group when picking one.
     */
    public static final String hotTopicUrl = "apkadv/Topic/hotTopic";
    public static final String hotTopicAllUrl = "apkadv/Topic/hotTopicAll";
    public static final String userTopicListUrl = "apkadv/Topic/userTopicList";
    public static final String addTopicUrl = "apkadv/Topic/addTopic";
    public static final String supportTopicUrl = "apkadv/Topic/supportTopic";
    public static final String topicCommentListUrl = "apkadv/Topic/commentList";
    public static final String topicListUrl = "apkadv/TopicRing/topicList";
    public static final String topicDetailUrl = "apkadv/TopicRing/topicDetail";
    public static final String reviewListUrl = "apkadv/TopicRing/reviewList";
    public static final String topicPraiseUrl = "apkadv/TopicRing/praise";
    public static final String topicReviewUrl = "apkadv/TopicRing/topicReview";
    public static final String saveReviewUrl = "apkadv/TopicRing/saveReview";
    public static final String weekTopicUrl = "apkadv/TopicRing/weekTopic";
    public static final String topicHotUrl = "apkadv/TopicRing/topicHot";
    public static final String lastTopicUrl = "apkadv/TopicRing/lastTopic";
    public static final String joinTopicUrl = "apkadv/TopicRing/joinTopic";
    public static final String topicHistoryUrl = "apkadv/TopicRing/topicHistory";
    public static final String addCommentUrl = "apkadv/Topic/addComment";
    public static final String rewardUrl = "apkadv/BookApi/reward";
    public static final String commendUrl = "apkadv/BookApi/recommendTicket";

    // 签到、任务、奖励
    public static final String taskListUrl = "apkadv/Task/taskList";
    /**
     * The task paths are under Task, and every doll, gift, app and sign-in path after them is
     * under ActivityInf; myGiftUrl resolves to myGiftRecord.
     */
    public static final String taskPrizeUrl = "apkadv/Task/taskPrize";
    public static final String updateTaskStatusUrl = "apkadv/Task/updateTaskStatus";
    public static final String userDollListUrl = "apkadv/ActivityInf/userDollList";
    public static final String buyDollUrl = "apkadv/ActivityInf/buyDoll";
    public static final String downApplicationAddGiftUrl = "apkadv/ActivityInf/downApplicationAddGift";
    public static final String recommendAppUrl = "apkadv/ActivityInf/recommendApp";
    public static final String myGiftUrl = "apkadv/ActivityInf/myGiftRecord";
    public static final String monthSignInfoUrl = "apkadv/ActivityInf/monthSignInfo";
    public static final String signDateUrl = "apkadv/ActivityInf/signDate";
    public static final String signTipUrl = "apkadv/ActivityInf/signTip";
    public static final String giftListUrl = "apkadv/ActivityInf/giftList";
    public static final String getGiftUrl = "apkadv/ActivityInf/getGift";

    // 包月、订单、书券
    public static final String vipAreaUrl = "apkadv/Month/vipArea";
    /**
     * Monthly plan paths are under Month, coupon paths under Ticket and order and recharge paths
     * under Order; orderAreaUrl and alertOrderUrl are Month paths despite the order wording in
     * their names.
     */
    public static final String areaListUrl = "apkadv/Month/areaList";
    public static final String areaOtherListUrl = "apkadv/Month/areaOtherList";
    public static final String monthPicUrl = "apkadv/Month/monthPic";
    public static final String orderAreaUrl = "apkadv/Month/orderArea";
    public static final String alertOrderUrl = "apkadv/Month/alertOrder";
    public static final String updateMonthCacheUrl = "apkadv/Month/updateMonthCache";
    public static final String pastMonthUrl = "apkadv/Month/pastMonth";
    public static final String myMonthUrl = "apkadv/Month/myMonth";
    public static final String couponListUrl = "apkadv/Ticket/couponList";
    public static final String orderTicketUrl = "apkadv/Ticket/orderTicket";
    public static final String moneyTicketUrl = "apkadv/Ticket/moneyTicket";
    public static final String useTicketUrl = "apkadv/Ticket/useTicket";
    public static final String userOrderListUrl = "apkadv/Order/userOrderList";
    public static final String userOrderMoneyUrl = "apkadv/Order/userOrderMoney";
    public static final String rechargeRecordUrl = "apkadv/Order/rechargeRecord";
    public static final String rechargeCountUrl = "apkadv/Order/rechargeCount";

    // 听书
    public static final String audioListUrl = "apkadv/Audio/audioList";
    /**
     * Audio paths, all under the Audio module.
     */
    public static final String audioBookDetailUrl = "apkadv/Audio/audioBookDetail";
    public static final String bookAudioListUrl = "apkadv/Audio/bookAudioList";

    // 广告、活动、配置、插件
    public static final String apkadvTypeUrl = "apkadv/Adv/apkadvType";
    /**
     * Each of these, like the rest, becomes a full address only at request time, so a changed
     * baseUrl moves them with it.
     */
    public static final String activityUrl = "apkadv/ActivityInf/activity";
    public static final String activityAlertUrl = "apkadv/ActivityInf/activityAlert";
    public static final String apkDomainListUrl = "apkadv/Config/apkDomainList";
    public static final String typefaceUrl = "apkadv/Config/typeface";
    public static final String downRecommendUrl = "apkadv/Config/downRecommend";
    public static final String pluginIndexUrl = "apkadv/Config/pluginIndex";
    // 应用内网页：充值页、新浪微博登录页
    public static final String rechargePageUrl = "apkadv/Web/recharge";
    /**
     * The two Web paths are relative too, so opening one needs baseUrl in front, e.g.
     * ApiClient.buildUrl(ApiPaths.baseUrl + path, params), which also URL-encodes the query
     * values.
     */
    public static final String sinaLoginPageUrl = "apkadv/Web/sinaLogin";
    /**
     * adviceListUrl is the path AdviceTask requests, sending paramGgid with the saved ggid.
     */
    public static final String adviceListUrl = "apkadv/Adv/adviceList";
    public static final String launchImageUrl = "apkadv/Config/launchImage";
    public static final String picSizeUrl = "apkadv/Config/picSize";
    public static final String versionUrl = "apkadv/Config/version";
}
