/*
 * Process-wide event bus built on one serialized PublishSubject shared through a singleton. post
 * hands an object only to observers subscribed at that moment and drops it when there are none.
 * Callers pick where to subscribe or where to observe with the two observable methods.
 */
package com.valvovex.model;

import rx.Scheduler;

public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final rx.subjects.Subject<Object, Object> subject = new rx.subjects.SerializedSubject<Object, Object>(rx.subjects.PublishSubject.create());

    public void post(Object o) {
        // The lock keeps the observer check and the emit together across posting threads.
        synchronized (subject) {
            if (subject.hasObservers()) {
                subject.onNext(o);
            }
        }
    }

    public rx.Observable<Object> asObservable(Scheduler scheduler) {
        // subscribeOn only moves the subscription step; events are still delivered on the posting
        // thread.
        return subject.subscribeOn(scheduler);
    }

    public rx.Observable<Object> asObservableOn(Scheduler scheduler) {
        // observeOn moves delivery of each event to the given scheduler.
        return subject.observeOn(scheduler);
    }

    public rx.Subscription subscribe(rx.functions.Action1<Object> onNext) {
        return subject.subscribe(onNext);
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }
}
