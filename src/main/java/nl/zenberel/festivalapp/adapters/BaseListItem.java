/*
 * Serializable list item holding a label; the first character is null for an empty label.
 */
package nl.zenberel.festivalapp.adapters;

import java.io.Serializable;

import nl.zenberel.festivalapp.interfaces.IListItem;

public class BaseListItem implements IListItem, Serializable{

    protected String _label;

    public String getLabel() {
        return _label;
    }

    /**
     * An empty label gives null, and a null label throws.
     */
    public String getFirstCharacter() {
        return _label.length() > 0 ? _label.substring(0, 1) : null;
    }
}
