/*
 * Hive metadata operations; sync sends the enum name as the hiveOperationType query parameter.
 */
package org.apache.ranger.admin.client.datatype;

public enum HiveOperationType {
    TYPE_INIT,
    CREATEDATABASE,
    DROPDATABASE,
    CREATETABLE,
    ALTERTABLE,
    DROPTABLE,
    ALTERTABLE_ADDPARTS,
    ALTERTABLE_DROPPARTS,
    ALTERTABLE_ALTERPARTITION;
}
