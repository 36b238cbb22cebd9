/**
 * Main loop thread: updates and repaints the canvas until the game stops,
 * then shuts the MIDlet down.
 */
final class GameLoop extends Thread {
	private final MainCanvas owner;

	GameLoop(MainCanvas host) {
		owner = host;
	}

	public final void run() {
		MainCanvas.running = true;

		// --- Engine init ---
		MainCanvas.scene = GameController.create(MainCanvas.getMidlet());
		MainCanvas.resumed = true;
		MainCanvas.frameTime = 0;
		MainCanvas.lastFrameTime = System.currentTimeMillis();

		MainCanvas.resizeCanvas(owner, MainCanvas.getCanvas().getWidth(), MainCanvas.getCanvas().getHeight());

		while (MainCanvas.running) {
			// Pause when the canvas is not shown.
			if (!owner.isShown()) {
				MainCanvas.pauseGame();
			} else {
				if (MainCanvas.hidden) {
					MainCanvas.refreshShown();
				}
				if (MainCanvas.isPendingPause()) {
					MainCanvas.clearPending(false);
					MainCanvas.resumeGame();
				}
			}

			if (MainCanvas.resumed) {
				try {
					// A 10 ms sleep every frame lets other threads run.
					sleep(10);
				} catch (InterruptedException ex) { }

				if (MainCanvas.isReady()) {
					if (!MainCanvas.isStoreBusy()) {
						// A frame longer than 2 s pauses the game.
						if (MainCanvas.frameTime > 2000 && !MainCanvas.isStoreBusy()) {
							MainCanvas.pauseGame();
						}
					} else {
						MainCanvas.setStoreBusy(false);
					}
				}

				if (MainCanvas.isKeyJustPressed() && MainCanvas.resumed) {
					if (GameState.pendingIndex == 7) {
						GameState.pendingIndex = -1;
					} else {
						GameState.playPending();
					}

					MainCanvas.clearKeyJustPressed(false);
				}

				// === Per-frame world tick ===
				// frameTime holds the milliseconds since the last frame.
				MainCanvas.scene.updateFrame(MainCanvas.frameTime);

				if (MainCanvas.isKeyDirtyFlag()) {
					// The flag is cleared after updateFrame, so this frame's update still sees the
					// key change.
					MainCanvas.clearKeyDirty(false);
				}

				if (MainCanvas.isDebugMode()) {
					MainCanvas.clearSoftKeys(~0xC0);
				}

				// === Render and repaint ===
				MainCanvas.renderScene();
				owner.repaint();
				owner.serviceRepaints();

				final long now = System.currentTimeMillis();
				// This is measured after the repaint, so the next update gets the full time of
				// this pass, including the 10 ms sleep. A 33 ms pass passes 33.
				MainCanvas.frameTime = (int) (now - MainCanvas.lastFrameTime);
				MainCanvas.lastFrameTime = now;
			} else {
				// Pause mode -- idle until resume.
				try {
					sleep(500);
				} catch (InterruptedException interruptedexception) {
				}
			}
		}

		// === Shutdown sequence ===
		if (MainCanvas.getLastError() != null) {
			try {
				// A failure here is ignored so the shutdown steps below always run.
				MainCanvas.getMidlet().platformRequest(MainCanvas.getLastError());
			} catch (Exception exception) {
			}
		}

		GameState.stop();
		GameState.release();
		MainCanvas.scene.gameView.saveStateToRms();
		MainCanvas.scene.saveSettings();

		owner.scheduleAlarm(86400000L);

		// This is called last, after the view is closed and the settings are saved.
		MainCanvas.getMidlet().notifyDestroyed();
	}
}
