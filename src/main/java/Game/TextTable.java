package Game;

/**
 * The game's texts in the chosen language, read by GameState.text(n)
 **/
public final class TextTable {

	private static final String[] files = {"en", "fr", "de", "es", "it", "nl"};
	static String[] strings = new String[61];

	/**
	 * Loads the text resource of a language: one "index text" line per entry, "\n" for a line break
	 **/
	public static final void load(int language) {
		String table;
		try {
			table = new String(GameState.readResource("/" + files[language] + ".txt"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		int start = 0;
		while (start < table.length()) {
			int end = table.indexOf('\n', start);
			if (end < 0) {
				end = table.length();
			}
			int space = table.indexOf(' ', start);
			if (space > start && space < end) {
				StringBuffer entry = new StringBuffer(table.substring(space + 1, end));
				for (int i = entry.length() - 2; i >= 0; i--) {
					if (entry.charAt(i) == '\\' && entry.charAt(i + 1) == 'n') {
						entry.deleteCharAt(i + 1);
						entry.setCharAt(i, '\n');
					}
				}
				strings[Integer.parseInt(table.substring(start, space))] = entry.toString();
			}
			start = end + 1;
		}
	}
}
