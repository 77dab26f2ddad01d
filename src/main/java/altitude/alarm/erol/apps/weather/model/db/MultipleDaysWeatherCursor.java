package altitude.alarm.erol.apps.weather.model.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link MultipleDaysWeather_}.
 */
public final class MultipleDaysWeatherCursor extends Cursor<MultipleDaysWeather> {
	/**
	 * Ids are read through the shared getter from MultipleDaysWeather_, keeping the id location in
	 * one place.
	 */
	private final static MultipleDaysWeather_.MultipleDaysWeatherIdGetter ID_GETTER = MultipleDaysWeather_.__ID_GETTER;

	/**
	 * Property ids are copied once from MultipleDaysWeather_, so put always writes to the ids the
	 * entity info declares.
	 */
	private final static int __ID_dt = MultipleDaysWeather_.dt.c;
	private final static int __ID_weatherId = MultipleDaysWeather_.weatherId.c;
	private final static int __ID_minTemp = MultipleDaysWeather_.minTemp.c;
	private final static int __ID_maxTemp = MultipleDaysWeather_.maxTemp.c;

	public MultipleDaysWeatherCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, MultipleDaysWeather_.__INSTANCE, boxStore);
	}

	@Override
	public long getId(MultipleDaysWeather entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public long put(MultipleDaysWeather entity) {
		// Unused property slots are passed as 0.
		long __assignedId = collect002033(
				cursor, entity.getId(), 3,
                __ID_dt, entity.getDt(),
                __ID_weatherId, entity.getWeatherId(),
				0, 0.0F,
				0, 0.0F,
				0, 0.0F,
                __ID_minTemp, entity.getMinTemp(),
                __ID_maxTemp, entity.getMaxTemp(),
				0, 0.0
        );
		// The id assigned by the store is written back so that later puts of this object update
		// rather than insert.
		entity.setId(__assignedId);
		return __assignedId;
	}

	static final class Factory implements CursorFactory<MultipleDaysWeather> {
		@Override
		public Cursor<MultipleDaysWeather> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			// Called by the store whenever a transaction needs a cursor on MultipleDaysWeather.
			return new MultipleDaysWeatherCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}
}
