/*
 * Empty package-private class with no fields or methods.
 */
package moyu.update;

class PlaceholderHolder {
}
