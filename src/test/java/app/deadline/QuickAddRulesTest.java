/*
 * Checks quick add's rules against parameters built from JSON with Gson: how suggestions match the
 * typed slug, when a parameter offers nothing, and how DueDate formats, compares and moves dates.
 * labels flattens a result list into one string: a header selection becomes its parameter label in
 * brackets and a suggestion becomes its label. That way each expected order fits in one assert.
 */
package app.deadline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.meldalin.mobile.quickadd.models.MeldalinParameter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class QuickAddRulesTest {
    private static MeldalinParameter parameter(String json) {
        return new Gson().fromJson(json, MeldalinParameter.class);
    }

    /**
     * Phone and Photos share the "ph" prefix, so both matching and narrowing can be seen.
     */
    private static final String CONTEXTS = "{\"id\":\"contexts\",\"label\":\"Contexts\",\"suggestions\":["
            + "{\"label\":\"Phone\"},{\"label\":\"Photos\"},{\"label\":\"Inbox\"}]}";

    private static String labels(List<?> selections) {
        StringBuilder text = new StringBuilder();
        for (Object item : selections) {
            QuickAddSelection selection = (QuickAddSelection) item;
            text.append(selection.getSuggestion() == null ? "[" + selection.getParameter().getLabel() + "]" : selection.getSuggestion().getLabel()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void suggestionsMatchBySlugAfterTheirParameterAndSkipTheInbox() {
        MeldalinParameter contexts = parameter(CONTEXTS);
        // The header comes first, then the matches in the list's order: "ph" matches both Phone
        // and Photos.
        assertEquals("[Contexts] Phone Photos", labels(contexts.findSuggestions("ph", "Call #ph")));
        // Phone also starts with "pho" but is already in the text, so only Photos is offered.
        assertEquals("[Contexts] Photos", labels(contexts.findSuggestions("pho", "Call #Phone #pho")));
        assertTrue(contexts.findSuggestions("xyz", "Call #xyz").isEmpty());
        // The date parameter gives nothing here, even for an empty slug after a bare '#'.
        assertTrue(parameter("{\"id\":\"date\",\"label\":\"Date\",\"suggestions\":[{\"label\":\"Today\"}]}").findSuggestions("", "#").isEmpty());
    }

    @Test
    public void aParameterWithAValueOffersNothingUnlessItsValueHasPeople() {
        MeldalinParameter projects = parameter("{\"id\":\"projects\",\"label\":\"Projects\",\"suggestions\":["
                + "{\"label\":\"Home\"},{\"label\":\"Work\",\"people\":{\"id\":\"people\",\"label\":\"People\",\"suggestions\":[{\"label\":\"Ann\"}]}}]}");
        // With #Home in the text the projects parameter already has a value, and Home has no
        // people parameter, so nothing is offered.
        assertTrue(projects.findSuggestions("", "Fix #Home #").isEmpty());
        // Work carries a people parameter, so its header and Ann are offered instead of more
        // projects.
        assertEquals("[People] Ann", labels(projects.findSuggestions("", "Fix #Work #")));
    }

    @Test
    public void dueDatesFormatTheirPartsAndKnowTheirDay() {
        DueDate date = new DueDate();
        // A fresh DueDate has neither date nor time, leaving only the separating space.
        assertEquals(" ", date.formatDateTime());
        date.setTime(9, 5);
        assertEquals(" 09:05", date.formatDateTime());
        // Months are zero-based as in Calendar: month 0 is printed as 01.
        date.setDate(2031, 0, 7);
        assertEquals("2031-01-07 09:05", date.formatDateTime());
        // toString joins the same fields with commas, each zero-padded.
        assertEquals("2031,01,07,09,05", date.toString());
        date.resetTime();
        assertEquals("2031-01-07", date.formatDate());
        assertFalse(date.isPast());
        // Hour 25 and minute 61 are taken without an exception, and a date in 2001 still counts as
        // past.
        assertTrue(new DueDate("2001", "01", "01", "25", "61").isPast());

        DueDate today = new DueDate();
        today.setToToday();
        assertEquals("today", today.relativeDayLabel());
        DueDate tomorrow = new DueDate();
        tomorrow.setToTomorrow();
        assertEquals("tomorrow", tomorrow.relativeDayLabel());
        DueDate nextWeek = new DueDate();
        nextWeek.setToNextWeek();
        // setToNextWeek lands on the locale's first day of the week.
        assertEquals(nextWeek.calendar.getFirstDayOfWeek(), nextWeek.calendar.get(Calendar.DAY_OF_WEEK));
        // Where the week starts tomorrow, next week starts tomorrow.
        Locale locale = Locale.getDefault();
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the value % 7 picks tomorrow's
        // short name: on a Tuesday (3) it picks "wed". The -u-fw- extension makes that day the
        // first of the week.
        Locale.setDefault(Locale.forLanguageTag("en-GB-u-fw-" + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7]));
        try {
            nextWeek.setToNextWeek();
            assertEquals("tomorrow", nextWeek.relativeDayLabel());
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when the
            // assert fails.
            Locale.setDefault(locale);
        }
        nextWeek.reset();
        // assertEquals relies on DueDate.equals, which must see a reset date as equal to a new
        // one.
        assertEquals(new DueDate(), nextWeek);
    }
}
