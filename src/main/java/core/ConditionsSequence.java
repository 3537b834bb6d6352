package core;

/**
 * Implementing classes can use CONDITIONS_COUNT without qualifying it.
 */
public interface ConditionsSequence
{

  /** Number of conditions. */
  final int CONDITIONS_COUNT = 33;

}
