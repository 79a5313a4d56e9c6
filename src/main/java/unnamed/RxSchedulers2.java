package unnamed;

public class RxSchedulers2
{
    public static <T> RxTaskSource<T> applySchedulers(RxTask<T> upstream) {
        return upstream.subscribeOn(BackgroundSchedulers.io()).observeOn(MainThreadSchedulers.mainThread());
    }
    public static <T> RxTimerSource<T> applySchedulers(RxTimer<T> upstream) {
        return upstream.subscribeOn(BackgroundSchedulers.io()).observeOn(MainThreadSchedulers.mainThread());
    }
}
