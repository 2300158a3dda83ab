/*
 * Process-wide publish/subscribe hub built on a serialized PublishSubject. Subscribers filter by
 * class, and events sent while no subscriber is listening are dropped.
 */
package hik.business.ga.common.rxbus;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

/**
 * 进程内事件总线：send发出的事件交给toObservable按类型订阅的接收者.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /**
     * toSerialized lets send be called from several threads at once.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus get() {
        return INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    /** delayMs毫秒后发出. */
    public void send(final Object event, long delayMs) {
        // timer emits on RxJava's computation scheduler, so delayed events reach subscribers on
        // that thread unless they observe elsewhere.
        Observable.timer(delayMs, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long ignored) {
                send(event);
            }
        });
    }

    /** 订阅某一类型的事件. */
    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType matches by instanceof, so subclasses of type are delivered too.
        return bus.ofType(type);
    }
}
