package altitude.alarm.erol.apps.weather.model.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ItemHourlyDB".
 */
public final class ItemHourlyDB_ implements EntityInfo<ItemHourlyDB> {

    public static final String __ENTITY_NAME = "ItemHourlyDB";

    /**
     * Must equal the entity id passed to e(3, ...) in MyObjectBox.buildEntityItemHourlyDB, or this
     * class will not be matched to the model entry.
     */
    public static final int __ENTITY_ID = 3;

    public static final String __DB_NAME = "ItemHourlyDB";

    public static final Class<ItemHourlyDB> __ENTITY_CLASS = ItemHourlyDB.class;

    public static final CursorFactory<ItemHourlyDB> __CURSOR_FACTORY = new ItemHourlyDBCursor.Factory();

    static final ItemHourlyDBIdGetter __ID_GETTER = new ItemHourlyDBIdGetter();

    public final static ItemHourlyDB_ __INSTANCE = new ItemHourlyDB_();

    /**
     * The second and third arguments are the property's index and its id; the id must match the
     * one given for this property in MyObjectBox.
     */
    public final static Property<ItemHourlyDB> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Holds the id of the FiveDayWeather row this hourly item belongs to; it is a plain long, not
     * a relation.
     */
    public final static Property<ItemHourlyDB> fiveDayWeatherId = new Property<>(__INSTANCE, 1, 2, long.class, "fiveDayWeatherId");

    public final static Property<ItemHourlyDB> dt = new Property<>(__INSTANCE, 2, 3, int.class, "dt");

    public final static Property<ItemHourlyDB> temp = new Property<>(__INSTANCE, 3, 4, double.class, "temp");
    public final static Property<ItemHourlyDB> weatherCode = new Property<>(__INSTANCE, 4, 5, int.class, "weatherCode");

    /**
     * The order here follows the property indexes 0 to 4 given to each Property above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ItemHourlyDB>[] __ALL_PROPERTIES = new Property[]{
        id,
        fiveDayWeatherId,
        dt,
        temp,
        weatherCode
    };

    public final static Property<ItemHourlyDB> __ID_PROPERTY = id;

    @Override
    public Property<ItemHourlyDB>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<ItemHourlyDB> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ItemHourlyDB> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ItemHourlyDB> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<ItemHourlyDB> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns the id straight from the entity; 0 marks an object not yet stored.
     */
    static final class ItemHourlyDBIdGetter implements IdGetter<ItemHourlyDB> {
        @Override
        public long getId(ItemHourlyDB object) {
            return object.getId();
        }
    }
}
