package app.subject;

import app.rx.Observable;
import app.rx.Observer;

/**
 * A subject is both an Observable and an Observer: it receives signals and can be subscribed to.
 */
public abstract class AbstractSubject<T> extends Observable<T> implements Observer<T> {
}
