/*
 * Stand-in for afinal's DbModel (afinal is not served by Maven Central): one result row of a raw
 * query, column name to value.
 */
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, Object> dataMap = new HashMap<>();

    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }
}
