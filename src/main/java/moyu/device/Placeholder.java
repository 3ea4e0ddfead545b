/*
 * An empty class with no members.
 */
package moyu.device;

class Placeholder {
}
