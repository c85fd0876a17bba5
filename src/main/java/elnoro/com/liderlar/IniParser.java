/*
 * Parses INI text into two parallel lists. sections holds the section names, and values holds one
 * key-value table per section at the same index. load fills them line by line, and the getters
 * find the section by name, then the item in its table, and fall back to the default if either is
 * absent.
 */
package elnoro.com.liderlar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class IniParser {
	
	private Vector sections, values;

	public IniParser() {
		sections = new Vector();
		values = new Vector();
	}

	public int getInt(String section, String item, int defaultValue) {
		return getIntWithRadix(section, item, defaultValue, 10);
	}

	public int getIntWithRadix(String section, String item, int defaultValue, int radix) {
		int index = sections.indexOf(section);
		// indexOf returns the first section with that name, so a later duplicate section is never
		// read.
		String value = index != -1 ? (String) ((Hashtable)values.elementAt(index)).get(item) : null;
		return value != null ? Integer.parseInt(value, radix) : defaultValue;
	}

	public String getString(String section, String item, String defaultValue) {
		int index = sections.indexOf(section);
		String value = index != -1 ? (String) ((Hashtable)values.elementAt(index)).get(item) : null;
		return value != null ? value : defaultValue;
	}

	public void clear() {
		sections.removeAllElements();
		values.removeAllElements();
	}

	public void load(InputStream stream) throws IOException {
		clear();
		LineReader reader = new LineReader(stream);
		String line;
		while ((line = reader.readLine()) != null) {
			// The first character decides the line's role. A # line is a comment. A [ line opens a
			// section named by the text between the outer characters. Any other line is split at
			// its first equals sign, and the trimmed key and value go into the latest section.
			char token = line.charAt(0);
			switch (token) {
			case '#': break;
			case '[':
				sections.addElement(line.substring(1, line.length() - 1));
				values.addElement(new Hashtable());
				break;
			default:
				((Hashtable)values.lastElement()).put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
	}

	public boolean getBoolean(String section, String item, boolean defaultValue) {
		int index = sections.indexOf(section);
		String value = index != -1 ? (String) ((Hashtable)values.elementAt(index)).get(item) : null;
		// Only "true", in any letter case, counts as true. Any other stored text gives false, not
		// the default.
		return value != null ? value.toLowerCase().trim().equals("true") : defaultValue;
	}
}
