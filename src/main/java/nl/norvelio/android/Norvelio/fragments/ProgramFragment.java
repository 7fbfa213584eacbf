/*
 * Shows one festival day's program as a horizontally scrolling timeline, with a row per location,
 * show blocks and theme bands placed by start time and duration, and a red line marking the
 * current time. The three day buttons go through _setDayIndex, which restyles the buttons, saves
 * the choice in shared preferences and asks for a redraw through _displayData. _displayProgram
 * first settles which day to show while _dayIndex is -1, and after that builds the rows, blocks
 * and timeline for the selected day. While drawing, it stores the hour-aligned start and end of
 * the day, which _getScrollOffsetForTime and _updateTimelineNowPosition both use to turn a time
 * into a horizontal offset. The main activity's timer moves the now line through timerTickHandler,
 * and the scroll position is saved in onDestroyView and restored on the next display.
 */
package nl.norvelio.android.Norvelio.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;

import nl.norvelio.android.Norvelio.MainActivity;
import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.Norvelio.ShowDetailActivity;
import nl.norvelio.android.Norvelio.components.TimelineView;
import nl.norvelio.android.utils.ScreenUtils;
import nl.zenberel.festivalapp.app.FestivalApplication;
import nl.zenberel.festivalapp.button.ShowBlockButton;
import nl.zenberel.festivalapp.button.ThemeBlockButton;
import nl.zenberel.festivalapp.fragments.BaseProgramFragment;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.helpers.NumberHelper;
import nl.zenberel.festivalapp.interfaces.IShowBlockButtonListener;
import nl.zenberel.festivalapp.interfaces.ITimerListener;
import nl.zenberel.festivalapp.managers.GoogleAnalyticsManager;
import nl.zenberel.festivalapp.managers.ProgramManager;
import nl.zenberel.festivalapp.models.BaseProgramDataVO;
import nl.zenberel.festivalapp.models.BaseProgramItemVO;
import nl.zenberel.festivalapp.models.ProgramDayVO;
import nl.zenberel.festivalapp.models.TimeRange;

public class ProgramFragment extends BaseProgramFragment implements IShowBlockButtonListener, ITimerListener {

	/**
	 * Both keys live in the private preferences file named after the app package, the same file
	 * that holds the first-run flag.
	 */
	private static final String PREFERENCE_SELECTED_DAY		= "preferenceSelectedDay";
	private static final String PREFERENCE_SCROLL_OFFSET	= "preferenceScrollOffset";
	
	/**
	 * -1 means no day has been chosen yet, which makes _displayProgram pick a day instead of
	 * drawing; 0, 1 and 2 are the three day buttons.
	 */
	private int _dayIndex = -1;
	
	private Button _fridayButton;
	private Button _saturdayButton;
	private Button _sundayButton;

	private TimelineView _timelineView;
	private View _timelineNowView;
	private Timer _timelineNowTimer;
	/**
	 * Start of the day floored to a whole hour and end ceiled to a whole hour, in the same
	 * local-millis frame as the range; both offset calculations measure minutes from the start.
	 */
	private long _roundedStartTime;
	private long _roundedEndTime;
	/**
	 * Horizontal scroll position in pixels; it is restored from preferences, replaced by the
	 * current time when today is shown, and reset to 0 on a day-button tap.
	 */
	private int _storedScrollOffset = 0;
	
	private static ProgramFragment _instance;

	
	// Allows us to access the fragment from anywhere
	public static ProgramFragment getInstance() {
		// Created on the first call; every later call returns that same fragment.
		_instance = _instance == null ? new ProgramFragment() : _instance;
		return _instance;
	}
	
	// Creates the fragment's view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Let the MainActivity know we're listening (so it can notify us when it's time to update the 'now' bar in the timeline)
		MainActivity.getInstance().addTimerListener(this);
		// Reset on each new view so the next _displayProgram picks the day again from preferences
		// or today's date.
		_dayIndex = -1;	
		return inflater.inflate(R.layout.program_fragment, container, false);
	}
	
	// Sets and applies the selected day
	private void _setDayIndex(int index) {
		// Set before anything else so that when _displayData leads back to _displayProgram, the
		// drawing branch runs instead of day selection.
		_dayIndex = index;
		
		// Change the buttons and background colours to reflect the placement of the selected day button
		View dayBgLeft				= getActivity().findViewById(R.id.dayButtonBgLeft);
		View dayBgCenter			= getActivity().findViewById(R.id.dayButtonBgCenter); 
		View dayBgRight				= getActivity().findViewById(R.id.dayButtonBgRight);
		int selectedDayButtonColor	= getResources().getColor(R.color.program_day_selected_bg);
		int unselectedDayButtonColor= getResources().getColor(R.color.program_day_bg);
		
		// The selected button gets its highlighted drawable and the strip on its side gets the
		// selected colour; the centre strip is always white. An index outside 0 to 2 changes no
		// styling but is still stored and redrawn.
		switch (index) {
		    case 0:
		    	_fridayButton.setBackgroundResource(R.drawable.day_friday_button_selected);
				_saturdayButton.setBackgroundResource(R.drawable.button_day_saturday);
				_sundayButton.setBackgroundResource(R.drawable.button_day_sunday);	
				dayBgLeft.setBackgroundColor(selectedDayButtonColor);
				dayBgCenter.setBackgroundColor(Color.WHITE);
				dayBgRight.setBackgroundColor(unselectedDayButtonColor);
				GoogleAnalyticsManager.getSharedInstance().trackPageview("/android/program/friday");
		        break;
		    case 1:
		    	_fridayButton.setBackgroundResource(R.drawable.button_day_friday);
				_saturdayButton.setBackgroundResource(R.drawable.day_saturday_button_selected);
				_sundayButton.setBackgroundResource(R.drawable.button_day_sunday);
				dayBgLeft.setBackgroundColor(unselectedDayButtonColor);
				dayBgCenter.setBackgroundColor(Color.WHITE);
				dayBgRight.setBackgroundColor(unselectedDayButtonColor);
				GoogleAnalyticsManager.getSharedInstance().trackPageview("/android/program/saturday");
		        break;
		    case 2:
		    	_fridayButton.setBackgroundResource(R.drawable.button_day_friday);
				_saturdayButton.setBackgroundResource(R.drawable.button_day_saturday);
				_sundayButton.setBackgroundResource(R.drawable.day_sunday_button_selected);
				dayBgLeft.setBackgroundColor(unselectedDayButtonColor);
				dayBgCenter.setBackgroundColor(Color.WHITE);
				dayBgRight.setBackgroundColor(selectedDayButtonColor);
				GoogleAnalyticsManager.getSharedInstance().trackPageview("/android/program/sunday");
		        break;
		    default:
		        break;
		}
		
		// Store selected day
		SharedPreferences preferences	= getActivity().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor	= preferences.edit(); 
		editor.putInt(PREFERENCE_SELECTED_DAY, _dayIndex);
		// commit writes synchronously, so the stored day is on disk before the redraw starts.
		editor.commit();
		
		// Apply the changes in the UI (load selected day data)
		_displayData(getProgramManager().getProgramData());	
	}
	
	// Called when the activity has been created
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// Listen for tap on the buttons
		_fridayButton	= (Button) getActivity().findViewById(R.id.btnFriday);
		_saturdayButton	= (Button) getActivity().findViewById(R.id.btnSaturday);
		_sundayButton	= (Button) getActivity().findViewById(R.id.btnSunday);
		
		// Each tap clears the stored scroll so a newly chosen day opens at its left edge, unless
		// that day is today, in which case _displayProgram recomputes the offset.
		_fridayButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				_storedScrollOffset = 0;
				_setDayIndex(0);
			}
		});
		
		_saturdayButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				_storedScrollOffset = 0;
				_setDayIndex(1);
			}
		});
		
		_sundayButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				_storedScrollOffset = 0;
				_setDayIndex(2);
			}
		});
	
		super.onActivityCreated(savedInstanceState);
	}

	// Shows the timeline
	@Override
	protected void _displayProgram(BaseProgramDataVO program){
	
		// Takes the current moment in the event's time zone and shifts it by the configured test
		// seconds; dayIndex is the matching program day, or -1 when no day matches, as the check
		// below relies on.
		Calendar calendar					= new GregorianCalendar(TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()));
		long adjustedTimeToTest				= calendar.getTimeInMillis() + GeneralVariables.getEarlyProgramTestSeconds() * 1000L;
		calendar.setTime(new Date(adjustedTimeToTest));
		final int dayIndex					= program.getProgramDayIndexForToday(calendar);	
		
	// Select the correct day (today, the first day, or the last selected day) and calculate the scroll position if needed
		SharedPreferences preferences		= getActivity().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
		// Defaults to false, so a missing flag is treated as a later run that restores the saved
		// day and scroll.
		boolean firstRun					= preferences.getBoolean(FestivalApplication.PREFERENCE_FIRST_RUN, false);
		final HorizontalScrollView hScrollView = (HorizontalScrollView) getActivity().findViewById(R.id.timelineHorizontalScrollView);
		
		// This branch only chooses a day and draws nothing itself; drawing is left to the
		// _displayData call inside _setDayIndex, made with _dayIndex already set.
		if (_dayIndex == -1) {
			int dayIndexToSet = 0;										// Friday by default
			if (dayIndex != -1 && firstRun) dayIndexToSet = dayIndex;	// If event is currently running, set the appropriate day when app was first run
			else if (firstRun) {	
				dayIndexToSet = 0;										// If not, set friday when app was first run
				_storedScrollOffset	= 0;
			}
			else {
				// On later runs the last chosen day and scroll position come back from
				// preferences, with defaults of Friday and 0.
				dayIndexToSet		= preferences.getInt(PREFERENCE_SELECTED_DAY, 0);
				_storedScrollOffset = preferences.getInt(PREFERENCE_SCROLL_OFFSET, 0);
			}
			
			// Clear the first run flag
			if (firstRun) {
				SharedPreferences.Editor editor = preferences.edit(); 
				editor.putBoolean(FestivalApplication.PREFERENCE_FIRST_RUN, false);
				editor.commit();
			}
			// The first-run flag is cleared before this call, so a redraw it triggers sees a
			// normal run.
			_setDayIndex(dayIndexToSet);				
		}
		
		else {
	
		// Get the current day
			ProgramDayVO programDay			= program.getProgramDayByIndex(_dayIndex);
			TimeRange range					= programDay.getTimeRange();
			// Two extra hours give one hour of leeway before the first show and one after the
			// last, matching dayStartHour below.
			int totalHours					= range.getMaximumRangeInHours() + 2;
		
		// Get the locations for this day
			String[] locations				= programDay.getLocations();
			
			// Print locations
			for(int l = 0; l < locations.length; l++) {
				Log.i("blup", "location: "+locations[l]);
			}
			setupLocations(locations);
			
		// Store the start of the day (to calculate scroll positions later)
			_roundedStartTime				= range.getLocalStartTimeInMillis();
			// Floors to the hour: a start of 14:30 becomes 14:00.
			_roundedStartTime				-= _roundedStartTime % 3600000L;
			_roundedEndTime					= range.getLocalEndTimeInMillis();
			// Ceils to the hour unless the time is already exact: an end of 23:10 becomes 00:00 of
			// the next day, while 23:00 stays 23:00.
			_roundedEndTime					= _roundedEndTime % 3600000L == 0 ? _roundedEndTime : _roundedEndTime + 3600000L - _roundedEndTime % 3600000L;
			
		// Calculate the scroll offset for today if that's the selected day, using current hour -1 for margin
			if (dayIndex == _dayIndex) {
				// Only when today is the selected day, the scroll target is set to one hour before
				// now, which keeps some context to the left.
				calendar.setTime(new Date(calendar.getTimeInMillis() - 60 * 60 * 1000)); 	
				_storedScrollOffset			= _getScrollOffsetForTime(calendar);
			}
			
		// If the scroll offset is positive, set the scroll position now that the scroll view has been created
			if (_storedScrollOffset >= 0) {
				// Posted so the scroll runs after the new content has been laid out; scrolling
				// before that would be clamped to the old width.
				hScrollView.post(new Runnable() {
		            public void run() { hScrollView.scrollTo(_storedScrollOffset, 0); } 
		        });
			}
			
		// Setup container & timeline
			int dayStartHour			= range.getLocalFlooredStartTimeInHours() - 1;	// Give a 1 hour leeway for user.
			int dayEndHour				= range.getLocalCeiledEndTimeInHours() + 1;
			// The width is in the same units as the hour width and is converted to density pixels
			// where it is used.
			int scrollViewWidth			= totalHours*GeneralVariables.getProgramHourWidth();
			RelativeLayout timelineLayout = (RelativeLayout) getActivity().findViewById(R.id.timelineLayout);
			
		// Recreate the timeline view
			if (_timelineView != null)
				timelineLayout.removeView(_timelineView);
			// Any previous timeline is removed first, and the new one is inserted at index 0 so it
			// is drawn beneath the other children.
			_timelineView			= new TimelineView(getActivity(), dayStartHour, totalHours);
			_timelineView.setLayoutParams(new RelativeLayout.LayoutParams(NumberHelper.pixelToDensityPixel(scrollViewWidth), RelativeLayout.LayoutParams.MATCH_PARENT));
			timelineLayout.addView(_timelineView, 0);
		
		// Clear programDayLayout
			RelativeLayout dayLayout = (RelativeLayout) getActivity().findViewById(R.id.dayLayout);
			// Clears the previous day's blocks and the old now line, so every redraw starts from
			// an empty layout.
			dayLayout.removeAllViews();
			
			ArrayList<BaseProgramItemVO> items = programDay.getItems();       
			ArrayList<View> themeViews = new ArrayList<View>();
			String[] locationNames = new String[] { "0", "1", "2", "3", "4", "5", "6" };
			
			// Convert show hours into timeline positions
			for (int i = 0; i < items.size(); i++) {
				RelativeLayout.LayoutParams blockParams;
				// Each item's x position is the hours since dayStartHour plus the minute fraction,
				// its y position is its location row, and its width comes from its duration.
				BaseProgramItemVO item	= items.get(i);
				TimeRange itemRange		= item.getTimeRange();
				
				// Calculate position of show
				int hoursOffsetWidth			= 0;
				// A start hour below dayStartHour is taken to be after midnight. For example, with
				// dayStartHour 13, an item at 1:15 is placed (1 - 13 + 24) = 12 hours in.
				if( itemRange.getLocalStartTimeInHours() < dayStartHour ){
					hoursOffsetWidth		= (itemRange.getLocalStartTimeInHours() - dayStartHour + 24) * GeneralVariables.getProgramHourWidth();
				}
				else
					hoursOffsetWidth		= (itemRange.getLocalStartTimeInHours() - dayStartHour) * GeneralVariables.getProgramHourWidth();
				
				// The minute part as a fraction of an hour; 15 minutes gives 0.25 of the hour
				// width.
				double perc						= ( (double)itemRange.getLocalStartTimeInMinutes() / (double) 60 );
				int minutesOffsetWidth			= (int)(GeneralVariables.getProgramHourWidth() * perc);
				// The row is the item's position in this day's location list, which matches the
				// row order used by setupLocations.
				int locationIndex				= Arrays.asList(locations).indexOf(item.getLocationId());
				int locationOffsetHeight		= locationIndex * NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramLocationRowHeight());
				// A 90-minute item with an hour width of 100 gets a width of 150 before margins.
				int durationWidth				= (int) ( (double)itemRange.getRangeInMinutes() / 60.0 * GeneralVariables.getProgramHourWidth() );
			
				// Add show to layout
				if(item.getContentType().equals("show")) {					
				
					// A show fills its row apart from the horizontal margins on both sides, the
					// vertical margins and 3 extra pixels for the divider.
					blockParams				= new RelativeLayout.LayoutParams(NumberHelper.pixelToDensityPixel(durationWidth - GeneralVariables.getProgramShowBlockMarginHorizontal()*2), NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramLocationRowHeight()) - 2 - 1 - NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramShowBlockMarginVertical()*2) ); 
					blockParams.topMargin	= NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramShowBlockMarginVertical()) + locationOffsetHeight;
					blockParams.leftMargin	= NumberHelper.pixelToDensityPixel(hoursOffsetWidth + minutesOffsetWidth + GeneralVariables.getProgramShowBlockMarginHorizontal());
				
					// Create showview
					ShowBlockButton button	= new ShowBlockButton(getActivity(), item.getId(), program.getContent(item.getContentType(), item.getContentId()).getTitle(), R.drawable.norvelio_show_block_button, R.drawable.norvelio_show_block_favorited_button, -1, -1, null);
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.show_view_accessory_view), null);
					button.setShowBlockListener(this);
									
					// Add showview to daylayout
					dayLayout.addView(button, blockParams);
				
				}
				else if(item.getContentType().equals("theme")) {
					// A theme is a band one third of a row high, set into the bottom third of its
					// location row.
					blockParams				= new RelativeLayout.LayoutParams(NumberHelper.pixelToDensityPixel(durationWidth - GeneralVariables.getProgramShowBlockMarginHorizontal()*2), NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramLocationRowHeight()/3) - 2 - NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramShowBlockMarginVertical()*2) ); 
					blockParams.topMargin	= NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramLocationRowHeight()/3)*2 + locationOffsetHeight + NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramShowBlockMarginVertical());
					blockParams.leftMargin	= NumberHelper.pixelToDensityPixel(hoursOffsetWidth + minutesOffsetWidth + GeneralVariables.getProgramShowBlockMarginHorizontal());
					// Parity uses the item's index in the whole item list, not a count of themes,
					// so neighbouring themes can share a shade.
					int bg 					= i%2 == 0 ? R.drawable.program_theme_dark : R.drawable.program_theme_light;
					
					// Create themeview
					ThemeBlockButton button	= new ThemeBlockButton(getActivity(), item.getId(), program.getContent(item.getContentType(), item.getContentId()).getTitle(), bg, getResources().getColor(R.color.new_blue_main), null);
					// Themes carry no listener, so only show blocks react to taps.
					button.setClickable(false);
					
					// Add themeview to daylayout
					dayLayout.addView(button, blockParams);
					// Collected so that, once all blocks are added, they can be raised above the
					// show blocks: by translationZ on API 21 and up, or by bringChildToFront on
					// older versions.
					themeViews.add(button);
				}
			}
			
			// Add theme views to the top (lollipop and up have different methods)
			for (int i = 0; i < themeViews.size(); i++)
				if (Build.VERSION.SDK_INT >= 21) themeViews.get(i).setTranslationZ(dayLayout.getChildCount());
				else dayLayout.bringChildToFront(themeViews.get(i));
			
			// Request a new layout
			dayLayout.requestLayout();
			dayLayout.invalidate();
			// The sizes below need the measured height of the main scroll view, which is only
			// known after layout; the listener runs once and then removes itself.
			dayLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout(){
					
					// Resize timelineLayout to take up whole available height
					ScrollView mainScrollView = (ScrollView) getActivity().findViewById(R.id.mainScrollView);
					// The timeline area takes the visible height minus the time ruler, so the row
					// background and the now line cover the whole screen.
					timelineLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mainScrollView.getMeasuredHeight() - NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramTimelineHeight())));
					
					// Add line indicating 'now'
					RelativeLayout.LayoutParams timelineNowParams = new RelativeLayout.LayoutParams(NumberHelper.pixelToDensityPixel(2), mainScrollView.getMeasuredHeight() - NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramTimelineHeight()));
					// A new now line is created on each pass; it stays invisible until
					// _updateTimelineNowPosition finds the current time inside the day.
					_timelineNowView = new View(getActivity());
					_timelineNowView.setBackgroundColor(getResources().getColor(R.color.red_main));
					_timelineNowView.setVisibility(View.INVISIBLE);
					dayLayout.addView(_timelineNowView, timelineNowParams);

					// Update 'now' position (if necessary) and start timer so it keeps updating
					MainActivity.getInstance().startTimer();
					// Runs immediately so the line appears without waiting for the first timer
					// tick.
					_updateTimelineNowPosition();
					
					// Remove the layout listener so this doesn't happen every time listener is called
					if( Build.VERSION.SDK_INT < 16 ){
						// removeGlobalOnLayoutListener is the name on APIs below 16; later
						// versions use removeOnGlobalLayoutListener.
						dayLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						dayLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}   
			});
		}
	}
	
	/**
	 * Builds the fixed location column, one container per location, with row i pushed down by i
	 * row heights so it lines up with the block rows in _displayProgram.
	 */
	private void setupLocations(String[] locations) {
		RelativeLayout locationsLayout = (RelativeLayout) getActivity().findViewById(R.id.timelineLocationsContainer);
		locationsLayout.removeAllViews();
		
		// Add each location
		for (int i = 0; i < locations.length; i++) {
			String location = locations[i];
			RelativeLayout container = new RelativeLayout(getActivity());
			container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			((RelativeLayout.LayoutParams) container.getLayoutParams()).topMargin = ScreenUtils.getPixelsForDp(GeneralVariables.getProgramLocationRowHeight()) * i;
			
			ImageView locationView = new ImageView(getActivity());
			locationView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			
			
			// The drawable is looked up by the name "location" plus the id; getIdentifier returns
			// 0 when no such drawable exists, which leaves the row without an image.
			int id = getActivity().getResources().getIdentifier("location" + location, "drawable", getActivity().getPackageName());
	        locationView.setBackgroundResource(id);
			
			container.addView(locationView);
			
			// Add an horizontal white line
			View horLine = new View(getActivity());
			// A 2dp white divider placed at the bottom of each row.
			horLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getPixelsForDp(2)));
			horLine.setBackgroundColor(Color.WHITE);
			((RelativeLayout.LayoutParams) horLine.getLayoutParams()).topMargin = ScreenUtils.getPixelsForDp(GeneralVariables.getProgramLocationRowHeight()) - ScreenUtils.getPixelsForDp(2);
			container.addView(horLine);
			
			locationsLayout.addView(container);
		}
	}
	
	/**
	 * Opens the detail screen, passing only the item id; the detail activity does its own lookup.
	 */
	protected void _startShowActivity(BaseProgramItemVO show) {
		final Intent intent	= new Intent(getActivity(), ShowDetailActivity.class);
		intent.putExtra(ShowDetailActivity.EXTRA_SHOW_ID, show.getId()); 
		startActivity(intent);	
	}

	// Open the show
	@Override
	public void onShowBlockButtonClick(ShowBlockButton showBlockButton, String showID) {
		ProgramManager programManager = (ProgramManager) FestivalApplication.getProgramManager();
		// The item is looked up in the selected day; if the day or the item is missing, the tap
		// does nothing.
		ProgramDayVO day = programManager.getProgramData().getProgramDayByIndex(_dayIndex);
		
		if (day != null) {
			BaseProgramItemVO programItem = day.getProgramItemForId(showID);
			if (programItem != null) this._startShowActivity(programItem);
		}
	}
	
	// Shows timeline position
	private void _updateTimelineNowPosition() {
		// The timer can tick before the layout callback has created the line, so nothing happens
		// until it exists.
		if( _timelineNowView != null ){
			Calendar now 						= new GregorianCalendar(TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()));
			long offset							= TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()).getOffset(now.getTimeInMillis());
			// Adds the zone offset to the epoch time to get a local clock value in the same frame
			// as _roundedStartTime, and shifts it by the configured test seconds.
			long adjustedTimeToTest				= now.getTimeInMillis() + offset + GeneralVariables.getEarlyProgramTestSeconds() * 1000L;
			int minutesOffset					= (int)((adjustedTimeToTest - _roundedStartTime) / 60000);
			long minuteRange					= (_roundedEndTime - _roundedStartTime) / 60000;
			
			// Only times between the rounded start and end show the line; any other time,
			// including days other than today, hides it.
			if( minutesOffset >= 0 && minutesOffset <= minuteRange ){
				
				// With an hour width of 100 and a minutesOffset of 150: 2 full hours give 200, the
				// lead hour adds 100, and 30 minutes add 50, for 350 before conversion.
				int hoursOffsetWidth= ( (int)Math.floor( (double)minutesOffset/(double)60) ) * GeneralVariables.getProgramHourWidth();
				int minuteRemain	= minutesOffset % 60;
				
				hoursOffsetWidth	+= GeneralVariables.getProgramHourWidth(); // Add one hour because we start at one hour before the day starts
				int minutesOffsetWidth = (int)(((float)(minuteRemain)/60f) * (float)GeneralVariables.getProgramHourWidth());
					
				RelativeLayout.LayoutParams timelineNowParams	= (RelativeLayout.LayoutParams)_timelineNowView.getLayoutParams();
				
				timelineNowParams.leftMargin					= NumberHelper.pixelToDensityPixel(hoursOffsetWidth + minutesOffsetWidth);
				Log.i("blup", Integer.toString(_timelineNowView.getWidth()) + " : " + Integer.toString(_timelineNowView.getHeight()) );
				_timelineNowView.setVisibility(View.VISIBLE);
				_timelineNowView.setLayoutParams(timelineNowParams);
			}else{
				// No longer in range? Hide it
				_timelineNowView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Uses the same arithmetic as _updateTimelineNowPosition but without the test-seconds shift,
	 * and returns 0 when the time falls outside the day, which leaves the view scrolled to its
	 * start.
	 */
	private int _getScrollOffsetForTime(Calendar time) {
		int scrollOffset	= 0;
		long offset			= TimeZone.getTimeZone(GeneralVariables.getEventTimeZone()).getOffset(time.getTimeInMillis());
		long adjustedTimeToTest	= time.getTimeInMillis() + offset;
		int minutesOffset	= (int)((adjustedTimeToTest - _roundedStartTime) / 60000);
		long minuteRange	= (_roundedEndTime - _roundedStartTime) / 60000;
		
		if (minutesOffset >= 0 && minutesOffset <= minuteRange) {
			
			int hoursOffsetWidth = ( (int)Math.floor( (double)minutesOffset/(double)60) ) * GeneralVariables.getProgramHourWidth();
			int minuteRemain	= minutesOffset % 60;
			
			hoursOffsetWidth	+= GeneralVariables.getProgramHourWidth();
			int minutesOffsetWidth = (int)(((float)(minuteRemain)/60f) * (float)GeneralVariables.getProgramHourWidth());
			scrollOffset		= NumberHelper.pixelToDensityPixel(hoursOffsetWidth + minutesOffsetWidth); 
		}
		
		return scrollOffset;
	}
		
	/**
	 * Saves the horizontal scroll before the view goes away so a later non-first-run display can
	 * restore it.
	 */
	@Override
	public void onDestroyView () {
		// Store the current timeline scroll position
		HorizontalScrollView hScrollView = (HorizontalScrollView) this.getActivity().findViewById(R.id.timelineHorizontalScrollView);
		SharedPreferences preferences		= getActivity().getSharedPreferences(FestivalApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putInt(PREFERENCE_SCROLL_OFFSET, hScrollView.getScrollX());
		editor.commit();
		super.onDestroyView();
	}

	// On destroy, stop listening (so timer doesn't try to update a non-existing fragment)
	@Override public void onDestroy() {
		// The listener was added in onCreateView; removing it here stops ticks from reaching a
		// fragment that has been destroyed.
		MainActivity.getInstance().removeTimerListener(this);
		super.onDestroy();
	}

	// Timer is ticking, update timeline 'now' position
	@Override
	public void timerTickHandler() {
		// Each timer tick moves the now line, or hides it once the current time falls outside the
		// displayed day.
		_updateTimelineNowPosition();
	}
	
}
