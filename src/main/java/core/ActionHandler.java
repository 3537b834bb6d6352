package core;

import debug.Debug;

import java.util.Vector;

public abstract class ActionHandler extends MainThread
{

  public static int createAction(int type, int param)
  {
    // The type occupies the low 10 bits and the parameter the bits above, so the type must stay
    // within 0..1023 or it spills into the parameter. For example, type 3 and param 5 give 3 |
    // 5120 = 5123.
    return type | param << 10;
  }

  /**
   * Creates a 2 parameter action
   * @param type
   * @param param0 0..2047
   * @param param1 0..2047
   */
  public static int createAction2(int type, int param0, int param1)
  {
    // Each parameter is masked to 11 bits: param0 fills bits 10..20 and param1 fills bits 21..31.
    // With param1 at 1024 or above, bit 31 is set and the packed int is negative.
    return type | (param0 & 2047) << 10 | (param1 & 2047) << 21;
  }

  public static int createCondition(int type, int param)
  {
    return type | param << 10;
  }

  public static int getAction(int action)
  {
    return action & 1023;
  }

  public static int getActionParam(int action)
  {
    // The arithmetic shift keeps the sign bit, so a negative packed action gives a negative
    // parameter here. The two-parameter getters mask that away.
    return action >> 10;
  }

  public static int getCondition(int condition)
  {
    return condition & 1023;
  }

  public static int getConditionParam(int condition)
  {
    return condition >> 10;
  }

  private Vector mAsyncActionQueue;
  /**
   * Queue of data actions.
   */
  private Vector mAsyncDataActionQueue;
  /**
   * Queue of data objects.
   */
  private Vector mAsyncDataQueue;

  public boolean evaluateCondition(int condition)
  {
    boolean result;
    switch (getCondition(condition))
    {
      case 1:
        result = false;
        break;
      case 2:
        result = true;
        break;
      case 3:
        // Type 3 holds once the timer whose id is the parameter has elapsed.
        result = isTimerElapsed(getConditionParam(condition));
        break;
      default:
        Debug.log("Unknown condition: " + getAction(condition), Debug.LOGLEVEL_WARNINGS);
        result = false; // condition never fires
        break;
    }
    return result;
  }

  /**
   * Executes the specified action
   * @param action actionType(10), parameter in the bits above
   */
  public void executeAction(int action)
  {
    switch (getAction(action))
    {
      case 0:
      case 2:
        break;
      default:
        Debug.log("Unknown action: " + action, Debug.LOGLEVEL_WARNINGS);
    }
  }

  /**
   * Executes the specified action using extra data. Default implementation is empty.
   * @param action actionType, actionParam
   * @param data
   */
  public void executeAction(int action, byte[] data)
  {

  }

  /**
   * Asynchronous variant of executing an action with extra data. Default implementation is empty.
   * @param action actionType, actionParam
   * @param data
   */
  public synchronized void executeAsyncAction(int action, byte[] data)
  {

  }

  protected int getActionParam0(int action)
  {
    return getActionParam(action) & 2047;
  }

  protected int getActionParam1(int action)
  {
    // Param1 sits 11 bits above param0. The mask drops any sign bits spread by the arithmetic
    // shift.
    return getActionParam(action) >> 11 & 2047;
  }

  protected int getConditionParam0(int condition)
  {
    return getConditionParam(condition) & 2047;
  }

  protected int getConditionParam1(int condition)
  {
    return getConditionParam(condition) >> 11 & 2047;
  }

  /** Runs the actions posted since the last tick, in the order they were posted. */
  @Override
  protected void onGameloopEnd()
  {
    super.onGameloopEnd();
    Vector queue;
    synchronized (this)
    {
      queue = mAsyncActionQueue;
      mAsyncActionQueue = null;
    }
    if (queue != null)
    {
      for (int i = 0; i < queue.size(); i++)
      {
        executeAction(((Integer) queue.elementAt(i)).intValue());
      }
    }
  }

  /**
   * Posts an asynchronous action request.
   * @param action
   */
  public synchronized void postAction(int action)
  {
    if (mAsyncActionQueue == null)
      mAsyncActionQueue = new Vector();
    // The queue is created on the first post and run at the end of the next tick. Posting is
    // synchronized on this handler, like executeAsyncAction.
    mAsyncActionQueue.addElement(new Integer(action));
  }

}
