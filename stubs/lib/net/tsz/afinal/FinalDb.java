/*
 * Stand-in for afinal's FinalDb (afinal is not served by Maven Central): a small ORM over
 * SQLiteDatabase with the members FinalDao calls. An entity is stored in the table its @Table
 * names; its "id" field is the autoincrement key and every other instance field is a column.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.db.sqlite.DbModel;

public class FinalDb {
    private static final Map<String, FinalDb> instances = new HashMap<>();
    private final SQLiteDatabase db;
    private final Context context;
    private final Set<Class<?>> checked = new HashSet<>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private FinalDb(Context context, String dbName, int dbVersion, final DbUpdateListener listener) {
        this.context = context.getApplicationContext();
        db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                // With a null listener this stub does nothing on a version change and keeps the
                // old tables and rows, whereas afinal drops all tables when no DbUpdateListener is
                // given.
                if (listener != null) listener.onUpgrade(database, oldVersion, newVersion);
            }
        }.getWritableDatabase();
    }

    /**
     * The isDebug argument is ignored in this stub; afinal uses it to log the SQL statements it
     * runs.
     */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                              DbUpdateListener listener) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null || !finalDb.db.isOpen() || finalDb.context != context.getApplicationContext()) {
            finalDb = new FinalDb(context, dbName, dbVersion, listener);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        db.insert(table(entity.getClass()), null, values(entity));
    }

    public void update(Object entity, String where) {
        db.update(table(entity.getClass()), values(entity), where, null);
    }

    public void update(Object entity) {
        try {
            db.update(table(entity.getClass()), values(entity), "id = ?",
                    new String[]{String.valueOf(idField(entity.getClass()).get(entity))});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        db.delete(table(clazz), where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(table(clazz), null, where, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields(clazz, true)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) field.set(entity, read(cursor, index, field.getType()));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public DbModel findDbModelBySQL(String sql) {
        List<DbModel> list = findDbModelListBySQL(sql);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelListBySQL(String sql) {
        List<DbModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Object value;
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: value = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: value = cursor.getDouble(i); break;
                        case Cursor.FIELD_TYPE_NULL: value = null; break;
                        default: value = cursor.getString(i);
                    }
                    model.getDataMap().put(cursor.getColumnName(i), value);
                }
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The table's name, creating the table on first use. */
    private synchronized String table(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        String name = table != null ? table.name() : clazz.getName().replace('.', '_');
        if (checked.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(clazz, false)) {
                Class<?> type = field.getType();
                sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                        : type == float.class || type == double.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : fields(clazz, true)) {
            if (field.getName().equals("id")) return field;
        }
        throw new IllegalArgumentException(clazz + " has no id field");
    }

    private static List<Field> fields(Class<?> clazz, boolean withId) {
        List<Field> list = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
            if (!withId && field.getName().equals("id")) continue;
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass(), false)) {
                Object value = field.get(entity);
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Float || value instanceof Double) values.put(field.getName(), ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(field.getName(), ((Number) value).longValue());
                else values.put(field.getName(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getString(index);
    }
}
