/*
 * Callback for a ShowBlockButton click, passing the button and its block data.
 */
package nl.zenberel.festivalapp.interfaces;

import nl.zenberel.festivalapp.button.ShowBlockButton;

public interface IShowBlockButtonListener {
	public void onShowBlockButtonClick(ShowBlockButton source, String blockData);
}
