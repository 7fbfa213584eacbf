/*
 * Shows the sectioned information list, with an extra map entry at the top of the general section
 * and, when sticky data is present, a partner block that opens the partners screen. _displayData
 * first parses the sticky JSON from the incoming data and then hands over to the base class.
 * _displayInformation then inserts the map entry, binds the adapter and fills the sticky block
 * from that parsed JSON. Item taps go through _startInformationActivity, which sends the map
 * entry's fixed id to MapActivity and every other id to the detail screen; a static _clicked flag,
 * reset in onStart, allows one tap per start.
 */
package nl.norvelio.android.Norvelio.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import nl.norvelio.android.Norvelio.InformationDetailActivity;
import nl.norvelio.android.Norvelio.MapActivity;
import nl.norvelio.android.Norvelio.PartnersActivity;
import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.Norvelio.adapter.InformationAdapter;
import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.adapters.BaseSectionedImageListAdapter;
import nl.zenberel.festivalapp.adapters.SectionedListItemCollection;
import nl.zenberel.festivalapp.fragments.BaseInformationFragment;
import nl.zenberel.festivalapp.manager.image.ImageManager;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.models.InformationDataVO;
import nl.zenberel.festivalapp.models.InformationVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for the information screen.
 */
public class InformationFragment extends BaseInformationFragment
{
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static InformationFragment _instance;
    /**
     * Static guard shared with the click handler; it stays true after the first tap until onStart
     * runs.
     */
    private static boolean _clicked = false;

    private ListView _listView;
    /**
     * Parsed sticky JSON; it keeps its previous value, possibly null, when parsing fails.
     */
    private JSONObject _stickyData;
    protected boolean _loadFromPull;

    public static InformationFragment getInstance()
    {
        _instance =  _instance == null ? new InformationFragment() : _instance;
        return _instance;
    }

    @Override
    public void onStart()
    {
        _clicked = false;

        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.information_fragment, container,
                false);

        //define the font
        TextView titleTextView = (TextView) v.findViewById(R.id.title);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue Bold.otf");
        titleTextView.setTypeface(font);

        return v;
    }

    protected void _displayData(DataCollectionVO newData)
    {
        try {
            // Assumes newData is an InformationDataVO; any other type makes the cast throw
            // ClassCastException.
            _stickyData = new JSONObject(((InformationDataVO)newData).getStickyData());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        super._displayData(newData);
    }

    protected void _displayInformation (Map<String, ArrayList<BaseListItem>> information)
    {
        // Only the section under this exact key receives the map entry; a missing key yields null
        // and skips the insertion.
        ArrayList<BaseListItem> arrayList = information.get("Algemene informatie");

        // Adds the map as the first item of the general information, once
        if(arrayList != null && arrayList.size() > 0) {
            // Checking the first item keeps the entry from being added twice when the same list is
            // displayed again; this relies on getId returning "99999" for the parsed entry.
            if(arrayList.get(0) instanceof  InformationVO && !((InformationVO)arrayList.get(0)).getId().equals("99999")){
                try {
                    InformationVO mapListItem = new InformationVO();
                    // The map entry is built from fixed JSON through the same parseData call as
                    // real items, so the adapter receives an ordinary InformationVO.
                    JSONObject mapData = new JSONObject("{'informationId': 99999, 'categoryId': 1, 'title': 'Plattegrond', 'intro': '', 'body': '', 'thumb': null, 'image': null }");
                    mapListItem.parseData(mapData);

                    // Index 0 puts the map at the top of the section, and inserting it before
                    // super means the base class sees it too.
                    arrayList.add(0, mapListItem);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        super._displayInformation(information);

        ImageManager.getInstance();

        _listView = (ListView)getView().findViewById(R.id.informationList);

        // Creates a sectioned list adapter and binds it to the list view
        SectionedListItemCollection listableInformation = new SectionedListItemCollection(information);
        BaseSectionedImageListAdapter adapter = new InformationAdapter(getActivity(), R.layout.information_list_item, R.layout.list_seperator, R.id.informationListItemLabelTextView, R.id.informationListItemAvatarImageView, R.id.seperatorLabelTextView, listableInformation);
        _listView.setAdapter(adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                if(InformationFragment._clicked == false) {
                    _clicked = true;

                    InformationVO information = (InformationVO) parent.getItemAtPosition(position);
                    _startInformationActivity(information);
                }
            }
        });

        // When no sticky JSON was parsed, nothing in the sticky block is touched, so it keeps
        // whatever visibility the layout gives it.
        if(_stickyData != null) {
            try {
                //information about the partner
                TextView txtSeperatorLabel = ((TextView) getView().findViewById(R.id.stickySeperatorLabelTextView));
                // Any JSONException, such as a missing title, skips the rest of this block, so the
                // block is not made visible.
                txtSeperatorLabel.setText(_stickyData.getString("title"));

                TextView txtLabel = ((TextView)getView().findViewById(R.id.informationStickyLabelTextView));
                // The same title appears on the separator and on the block itself, above a fixed
                // description.
                txtLabel.setText(_stickyData.getString("title"));

                TextView txtDescription = ((TextView)getView().findViewById(R.id.informationStickyDescriptionTextView));
                txtDescription.setText(("Norvelio wordt mede mogelijk gemaakt door..."));

                ((RelativeLayout)getView().findViewById(R.id.informationStickySeperator)).setVisibility(View.VISIBLE);

                LinearLayout stickyLinearLayout = (LinearLayout)getView().findViewById(R.id.informationSticky);
                stickyLinearLayout.setVisibility(View.VISIBLE);
                stickyLinearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getActivity(), PartnersActivity.class);

                        try {
                            // The partner items travel as a JSON string; if "items" is missing,
                            // the screen still starts, just without this extra.
                            intent.putExtra(PartnersActivity.EXTRA_PARTNERS_DATA, _stickyData.getJSONArray("items").toString());
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        startActivity(intent);
                    }
                });
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void _startInformationActivity(InformationVO information)
    {
        // "99999" is the id given to the inserted map entry, so tapping it opens the map instead
        // of a detail page.
        if(information.getId().equals("99999")) {
            Intent intent = new Intent(getActivity(), MapActivity.class);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
            intent.putExtra(InformationDetailActivity.EXTRA_INFORMATION_ID, information.getId());
            startActivity(intent);
        }
    }
}
