/*
 * Tracks device rotation and snaps it to one of four angles, stored in a static field that any
 * code can read.
 */
package moyu.device;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationTracker extends OrientationEventListener {
	/**
	 * Shared by all instances and only updated while a listener is enabled; holds 0, 90, 180 or
	 * 270.
	 */
	public static int orientation = 0;
	public OrientationTracker(Context context) {
		super(context);
	}
	
	public void onOrientationChanged(int angle) {
		if (angle == ORIENTATION_UNKNOWN) {
			return;
		} else {
			// Only narrow windows around each right angle count: 85 gives 90, but 45 or 120 falls
			// to the final branch and gives 0.
			if (angle > 350 || angle < 10) {
				orientation = 0;
			} else if (angle > 70 && angle < 100) {
				orientation = 90;
			} else if (angle > 170 && angle < 190) {
				orientation = 180;
			} else if (angle > 260 && angle < 280) {
				orientation = 270;
			} else {
				orientation = 0;
			}
		}
	}
}
