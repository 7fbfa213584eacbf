/*
 * Label-only list item whose class alone marks a separator row.
 */
package nl.zenberel.festivalapp.adapters;

public class BaseSeperatorListItem extends BaseListItem {

    public BaseSeperatorListItem(String label) {
        _label = label;
    }
}
