/* Stand-in for the live SDK's observed value: its observers see the value now and each change. */
package com.baijiayun.livecore.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class LPKVOSubject<T> {
    private final BehaviorSubject<T> subject = BehaviorSubject.create();
    private volatile T parameter;

    public LPKVOSubject(T parameter) {
        setParameter(parameter);
    }

    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
        if (parameter != null) {
            subject.onNext(parameter);
        }
    }

    public Observable<T> newObservableOfParameterChanged() {
        return subject;
    }
}
