/*
 * Orders TaskItem objects by the sort value each one reports for a single resource type and
 * project id, and breaks ties by name.
 */
package app.meldalin;

import java.util.Comparator;

import org.json.JSONException;

public final class TaskComparator implements Comparator
{
    private String resourceType;
    private String projectId;

    public TaskComparator(final String resourceType, final String projectId) {
        this.resourceType = resourceType;
        this.projectId = projectId;
    }

    @Override
    public final int compare(final Object first, final Object second) {
        // Both arguments must be TaskItem instances, or the casts throw ClassCastException.
        final TaskItem taskItem = (TaskItem)first;
        final TaskItem taskItem2 = (TaskItem)second;
        double sortValue = 0.0;
        double sortValue2 = 0.0;
        // A failed lookup leaves 0.0 for that task alone, so the order stays consistent.
        try {
            sortValue = taskItem.getSortValue(this.resourceType, this.projectId);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            sortValue2 = taskItem2.getSortValue(this.resourceType, this.projectId);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Ties, including two failed lookups, fall back to name order, so the result is 0 only
        // when both the sort values and the names are equal.
        if (sortValue == sortValue2) {
            return taskItem.getName().compareTo(taskItem2.getName());
        }
        // Projects and the inbox sort descending, everything else ascending
        if (this.resourceType.equals("project") || this.resourceType.equals("inbox")) {
            // For example, values 3.0 and 1.0 in a project list give -1, so the higher value comes
            // first.
            return (sortValue > sortValue2) ? -1 : 1;
        }
        return (sortValue < sortValue2) ? -1 : 1;
    }
}
