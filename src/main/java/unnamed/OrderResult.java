package unnamed;

/**
 * Constants keep their spelling as they stand, because renaming changes name() and valueOf().
 */
public enum OrderResult
{
    SUCESS,//订购成功
    NO_Net,//无网络
    NO_ORDER,//非订购用户
    NO_LOGIN,//尚未登陆
    Error,//订购错误
    NO_MONEY//余额不足
}
