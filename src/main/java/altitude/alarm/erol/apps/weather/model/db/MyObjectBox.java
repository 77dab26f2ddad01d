package altitude.alarm.erol.apps.weather.model.db;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Builds the database model and the store builder for all weather entities.
 */
public class MyObjectBox {
    private static void buildEntityCurrentWeather(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityCurrentWeather = modelBuilder.entity("CurrentWeather");
        // The first pair is this entity's id and uid; f names the last property id and uid, which
        // must equal the pressure property below.
        entityCurrentWeather.e(1, 1270090631227703764L).f(13, 1031977685329283446L);
        entityCurrentWeather.flags(1);
        // The id property is type 6 (long) with flags 1; every entity here follows the same
        // pattern.
        entityCurrentWeather.property("id", 6).d(1, 1300885141511257631L).flags(1);
        entityCurrentWeather.property("temp", 8).d(2, 4523501860290162899L);
        entityCurrentWeather.property("humidity", 5).d(3, 4456854561664751770L);
        entityCurrentWeather.property("description", 9).d(4, 5798528526790658341L);
        entityCurrentWeather.property("main", 9).d(5, 1098718163119719484L);
        entityCurrentWeather.property("weatherId", 5).d(6, 5928439726491543954L);
        entityCurrentWeather.property("windDeg", 8).d(7, 6353799469461858462L);
        entityCurrentWeather.property("windSpeed", 8).d(8, 8983270378698504954L);
        entityCurrentWeather.property("storeTimestamp", 6).d(9, 5899353524410595921L);
        // Property ids skip 10 and 11, so a new property must take an id above 13 and the f(...)
        // call must move with it.
        entityCurrentWeather.property("feelsLike", 8).d(12, 7555918273812854670L);
        entityCurrentWeather.property("pressure", 8).d(13, 1031977685329283446L);
        entityCurrentWeather.entityDone();
    }

    private static void buildEntityFiveDayWeather(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityFiveDayWeather = modelBuilder.entity("FiveDayWeather");
        // f(10, ...) names colorAlpha, the highest property id of this entity.
        entityFiveDayWeather.e(2, 4192119743919634533L).f(10, 6465335620469085207L);
        entityFiveDayWeather.flags(1);
        entityFiveDayWeather.property("id", 6).d(1, 8542953176043905045L).flags(1);
        entityFiveDayWeather.property("dt", 5).d(2, 1354981457001686000L);
        entityFiveDayWeather.property("temp", 8).d(3, 3440485023216928373L);
        entityFiveDayWeather.property("minTemp", 8).d(4, 5590148088796655931L);
        entityFiveDayWeather.property("maxTemp", 8).d(5, 6982664866091515372L);
        entityFiveDayWeather.property("weatherId", 5).d(6, 4364230721590940866L);
        entityFiveDayWeather.property("timestampStart", 6).d(7, 9111363749683592209L);
        entityFiveDayWeather.property("timestampEnd", 6).d(8, 2658932641762301111L);
        entityFiveDayWeather.property("color", 5).d(9, 528003033775413923L);
        entityFiveDayWeather.property("colorAlpha", 5).d(10, 6465335620469085207L);
        entityFiveDayWeather.entityDone();
    }

    private static void buildEntityItemHourlyDB(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityItemHourlyDB = modelBuilder.entity("ItemHourlyDB");
        // f(5, ...) names weatherCode, the highest property id; the entity id 3 must match
        // ItemHourlyDB_.__ENTITY_ID.
        entityItemHourlyDB.e(3, 6716017943844575105L).f(5, 6750413669998203849L);
        entityItemHourlyDB.flags(1);
        entityItemHourlyDB.property("id", 6).d(1, 1088828835273896081L).flags(1);
        entityItemHourlyDB.property("fiveDayWeatherId", 6).d(2, 5680121410034119576L);
        entityItemHourlyDB.property("dt", 5).d(3, 3455331259887972048L);
        entityItemHourlyDB.property("temp", 8).d(4, 2346615457011969177L);
        entityItemHourlyDB.property("weatherCode", 5).d(5, 6750413669998203849L);
        entityItemHourlyDB.entityDone();
    }

    private static void buildEntityMultipleDaysWeather(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityMultipleDaysWeather = modelBuilder.entity("MultipleDaysWeather");
        // f(5, ...) names maxTemp, the highest property id; the entity id 4 must match
        // MultipleDaysWeather_.__ENTITY_ID.
        entityMultipleDaysWeather.e(4, 8991488175190887845L).f(5, 5312985959020013387L);
        entityMultipleDaysWeather.flags(1);
        entityMultipleDaysWeather.property("id", 6).d(1, 5853839777194180477L).flags(1);
        entityMultipleDaysWeather.property("dt", 5).d(2, 3548925845066881872L);
        entityMultipleDaysWeather.property("weatherId", 5).d(3, 5184315912285279501L);
        entityMultipleDaysWeather.property("minTemp", 8).d(4, 9026881832179443857L);
        entityMultipleDaysWeather.property("maxTemp", 8).d(5, 5312985959020013387L);
        entityMultipleDaysWeather.entityDone();
    }

    // Serialized model describing all entities of the store.
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // This id and uid are the last entity's, MultipleDaysWeather with 4; a new entity must
        // take a higher id and update this call.
        modelBuilder.d(4, 8991488175190887845L);
        // Zero id and uid are passed for both of these.
        modelBuilder.e(0, 0L);
        modelBuilder.f(0, 0L);
        // Each entity is built in turn on the same builder before build serializes the whole
        // model.
        buildEntityCurrentWeather(modelBuilder);
        buildEntityFiveDayWeather(modelBuilder);
        buildEntityItemHourlyDB(modelBuilder);
        buildEntityMultipleDaysWeather(modelBuilder);
        return modelBuilder.build();
    }

    public static BoxStoreBuilder builder() {
        // Every entity in the model also needs its entity info registered here, or the store has
        // no cursor factory for it.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(CurrentWeather_.__INSTANCE);
        builder.entity(FiveDayWeather_.__INSTANCE);
        builder.entity(ItemHourlyDB_.__INSTANCE);
        builder.entity(MultipleDaysWeather_.__INSTANCE);
        return builder;
    }
}
