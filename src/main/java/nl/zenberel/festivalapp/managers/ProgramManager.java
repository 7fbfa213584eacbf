/*
 * Configures the shared data manager for program data with the program URL and file name, the
 * given data class and three action names. It exposes the result as BaseProgramDataVO, through
 * which LocalNotificationsManager reads shows, artists and locations.
 */
package nl.zenberel.festivalapp.managers;

import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.models.BaseProgramDataVO;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.models.DataManagerVO;

public class ProgramManager extends BaseDataManager {
    public static final String PROGRAM_LOAD_DID_FINISH_INTENT = "programLoadDidFinish";
    public static final String PROGRAM_LOAD_DID_FAIL_ITENT = "programLoadDidFail";
    public static final String PROGRAM_DID_CHANGE_ITENT = "programDidChange";

    public BaseProgramDataVO getProgramData() {
        // The cast throws ClassCastException if the data class given to the constructor does not
        // produce a BaseProgramDataVO.
        return (BaseProgramDataVO) this._data;
    }

    public ProgramManager(Class<? extends DataCollectionVO> dataDefinition) {
        super(new DataManagerVO(GeneralVariables.getProgramJSONUrl(),GeneralVariables.getProgramFilename(),dataDefinition,PROGRAM_LOAD_DID_FINISH_INTENT,PROGRAM_LOAD_DID_FAIL_ITENT,PROGRAM_DID_CHANGE_ITENT));
    }
}
