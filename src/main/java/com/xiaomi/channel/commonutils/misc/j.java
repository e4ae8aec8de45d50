package com.xiaomi.channel.commonutils.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time, in order, on a single worker thread, and sends messages 0 and 1 around
 * each task to a main-looper handler.
 */
public class j {
  // worker thread
  private a_2 a;
  // task currently being processed
  private volatile b_2 f = null;
  // main-thread handler
  private Handler b = null;
  // set when the worker thread stops
  private volatile boolean c = false;
  // whether the worker thread is a daemon
  private final boolean d;
  // idle timeout of the worker thread in seconds, 0 for none
  private int e = 0;

  public j(boolean daemon) {
    this(daemon, 0);
  }

  public j(boolean daemon, int timeout) {
    super();
    this.b = new k(this, Looper.getMainLooper());
    this.d = daemon;
    this.e = timeout;
  }

  /**
   * Called by the worker on idle timeout; clearing it makes the next a(task) start a fresh thread.
   */
  private synchronized void a() {
    // A task added after the poll timed out keeps the thread; it takes the task on its next poll.
    if (this.a != null && !this.a.b.isEmpty()) {
      return;
    }
    this.a = null;
    c = true;
  }

  public synchronized void a(b_2 task) {
    // The stop flag is cleared before start, or the new thread would exit at once.
    if (this.a == null) {
      this.a = new a_2();
      this.a.setDaemon(this.d);
      c = false;
      this.a.start();
    }
    this.a.a(task);
  }

  public void a(b_2 task, long delay) {
    // The delay is in milliseconds and is timed on the main looper.
    this.b.postDelayed(new l(this, task), delay);
  }

  public static abstract class b_2 {
    public void a() {
    }

    public abstract void b();

    public void c() {
    }
  }

  private class a_2 extends Thread {
    private final LinkedBlockingQueue<b_2> b = new LinkedBlockingQueue<b_2>();

    public a_2() {
      super("PackageProcessor");
    }

    public void a(b_2 task) {
      this.b.add(task);
    }

    public void run() {
      // With no timeout, poll waits effectively forever and the thread never retires.
      long waitTime = j.this.e > 0 ? j.this.e : Long.MAX_VALUE;
      while (true) {
        if (j.this.c) {
          break;
        }
        try {
          // The timeout is in seconds, unlike the millisecond delay above.
          j.this.f = b.poll(waitTime, TimeUnit.SECONDS);
          if (j.this.f != null) {
            Message msg = j.this.b.obtainMessage(0, j.this.f);
            j.this.b.sendMessage(msg);
            // The task's b() runs on this worker thread, between messages 0 and 1.
            j.this.f.b();
            Message finishedMessage = j.this.b.obtainMessage(1, j.this.f);
            j.this.b.sendMessage(finishedMessage);
          } else {
            // An empty poll after the timeout ends the thread; a later task starts a new one.
            if (j.this.e > 0)
              j.this.a();
          }
        } catch (InterruptedException e) {
          com.xiaomi.channel.commonutils.logger.b_2.a(e);
        }
      }
    }
  }
}
