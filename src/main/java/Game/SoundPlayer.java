package Game;

import javax.microedition.media.Player;

/**
 * The MMAPI players of the music and of the race effects
 **/
public final class SoundPlayer {

	static Player music;
	static int musicId;
	static Player effect;
	public static int track = 0;							//the music playing, 0 none

	/**
	 * Starts a player unless the sound is off; music is the track it plays, 0 for an effect
	 **/
	static final void start(Player player, int music) {
		if (GameState.soundEnabled == 0) {
			return;
		}
		if (music != 0) {
			track = music;
		}
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the music
	 **/
	public static final void stop() {
		close(music);
		music = null;
		track = 0;
	}

	/**
	 * Stops the music and the effects
	 **/
	public static final void stopAll() {
		stop();
		close(effect);
		effect = null;
	}

	private static final void close(Player player) {
		try {
			player.close();
		} catch (Exception e) {
		}
	}
}
