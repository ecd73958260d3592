/*
 * Holds the users, groups and roles named by one access grant. AuthAccessUtil.canAccess matches a
 * caller against these lists, and a fresh item with all lists null grants nothing. The setters
 * keep the list passed in rather than a copy.
 */
package com.huawei.ranger.rms.hdfs;

import java.util.List;

public class AuthItem {
    private List<String> users;
    private List<String> groups;
    private List<String> roles;

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
