/*
 * Maps entity objects to SQLite rows by reflection. getProperties builds and caches each class's
 * stored fields with the key first, and checkTable creates a class's table the first time this
 * instance sees it. saveOrUpdate, delete and the find methods all go through these two. Reads
 * build the entity with its no-argument constructor and then fill each property from the row. The
 * public methods are synchronized, so the caches and the database handle serve one caller at a
 * time.
 */
package com.ralnelin.jimihua.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnelin.jimihua.annotation.Exclude;
import com.ralnelin.jimihua.annotation.Primarykey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores entity objects in the app's SQLite database, one table per class.
 * <p>
 * The table is named by @Table (or the class name) and created on first use from the class's
 * fields; static fields, fields marked @Transient or @Exclude and fields of other than plain
 * types are not stored. The primary key is the field marked @Id_A or @Primarykey, else the field
 * named "id"; an integer key that is 0 or null is assigned by the database on insert.
 */
public class FinalDb {
    private static final String DB_NAME = "jimihua.db";

    /**
     * One instance is shared; passing a different application context replaces it, and with it
     * both caches.
     */
    private static FinalDb instance;

    private final Context context;
    private final SQLiteDatabase db;
    /** 已建好的表 */
    private final Set<String> checkedTables = new HashSet<String>();
    /**
     * Filled lazily by getProperties and never cleared.
     */
    private final Map<Class<?>, List<Property>> propertiesByClass = new HashMap<Class<?>, List<Property>>();

    private FinalDb(Context context) {
        this.context = context;
        // Every instance opens this same file in the app's private storage.
        this.db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * Returns the database of the application the context belongs to.
     */
    public static synchronized FinalDb create(Context context) {
        // The application context is compared by identity, so the instance holds no activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new FinalDb(appContext);
        }
        return instance;
    }

    /**
     * Updates the row with the entity's id, or inserts the entity when there is none.
     */
    public synchronized void saveOrUpdate(Object entity) {
        Class<?> clazz = entity.getClass();
        String table = checkTable(clazz);
        List<Property> properties = getProperties(clazz);
        // Index 0 is always the key, because getProperties puts the Id first.
        Property id = properties.get(0);
        Object idValue = id.getValue(entity);
        // The key is generated only for int or long types whose value is null or 0. Such a key is
        // left out of values so SQLite assigns the row id. A String key is never generated.
        boolean generateId = isInteger(id) && (idValue == null || ((Number) idValue).longValue() == 0);

        ContentValues values = new ContentValues();
        for (Property property : properties) {
            if (property != id || !generateId) {
                property.putValue(values, entity);
            }
        }
        // The key is matched as text. If no row changes, for example id 7 is not yet in the table,
        // the entity is inserted with id 7.
        if (!generateId && db.update(table, values, id.getColumn() + "=?",
                new String[]{String.valueOf(idValue)}) > 0) {
            return;
        }
        // insertOrThrow throws SQLException on a constraint failure instead of returning -1.
        long rowId = db.insertOrThrow(table, null, values);
        if (generateId) {
            try {
                Class<?> type = id.getField().getType();
                // The new row id is written back so later saves update this row; int and Integer
                // keys get it cast to int.
                id.getField().set(entity, type == long.class || type == Long.class ? (Object) rowId : (Object) (int) rowId);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Deletes the row with the entity's id.
     */
    public synchronized void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        String table = checkTable(clazz);
        Property id = getProperties(clazz).get(0);
        // The key is compared as text; when no row matches, nothing is deleted.
        db.delete(table, id.getColumn() + "=?", new String[]{String.valueOf(id.getValue(entity))});
    }

    /**
     * @return the entity whose primary key equals id, or null
     */
    public synchronized <T> T findById(Object id, Class<T> clazz) {
        Property idProperty = getProperties(clazz).get(0);
        return findFirst(clazz, idProperty.getColumn() + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * @param strWhere SQL condition, used as given
     * @return the first entity matching strWhere, or null
     */
    public synchronized <T> T findModelByWhere(Class<T> clazz, String strWhere) {
        // The arguments are null, so strWhere must not contain ? placeholders.
        return findFirst(clazz, strWhere, null);
    }

    private <T> T findFirst(Class<T> clazz, String selection, String[] selectionArgs) {
        String table = checkTable(clazz);
        // The limit of "1" reads a single row. With no ordering, SQLite decides which of several
        // matching rows comes back.
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The class needs a no-argument constructor of any access; without one, the
            // NoSuchMethodException is rethrown wrapped in a RuntimeException.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property property : getProperties(clazz)) {
                // Each property reads its own column by name; a column missing from the table
                // makes getColumnIndexOrThrow throw.
                property.setValue(entity, cursor);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // The cursor is closed on every path, including the null return and exceptions.
            cursor.close();
        }
    }

    /**
     * Creates the class's table if this database has not got it yet.
     *
     * @return the table name
     */
    private String checkTable(Class<?> clazz) {
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        // Without @Table, dots become underscores, for example com.a.Book becomes com_a_Book.
        String table = tableAnnotation != null ? tableAnnotation.name() : clazz.getName().replace('.', '_');
        // add returns false for a name already seen, so CREATE runs at most once per table per
        // instance. IF NOT EXISTS covers tables from earlier runs, but fields added to a class
        // later never get a column in an existing table.
        if (checkedTables.add(table)) {
            List<Property> properties = getProperties(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (int i = 0; i < properties.size(); i++) {
                Property property = properties.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                // For example: CREATE TABLE IF NOT EXISTS com_a_Book (id INTEGER PRIMARY KEY
                // AUTOINCREMENT, title TEXT).
                sql.append(property.getColumn()).append(' ').append(property.getColumnType());
                if (property instanceof Id) {
                    // Text keys get a plain primary key; only integer keys are numbered by the
                    // database.
                    sql.append(isInteger(property) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return table;
    }

    /**
     * @return the stored properties of the class, the primary key (an Id) first
     */
    private List<Property> getProperties(Class<?> clazz) {
        List<Property> properties = propertiesByClass.get(clazz);
        if (properties != null) {
            return properties;
        }
        List<Field> fields = new ArrayList<Field>();
        Field idField = null;
        // The walk goes from the class up to Object, so a subclass's fields come before those it
        // inherits.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || field.isAnnotationPresent(Transient.class) || field.isAnnotationPresent(Exclude.class)
                        || !Property.isSupported(field.getType())) {
                    continue;
                }
                fields.add(field);
                // The first annotated field in walk order becomes the key, so a subclass's
                // annotation wins over a superclass's.
                if (idField == null && (field.isAnnotationPresent(Id_A.class) || field.isAnnotationPresent(Primarykey.class))) {
                    idField = field;
                }
            }
        }
        // Fallback key: the first field named "id" in walk order.
        for (int i = 0; idField == null && i < fields.size(); i++) {
            if (fields.get(i).getName().equals("id")) {
                idField = fields.get(i);
            }
        }
        if (idField == null) {
            // Thrown on the first use of a class that has no key.
            throw new RuntimeException(clazz.getName() + " has no primary key field");
        }
        properties = new ArrayList<Property>();
        properties.add(describe(new Id(), idField));
        for (Field field : fields) {
            if (field != idField) {
                properties.add(describe(new Property(), field));
            }
        }
        // Cached, so the reflection and setAccessible calls run once per class.
        propertiesByClass.put(clazz, properties);
        return properties;
    }

    /**
     * Maps the field to the column named by @Id_A or @Property_A, or else by the field's name.
     */
    private static Property describe(Property property, Field field) {
        String column = field.getName();
        Id_A idA = field.getAnnotation(Id_A.class);
        Property_A propertyA = field.getAnnotation(Property_A.class);
        // An empty column attribute is ignored. @Id_A's column wins over @Property_A's.
        if (idA != null && idA.column().length() > 0) {
            column = idA.column();
        } else if (propertyA != null && propertyA.column().length() > 0) {
            column = propertyA.column();
        }
        property.setField(field);
        property.setColumn(column);
        return property;
    }

    private static boolean isInteger(Property property) {
        Class<?> type = property.getField().getType();
        // short is left out, so a short key gets a plain PRIMARY KEY and is never generated.
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }
}
