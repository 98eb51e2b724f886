/*
 * Orders projects by ascending sort key; e.g. sorts 5 and 2 compare as 1, and equal sorts as 0.
 */
package com.meldalin.mobile;

import java.util.Comparator;

public class SortComparator implements Comparator<Project> {
    @Override
    public int compare(Project project1, Project project2) {
        return (project1.getSort() == project2.getSort()) ? 0 : (project1.getSort() > project2.getSort()) ? 1 : -1;
    }
}
