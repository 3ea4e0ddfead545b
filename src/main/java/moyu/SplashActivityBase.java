/*
 * Shows the main_splash layout, whose id is looked up by name at runtime instead of through a
 * generated R constant.
 */
package moyu;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivityBase extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("main_splash", "layout", getPackageName()));
	}
}
