/*
 * Orders Project objects by ascending getSortOrder() value, with equal values comparing as 0. Each
 * argument is cast to Project, so any other type throws ClassCastException.
 */
package app.network.meldalin;

import app.meldalin.Project;

import java.util.Comparator;

public final class ItemOrderComparator implements Comparator {
    @Override
    public final int compare(final Object project1, final Object project2) {

        final int sorder1 = ((Project) project1).getSortOrder();
        final int sorder2 = ((Project) project2).getSortOrder();

        if (sorder1 == sorder2) {
            return 0;
        } else if (sorder1 > sorder2) {
            return 1;
        } else {
            return -1;
        }

    }

}
