/*
 * Click listener that runs its Runnable on every click; mode 1 and every other mode take the same
 * path.
 */
package app.ui;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
	public final int mode;
	public final Runnable action;
	
	public RunnableClickListener(Runnable action, int mode)
	{
		this.mode = mode;
		this.action = action;
	}
	
	@Override public void onClick(View v) {
		switch(mode)
		{
			case 1 :
				action.run();
				break;
			default :
				action.run();
				break;
		}
	}
}
