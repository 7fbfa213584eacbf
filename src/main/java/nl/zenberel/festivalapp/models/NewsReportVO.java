/*
 * Holds one news report whose five values are set only by the constructor and have no setters; the
 * Date is kept as the reference passed in, so later changes to that object show through getDate.
 */
package nl.zenberel.festivalapp.models;

import java.util.Date;

public class NewsReportVO {

    //------------------------------------------------------------------------------
    //
    //  Public getters
    //
    //------------------------------------------------------------------------------

    private String _id;
    public String getId() {
        return _id;
    }

    private String _title;
    public String getTitle() {
        return _title;
    }

    private String _intro;
    public String getIntro() {
        return _intro;
    }

    private String _body;
    public String getBody() {
        return _body;
    }

    private Date _date;
    public Date getDate() {
        return _date;
    }

    //------------------------------------------------------------------------------
    //
    //  Constructor
    //
    //------------------------------------------------------------------------------

    public NewsReportVO(String id, String title, String intro, String body, Date date) {
        // Arguments are stored without checks, so a null argument stays null.
        _id     = id;
        _title  = title;
        _intro  = intro;
        _body   = body;
        _date   = date;
    }

}
