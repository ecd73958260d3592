/*
 * Names the table whose metastore change is sent. Tables are identified as databaseName.tableName,
 * e.g. db1.t1. A DROPTABLE sync sent with a null owner removes the table from later owner lookups.
 * No shown caller sets location.
 */
package org.apache.ranger.admin.client.datatype;

/**
 * The metastore object that changed, sent to EasyAccess by EasyAccessHttpClient.sync.
 */
public class SynchronizeRequest {
    private String databaseName;
    private String tableName;
    private String owner;
    private String location;

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
