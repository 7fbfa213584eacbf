/*
 * Content that program items can point to: it is found by id and collects the items that reference
 * it.
 */
package nl.zenberel.festivalapp.models;

import java.util.ArrayList;

public interface IProgramContent {

    public void addProgramItem(BaseProgramItemVO programItem);

    public String getId();
    public String getTitle();
    public ArrayList<BaseProgramItemVO> getProgramItems();

}
