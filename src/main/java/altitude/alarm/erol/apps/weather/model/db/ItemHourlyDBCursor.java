package altitude.alarm.erol.apps.weather.model.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link ItemHourlyDB_}.
 */
public final class ItemHourlyDBCursor extends Cursor<ItemHourlyDB> {
	/**
	 * Ids are read through the shared getter from ItemHourlyDB_, so this cursor and the entity
	 * info always agree on where the id lives.
	 */
	private final static ItemHourlyDB_.ItemHourlyDBIdGetter ID_GETTER = ItemHourlyDB_.__ID_GETTER;

	/**
	 * Property ids are copied once from ItemHourlyDB_, so the numbers used in put stay in step
	 * with the declared properties.
	 */
	private final static int __ID_fiveDayWeatherId = ItemHourlyDB_.fiveDayWeatherId.c;
	private final static int __ID_dt = ItemHourlyDB_.dt.c;
	private final static int __ID_temp = ItemHourlyDB_.temp.c;
	private final static int __ID_weatherCode = ItemHourlyDB_.weatherCode.c;

	public ItemHourlyDBCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, ItemHourlyDB_.__INSTANCE, boxStore);
	}

	@Override
	public long getId(ItemHourlyDB entity) {
		return ID_GETTER.getId(entity);
	}

	@Override
	public long put(ItemHourlyDB entity) {
		// Unused property slots are passed as 0 / null.
		long __assignedId = collect313311(
				cursor, entity.getId(), 3,
				0, null,
				0, null,
				0, null,
				0, null,
				__ID_fiveDayWeatherId, entity.getFiveDayWeatherId(),
                __ID_dt, entity.getDt(),
                __ID_weatherCode, entity.getWeatherCode(),
				0, 0,
                0, 0,
                0, 0,
                0, 0.0F,
                __ID_temp, entity.getTemp()
        );
		// A new entity is put with id 0 and gets the id the store assigned; writing it back lets
		// the next put update that row instead of inserting again.
		entity.setId(__assignedId);
		return __assignedId;
	}

	static final class Factory implements CursorFactory<ItemHourlyDB> {
		@Override
		public Cursor<ItemHourlyDB> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
			// Called by the store for each transaction that needs a cursor on ItemHourlyDB.
			return new ItemHourlyDBCursor(tx, cursorHandle, boxStoreForEntities);
		}
	}
}
