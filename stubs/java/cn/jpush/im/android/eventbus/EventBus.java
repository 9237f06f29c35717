// Stand-in for the JMessage SDK event bus; see README. Hands on to greenrobot EventBus 2.4.0.
package cn.jpush.im.android.eventbus;

/**
 * The bus the SDK posts its events on and the app's receivers register with. It is greenrobot's
 * default bus, which calls a receiver's public onEvent(X) in the posting thread and
 * onEventMainThread(X) on the main thread. Registering twice, or unregistering an object that is
 * not registered, does nothing.
 */
public final class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
