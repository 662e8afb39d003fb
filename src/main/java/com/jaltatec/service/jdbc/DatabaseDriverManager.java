/*
 * Keeps the registered DatabaseDriver list and finds a driver by its type. The default instance is
 * built on the first getDefault call and then fills the list from the package content named
 * databases, so later lookups see those entries. addDriver and removeDriver change the same shared
 * list.
 */
package com.jaltatec.service.jdbc;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.service.base.BaseManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DatabaseDriverManager implements BaseManager {
    protected static DatabaseDriverManager databaseManager = null;
    protected List driverList = null;

    protected DatabaseDriverManager() {

    }

    public static DatabaseDriverManager getDefault() {
        if (databaseManager == null) {
            databaseManager = new DatabaseDriverManager();
            databaseManager.init();
        }
        return databaseManager;
    }

    private void init() {
        Vector ProviderList = PackageStub.getContentVector("databases");
        StubObject SO = null;
        DatabaseDriver dd = null;
        if (ProviderList == null) {
            return;
        }
        for (int i = 0; i < ProviderList.size(); i++) {
            SO = (StubObject) ProviderList.get(i);
            dd = new DatabaseDriver();
            String text = "";
            text = SO.getString("id", null);
            // Entries without an id are skipped, so every driver loaded here has a non-null type;
            // caption, url and class are copied as given.
            if (text != null) {
                dd.setDriverType(text);
            } else {
                continue;
            }
            text = SO.getString("caption", null);
            dd.setDirverName(text);

            text = SO.getString("url", null);
            dd.setJdbcUrl(text);

            text = SO.getString("class", null);
            dd.setJdbcClass(text);
            addDriver(dd);

        }
    }

    public void addDriver(DatabaseDriver dd) {
        if (driverList == null) {
            driverList = new Vector();
        }
        driverList.add(dd);
    }

    public void removeDriver(DatabaseDriver dd) {
        if (driverList == null) {
            return;
        }
        driverList.remove(dd);
    }

    @Override
    public Iterator Enumerate() {
        // Returns null, not an empty iterator, until a driver has been added, so callers must
        // check for it.
        if (driverList == null) {
            return null;
        }
        return driverList.iterator();
    }

    public DatabaseDriver findDatabaseDriver(String type) {
        Iterator it = Enumerate();
        DatabaseDriver dd = null;
        while (it != null && it.hasNext()) {
            dd = (DatabaseDriver) it.next();
            // Matching compares the stored type with equals, so a null argument matches nothing;
            // the first match in list order wins.
            if (dd.getDriverType().equals(type)) {
                return dd;
            }
        }

        return null;
    }
}
