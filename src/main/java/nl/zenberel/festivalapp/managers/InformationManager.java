/*
 * Specializes BaseDataManager for information data by supplying its URL, cache file, collection
 * class and information event names, and exposes typed views of the loaded collection. Unlike
 * getData, these accessors read _data directly and never start a load.
 */
package nl.zenberel.festivalapp.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import nl.zenberel.festivalapp.adapters.BaseListItem;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.models.DataCollectionVO;
import nl.zenberel.festivalapp.models.DataManagerVO;
import nl.zenberel.festivalapp.models.InformationDataVO;
import nl.zenberel.festivalapp.models.InformationVO;

public class InformationManager extends BaseDataManager {

	public final static String INFORMATION_LOAD_DID_FAIL_ITENT = "informationLoadDidFail";
	public final static String INFORMATION_LOAD_DID_FINISH_INTENT = "informationLoadDidFinish";
	public final static String INFORMATION_DID_CHANGE_ITENT = "informationDidChange";

	private static InformationManager _instance = null;

	/**
	 * The cast relies on the configured collection class producing an InformationDataVO; it
	 * returns null before any data is loaded.
	 */
	public InformationDataVO getInformationData() {
		return (InformationDataVO) this._data;
	}

	private HashMap<String, InformationVO> _informationMap;

	public InformationManager(
			Class<? extends DataCollectionVO> dataDefinition) {
		super(new DataManagerVO(GeneralVariables.getInformationJSONUrl(),
				GeneralVariables.getInformationFilename(),
				dataDefinition,
				INFORMATION_LOAD_DID_FINISH_INTENT,
				INFORMATION_LOAD_DID_FAIL_ITENT,
				INFORMATION_DID_CHANGE_ITENT));
	}

	/**
	 * Throws NullPointerException if no data has been loaded, because getInformationData returns
	 * null then.
	 */
	public LinkedHashMap<String, ArrayList<BaseListItem>> getInformation() {
		return getInformationData().getInformation();
	}

	/**
	 * Dereferences _data directly, so it fails when nothing is loaded; call getData or wait for
	 * the finished event first.
	 */
	public InformationVO getInformationItem(String informationItemId) {
		return (InformationVO) _data.getItemById(informationItemId);
	}

}
