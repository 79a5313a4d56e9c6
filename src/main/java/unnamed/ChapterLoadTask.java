/*
 * Background task that converts the two string params with StringUtils.toInt and passes them to
 * MenuLoader2.markMenuOrdered.
 */
package unnamed;

import android.content.Context;

/**
 * 章节内容载入阅读器后，在目录缓存中把该章标为已订阅（内容已在本地，不必再次订阅）。
 * 参数：书籍id、章节序号
 */
public class ChapterLoadTask extends BaseTask<String, Void, Void> {

	private Context context;

	public ChapterLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		// params must hold at least two values: the book id first, then the chapter number.
		int bookId = StringUtils.toInt(params[0]);
		int menuId = StringUtils.toInt(params[1]);
		new MenuLoader2().markMenuOrdered(context, bookId, menuId);
		return null;
	}
}
