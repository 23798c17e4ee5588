// Stand-in for DanmakuFlameMaster's DrawHandler: only its Callback, through which the danmaku view
// reports that it is prepared and where its clock stands.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		/** The view has taken the parser's danmakus and can be started. */
		void prepared();

		/** Called on every frame drawn while the view runs. */
		void updateTimer(DanmakuTimer timer);
	}
}
