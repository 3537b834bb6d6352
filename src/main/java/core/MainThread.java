/*
 * Runs a fixed-rate game loop on its own thread: doStart calls init on the caller's thread, then
 * starts a thread whose run method calls runOnce until stop clears mIsRunning. Each runOnce pass
 * calls onGameloopStart, timerTick, internalTick, flashBacklight and onGameloopEnd, then sleeps to
 * pad the tick to 60 ms and updates the frame statistics. Pausing only sets mSuspended; run then
 * waits on this object's monitor until resume or stop calls notifyAll. Two tick-counting timers
 * and two up-time deadline timers are advanced once per tick and reported through onTickTimer and
 * onTimerElapsed.
 */
package core;

import com.sellaza.RedBullMotoCross.xyzApplication;

import debug.Debug;

import java.io.InputStream;
import java.util.Timer;

/**
 * Provides {@link Tinlet} rendering and processing loop functionality.
 */

public abstract class MainThread implements Runnable
{
  static final int MBOOSTER_MAX_INSTANCES = 0;

  /**
   * The most recently constructed instance; onExitGame and globalStaticReset set it back to null.
   */
  private static MainThread mInstance;

  /**
   * Any exception, such as an unknown class or one without a public no-argument constructor, is
   * logged and null is returned.
   */
  public static Object createClass(String className)
  {
    Object result = null;
    try
    {
      result = Class.forName(className).newInstance();
    }
    catch (Exception e)
    {
      Debug.log(e);
    }
    return result;
  }

  public static final MainThread getInstance()
  {
    return mInstance;
  }

  public static void globalStaticReset()
  {
    mInstance = null;
  }

  /**
   * A zero or negative delay yields instead of sleeping; an interrupt just ends the sleep early.
   */
  public static void sleep(long ms)
  {
    if (ms <= 0)
    {
      Thread.yield();
    }
    else
    {
      try
      {
        Thread.sleep(ms);
      }
      catch (InterruptedException e)
      {
        // ignore
      }
    }

  }
  /** Remaining ticks per tick timer; -1 once ended. */
  private int[] mTickTimers;

  /** Up-time at which each timer elapses; -1 once elapsed, 0 when reset. */
  private long[] mTimers;
  private Thread mMainThread;

  private Timer mMainThreadTimer;

  private int mAvgFrameTime;
  private int mAvgNetFrameTime;
  private int mFps;
  private int mFpsTheoretical;

  private int mFrameTime;
  private int mFrameTimeAccu;
  private int mFrameTimeNetAccu;

  private volatile boolean mHasExited;
  private volatile boolean mIsRunning;
  private long mLastTickTime;
  private int mNetTime;
  private volatile boolean mSuspended;
  private long mSuspendedTime;

  private int mTicks;

  private Tinlet mTinlet;

  private WatchDog mWatchDog;

  public MainThread()
  {
    // Both timer kinds have two slots, so valid timer ids are 0 and 1.
    mTickTimers = new int[2];
    mTimers = new long[2];
    mInstance = this;
  }

  /**
   * Tick timers count down once per tick: a timer started with 3 reports type 1 with params 2, 1
   * and 0 on three ticks, then type 2 with 0, then holds -1 and stays silent. A slot holding 0,
   * fresh or reset, therefore reports type 2 once on its next tick.
   */
  private void timerTick()
  {
    int i;
    int ticksLeft;
    i = 2;
    while (--i >= 0)
    {
      ticksLeft = mTickTimers[i];
      if (ticksLeft > 0)
      {
        mTickTimers[i]--;
        onTickTimer(i, 1, ticksLeft - 1);
      }
      else if (ticksLeft == 0)
      {
        mTickTimers[i]--;
        onTickTimer(i, 2, 0);
      }
    }
    long time;
    i = 2;
    time = getUpTimeMillis();
    while (--i >= 0)
    {
      // Only positive deadlines are checked, so reset (0) and elapsed (-1) slots are skipped and
      // each timerStart fires onTimerElapsed once. Example: timerStart(0, 500) at up-time 1000
      // stores 1500; the first tick at up-time 1500 or later sets -1 and fires.
      if (mTimers[i] > 0)
      {
        if (time >= mTimers[i])
        {
          mTimers[i] = -1;
          onTimerElapsed(i);
        }
      }
    }
  }

  public long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

  public void doStart()
  {
    init();
    mMainThread = new Thread(this);
    mMainThread.start();
  }

  /**
   * The loop sees the flag at the start of its next pass, calls notifyPaused and blocks.
   */
  public synchronized void externalPause()
  {
    mSuspended = true;
  }

  public void externalPauseResume()
  {
    resume();
  }

  /** Called once per gameloop tick to handle backlight flashing. */
  protected abstract void flashBacklight();

  public final int getAverageFrameTime()
  {
    return mAvgFrameTime;
  }

  public final int getAverageNetFrameTime()
  {
    return mAvgNetFrameTime;
  }

  public final int getFPS()
  {
    return mFps;
  }

  public final int getFrameTime()
  {
    return mFrameTime;
  }

  public final long getFreeMemory()
  {
    return Runtime.getRuntime().freeMemory();
  }

  public InputStream getResourceStream(String url)
  {
    return xyzApplication.getResourceAsStreamWrapper(url);
  }

  public final int getTheoreticalFPS()
  {
    return mFpsTheoretical;
  }

  public int getTicks()
  {
    return mTicks;
  }

  public Tinlet getTinlet()
  {
    return mTinlet;
  }

  /**
   * Time spent suspended is subtracted, so deadline timers do not run down during a pause.
   */
  public final long getUpTimeMillis()
  {
    return currentTimeMillis() - mSuspendedTime;
  }

  public final boolean hasExited()
  {
    return mHasExited;
  }

  protected abstract void init();

  protected abstract void internalTick();

  public final boolean isRunning()
  {
    return mIsRunning;
  }

  public final boolean isSuspended()
  {
    return mSuspended;
  }

  /**
   * True only once the deadline has passed; a running or reset timer gives false. ActionHandler's
   * condition type 3 is answered here.
   */
  public final boolean isTimerElapsed(int timerId)
  {
    return mTimers[timerId] < 0;
  }

  /**
   * Runs on the loop thread after the loop ends, then clears the static instance and destroys the
   * tinlet.
   */
  protected void onExitGame()
  {
    mHasExited = true;
    mMainThread = null;
    mMainThreadTimer = null;
    mInstance = null;
    if (mTinlet != null)
    {
      mTinlet.notifyDestroyed();
      mTinlet = null;
    }
    Debug.log("Game exited");
  }

  protected void onGameloopEnd()
  {
  }

  protected void onGameloopEntered()
  {
  }

  protected void onGameloopStart()
  {
  }

  /** Tick timer event. Default implementation is empty. */
  protected void onTickTimer(int timerId, int actionType, int param)
  {
  }

  /** Timer elapsed event. Default implementation is empty. */
  protected void onTimerElapsed(int timerId)
  {
  }

  public final void resume()
  {
    synchronized (this)
    {
      if (mSuspended)
      {
        mSuspended = false;
        notifyAll();
      }
    }
  }

  @Override
  public final void run()
  {
    long t;
    mIsRunning = true;
    mLastTickTime = currentTimeMillis();
    onGameloopEntered();
    while (mIsRunning)
    {
      if (mSuspended)
      {
        t = currentTimeMillis();
        mTinlet.notifyPaused();
        synchronized (this)
        {
          try
          {
            // The thread waits for resume's or stop's notifyAll; the flags are checked under the
            // lock, so a resume or stop in between is not missed. If mSuspended is still true
            // afterwards, the next pass pauses again.
            if (mSuspended && mIsRunning)
              wait();
          }
          catch (InterruptedException e)
          {
            // ignore;
          }
          mTinlet.resumeRequest();
        }
        // time spent suspended does not count as up-time
        mSuspendedTime += (currentTimeMillis() - t);
      } //was suspended
      else
      {
        runOnce();
      } //not suspended -> normal processing
    }
    onExitGame();
  }

  /**
   * If a tick step throws, the exception is logged and stop is called, but onGameloopEnd and the
   * timing below still run for this pass.
   */
  protected final void runOnce()
  {
    long t = currentTimeMillis();

    onGameloopStart();

    try
    {
      timerTick();

      internalTick();

      flashBacklight();
    }
    catch (Exception e)
    {
      Debug.log(e);
      stop();
    }

    onGameloopEnd();

    /*
     * sleep
     */

    long endTime = currentTimeMillis();

    mTicks++;

    // Net time covers only the work; the sleep pads the tick to 60 ms, so 45 ms of work sleeps 15
    // ms and 70 ms sleeps 0.
    mNetTime = (int) Math.abs(endTime - t);
    mFrameTimeNetAccu += mNetTime;

    sleep(Math.max(0, 60 - mNetTime));

    t = currentTimeMillis();

    // The full frame time is measured from the previous pass's end, so it includes the sleep.
    mFrameTime = (int) (t - mLastTickTime);
    mLastTickTime = t;
    mFrameTimeAccu += mFrameTime;

    // Every 8 ticks the sums give their averages and start again from zero. For example, 1024 /
    // 64 gives 16 FPS.
    if ((mTicks & 7) == 0)
    {
      mFrameTimeAccu /= 8;
      mFrameTimeNetAccu /= 8;
      // Clamping to 1 keeps the divisions below from dividing by zero when ticks take under 1 ms
      // on average.
      if (mFrameTimeAccu <= 0)
      {
        mFrameTimeAccu = 1;
      }
      if (mFrameTimeNetAccu <= 0)
      {
        mFrameTimeNetAccu = 1;
      }
      mFps = 1024 / mFrameTimeAccu;
      mFpsTheoretical = 1024 / mFrameTimeNetAccu;
      mAvgFrameTime = mFrameTimeAccu;
      mAvgNetFrameTime = mFrameTimeNetAccu;
      mFrameTimeAccu = 0;
      mFrameTimeNetAccu = 0;
    }
  }

  public void start(Tinlet tinlet)
  {
    mTinlet = tinlet;
    doStart();
  }

  /** No way to kill threads in CLDC 1.1. */
  public void stop()
  {
    mIsRunning = false;
    // The flag is cleared and a suspended loop woken; the loop leaves after its current iteration.
    synchronized (this)
    {
      notifyAll();
    }
    sleep(10);
  }

  public final void suspend()
  {
    synchronized (this)

    {
      mSuspended = true;
    }
  }

  public final int tickTimerGetTicks(int timerId)
  {
    return mTickTimers[timerId];
  }

  /**
   * Storing 0 makes the next tick report type 2 and end the timer; type 3 is reported right away.
   */
  public final void tickTimerReset(int timerId)
  {
    mTickTimers[timerId] = 0;
    onTickTimer(timerId, 3, 0);
  }

  /**
   * Reports type 0 with the starting count; the countdown then runs in timerTick.
   */
  public final void tickTimerStart(int timerId, int ticks)
  {
    mTickTimers[timerId] = ticks;
    onTickTimer(timerId, 0, ticks);
  }

  public final void timerReset(int timerId)
  {
    mTimers[timerId] = 0;
  }

  /**
   * The deadline is in up-time, so a pause delays it by the time spent suspended.
   */
  public final void timerStart(int timerId, int milliSeconds)
  {
    mTimers[timerId] = getUpTimeMillis() + milliSeconds;
  }
}
