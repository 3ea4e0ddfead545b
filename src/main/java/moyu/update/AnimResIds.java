/*
 * Integer animation resource identifiers, which gotoMainActivity passes to
 * overridePendingTransition.
 */
package moyu.update;

public final class AnimResIds
{
    public static final int fade_in = 2130968576;
    public static final int fade_in_10s = 2130968577;
    public static final int fade_out = 2130968578;
    public static final int normal = 2130968579;
}
