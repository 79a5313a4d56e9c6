/*
 * Three callbacks, each given the BookItem3 or UserInfo it acts on.
 */
package unnamed;

/**
 * 话题详情页的评论操作：回复一条评论、点赞、播放语音
 */
public interface TopicCommentListener {

    void commentOnclick(BookItem3 item);

    void zanOnclick(UserInfo user);

    void OnPlaying(UserInfo user);
}
