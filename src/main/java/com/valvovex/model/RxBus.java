package com.valvovex.model;

import rx.e_2;

public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final rx.subjects.d<Object, Object> subject = new rx.subjects.c<Object, Object>(rx.subjects.b_2.c());

    public void post(Object o) {
        synchronized (subject) {
            if (subject.d()) {
                subject.onNext(o);
            }
        }
    }

    public rx.b_2<Object> asObservable(e_2 scheduler) {
        return subject.b(scheduler);
    }

    public rx.b_2<Object> asObservableOn(e_2 scheduler) {
        return subject.a(scheduler);
    }

    public rx.i subscribe(rx.b.b_2<Object> onNext) {
        return subject.b(onNext);
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }
}
