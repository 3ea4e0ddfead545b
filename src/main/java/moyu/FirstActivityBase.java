/*
 * An Activity subclass that declares no members and adds nothing to Activity.
 */
package moyu;

import android.app.Activity;

public class FirstActivityBase extends Activity
{
}
