package unnamed;

import android.content.Context;

import com.evrotia.bookv4.common.ReaderApplication;

public class BookrackRefreshTask extends BaseTask {

    private static String userDir=AppPaths.dataRoot+"/user/";
    
    private Context context;
    private int bookId;
    private String bookrackValue;
    
    public BookrackRefreshTask(Context context,int bookId)
    {
        this.context=context;
        this.bookId=bookId;
    }
    
    protected Void refreshBookrack(Void... params) { 
    
        bookrackValue = AppConstants.defaultBookrackValue;
        BookrackDb.getInstance(context).saveBookrack(bookId, userDir,bookrackValue);
        PrefUtil.putBoolean(ReaderApplication.getContext(), "bookrack","refresh_bookrack", true);
        int num = PrefUtil.getInt(ReaderApplication.getContext(), "bookrack", "update_books_count", 0);
        PrefUtil.putInt(ReaderApplication.getContext(), "bookrack", "update_books_count", num - 1);
            
        return null;
    }
    

    @Override
    protected Object doInBackground(Object[] params) {
        return refreshBookrack((java.lang.Void[]) params) ;
    }

}
