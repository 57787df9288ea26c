/*
 * Robolectric tests that ValueStore reads and writes values by key, and that MySQLiteHandler works
 * on the same table, so each sees what the other saved.
 */
package app.storage;

import android.content.Context;

import com.torrelio.data.MySQLiteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valueStoreInsertsThenUpdates() {
        ValueStore store = new ValueStore(context);
        // A key never saved reads as null.
        assertNull(store.getValue("score"));
        store.saveValue("score", "10");
        store.saveValue("level", "2");
        // Saving an existing key replaces its value and leaves other keys untouched.
        store.saveValue("score", "20");
        assertEquals("20", store.getValue("score"));
        assertEquals("2", store.getValue("level"));
        // A new ValueStore reads the same data, so nothing is kept per instance.
        assertEquals("20", new ValueStore(context).getValue("score"));
    }

    @Test
    public void handlerUpsertsDeletesAndSharesTheTable() {
        new ValueStore(context).saveValue("shared", "from store");
        MySQLiteHandler handler = MySQLiteHandler.open(context);
        assertEquals("from store", handler.select("shared"));

        handler.insert("name", "a");
        // insert on a key that exists overwrites it, as the read of "b" shows.
        handler.insert("name", "b");
        assertEquals("b", handler.select("name"));
        // update and delete act on that shared table, so ValueStore sees the change and select
        // then gives null.
        handler.update("name", "c");
        assertEquals("c", new ValueStore(context).getValue("name"));
        handler.delete("name");
        assertNull(handler.select("name"));
        handler.close();
    }
}
