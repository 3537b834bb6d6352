package core.concurrent;

/**
 * Semaphore type of GCanvas's paint-done field, which nothing acquires or releases, so it has no
 * members.
 */
public class Semaphore
{
}
