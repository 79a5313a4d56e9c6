/*
 * Marks one book as deleted in the bookrack database off the main thread. It then sets the
 * bookrack refresh flag and lowers the stored update count by one in preferences.
 */
package unnamed;

import android.content.Context;

import com.evrotia.bookv4.common.ReaderApplication;

public class BookrackRefreshTask extends BaseTask {

    private static String userDir=AppPaths.basePath+"/user/";
    
    private Context context;
    private int bookId;
    private String bookrackValue;
    
    public BookrackRefreshTask(Context context,int bookId)
    {
        this.context=context;
        this.bookId=bookId;
    }
    
    protected Void refreshBookrack(Void... params) { 
    
        // Set on every run, just before markBookDeleted receives it together with userDir and the
        // book id.
        bookrackValue = AppConstants.cacheSuffix;
        BookrackDb.getInstance(context).markBookDeleted(bookId, userDir,bookrackValue);
        PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack","refresh_bookrack", true);
        // The count is read and written back without a floor, so a stored 0 becomes -1.
        int num = PrefUtil.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);
        PrefUtil.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", num - 1);
            
        return null;
    }
    

    @Override
    protected Object doInBackground(Object[] params) {
        // Calls refreshBookrack with no arguments, so the task result is always null.
        return refreshBookrack();
    }

}
