/*
 * Holds one tab: a tag, int icon and label values, the Fragment to show and its argument Bundle,
 * all set only by the constructor.
 */
package nl.zenberel.festivalapp.models;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabInfoVO {

    //------------------------------------------------------------------------------
    //
    //  Private/protected variables
    //
    //------------------------------------------------------------------------------

    private String _tag;
    public String getTag() {
        return _tag;
    }

    private Fragment _fragment;
    public Fragment getFragment() {
        return _fragment;
    }

    private Bundle _args;
    public Bundle getArgs() {
        return _args;
    }

    private int _label;
    public int getLabel() {
        return _label;
    }

    private int _icon;
    public int getIcon() {
        return _icon;
    }

    //------------------------------------------------------------------------------
    //
    //  Constructor
    //
    //------------------------------------------------------------------------------

    public TabInfoVO(String tag, int icon, int label, Fragment fragment, Bundle args) {
        // The argument order is tag, icon, label, which differs from the field order; swapping the
        // two ints still compiles.
        _tag = tag;
        _icon = icon;
        _label = label;
        _fragment = fragment;
        _args = args;
    }
}
