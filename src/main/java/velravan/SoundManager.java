/*
 * Plays loaded sound data through MMAPI players using per-channel arrays and a one-deep command
 * queue. init must run first with audio on, since the other methods index the arrays it allocates.
 * loadSound fills sound 0, the queue methods record a command, and processCommands, called from
 * update or the run loop, carries it out. Channel state moves between -1 with no player, 1
 * prepared or stopped, 2 playing and 3 paused. preparePlayer reads that state to decide whether a
 * request may replace the current sound.
 */
package velravan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager implements Runnable {
	private static Thread thread;
	private static int maxChannels = GameConfig.soundChannels;

	private static Player[] players;
	private static byte[][] sounds;
	private static int status;
	private static String[] mimeTypes;
	private static long[] startTime;
	private static int[] currentSound;
	private static int[] pendingSound;
	private static int[] currentPriority;
	private static int[] pendingPriority;
	private static int[] loopCount;
	private static int[] pendingLoops;
	private static byte[] pendingCmd;
	private static byte[] cmdCount;
	private static byte[] channelState;

	/**
	 * With audio off it returns before allocating anything, leaving every array null; -1 marks an
	 * empty sound, priority and state entry.
	 */
	public static void init(int theme) {
		if (!GameConfig.isAudioOn)
			return;
		players = new Player[maxChannels];
		currentSound = new int[maxChannels];
		pendingSound = new int[maxChannels];
		for (int i = 0; i < maxChannels; i++) {
			currentSound[i] = (pendingSound[i] = -1);
		}
		status = 1;
		pendingCmd = new byte[maxChannels];
		cmdCount = new byte[maxChannels];
		sounds = new byte[1][];
		mimeTypes = new String[1];
		startTime = new long[maxChannels];
		currentPriority = new int[maxChannels];
		pendingPriority = new int[maxChannels];
		loopCount = new int[maxChannels];
		pendingLoops = new int[maxChannels];
		for (int i = 0; i < maxChannels; i++) {
			currentPriority[i] = (pendingPriority[i] = -1);
		}
		channelState = new byte[maxChannels];
		for (int i = 0; i < maxChannels; i++)
			channelState[i] = -1;
	}

	/**
	 * Always stores into sound 0, the only sound entry init allocates. The leading slash makes the
	 * resource path absolute, so the class used for the lookup does not change which file is
	 * found.
	 */
	public static void loadSound(int slot, String resourceName, String mimeType, boolean silent) {
		if (status < 0)
			return;
		sounds[0] = readStream(resourceName
				.getClass().getResourceAsStream("/photo/" + resourceName));
		mimeTypes[0] = mimeType;
		if (sounds[0] != null)
			System.gc();
	}

	/**
	 * Copies 512-byte reads into a 9000-byte buffer, then trims the result to the bytes read. A
	 * null stream throws inside the try, so a missing or empty resource yields null.
	 */
	private static byte[] readStream(InputStream stream) {
		byte[] buffer = new byte[9000];
		int totalRead = 0;
		int chunk = 0;
		byte[] tmp = new byte[512];
		try {
			while ((chunk = stream.read(tmp, 0, tmp.length)) > 0) {
				System.arraycopy(tmp, 0, buffer, totalRead, chunk);
				totalRead += chunk;
			}
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (totalRead <= 0)
			return null;
		byte[] result = new byte[totalRead];
		System.arraycopy(buffer, 0, result, 0, totalRead);
		System.gc();
		return result;
	}

	/**
	 * Queues a play of sound 0 on channel 0 at priority 0 with the given loop count.
	 */
	public static void queuePlay(int sound, int priority, int loopCount, int duration) {
		if (!GameConfig.isAudioOn)
			return;
		queueCommand(0, (byte) 2, 0, loopCount, 0);
	}

	/**
	 * Each channel is queued inside its own try, so a failure on one does not skip the rest.
	 */
	public static void queueStopAll() {
		int c;
		for (c = 0; c < maxChannels; c++) {
			try {
				queueCommand(c, (byte) 4, -1, -1, -1);
			} catch (Exception ex) {
			}
		}
	}

	public static void queueResumeAll() {
		int c;
		for (c = 0; c < maxChannels; c++) {
			try {
				queueCommand(c, (byte) 5, -1, -1, -1);
			} catch (Exception ex) {
			}
		}
	}

	public static void stopSound(int channel) throws MediaException {
		if (players[0] == null)
			return;
		stopPlayer(0);
	}

	private static void preparePlayer(int channel, int sound, int priority) throws IOException, MediaException {
		if (!GameConfig.isAudioOn)
			return;

		// A playing channel keeps its sound when the request's priority number is higher than the
		// current one. An identical sound already loaded is reused instead of rebuilt.
		if (channelState[channel] == 2 && currentPriority[channel] < priority)
			return;

		if (channelState[channel] != -1 && currentSound[channel] == sound)
			return;

		releasePlayer(channel);
		if (sounds[sound] == null)
			return;
		players[channel] = Manager.createPlayer(new ByteArrayInputStream(sounds[sound]), mimeTypes[sound]);
		if (players[channel] == null)
			return;
		channelState[channel] = 1;
	}

	private static void stopPlayer(int channel) throws MediaException {
		if (players[channel] == null)
			return;
		players[channel].stop();
		channelState[channel] = 1;
		startTime[channel] = 0L;
		releasePlayer(channel);
	}

	/**
	 * Stops, frees and closes the player. Whether or not that throws, the slot ends null and the
	 * bookkeeping returns to -1, which also overwrites the state of 1 set by stopPlayer.
	 */
	private static void releasePlayer(int channel) {
		if (!GameConfig.isAudioOn)
			return;
		if (players[channel] != null) {
			try {
				if (players[channel].getState() == Player.STARTED)
					players[channel].stop();
				players[channel].deallocate();
				players[channel].close();
			} catch (Exception e) {
				players[channel] = null;
			}
		}
		players[channel] = null;
		currentSound[channel] = -1;
		loopCount[channel] = -1;
		currentPriority[channel] = -1;
		channelState[channel] = -1;
	}

	/**
	 * Accepts a command only when none is pending on the channel, so cmdCount stays at most 1.
	 * Later commands are dropped until processCommands consumes the pending one.
	 */
	private static void queueCommand(int channel, byte cmd, int sound, int loops, int priority) {
		if (cmdCount[channel] <= 0) {
			pendingCmd[channel] = cmd;
			pendingSound[channel] = sound;
			pendingPriority[channel] = priority;
			pendingLoops[channel] = loops;
			cmdCount[channel] = (byte) (cmdCount[channel] + 1);
			return;
		}
	}

	public static void pauseAll() {
		int c;
		for (c = 0; c < maxChannels; c++) {
			try {
				pausePlayer(c);
			} catch (Exception ex) {
			}
		}
	}

	private static void pausePlayer(int channel) throws MediaException {
		if (players[channel] == null)
			return;
		if (channelState[channel] == 2) {
			players[channel].stop();
			channelState[channel] = 3;
		}
	}

	public static void update() {
		processCommands();
	}

	private static void processCommands() {
		if (!GameConfig.isAudioOn)
			return;
		try {
			for (int c = 0; c < maxChannels; c++) {
				if (cmdCount[c] > 0) {
					// A channel marked playing whose player has left STARTED, for example after
					// its last loop, is demoted to 1, so the priority check no longer blocks a new
					// sound.
					if (channelState[c] == 2) {
						int alive;
						try {
							alive = !GameConfig.isAudioOn ? 0
									: (players[c] != null && players[c].getState() != Player.STARTED) ? 0 : 1;
						} catch (Exception ex) {
							alive = 0;
						}
						if (alive == 0) {
							channelState[c] = 1;
						}
					}
					switch (pendingCmd[c]) {
						case 1:
							preparePlayer(c, pendingSound[c], pendingPriority[c]);
							break;
						case 2:
							int snd = pendingSound[c];
							int pri = pendingPriority[c];
							int loops = pendingLoops[c];
							if (GameConfig.isAudioOn) {
								preparePlayer(c, snd, pri);
								if (channelState[c] == 1 && players[c] != null) {
									// A loop count of 0 becomes -1, which MMAPI treats as looping
									// without end.
									int loopVal = loops == 0 ? -1 : loops;
									players[c].setLoopCount(loopVal);
									players[c].start();
									channelState[c] = 2;
									currentSound[c] = snd;
									loopCount[c] = loops;
									currentPriority[c] = pri;
									pendingSound[c] = -1;
									pendingPriority[c] = 0;
									pendingLoops[c] = 0;
									startTime[c] = System.currentTimeMillis();
								}
							}
							break;
						case 3:
							pausePlayer(c);
							break;
						case 4:
							stopPlayer(c);
							break;
						case 5:
							if (players[c] != null && channelState[c] == 3) {
								players[c].start();
								channelState[c] = 2;
								startTime[c] = System.currentTimeMillis();
							}
							break;
						case 6:
							releasePlayer(c);
							break;
					}
					// Decremented only after the command runs. An exception jumps to the outer
					// catch, which leaves the command pending for the next pass and skips the
					// remaining channels on this pass.
					cmdCount[c] = (byte) (cmdCount[c] - 1);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Polls the queue about every 62 ms until the static thread field is null.
	 */
	public final void run() {
		while (thread != null) {
			processCommands();
			try {
				Thread.sleep(62L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
