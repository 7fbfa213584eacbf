/*
 * Exposes a text label and its first character as strings.
 */
package nl.zenberel.festivalapp.interfaces;

public interface IListItem {
	public String getLabel();
	public String getFirstCharacter();
}
