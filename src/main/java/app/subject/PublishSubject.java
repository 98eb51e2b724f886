/*
 * Multicasts each item, error or completion pushed into it to the observers subscribed at that
 * moment, with no replay of earlier items. The subscriber list is an immutable array replaced by
 * compare-and-set. Subscribing copies it with one more entry, disposing copies it with one fewer,
 * and terminating swaps in the shared terminated array. Each subscription is an AtomicBoolean that
 * turns true once on dispose and then removes itself from the parent. error is written before the
 * swap to terminated, so a late subscriber that sees terminated gets that error, or onComplete if
 * there is none.
 */
package app.subject;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("all")
public final class PublishSubject<T> extends AbstractSubject<T> {
    static final PublishSubject.PublishSubscription[] terminated;
    static final PublishSubject.PublishSubscription[] empty;
    final AtomicReference<PublishSubject.PublishSubscription<T>[]> subscribers;
    /**
     * Set only by the first onError, before the swap to terminated, and read by observers that
     * subscribe after termination.
     */
    Throwable error;

    static {
        // empty and terminated are distinct zero-length arrays that are compared by identity, so
        // an empty live subject stays distinguishable from a terminated one.
        empty = new PublishSubject.PublishSubscription[0];
        terminated = new PublishSubject.PublishSubscription[0];
    }

    PublishSubject() {
        super();
        this.subscribers = new AtomicReference(PublishSubject.empty);
    }

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<T>();
    }

    @Override
    protected final void subscribeActual(final Observer<? super T> observer) {
        PublishSubscription<T> activeSubscription = new PublishSubscription<T>(observer, this);
        // onSubscribe runs before the observer is added, so the observer may dispose at once; that
        // case is handled after the add.
        observer.onSubscribe(activeSubscription);
        PublishSubscription[] existingSubscriptions;
        PublishSubscription[] updatedSubscriptions;
        do {
            existingSubscriptions = this.subscribers.get();
            // A terminated subject takes no new observers, and the loop exits with
            // updatedSubscriptions null.
            if (existingSubscriptions == PublishSubject.terminated) {
                updatedSubscriptions = null;
                break;
            }
            int existingCount = existingSubscriptions.length;
            // With two observers the new array has three slots: the old two copied in order and
            // the new one last. A failed compareAndSet repeats the copy from the current array.
            updatedSubscriptions = new PublishSubscription[existingCount + 1];
            System.arraycopy(existingSubscriptions, 0, updatedSubscriptions, 0, existingCount);
            updatedSubscriptions[existingCount] = activeSubscription;
        }
        while (!this.subscribers.compareAndSet(existingSubscriptions, updatedSubscriptions));
        boolean removeNeeded = updatedSubscriptions != null;
        if (removeNeeded) {
            // If the observer disposed during onSubscribe, remove found nothing because the entry
            // had not been added yet, so it is removed here.
            if (activeSubscription.get()) {
                this.remove(activeSubscription);
            }
        } else {
            Throwable err = this.error;
            if (err != null) {
                observer.onError(err);
            } else {
                observer.onComplete();
            }
        }
    }

    @Override
    public final void onSubscribe(final Disposable disposable) {
        // An upstream disposable is disposed only if the subject has already terminated; otherwise
        // the call does nothing.
        if (subscribers.get() == PublishSubject.terminated) {
            disposable.dispose();
        }
    }

    @Override
    public final void onNext(final T o) {
        if (o == null) {
            throw new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        }
        // Delivers to a snapshot of the array, so observers added or removed during delivery do
        // not change who receives this item. Entries already disposed are skipped.
        final PublishSubject.PublishSubscription[] array = this.subscribers.get();
        PublishSubject.PublishSubscription activeSubscription;
        for (int length = array.length, i = 0; i < length; ++i) {
            activeSubscription = array[i];
            if (!activeSubscription.get()) {
                activeSubscription.actual.onNext(o);
            }
        }
    }

    @Override
    public final void onError(final Throwable error) {
        if (error == null) {
            throw new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }
        final AtomicReference<PublishSubscription<T>[]> subscribers = this.subscribers;
        final PublishSubscription[] array = subscribers.get();
        final PublishSubscription[] terminated = PublishSubject.terminated;
        if (array == terminated) {
            // A second onError, or one after onComplete, goes to RxJavaPlugins.onError instead
            // of any observer.
            RxJavaPlugins.onError(error);
        } else {
            this.error = error;
            PublishSubject.PublishSubscription[] andSet;
            int length;
            int i;
            PublishSubject.PublishSubscription activeSubscription;
            // getAndSet installs terminated and returns the prior array in one step. Of competing
            // terminal calls, only one gets the live array; the others get the empty terminated
            // array and deliver nothing.
            for (length = (andSet = subscribers.getAndSet((PublishSubscription<T>[])terminated)).length, i = 0; i < length; ++i) {
                activeSubscription = andSet[i];
                // A disposed observer does not receive the error; it is passed to
                // RxJavaPlugins.onError instead.
                if (activeSubscription.get()) {
                    RxJavaPlugins.onError(error);
                } else {
                    activeSubscription.actual.onError(error);
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        final AtomicReference<PublishSubscription<T>[]> subscribers = this.subscribers;
        final PublishSubscription[] array = subscribers.get();
        final PublishSubscription[] terminated = PublishSubject.terminated;
        // A call after termination is ignored, unlike onError, which still reports its error.
        if (array == terminated) {
            return;
        }
        PublishSubject.PublishSubscription[] andSet;
        int length;
        int i;
        PublishSubject.PublishSubscription activeSubscription;
        for (length = (andSet = subscribers.getAndSet((PublishSubscription<T>[])terminated)).length, i = 0; i < length; ++i) {
            activeSubscription = andSet[i];
            if (!activeSubscription.get()) {
                activeSubscription.actual.onComplete();
            }
        }
    }

    final void remove(final PublishSubscription<T> subscription) {
        PublishSubscription[] subscriptions;
        PublishSubscription[] updatedSubscriptions;
        int removeIndex;
        while (true) {
            subscriptions = this.subscribers.get();
            // There is nothing to remove from a terminated or empty array.
            if (subscriptions == PublishSubject.terminated || subscriptions == PublishSubject.empty) {
                break;
            }
            int subLength = subscriptions.length;
            removeIndex = -1;
            for (int i = 0; i < subLength; i++) {
                if (subscriptions[i] == subscription) {
                    removeIndex = i;
                    break;
                }
            }
            // The entry is absent because it was already removed or because dispose ran before
            // subscribeActual added it.
            if (removeIndex < 0) break;
            if (subLength == 1) {
                // Removing the last entry reuses the shared empty array instead of allocating a
                // zero-length one.
                updatedSubscriptions = PublishSubject.empty;
            } else {
                // Removing index 1 from [a, b, c] copies a, then shifts c left, giving [a, c].
                updatedSubscriptions = new PublishSubscription[subLength - 1];
                System.arraycopy(subscriptions, 0, updatedSubscriptions, 0, removeIndex);
                System.arraycopy(subscriptions, removeIndex + 1, updatedSubscriptions, removeIndex, subLength - removeIndex - 1);
            }
            // retry the swap while the array is unchanged; otherwise start over with the new array
            boolean cas = false;
            do {
                if (this.subscribers.compareAndSet(subscriptions, updatedSubscriptions)) {
                    cas = true;
                    break;
                }
            } while (this.subscribers.get() == subscriptions);
            if (cas) break;
        }
    }

    /**
     * Handle for one observer, whose boolean value is the disposed flag: false while active.
     */
    static final class PublishSubscription<T> extends AtomicBoolean implements Disposable {
        final Observer<? super T> actual;
        final PublishSubject<T> parent;

        PublishSubscription(final Observer<? super T> actual, final PublishSubject<T> parent) {
            super();
            this.actual = actual;
            this.parent = parent;
        }

        @Override
        public final void dispose() {
            // compareAndSet lets only the first dispose call remove the entry, so repeated calls
            // do nothing.
            if (this.compareAndSet(false, true)) {
                this.parent.remove(this);
            }
        }

        @Override
        public final boolean isDisposed() {
            return this.get();
        }
    }
}
