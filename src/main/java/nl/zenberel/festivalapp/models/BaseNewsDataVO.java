/*
 * Collection of news items that the parent builds from a JSON array, turning each entry into a
 * BaseNewsVO.
 */
package nl.zenberel.festivalapp.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BaseNewsDataVO extends DataCollectionVO implements Serializable {

    public BaseNewsDataVO (Date modificationDate, Object data) {
        super(modificationDate, BaseNewsVO.class, data);
    }

    public BaseNewsVO[] getNews(){
        return (BaseNewsVO[]) _dataList;
    }

    @Override
    protected void sort() {
        List<BaseNewsVO> news = Arrays.asList(getNews());
        // Newest first
        Collections.sort(news, new Comparator<BaseNewsVO>() {
            @Override
            public int compare(BaseNewsVO lhs, BaseNewsVO rhs) {
                // Comparing rhs to lhs reverses the natural order, so an item dated the 5th sorts
                // before one dated the 3rd.
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });

        // The sorted list is copied back into _dataList. The mapped data keeps the order it had at
        // parse time, because createDataMap ran before sort.
        _dataList = news.toArray(new BaseNewsVO[news.size()]);
    }
}
