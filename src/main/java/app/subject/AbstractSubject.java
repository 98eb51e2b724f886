/*
 * Base type for subjects: an Observable that is also an Observer, adding no members of its own.
 */
package app.subject;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class AbstractSubject<T> extends Observable<T> implements Observer<T> {
}
