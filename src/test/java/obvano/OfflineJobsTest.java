/*
 * Tests what Synchro and Database do with no server host set, or with an empty one. Every change
 * goes to the local books table. Adds are also kept in the queue table, and deletes of books
 * already on a server go to the removed table. Each test starts from an empty temporary database.
 */
package obvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/* Add, delete and search while no server is set, as Przegladaj calls them. */
public class OfflineJobsTest {

    @Test
    public void bookAddedWithoutServerLandsInBooksAndQueue() throws Exception {
        Database db = TestDb.create();
        Synchro sync = new Synchro(db);
        // No setHost call is made, so the add stays local: it gets id 1 and is written both to
        // books and to the queue.
        sync.add(TestDb.book("Prus, Bolesław", "Lalka"));
        List<String> expected = Arrays.asList("1|Prus, Bolesław|Lalka|Warszawa 1900|S-Lalka");
        assertEquals(expected, TestDb.rows(db.read(null)));
        assertEquals(expected, TestDb.rows(db.getFromQueue(null)));
    }

    @Test
    public void deleteWithoutServerDropsQueuedBookAndRecordsOthers() throws Exception {
        Database db = TestDb.create();
        // An explicit id is kept as given, so the next local add receives 8, one past the largest
        // id.
        db.add(null, new String[]{"7", "Lem, Stanisław", "Solaris", "Warszawa 1961", "IV-2", "20260101000000"}); // came from the server
        Synchro sync = new Synchro(db);
        // An empty host behaves like no server, which is why the add below ends up in the queue.
        sync.setHost("");
        sync.add(TestDb.book("Prus, Bolesław", "Lalka")); // queued, id 8
        // Book 8 exists only locally, so removing it deletes it from books and the queue and
        // records nothing.
        sync.remove(8);
        // Book 7 is not in the queue, so its removal is recorded in removed to be sent later.
        sync.remove(7);
        assertTrue(TestDb.rows(db.read(null)).isEmpty());
        assertTrue(TestDb.rows(db.getFromQueue(null)).isEmpty());
        // The removed table has three columns, so rows() lists its bookid values.
        assertEquals(Arrays.asList("7"), TestDb.rows(db.getFromRemoved(null)));
    }

    @Test
    public void searchMatchesAllFilledFieldsTogether() throws Exception {
        Database db = TestDb.create();
        db.add(null, new String[]{"", "Prus, Bolesław", "Lalka", "Warszawa 1890", "II-124", "1"});
        db.add(null, new String[]{"", "Prus, Bolesław", "Faraon", "Warszawa 1897", "II-125", "1"});
        db.add(null, new String[]{"", "Lem, Stanisław", "Solaris", "Warszawa 1961", "IV-2", "1"});
        // order of Przegladaj.Wyszukaj: title, author, date, signature
        assertEquals(Arrays.asList("2|Prus, Bolesław|Faraon|Warszawa 1897|II-125"),
                TestDb.rows(db.search(null, new String[]{"", "Prus", "1897", ""})));
        assertEquals(Arrays.asList("3|Lem, Stanisław|Solaris|Warszawa 1961|IV-2"),
                TestDb.rows(db.search(null, new String[]{"Sol", "", "", "IV"})));
        // No book has title "Lalka" and author "Lem" together, so the search finds nothing.
        assertTrue(TestDb.rows(db.search(null, new String[]{"Lalka", "Lem", "", ""})).isEmpty());
    }

    @Test
    public void existsComparesAllFourFields() throws Exception {
        Database db = TestDb.create();
        db.add(null, new String[]{"", "Prus, Bolesław", "Lalka", "Warszawa 1890", "II-124", "1"});
        // Unlike search, exists() needs all four fields to match in full, so a different signature
        // or the partial author "Prus" gives false.
        assertTrue(db.exists(null, new String[]{"Prus, Bolesław", "Lalka", "Warszawa 1890", "II-124"}));
        assertFalse(db.exists(null, new String[]{"Prus, Bolesław", "Lalka", "Warszawa 1890", "II-999"}));
        assertFalse(db.exists(null, new String[]{"Prus", "Lalka", "Warszawa 1890", "II-124"}));
    }

    @Test
    public void apostrophesAreKeptAndFound() throws Exception {
        Database db = TestDb.create();
        Synchro sync = new Synchro(db);
        sync.add(new String[]{"", "O'Brien, Flann", "At Swim-Two-Birds", "London 1939", "III-7", "1"});
        assertEquals(Arrays.asList("1|O'Brien, Flann|At Swim-Two-Birds|London 1939|III-7"),
                TestDb.rows(db.getFromQueue(null)));
        // An apostrophe in the search text still finds the book.
        assertEquals(1, TestDb.rows(db.search(null, new String[]{"", "O'Brien", "", ""})).size());
        // ImportThread hands values already escaped; they still match the stored book
        assertTrue(db.exists(null, new String[]{"O''Brien, Flann", "At Swim-Two-Birds", "London 1939", "III-7"}));
        // Both the doubled-apostrophe form and the plain form match the stored "O'Brien", so
        // already-escaped import values are compared like plain ones.
        assertTrue(db.exists(null, new String[]{"O'Brien, Flann", "At Swim-Two-Birds", "London 1939", "III-7"}));
    }
}
