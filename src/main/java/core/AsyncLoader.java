package core;

import debug.Debug;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Job state is static, so only one job runs at a time. The caller blocks in doWait while a Timer
 * thread performs the job in run.
 */
public class AsyncLoader extends TimerTask
{

  /** Nothing to do. */
  public static final int JOB_DONE = 0;
  /** Create an image from a byte array and put the resulting Image reference into 'currentImage'. */
  public static final int JOB_IMAGE = 1;
  /** Create an empty Image of createWidth x createHeight. */
  public static final int JOB_IMAGE_CREATE = 2;
  /** Load JAD parameters. */
  public static final int JOB_JAD = 3;
  /** Save RMS. */
  public static final int JOB_SAVE_RMS = 4;

  static final int MBOOSTER_MAX_INSTANCES = 1;

  private static Timer timer;

  private static int job;
  private static byte[] currentData;
  private static Image currentImage;
  private static int createWidth;
  private static int createHeight;

  private static final Object sync = new Object();

  public static final Image createImage(int width, int height)
  {
    // The first pass schedules the job and waits; the second pass takes the result and clears it.
    // If an image is already left in currentImage on entry, that image is returned without
    // creating a new one.
    while (true)
    {
      if (currentImage == null)
      {
        job = JOB_IMAGE_CREATE;

        createWidth = width;
        createHeight = height;

        schedule(false);
        doWait();
        // The image could not be created.
        if (currentImage == null)
          return null;
      }
      else
      {
        Image i = currentImage;

        currentImage = null;

        createWidth = 0;
        createHeight = 0;

        return i;
      }
    }
  }

  public static final Image createImage(byte[] data)
  {
    while (true)
    {
      if (currentImage == null)
      {
        job = JOB_IMAGE;

        currentData = data;

        schedule(false);
        doWait();
        // The data could not be decoded.
        if (currentImage == null)
        {
          currentData = null;
          return null;
        }
      }
      else
      {
        Image i = currentImage;

        currentImage = null;
        currentData = null;

        return i;
      }
    }
  }

  private static final void doWait()
  {
    synchronized (sync)
    {
      // The loop re-checks the job, so an interrupt or an early wakeup keeps waiting until run
      // sets JOB_DONE and has cleared its timer, which then can't cancel the next job's timer.
      while (job != JOB_DONE || timer != null)
      {
        try
        {
          sync.wait();
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  public static void globalStaticReset()
  {
    job = JOB_DONE;
    currentData = null;
    currentImage = null;
    createWidth = 0;
    createHeight = 0;
    timer = null;
  }

  public final static void loadJadParams()
  {
    job = JOB_JAD;
    schedule(false);
    doWait();
  }

  public static final void saveRMS()
  {
    job = JOB_SAVE_RMS;
    schedule(false);
    doWait();
  }

  public synchronized static void schedule(boolean stop)
  {
    if (timer != null)
    {
      // Any earlier timer is cancelled first, so at most one loader task is ever scheduled.
      timer.cancel();
      timer = null;
    }
    if (!stop && job != JOB_DONE)
    {
      timer = new Timer();
      // The first run comes after 5 ms and then repeats every 250 ms until run sets JOB_DONE.
      timer.schedule(new AsyncLoader(), 5, 250);
    }
  }

  @Override
  public void run()
  {
    try
    {
      switch (job)
      {
        case JOB_IMAGE:
          currentImage = Image.createImage(currentData, 0, currentData.length);
          // On a null result the job stays pending, and the next timer period tries again. Data
          // that can't be decoded throws, and the job ends without an image.
          if (currentImage != null)
            job = JOB_DONE;
          break;
        case JOB_IMAGE_CREATE:
          currentImage = Image.createImage(createWidth, createHeight);
          if (currentImage != null)
            job = JOB_DONE;
          break;
        case JOB_JAD:
          // The application properties are read when asked for, so none is loaded ahead.
          job = JOB_DONE;
          break;
        case JOB_SAVE_RMS:
          RM.flushRMS();
          job = JOB_DONE;
          break;
        default:
          Debug.log("AsyncLoader idle");
          break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      job = JOB_DONE;
    }
    if (job == JOB_DONE)
    {
      // The timer is cancelled before the waiter is woken, so no further run can overwrite
      // currentImage after the caller reads it.
      timer.cancel();
      timer = null;
      synchronized (sync)
      {
        sync.notify();
      }
    }
  }

}
