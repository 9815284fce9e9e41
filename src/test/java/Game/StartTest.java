package Game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	/**
	 * Job: start - splash screens, language, sound question, main menu
	 **/
	@Test
	public void startsThroughSplashLanguageAndSoundToMainMenu() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Game.TDF2007"});
		Phone.waitFor(0, 5000);
		Phone.waitFor(2, 5000);
		Phone.waitFor(12, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(13, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(5, 2000);
		assertEquals("Quick race", GameState.text(30));
	}
}
