/*
 * Declares an empty final class with no members or behaviour.
 */
package moyu.update;

public final class Placeholder
{
}
