package unnamed;

/**
 * 播放状态
 */
public class PlayState {

    /** 用户在播放列表中点选了一集：播放服务换到这一集从头播放，而不是暂停/继续当前的 */
    public static boolean userSelected;
}
