package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The language table: the texts of one resource, /<resource>.txt in UTF-8, one id=text a line.
 */
public final class Texts {
	
	private static final String[] table = new String[200];
	
	public static void load(int resource) {
		try {
			Reader in = new InputStreamReader(Texts.class.getResourceAsStream("/" + resource + ".txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = in.read();
				if (c == '\n' || c == -1) {
					String text = line.toString();
					int equals = text.indexOf('=');
					if (equals > 0) {
						table[Integer.parseInt(text.substring(0, equals))] = text.substring(equals + 1);
					}
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			} while (c != -1);
			in.close();
		} catch (IOException ex) {
			// the resource ships with the game
		}
	}
	
	public static String get(int id) {
		return table[id];
	}
}
