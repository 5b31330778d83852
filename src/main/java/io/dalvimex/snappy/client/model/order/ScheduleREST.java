package io.dalvimex.snappy.client.model.order;

import android.content.Context;

import io.dalvimex.snappy.client.model.JsonParcelable;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Weekly time ranges, e.g. Monday 11:00 to 14:00. No ranges means always.
 */
public class ScheduleREST extends JsonParcelable {

    public static class TimeRange {
        /** Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
        public int dayOfWeek;
        /** "HH:mm", start inclusive, end exclusive. */
        public String start;
        public String end;
    }

    public List<TimeRange> ranges = new ArrayList<>();

    public static final Creator<ScheduleREST> CREATOR = creator(ScheduleREST.class);

    /**
     * True when the time falls in one of the ranges, or there are none.
     */
    public boolean isAvailable(Calendar time) {
        if (ranges == null || ranges.isEmpty())
            return true;
        String now = String.format(Locale.US, "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        for (TimeRange range : ranges) {
            if (range.dayOfWeek == time.get(Calendar.DAY_OF_WEEK) && now.compareTo(range.start) >= 0 && now.compareTo(range.end) < 0)
                return true;
        }
        return false;
    }

    /**
     * The ranges in the device language, e.g. "Mon 11:00-14:00, Tue 11:00-14:00".
     */
    public String getDescription(Context context) {
        String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
        StringBuilder text = new StringBuilder();
        if (ranges != null) {
            for (TimeRange range : ranges) {
                if (text.length() > 0)
                    text.append(", ");
                text.append(days[range.dayOfWeek]).append(' ').append(range.start).append('-').append(range.end);
            }
        }
        return text.toString();
    }
}
