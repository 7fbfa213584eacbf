/*
 * ArrayAdapter whose count and items come from a ListItemCollection rather than the backing list;
 * each row's TextView shows the item's label.
 */
package nl.zenberel.festivalapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import nl.zenberel.festivalapp.app.FestivalApplication;

public class BaseListAdapter extends ArrayAdapter<BaseListItem>{
    protected ListItemCollection _collection;
    protected int _resource;
    protected int _textViewResourceId;

    public BaseListAdapter(Context context, int resource, int textViewResourceId, ListItemCollection collection) {
        // The item list is passed to ArrayAdapter, but getCount and getItem read _collection
        // directly.
        super(context, resource, textViewResourceId, collection.getItems());
        _collection = collection;
        _resource = resource;
        _textViewResourceId = textViewResourceId;
    }

    @Override
    public int getCount() {
        return _collection.size();
    }

    @Override
    public BaseListItem getItem(int position) {
        return _collection.get(position);
    }

    /**
     * Reuses convertView when given; otherwise inflates the row layout through the application
     * context, then sets the label.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)FestivalApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout's own root layout_* attributes are not
            // applied.
            v = vi.inflate(_resource, null);
        }

        BaseListItem item = _collection.get(position);

        TextView labelView = (TextView)v.findViewById(_textViewResourceId);

        labelView.setText(item.getLabel());

        return v;
    }
}
