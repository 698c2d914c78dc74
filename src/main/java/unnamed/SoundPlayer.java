/*
 * Keeps a growing array of MMAPI players loaded from class-path resources and starts one at a
 * time, closing or deallocating the oldest idle players when a start needs resources. load creates
 * each player, registers this object as its listener and returns the index that play later takes.
 * play stops any other player still running, then startPlayer walks the chosen one up to the
 * started state. currentPlayer and currentLoop record the last successful start so replay can
 * repeat it, and playerUpdate maps listener events back to wrappers to record durations.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
	/**
	 * Slots 0 to playerCount-1 hold loaded wrappers; the array gets 4 entries on the first load
	 * and doubles whenever it is full.
	 */
	public MediaPlayerWrapper[] players;
	/**
	 * Set only when startPlayer gets through start without an exception, and cleared when it
	 * fails; currentPlaying also checks that this wrapper still reports itself started.
	 */
	public MediaPlayerWrapper currentPlayer;
	public int currentLoop;
	public int playerCount;

	/**
	 * Returns the index of the least recently stamped player whose MMAPI state equals state, or
	 * -1. The search starts from the current time, so a wrapper stamped later than now is never
	 * chosen. Because the comparison is strict, equal stamps keep the lower index.
	 */
	private int findOldestInState(final int state) {
		long oldestTime = System.currentTimeMillis();
		int oldest = -1;
		for (int i = 0; i < this.playerCount; ++i) {
			if (this.players[i].getPlayer().getState() == state && oldestTime > this.players[i].timestamp) {
				oldestTime = this.players[i].timestamp;
				oldest = i;
			}
		}
		return oldest;
	}

	/**
	 * Releases the resources of the oldest player in state n but leaves it reusable. Returns its
	 * index, or -1 when nothing matched or deallocate threw.
	 */
	private int deallocateOne(final int n) {
		try {
			final int oldestInState = this.findOldestInState(n);
			if (oldestInState != -1) {
				DebugLog.soundLog.append("About to Deallocate: ").append(this.players[oldestInState]).print();
				this.players[oldestInState].getPlayer().deallocate();
			}
			else {
				DebugLog.soundLog.append("Nothing to Deallocate").print();
			}
			return oldestInState;
		}
		catch (Exception ex) {
			DebugLog.soundLog.append("Error deallocateAPlayer: ").append(ex.toString()).print();
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * Like deallocateOne, but it also closes the player, which puts it in state 0; reRealize must
	 * then build a new Player for it from its url.
	 */
	private int closeOne(final int n) {
		try {
			final int oldestInState = this.findOldestInState(n);
			if (oldestInState != -1) {
				DebugLog.soundLog.append("About to Close: ").append(this.players[oldestInState]).print();
				this.players[oldestInState].getPlayer().deallocate();
				this.players[oldestInState].getPlayer().close();
			}
			else {
				DebugLog.soundLog.append("Nothing to Close").print();
			}
			return oldestInState;
		}
		catch (Exception ex) {
			DebugLog.soundLog.append("Error deallocateAPlayer: ").append(ex.toString()).print();
			ex.printStackTrace();
			return -1;
		}
	}

	private MediaPlayerWrapper currentPlaying() {
		if (this.currentPlayer == null) {
			return null;
		}
		return this.currentPlayer.isStarted() ? this.currentPlayer : null;
	}

	private void stopOne(final int n) {
		stopBackground(this.players[n]);
	}

	/**
	 * Vibrates for i milliseconds; returns false when the device refuses or any Throwable is
	 * raised.
	 */
	public static boolean vibrate(final int i) {
		boolean vibrate = false;
		try {
			DebugLog.soundLog.append("Vibrate: ").append(i).print();
			vibrate = Display.getDisplay(GameCanvasBase.midlet).vibrate(i);
		}
		catch (Throwable t) {
			DebugLog.soundLog.append("vibrate problem: ").append(t.toString()).print();
		}
		return vibrate;
	}

	/**
	 * Brings a wrapper to the realized state, first rebuilding its Player from url and contentType
	 * if it was closed. After a failure it closes the oldest realized (200) player, or else the
	 * oldest prefetched (300) one, and tries again. A closed player is in neither state, so the
	 * loop ends and returns false once closeOne finds nothing in both states or itself fails.
	 */
	private boolean reRealize(final MediaPlayerWrapper mediaPlayerWrapper) {
		boolean retry = true;
		DebugLog.soundLog.append("ReRealize").print();
		while (retry) {
			try {
				if (mediaPlayerWrapper.getPlayer().getState() == 0) {
					DebugLog.soundLog.append("Closed, recreating player").print();
					mediaPlayerWrapper.player = Manager.createPlayer(this.getClass().getResourceAsStream(mediaPlayerWrapper.url), mediaPlayerWrapper.contentType);
					// A rebuilt player needs the listener again, or playerUpdate would stop
					// hearing its events.
					mediaPlayerWrapper.getPlayer().addPlayerListener(this);
				}
				DebugLog.soundLog.append("About to realize").print();
				mediaPlayerWrapper.getPlayer().realize();
				return true;
			}
			catch (Exception ex) {
				DebugLog.soundLog.append("Error reload: ").append(ex.toString()).print();
				// Free a realized or prefetched player and try again; give up when none is left.
				if (this.closeOne(200) == -1 && this.closeOne(300) == -1) {
					retry = false;
				}
			}
		}
		return false;
	}

	/**
	 * Moves a wrapper from closed or unrealized (0/100) through realized (200) and prefetched
	 * (300) to started. A failed prefetch is retried once after deallocating the oldest prefetched
	 * player. The extra realize and prefetch calls afterwards return at once for a player already
	 * past those states. Any exception leaves currentPlayer null, so isPlaying turns false and
	 * replay does nothing.
	 */
	private void startPlayer(final MediaPlayerWrapper mediaPlayerWrapper, final int loopCount) {
		try {
			System.out.println(new StringBuffer().append("About to Start: ").append(mediaPlayerWrapper.toString()).toString());
			if (mediaPlayerWrapper.getPlayer().getState() == 0 || mediaPlayerWrapper.getPlayer().getState() == 100) {
				this.reRealize(mediaPlayerWrapper);
				if (mediaPlayerWrapper.getPlayer().getState() != 200) {
					DebugLog.soundLog.append("Still havent realized!").print();
				}
			}
			if (mediaPlayerWrapper.getPlayer().getState() != 300) {
				DebugLog.soundLog.append("Need to prefetch").print();
				try {
					mediaPlayerWrapper.getPlayer().prefetch();
				}
				catch (MediaException ex) {
					DebugLog.soundLog.append("Failed to prefetch").print();
					// Frees prefetched resources for the retry; a second failure goes to the outer
					// catch.
					this.deallocateOne(300);
					mediaPlayerWrapper.getPlayer().prefetch();
				}
			}
			mediaPlayerWrapper.getPlayer().realize();
			mediaPlayerWrapper.getPlayer().prefetch();
			try {
				// Set before start, as a started player refuses it. A failure here is only logged,
				// and the player still starts.
				mediaPlayerWrapper.getPlayer().setLoopCount(loopCount);
			}
			catch (Exception ex2) {
				DebugLog.soundLog.append("Failed to setLoopCount:").append(loopCount).append(" ").append(ex2.toString()).print();
			}
			mediaPlayerWrapper.getPlayer().start();
			this.currentPlayer = mediaPlayerWrapper;
			this.currentLoop = loopCount;
		}
		catch (Exception ex3) {
			DebugLog.soundLog.append("Error startBack: ").append(ex3.toString()).append("\n").append(mediaPlayerWrapper.toString()).print();
			this.currentPlayer = null;
		}
	}

	/**
	 * Stops and deallocates a player only when its state is 400 (started) or -1; players in any
	 * other state are left alone. Errors are logged, not thrown.
	 */
	private static void stopBackground(final MediaPlayerWrapper mediaPlayerWrapper) {
		try {
			DebugLog.soundLog.append("Stop Background").append(mediaPlayerWrapper.toString()).print();
			final int state = mediaPlayerWrapper.getPlayer().getState();
			if (state == 400 || state == -1L) {
				mediaPlayerWrapper.getPlayer().stop();
				mediaPlayerWrapper.getPlayer().deallocate();
				DebugLog.soundLog.append("Stopped: ").append(mediaPlayerWrapper.toString()).print();
			}
		}
		catch (Exception ex) {
			DebugLog.soundLog.append("Error stopEffect: ").append(ex.toString()).print();
		}
	}

	/**
	 * Identity search; returns null for a Player that was not created by load or reRealize.
	 */
	private MediaPlayerWrapper findByPlayer(final Player player) {
		for (int i = 0; i < this.playerCount; ++i) {
			if (this.players[i].getPlayer() == player) {
				return this.players[i];
			}
		}
		return null;
	}

	public final boolean isPlaying() {
		return this.currentPlaying() != null;
	}

	/**
	 * Creates a player from a class-path resource and returns its index for play, or -1 if
	 * creation fails. The first call, made while playerCount is 0, allocates the array and logs
	 * the content types the device supports. Example: the fifth load finds playerCount 4 equal to
	 * length 4 and copies the entries into a new array of 8.
	 */
	public final int load(final String path, final int n, final String contentType) {
		if (this.playerCount == 0) {
			this.players = new MediaPlayerWrapper[4];
			final String[] supportedContentTypes;
			if ((supportedContentTypes = Manager.getSupportedContentTypes((String) null)) != null && supportedContentTypes.length != 0) {
				for (int i = 0; i < supportedContentTypes.length; ++i) {
					DebugLog.soundLog.append(supportedContentTypes[i]).print();
				}
			}
			else {
				DebugLog.soundLog.append("No playable types").print();
			}
		}
		try {
			final Player player = Manager.createPlayer(this.getClass().getResourceAsStream(path), contentType);
			final MediaPlayerWrapper mediaPlayerWrapper = new MediaPlayerWrapper(player, true, this.playerCount, path, contentType);
			player.addPlayerListener(this);
			if (this.playerCount == this.players.length) {
				final MediaPlayerWrapper[] players = new MediaPlayerWrapper[this.players.length << 1];
				System.arraycopy(this.players, 0, players, 0, this.players.length);
				this.players = players;
			}
			this.players[this.playerCount] = mediaPlayerWrapper;
			DebugLog.soundLog.append("Loaded: ").append(path).print();
			// Returns the old count as the new index, then increments it.
			return this.playerCount++;
		}
		catch (Exception ex) {
			DebugLog.soundLog.append("Error loadBack: ").append(ex.toString()).print();
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * Listener callback that relies on findByPlayer finding the player, since setEvent is called
	 * on its result directly. Events whose name contains "duration" refresh the stored duration.
	 */
	public final void playerUpdate(final Player player, final String event, final Object o) {
		final MediaPlayerWrapper byPlayer;
		(byPlayer = this.findByPlayer(player)).setEvent(event);
		DebugLog.soundLog.append("Update:\n").append(byPlayer.toString()).print();
		if (event != null && event.indexOf("duration") != -1) {
			try {
				byPlayer.duration = byPlayer.getPlayer().getDuration();
			}
			catch (Exception ex) {
				DebugLog.soundLog.append("Error duration: ").append(ex.toString()).print();
			}
			return;
		}
	}

	/**
	 * Restarts the last successfully started player with its old loop count. startPlayer realizes
	 * it again if it was deallocated or closed in the meantime.
	 */
	public final void replay() {
		if (this.currentPlayer == null) {
			return;
		}
		this.startPlayer(this.currentPlayer, this.currentLoop);
	}

	/**
	 * stopBackground skips any player that is not started, so this only halts those still running.
	 */
	public final void stopAll() {
		for (int i = 0; i < this.playerCount; ++i) {
			this.stopOne(i);
		}
	}

	/**
	 * Index -1, the value load returns on failure, is ignored. A different player that is still
	 * started is stopped before the new one begins.
	 */
	public final void play(final int index, final int loopCount) {
		if (index == -1) {
			return;
		}
		try {
			final MediaPlayerWrapper currentPlaying;
			if ((currentPlaying = this.currentPlaying()) != null && currentPlaying != this.players[index]) {
				stopBackground(currentPlaying);
			}
			DebugLog.soundLog.append("play").append(this.players[index].toString()).print();
			this.startPlayer(this.players[index], loopCount);
		}
		catch (Exception ex) {
			DebugLog.soundLog.append("playBack: ").append(ex).print();
		}
	}

	/**
	 * A duration of 0 ends any vibration in progress.
	 */
	public static boolean stopVibrate() {
		try {
			return Display.getDisplay(GameCanvasBase.midlet).vibrate(0);
		}
		catch (Throwable t) {
			DebugLog.soundLog.append("vibrate problem: ").append(t.toString()).print();
			return false;
		}
	}
}
