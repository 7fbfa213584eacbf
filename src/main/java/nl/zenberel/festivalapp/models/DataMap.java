/*
 * Pairs an object with a string-to-string map. Both are stored as given, and nothing in the class
 * reads them back.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.HashMap;

public class DataMap implements Serializable{

    private HashMap<String,String> _map;
    private Object _vo;

    public DataMap(Object vo,HashMap<String,String> map){
        _map = map;
        _vo = vo;
    }
}
