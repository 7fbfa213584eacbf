/*
 * Builds a horizontal time ruler: a white bar across the top, then a bold hour label and a thin
 * full-height vertical line for each hour boundary strictly inside the range, both placed at i
 * times the program hour width. The hour counter advances once per loop pass and wraps from 23 to
 * 0, so the labels follow the clock across midnight.
 */
package nl.norvelio.android.Norvelio.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.norvelio.android.Norvelio.R;
import nl.norvelio.android.utils.ScreenUtils;
import nl.zenberel.festivalapp.general.GeneralVariables;
import nl.zenberel.festivalapp.helpers.DateHelper;
import nl.zenberel.festivalapp.helpers.NumberHelper;

public class TimelineView
    extends RelativeLayout
{
    /**
     * startHour is the hour at position 0 and totalHours is the number of hour slots; with
     * totalHours 0 or 1 only the bar is added.
     */
    public TimelineView (Context context, int startHour, int totalHours)
    {
        super(context);

        View timelineBar = new View(context);
        timelineBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getPixelsForDp(10)));
        timelineBar.setBackgroundColor(Color.WHITE);
        addView(timelineBar);

        for(int i = 0; i <= totalHours; i++) {
            // Both ends are skipped, so no label or line is drawn at the left or right edge.
            if(i != 0 && i != totalHours) {
                int offsetLeft = i * GeneralVariables.getProgramHourWidth();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(NumberHelper.pixelToDensityPixel(60), RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = NumberHelper.pixelToDensityPixel(-4);
                // Shifting left by half of the 60-unit label width centres the label on its hour
                // line.
                params.leftMargin = NumberHelper.pixelToDensityPixel(offsetLeft) - NumberHelper.pixelToDensityPixel(30);

                TextView hourLabel = new TextView(context);
                hourLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                // startHour has already been advanced i times at this point; for startHour 22 and
                // totalHours 4 the labels read 23, 0 and 1 at i = 1, 2 and 3.
                hourLabel.setText(DateHelper.hourToReadableTime(startHour));
                hourLabel.setTextColor(getResources().getColor(R.color.magenta_main));
                hourLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                hourLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

                addView(hourLabel, params);

                params = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The line starts below the timeline height, so it does not cross the label row.
                params.topMargin = NumberHelper.pixelToDensityPixel(GeneralVariables.getProgramTimelineHeight());
                params.leftMargin = NumberHelper.pixelToDensityPixel(offsetLeft);

                View hourBar = new View(context);
                hourBar.setBackgroundColor(Color.parseColor("#52FFFFFF"));
                addView(hourBar, params);
            }

            // The increment runs on every pass, including the skipped ones, which keeps the label
            // in step with i.
            startHour++;
            if(startHour > 23) {
                startHour = 0;
            }
        }
    }
}
