/*
 * Holds a due date and an optional time as zero-padded strings, with fixed sentinel values meaning
 * "not set", and turns them into text and relative labels. The setters fill the strings either
 * from given numbers or from the current clock (today, tomorrow, first day of next week).
 * relativeDayLabel and isPast parse the strings back into the shared calendar field, creating it
 * first if it is still null. That calendar is only partly rewritten by those readers, so its time
 * of day stays whatever it held when it was created. Equality, hashing and toString use the five
 * strings only, never the calendar.
 */
package app.deadline;

import java.util.Arrays;
import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class DueDate {

  private String day;

  private String hour;

  /**
   * Null until a setToX method, relativeDayLabel or isPast assigns it; reading it through
   * getCalendar before then throws.
   */
  public Calendar calendar;

  private String minute;

  private String month;

  private String year;

  // Year "0" marks an unset date, hour "25" and minute "61" an unset time
  public DueDate() {
    this("0", "0", "0", "25", "61");
  }

  /**
   * Stores the parts without any range or format check; month here is the one-based text form,
   * unlike the int taken by setDate.
   */
  public DueDate(String year, String month, String day, String hour, String minute) {
    Intrinsics.checkNotNullParameter(year, "year");
    Intrinsics.checkNotNullParameter(month, "month");
    Intrinsics.checkNotNullParameter(day, "day");
    Intrinsics.checkNotNullParameter(hour, "hour");
    Intrinsics.checkNotNullParameter(minute, "minute");
    this.year = year;
    this.month = month;
    this.day = day;
    this.hour = hour;
    this.minute = minute;
  }


  private static String formatDay(Calendar calendar) {
    // The day of month is zero-padded, so 7 becomes "07".
    String format = String.format("%02d", Arrays.copyOf(new Object[]{calendar.get(Calendar.DAY_OF_MONTH)}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
    return format;
  }

  private static String formatMonth(Calendar calendar) {
    // Calendar.MONTH counts from zero, hence the +1: a calendar in March holds 2 and yields "03".
    String format = String.format("%02d", Arrays.copyOf(new Object[]{calendar.get(Calendar.MONTH) + 1}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
    return format;
  }

  /**
   * Returns "today", "tomorrow", "next week" (only for the first day of next week) or "other" by
   * comparing the stored date's day of year with days derived from the current clock.
   */
  public final String relativeDayLabel() {
    if (this.calendar == null) {
      Calendar instance2 = Calendar.getInstance();
      Intrinsics.checkNotNullExpressionValue(instance2, "getInstance(...)");
      this.calendar = instance2;
    }
    // Only year, month and day are set, so the calendar keeps its earlier time of day; the month
    // text is one-based, so "03" becomes 2, and a non-numeric part throws NumberFormatException.
    getCalendar().set(Integer.parseInt(this.year), Integer.parseInt(this.month) - 1, Integer.parseInt(this.day));
    if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == getCalendar().get(Calendar.DAY_OF_YEAR)) {
      return "today";
    }
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_YEAR, 1);
    if (tomorrow.get(Calendar.DAY_OF_YEAR) == getCalendar().get(Calendar.DAY_OF_YEAR)) {
      return "tomorrow";
    }
    // first day of next week
    Calendar nextWeek = Calendar.getInstance();
    // Moves one week ahead, then steps back day by day until the day of the week is the locale's
    // first day.
    nextWeek.add(Calendar.WEEK_OF_YEAR, 1);
    // For example, with Sunday as the first day and today a Wednesday, one week ahead is next
    // Wednesday and three steps back reach next Sunday.
    while (nextWeek.get(Calendar.DAY_OF_WEEK) != nextWeek.getFirstDayOfWeek()) {
      nextWeek.add(Calendar.DAY_OF_MONTH, -1);
    }
    return nextWeek.get(Calendar.DAY_OF_YEAR) == getCalendar().get(Calendar.DAY_OF_YEAR) ? "next week" : "other";
  }

  /**
   * Restores the same sentinels as the no-argument constructor, so formatDate and formatTime both
   * return empty strings afterwards.
   */
  public final void reset() {
    this.year = "0";
    this.month = "0";
    this.day = "0";
    this.hour = "25";
    this.minute = "61";
  }

  /**
   * Throws when the calendar was never assigned; relativeDayLabel and isPast assign it before
   * calling this, the setToX methods replace it.
   */
  public final Calendar getCalendar() {
    Calendar calendar = this.calendar;
    if (calendar != null) {
      return calendar;
    }
    Intrinsics.throwUninitializedPropertyAccessException("calendar");
    throw null;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DueDate)) {
      return false;
    }
    DueDate typedObj = (DueDate) obj;
    // Compares the five strings only, matching hashCode; two objects with different calendars but
    // equal parts are equal.
    return Intrinsics.areEqual(this.year, typedObj.year) && Intrinsics.areEqual(this.month, typedObj.month) && Intrinsics.areEqual(this.day, typedObj.day) && Intrinsics.areEqual(this.hour, typedObj.hour) && Intrinsics.areEqual(this.minute, typedObj.minute);
  }


  public final String formatDate() {
    // A year of "0" is the unset marker and gives an empty string; otherwise the parts are joined
    // as year-month-day without checking month or day.
    return Intrinsics.areEqual(this.year, "0") ? "" : this.year + "-" + this.month + "-" + this.day;
  }

  /**
   * With both parts unset the result is a single space, and with one unset it carries a leading or
   * trailing space.
   */
  public final String formatDateTime() {
    StringBuilder sb = new StringBuilder();
    sb.append(formatDate());
    sb.append(" ");
    sb.append(formatTime());
    return sb.toString();
  }

  public final String formatTime() {
    // The time counts as unset only when both sentinels are present; hour "25" with minute "30"
    // still prints as "25:30".
    return Intrinsics.areEqual(this.hour, "25") && Intrinsics.areEqual(this.minute, "61") ? "" : this.hour + ":" + this.minute;
  }

  @Override
  public final int hashCode() {
    return ((((((((this.year.hashCode() * 31) + this.month.hashCode()) * 31) + this.day.hashCode()) * 31) + this.hour.hashCode()) * 31) + this.minute.hashCode());
  }

  public final boolean isPast() {
    Calendar now = Calendar.getInstance();
    if (this.calendar == null) {
      Calendar instance2 = Calendar.getInstance();
      Intrinsics.checkNotNullExpressionValue(instance2, "getInstance(...)");
      this.calendar = instance2;
    }
    getCalendar().set(Integer.parseInt(this.year), Integer.parseInt(this.month) - 1, Integer.parseInt(this.day));
    // The comparison includes the calendar's time of day, which is not taken from hour and minute
    // but kept from when the calendar was created.
    return getCalendar().getTimeInMillis() < now.getTimeInMillis();
  }

  /**
   * Uses the same one-week-ahead-then-step-back walk as relativeDayLabel to land on the locale's
   * first day of next week; hour and minute are left unchanged.
   */
  public final void setToNextWeek() {
    Calendar instance = Calendar.getInstance();
    Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
    this.calendar = instance;
    getCalendar().add(Calendar.WEEK_OF_YEAR, 1);
    while (getCalendar().get(Calendar.DAY_OF_WEEK) != getCalendar().getFirstDayOfWeek()) {
      getCalendar().add(Calendar.DAY_OF_MONTH, -1);
    }
    this.year = String.valueOf(getCalendar().get(Calendar.YEAR));
    this.month = formatMonth(getCalendar());
    this.day = formatDay(getCalendar());
  }

  public final void resetTime() {
    this.hour = "25";
    this.minute = "61";
  }

  // month is zero-based, as in Calendar
  public final void setDate(int year, int month, int day) {
    // Year is not padded, while month and day are: month 2 and day 7 become "03" and "07".
    this.year = String.valueOf(year);
    String format = String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(month + 1)}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
    this.month = format;
    String format2 = String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(day)}, 1));
    Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
    this.day = format2;
  }

  /**
   * No range check is made: hour 9 and minute 5 become "09" and "05", and passing 25 and 61 stores
   * the unset sentinels.
   */
  public final void setTime(int hour, int minute) {
    String format = String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(hour)}, 1));
    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
    this.hour = format;
    String format2 = String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(minute)}, 1));
    Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
    this.minute = format2;
  }

  /**
   * Replaces the calendar with the current instant and copies its date; the time strings are left
   * as they were.
   */
  public final void setToToday() {
    Calendar instance = Calendar.getInstance();
    Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
    this.calendar = instance;
    this.year = String.valueOf(getCalendar().get(Calendar.YEAR));
    this.month = formatMonth(getCalendar());
    this.day = formatDay(getCalendar());
  }

  public final void setToTomorrow() {
    Calendar instance = Calendar.getInstance();
    Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
    this.calendar = instance;
    // Adding to DAY_OF_MONTH rolls over into the next month or year when needed, so the last day
    // of a month moves to the first of the next.
    getCalendar().add(Calendar.DAY_OF_MONTH, 1);
    this.year = String.valueOf(getCalendar().get(Calendar.YEAR));
    this.month = formatMonth(getCalendar());
    this.day = formatDay(getCalendar());
  }

  @Override
  public final String toString() {
    // Joins all five parts with commas, sentinels included, so a fresh no-argument instance prints
    // "0,0,0,25,61".
    return this.year + "," + this.month + "," + this.day + "," + this.hour + "," + this.minute;
  }



}
