// Stand-in for RxHttpUtils' CommonObserver (com.allen.library.observer), not on Maven Central:
// an RxJava Observer handing the result to onSuccess and a failure's message to onError.
package unnamed;

import io.reactivex.observers.DisposableObserver;

public abstract class ApiObserver<T> extends DisposableObserver<T> {

    protected abstract void onSuccess(T t);

    protected abstract void onError(String message);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onError(e.getMessage());
    }

    @Override
    public void onComplete() {
        dispose();
    }
}
