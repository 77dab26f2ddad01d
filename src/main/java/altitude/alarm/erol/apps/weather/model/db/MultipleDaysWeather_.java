package altitude.alarm.erol.apps.weather.model.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "MultipleDaysWeather".
 */
public final class MultipleDaysWeather_ implements EntityInfo<MultipleDaysWeather> {

    public static final String __ENTITY_NAME = "MultipleDaysWeather";

    /**
     * Must equal the entity id passed to e(4, ...) in MyObjectBox.buildEntityMultipleDaysWeather.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __DB_NAME = "MultipleDaysWeather";

    public static final Class<MultipleDaysWeather> __ENTITY_CLASS = MultipleDaysWeather.class;

    public static final CursorFactory<MultipleDaysWeather> __CURSOR_FACTORY = new MultipleDaysWeatherCursor.Factory();

    static final MultipleDaysWeatherIdGetter __ID_GETTER = new MultipleDaysWeatherIdGetter();

    public final static MultipleDaysWeather_ __INSTANCE = new MultipleDaysWeather_();

    /**
     * The second and third arguments are the property's index and its id; id 1 with the true flag
     * marks this as the id property.
     */
    public final static Property<MultipleDaysWeather> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * dt is stored as int, matching type 5 in the model built by MyObjectBox.
     */
    public final static Property<MultipleDaysWeather> dt = new Property<>(__INSTANCE, 1, 2, int.class, "dt");

    public final static Property<MultipleDaysWeather> weatherId = new Property<>(__INSTANCE, 2, 3, int.class, "weatherId");

    /**
     * minTemp and maxTemp are doubles, matching type 8 in the model.
     */
    public final static Property<MultipleDaysWeather> minTemp = new Property<>(__INSTANCE, 3, 4, double.class, "minTemp");

    public final static Property<MultipleDaysWeather> maxTemp = new Property<>(__INSTANCE, 4, 5, double.class, "maxTemp");

    /**
     * The order here follows the property indexes 0 to 4 given above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MultipleDaysWeather>[] __ALL_PROPERTIES = new Property[]{
        id,
        dt,
        weatherId,
        minTemp,
        maxTemp
    };

    public final static Property<MultipleDaysWeather> __ID_PROPERTY = id;

    @Override
    public Property<MultipleDaysWeather>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<MultipleDaysWeather> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MultipleDaysWeather> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MultipleDaysWeather> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<MultipleDaysWeather> getEntityClass() {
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
    static final class MultipleDaysWeatherIdGetter implements IdGetter<MultipleDaysWeather> {
        @Override
        public long getId(MultipleDaysWeather object) {
            return object.getId();
        }
    }
}
