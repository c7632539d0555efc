// Stand-in for the chat SDK's event bus (what ChatSDK.events() returns): network events and errors
// as RxJava streams.
package sdk.chat.core.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import sdk.guru.common.RX;

public class EventSource {

    private final Subject<NetworkEvent> source = PublishSubject.<NetworkEvent>create().toSerialized();
    private final Subject<Throwable> errorSource = PublishSubject.<Throwable>create().toSerialized();

    public void onNext(NetworkEvent event) {
        source.onNext(event);
    }

    public void onError(Throwable throwable) {
        errorSource.onNext(throwable);
    }

    public Observable<NetworkEvent> sourceOnMain() {
        return source.observeOn(RX.main());
    }

    public Observable<Throwable> errorSourceOnMain() {
        return errorSource.observeOn(RX.main());
    }
}
