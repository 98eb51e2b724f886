/*
 * Tests the package's own PublishSubject against the RxJava 2 rules. Items reach only the
 * subscribers present when they are emitted, and a subscriber that disposes in onSubscribe gets
 * nothing. Terminal events reach late subscribers, and an error after termination goes to the
 * RxJavaPlugins error handler. tearDown resets the plugins so the handler set by one test does not
 * leak into the next.
 */
package app.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class PublishSubjectTest {
    @After
    public void tearDown() {
        // Removes the global error handler installed by a test. Without this, later tests in the
        // same JVM would send undeliverable errors into a stale list.
        RxJavaPlugins.reset();
    }

    @Test
    public void itemsReachCurrentSubscribersOnly() {
        PublishSubject<String> subject = PublishSubject.create();
        TestObserver<String> early = subject.test();
        subject.onNext("a");
        TestObserver<String> late = subject.test();
        subject.onNext("b");
        early.assertValues("a", "b");
        // The late subscriber joined after "a" and is not replayed it.
        late.assertValues("b");
        late.dispose();
        subject.onNext("c");
        // Once disposed, the late subscriber gets no further items, while early still does.
        late.assertValues("b");
        early.assertValues("a", "b", "c");
    }

    @Test
    public void disposingDuringOnSubscribeReceivesNothing() {
        PublishSubject<String> subject = PublishSubject.create();
        List<String> seen = new ArrayList<>();
        subject.subscribe(new Observer<String>() {
            // Disposing inside onSubscribe must detach the observer before any onNext reaches it.
            public void onSubscribe(Disposable d) { d.dispose(); }
            public void onNext(String s) { seen.add(s); }
            public void onError(Throwable e) { }
            public void onComplete() { }
        });
        subject.onNext("a");
        assertTrue(seen.isEmpty());
    }

    @Test
    public void terminalSignalsReachLateSubscribersAndASecondErrorGoesToThePlugins() {
        PublishSubject<String> completed = PublishSubject.create();
        completed.onComplete();
        // Subscribing after onComplete gets the completion at once.
        completed.test().assertComplete();

        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        PublishSubject<String> failed = PublishSubject.create();
        IllegalStateException error = new IllegalStateException("first");
        failed.onError(error);
        failed.test().assertError(error);
        // The subject has already terminated, so the second error cannot reach any subscriber and
        // is passed to the plugin handler; exactly one error is recorded there.
        failed.onError(new IllegalStateException("second"));
        assertEquals(1, undelivered.size());
    }
}
