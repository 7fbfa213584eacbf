/*
 * Builds the festival program from one JSON object: locations, artist shows, themes and days of
 * program items, plus lookup maps. In parseJSONData the order matters: shows and themes go into
 * _contentMap before the days are read, so each program item can be linked to its content by type
 * and id. Each day is sorted by start time. All items are also gathered into _dataList before
 * createDataMap runs. The index lookups scan arrays in order and return the first match or -1.
 */
package nl.norvelio.android.Norvelio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.interfaces.IDataVO;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.models.BaseLocationVO;
import nl.zenberel.festivalapp.models.BaseProgramDataVO;
import nl.zenberel.festivalapp.models.BaseProgramItemVO;
import nl.zenberel.festivalapp.models.IProgramContent;
import nl.zenberel.festivalapp.models.ProgramDayVO;
import nl.zenberel.festivalapp.models.ThemeVO;
import nl.zenberel.festivalapp.models.TimeRange;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramDataVO extends BaseProgramDataVO implements Serializable
{	
	@Override
	public BaseLocationVO[] getLocations()
	{
		return _locations;
	}
	
	@Override
	public ArtistVO[] getArtists()
	{
		return (ArtistVO[]) _artists;
	}
	
	public ThemeVO[] getThemes()
	{
		return _themes;
	}
	
	@Override
	public ProgramDayVO[] getProgramDays()
	{
		return _days;
	}

	public ProgramDataVO(Date modificationDate, Object data)
	{
		// BaseProgramItemVO is passed as the item class.
		super(modificationDate, BaseProgramItemVO.class, data);
	}
	
	@Override
	protected void parseJSONData(Object data)
	{
		try
		{
			// All four arrays are required; a missing one throws into the catch below, leaving
			// earlier fields assigned and later ones not.
			JSONObject modelData	= (JSONObject) data;		
			JSONArray daysItems		= modelData.getJSONArray("program");
			JSONArray locationItems	= modelData.getJSONArray("locations");
			JSONArray artistItems	= modelData.getJSONArray("shows");
			JSONArray themeItems	= modelData.getJSONArray("themes");
			
			// A fresh _contentMap on each parse means content from an earlier parse is dropped.
			_locations								= new LocationVO[locationItems.length()];
			_locationMap							= new HashMap<>(locationItems.length());
			_contentMap								= new HashMap<>();
			
			for (int locationIndex = 0; locationIndex < locationItems.length(); locationIndex++)
			{
				JSONObject location = locationItems.getJSONObject(locationIndex);
				LocationVO locationVO = new LocationVO();
				
				locationVO.parseData(location); 
				_locations[locationIndex] = locationVO;
				// With duplicate ids the map keeps the last location, while the array keeps both.
				_locationMap.put(locationVO.getId(), locationVO);
			}
			
			_artists 								= new ArtistVO[artistItems.length()];
			_artistMap 								= new HashMap<>();
			
			for (int artistIndex = 0; artistIndex < artistItems.length(); artistIndex++)
			{
				JSONObject artist = artistItems.getJSONObject(artistIndex);
				ArtistVO artistVO = new ArtistVO();
				
				artistVO.parseData(artist);
				_artistMap.put(artistVO.getId(), artistVO);
				_artists[artistIndex] = artistVO;
				// Registered under type "show"; program items with that content type and this id
				// get linked to it.
				addContent("show", artistVO);
			}
			
			_themes 								= new ThemeVO[themeItems.length()];
			
			for (int themeIndex = 0; themeIndex < themeItems.length(); themeIndex++)
			{
				JSONObject theme = themeItems.getJSONObject(themeIndex);
				ThemeVO themeVO = new ThemeVO();
				
				themeVO.parseData(theme);
				_themes[themeIndex] = themeVO;
				// Registered under type "theme".
				addContent("theme", themeVO);
			}
			
			_days 									= new ProgramDayVO[daysItems.length()];
			ArrayList<IDataVO> itemsList 			= new ArrayList<IDataVO>();
			
			for (int dayIndex = 0; dayIndex < daysItems.length(); dayIndex++)
			{
				JSONObject programDay 		= daysItems.getJSONObject(dayIndex);
				ProgramDayVO programDayVO 	= new ProgramDayVO();
				JSONArray programItems 		= programDay.getJSONArray("items");
				
				for (int itemIndex = 0; itemIndex < programItems.length(); itemIndex++)
				{
					JSONObject programItem 	= programItems.getJSONObject(itemIndex);
					BaseProgramItemVO programItemVO = new BaseProgramItemVO();
					
					programItemVO.parseData(programItem);
					// An item whose type and id match no registered content is still added to its
					// day, just not linked.
					IProgramContent content = getContent(programItemVO.getContentType(), programItemVO.getContentId());
					
					if (content != null) content.addProgramItem(programItemVO);
					
					programDayVO.addProgramItem(programItemVO);
					itemsList.add(programItemVO);
				}
				
				// Items within a day are sorted here; the order of the days stays as in the JSON
				// until sortProgrammeByDate runs.
				programDayVO.sortProgrammeByStartDate();
				_days[dayIndex] = programDayVO;
			}

			// Flat list of every item in JSON order, not in the sorted per-day order;
			// createDataMap runs after it is set.
			_dataList = itemsList.toArray(new IDataVO[itemsList.size()]);		
			createDataMap();
		}
		catch (Exception e)
		{
			// Catches any Exception, including a cast failure when data is not a JSONObject; it is
			// reported, then printed.
			GoogleAnalyticsManager.getSharedInstance().trackException(getClass(), e);
			e.printStackTrace();
		}
	}
	
	private void addContent(String type, IProgramContent content)
	{
		// Two-level map from type to id to content; the same id under one type replaces the
		// earlier entry.
		HashMap<String, IProgramContent> contentList;
		
		if (_contentMap.containsKey(type))
		{
			contentList = _contentMap.get(type);
		}
		else
		{
			contentList = new HashMap<String, IProgramContent>();
			_contentMap.put(type, contentList);
		}
		
		contentList.put(content.getId(), content);
	}
	
	@Override
	public IProgramContent getContent(String type, String id)
	{
		// Returns null for an unknown type or id, for example "theme" before any themes were
		// added.
		return (_contentMap.containsKey(type) && _contentMap.get(type).containsKey(id) ? _contentMap.get(type).get(id) : null);
	}

	@Override
	public BaseLocationVO getLocationById(String locationId)
	{
		return (_locationMap.get(locationId));
	}

	@Override
	public int getIndexForLocationId(String locationId)
	{
		// The loop scans every location and keeps the first match: ids [a, b, a] with "a" give 0,
		// and no match gives -1.
		int result = -1;
		
		for(int locationIndex = 0; locationIndex < _locations.length; locationIndex++) 
		{
			BaseLocationVO location = _locations[locationIndex];
			
			if(location.getId().equals(locationId))
			{
				if (result == -1) result = locationIndex;
			}
		}
		
		return (result);
	}

	@Override
	public void sortProgrammeByDate() 
	{
		// Arrays.asList is backed by _days, so the sort reorders the array itself; the toArray
		// copy keeps that order.
		List<ProgramDayVO> dayList = Arrays.asList(_days);
		Collections.sort(dayList, new Comparator<ProgramDayVO>() 
		{
		    @Override
		    public int compare(ProgramDayVO o1, ProgramDayVO o2) 
		    {
		        return o1.getDate().compareTo(o2.getDate());
		    }
		});
		
		_days = dayList.toArray(new ProgramDayVO[dayList.size()]);
	}

	@Override
	public ProgramDayVO getProgramDayByIndex(int dayIndex)
	{
		// dayIndex must be between 0 and _days.length - 1, or the array access throws.
		return (_days[dayIndex]);
	}

	@Override
	public int getProgramDayIndexForToday(Calendar date)
	{
		// A day with no time range ends the scan with 0, even if an earlier day matched: [match,
		// no range] gives 0. Otherwise the result is the first day whose range contains the date
		// (with the notification lead minutes passed along), or -1.
		int programDayIndex = -1;
		
		for(int dayIndex = 0; dayIndex < _days.length; dayIndex++) 
		{
			ProgramDayVO day = _days[dayIndex];
			TimeRange timeRange = day.getTimeRange();
										
			if (timeRange == null)
			{
				programDayIndex = 0;
				break;
			}
			else if (timeRange.containsDate(date, GeneralVariables.getNotificationMinutesBeforeShow()))
			{
				if (programDayIndex == -1) programDayIndex = dayIndex;
			}
		}
		
		return (programDayIndex);
	}

	@Override
	public int getProgramDayIndexForProgramItemId(String id)
	{
		// First day that holds a show with this id, or -1.
		int programDayIndex = -1;
		
		for(int dayIndex = 0; dayIndex < _days.length; dayIndex++) 
		{
			ProgramDayVO day = _days[dayIndex];
			
			if(day.containsShowWithId(id))
			{
				if (programDayIndex == -1) programDayIndex = dayIndex;
			}
		}
		
		return (programDayIndex);
	}
}
