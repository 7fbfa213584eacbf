/*
 * Supplies a string-to-string map view of the implementing object.
 */
package nl.zenberel.festivalapp.interfaces;

import java.util.HashMap;

public interface IMappable {
	public HashMap<String, String> getMap();
}
