/* Stand-in for android.arch.lifecycle:livedata-core (not served): keeps a value and hands each new one to its observers. */
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {

    private final List<Observer<? super T>> observers = new ArrayList<>();

    /**
     * Ignores the owner, unlike LiveData, which delivers only to started owners and drops
     * destroyed ones.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        observers.add(observer);
        if (observers.size() == 1) {
            onActive();
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        if (observers.remove(observer) && observers.isEmpty()) {
            onInactive();
        }
    }

    public boolean hasActiveObservers() {
        return !observers.isEmpty();
    }

    protected void setValue(T value) {
        for (Observer<? super T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
