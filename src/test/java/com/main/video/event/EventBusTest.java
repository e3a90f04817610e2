/*
 * Robolectric tests of the EventBus singleton. Listeners are registered under positive integer
 * ids, and a message published on any thread is delivered on the main looper. Before each test the
 * private static instance is cleared by reflection, so no registrations carry over. Recorder keeps
 * each delivered message together with the thread that delivered it.
 */
package com.main.video.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

  @Before
  public void newBus() throws Exception {
    Field instance = EventBus.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  private static class Recorder implements MessageListener {
    final List<EventMessage> messages = new ArrayList<EventMessage>();
    final List<Thread> threads = new ArrayList<Thread>();

    @Override
    public void deliver(EventMessage message) {
      messages.add(message);
      threads.add(Thread.currentThread());
    }
  }

  /**
   * Delivery is posted to the main looper, which Robolectric runs only when it is idled. The loop
   * moves it on in 10 ms steps until enough messages arrive or 10 seconds pass. A timeout does not
   * fail here; the assertions that follow do.
   */
  private static void waitFor(Recorder recorder, int count) {
    long deadline = System.currentTimeMillis() + 10000;
    while (recorder.messages.size() < count && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.yield();
    }
  }

  /** A message published from another thread reaches each listener of its id on the main thread. */
  @Test
  public void publishDeliversOnTheMainThread() throws Exception {
    EventBus bus = EventBus.getInstance();
    Recorder listener = new Recorder();
    Recorder other = new Recorder();
    assertTrue(bus.addListener(5, listener));
    // Adding the same listener again still returns true, yet the assertion below shows it gets
    // only one delivery.
    assertTrue(bus.addListener(5, listener));
    assertTrue(bus.addListener(6, other));

    Thread publisher = new Thread(new Runnable() {
      @Override
      public void run() {
        EventBus.getInstance().publish(5, "payload");
      }
    });
    publisher.start();
    // join makes sure publish has run before the test idles the main looper.
    publisher.join();
    waitFor(listener, 1);

    assertEquals("a listener added twice gets one delivery", 1, listener.messages.size());
    assertEquals(5, listener.messages.get(0).getKey());
    // The listener runs on the main looper's thread, not on the publishing thread.
    assertSame(Looper.getMainLooper().getThread(), listener.threads.get(0));
    assertTrue(other.messages.isEmpty());
  }

  /** Ids of 0 or less are refused; removing the last listener of an id forgets the id. */
  @Test
  public void listenersNeedAPositiveIdAndCanBeRemoved() {
    EventBus bus = EventBus.getInstance();
    Recorder listener = new Recorder();
    assertFalse(bus.addListener(0, listener));
    // A null listener is refused, even with a valid id.
    assertFalse(bus.addListener(7, null));
    // Removing from an id that has nothing registered returns false.
    assertFalse(bus.removeListener(7, listener));
    assertTrue(bus.addListener(7, listener));
    assertTrue(bus.removeListener(7, listener));
    // Once its last listener is gone the id is forgotten, so a second removal returns false.
    assertFalse(bus.removeListener(7, listener));
  }
}
