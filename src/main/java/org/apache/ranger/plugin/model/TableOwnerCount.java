/*
 * Holds the result of fetchTableOwners: a total count plus a map of table names to owners, both
 * strings. Gson fills it, and setters store the map as given, not copied.
 */
package org.apache.ranger.plugin.model;

import java.util.Map;

public class TableOwnerCount {
    private int totalCount;
    private Map<String, String> tableOwners;

    public TableOwnerCount(int totalCount, Map<String, String> tableOwners) {
        this.totalCount = totalCount;
        this.tableOwners = tableOwners;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public Map<String, String> getTableOwners() {
        return tableOwners;
    }

    public void setTableOwners(Map<String, String> tableOwners) {
        this.tableOwners = tableOwners;
    }
}
