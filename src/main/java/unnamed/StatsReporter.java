/*
 * Builds one statistics record for a reading event, with fields joined by "||", and hands it to
 * StatisticsManager to send. The column order is fixed, so adding or removing a field shifts every
 * later column. The five-argument overload sends the record with an empty chapter name. For event
 * "a000" it also starts a TaskRequestTask.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evrotia.bookv4.common.ReaderApplication;

public class StatsReporter {
    public static void reportEvent(Context context, String channel, String event, int bookId, String bookName, String chapterName) {
        String classify = "";
        // Channel "gdp" sets classify to "516", "jrtt" sets "517", and any other channel leaves it
        // empty.
        if ("gdp".equals(channel))
            classify = "516";
        if ("jrtt".equals(channel))
            classify = "517";
        // statistics record, fields separated by "||"
        StringBuffer data = new StringBuffer();
        data.append(105);
        data.append("||").append(AppConfig.getInstance().getAndroidId());
        data.append("||").append(StatisticsManager.getUserId(context));
        // The user id is written twice, filling two columns in a row.
        data.append("||").append(StatisticsManager.getUserId(context));
        data.append("||").append(TimeUtils.formatTime(System.currentTimeMillis()));
        data.append("||").append(NetworkUtils.getNetworkType(context));
        data.append("||").append(AppConfig.getInstance().getPackageName2(context));
        data.append("||").append(AppConfig.versionName);
        data.append("||").append(AppConfig.channelId);
        data.append("||").append("");
        data.append("||").append("");
        data.append("||").append("");
        data.append("||").append("");
        data.append("||").append("");
        data.append("||").append(448);
        data.append("||").append(bookName);
        data.append("||").append(event);
        data.append("||").append(1);
        data.append("||");
        // A bookId of 4 is written as the text "video", not as a number.
        if (bookId == 4)
            data.append("video");
        else
            data.append(bookId);
        data.append("||").append("");
        data.append("||").append("");
        data.append("||").append(classify);
        data.append("||").append(chapterName);
        // The last column is 1 when ReaderApplication.isDebug is set and 0 otherwise.
        data.append("||").append(ReaderApplication.isDebug ? 1 : 0);
        Log.e("StaticsManager", "data:" + data.toString());
        StatisticsManager.getInstance(context).send(data.toString());

    }

    public static void reportEvent(Context context, String channel, String event, int bookId, String bookName) {
        reportEvent(context, channel, event, bookId, bookName, "");
        if ("a000".equals(event)) {
            // Started with a null handler and the argument "4|1", after the record has been sent.
            new TaskRequestTask(context, null, "4|1").execute(new Void[0]);
        }
    }
}
