/*
 * Adapter over a SectionedListItemCollection with two row types: separators, marked by being
 * BaseSeperatorListItem instances, and ordinary items. getView inflates the layout for the row's
 * type and calls setContent, which subclasses override to fill more views. Separator rows are
 * disabled, and section data comes from the collection.
 */
package nl.zenberel.festivalapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import nl.zenberel.festivalapp.app.FestivalApplication;

public class BaseSectionedListAdapter extends BaseListAdapter implements SectionIndexer {

    protected int _seperatorViewResource;
    protected int _seperatorTextViewResource;

    /**
     * Hides BaseListAdapter's fields of the same names; the constructor sets these, and the parent
     * constructor sets its own to the same values.
     */
    protected int _resource;
    protected int _textViewResource;


    /**
     * Types are 0 and 1 with a count of 2, as ListView needs view types from 0 up to
     * getViewTypeCount minus one.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_SEPARATOR = 1;
    protected static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    public BaseSectionedListAdapter(Context context, int resource, int seperatorViewResource, int textViewResource, int seperatorTextViewResource, SectionedListItemCollection collection) {
        super(context, resource, textViewResource, collection);
        _resource = resource;
        _textViewResource = textViewResource;
        _seperatorViewResource = seperatorViewResource;
        _seperatorTextViewResource = seperatorTextViewResource;
    }

    /**
     * The cast holds because the constructor only accepts a SectionedListItemCollection.
     */
    private SectionedListItemCollection getSectionedCollection() { return (SectionedListItemCollection)_collection; }

    /**
     * Fills only the label views; a null TextView for either type is skipped.
     */
    protected void setContent(BaseListItem item, int position, int type, View convertView) {
        switch(type)  {
            case TYPE_ITEM:
                TextView labelView = (TextView)convertView.findViewById(_textViewResource);
                if(labelView != null) {
                    labelView.setText(item.getLabel());
                }
                break;
            case TYPE_SEPARATOR:
                TextView seperatorTextView = (TextView)convertView.findViewById(_seperatorTextViewResource);
                if(seperatorTextView != null) {
                    seperatorTextView.setText(item.getLabel());
                }
                break;
        }
    }

    /**
     * ListView hands back a convertView of the same type as this row, so only a null view needs
     * inflating, picked by type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        int type = getItemViewType(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)FestivalApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch(type)  {
                case TYPE_ITEM:
                    v = vi.inflate(_resource, null);
                    break;
                case TYPE_SEPARATOR:
                    v = vi.inflate(_seperatorViewResource, null);
                    break;
            }
        }

        BaseListItem data = _collection.get(position);
        // A null item leaves the view unfilled.
        if (data != null) {
            setContent(data, position, type, v);
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SEPARATOR);
    }

    @Override
    public int getItemViewType (int position) {
        // The row type depends only on the item's class.
        return (getItem(position) instanceof BaseSeperatorListItem) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount () {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getPositionForSection(int i) {
        return getSectionedCollection().getPositionForSection(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        return TYPE_SEPARATOR;
    }

    @Override
    public Object[] getSections() {
        return getSectionedCollection().getSections();
    }

}
