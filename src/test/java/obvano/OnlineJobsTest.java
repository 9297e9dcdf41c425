/*
 * Runs Synchro against the SyncServer from stubs, which is started on a free port before each test
 * and stopped after it. client() builds a Synchro for user "jan" with a chosen password and host.
 * serverBooks() reads what the server holds by syncing a new, empty database. The tests cover ids
 * assigned by the server, deletes sent at once, queueing while the server is unreachable, the
 * exchange at synchronize() and the errors for a wrong password.
 */
package obvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.SyncServer;

/* Add, delete and the sync at start against the sync server's stand-in on a free port. */
public class OnlineJobsTest {

    private SyncServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getPort() then gives the real one for the
        // host URL.
        server = new SyncServer(0, "jan", "tajne");
        host = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        // Stopping the server after each test keeps servers from earlier tests from staying open.
        server.stop();
    }

    private Synchro client(Database db, String host, String password) {
        Synchro sync = new Synchro(db);
        sync.setUser("jan", password);
        sync.setHost(host);
        return sync;
    }

    /* what a new program sees at its first start */
    private List<String> serverBooks() throws Exception {
        Database db = TestDb.create();
        // A new database holds nothing, so its books after synchronize() are exactly what the
        // server sends.
        client(db, host, "tajne").synchronize(new ProgressDialog(null));
        return TestDb.rows(db.read(null));
    }

    private static String deadHost() throws Exception {
        // The port is free while this socket holds it. It is closed when the try block ends, so
        // afterwards nothing listens at the returned address.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://localhost:" + s.getLocalPort();
        }
    }

    @Test
    public void bookAddedWhileServerAnswersGetsServersId() throws Exception {
        // The server already holds id 1 from another client, so this client's book gets 2 from the
        // server even though its own database is empty.
        client(TestDb.create(), host, "tajne").add(TestDb.book("Prus, Bolesław", "Lalka")); // server id 1
        Database db = TestDb.create();
        // The ampersand, apostrophe and braces check that the escaping survives the round trip:
        // the server stores the unescaped text, and it reads back unchanged.
        client(db, host, "tajne").add(TestDb.book("O'Brien & Co", "Solaris {2}"));
        assertEquals(Arrays.asList("2|O'Brien & Co|Solaris {2}|Warszawa 1900|S-Solaris {2}"), TestDb.rows(db.read(null)));
        // The server accepted the add, so nothing is left in the queue.
        assertTrue(TestDb.rows(db.getFromQueue(null)).isEmpty());
        assertEquals(Arrays.asList("1|Prus, Bolesław|Lalka|Warszawa 1900|S-Lalka",
                "2|O'Brien & Co|Solaris {2}|Warszawa 1900|S-Solaris {2}"), serverBooks());
    }

    @Test
    public void deleteWhileServerAnswersReachesServer() throws Exception {
        Database db = TestDb.create();
        Synchro sync = client(db, host, "tajne");
        sync.add(TestDb.book("Prus, Bolesław", "Lalka"));
        sync.add(TestDb.book("Lem, Stanisław", "Solaris"));
        sync.remove(1);
        // The delete reached the server at once, so the removed table stays empty.
        assertTrue(TestDb.rows(db.getFromRemoved(null)).isEmpty());
        assertEquals(Arrays.asList("2|Lem, Stanisław|Solaris|Warszawa 1900|S-Solaris"), serverBooks());
    }

    @Test
    public void changesAreQueuedWhenServerStopsAnswering() throws Exception {
        Database db = TestDb.create();
        Synchro sync = client(db, host, "tajne");
        sync.add(TestDb.book("Prus", "Lalka")); // 1, reached the server
        // From here on, each call fails to connect, and Synchro falls back to its local tables.
        server.stop();
        sync.add(TestDb.book("Lem", "Solaris"));
        // Book 1 already reached the server, so its removal is recorded in removed rather than
        // simply dropped.
        sync.remove(1);
        assertEquals(Arrays.asList("2|Lem|Solaris|Warszawa 1900|S-Solaris"), TestDb.rows(db.read(null)));
        assertEquals(Arrays.asList("2|Lem|Solaris|Warszawa 1900|S-Solaris"), TestDb.rows(db.getFromQueue(null)));
        assertEquals(Arrays.asList("1"), TestDb.rows(db.getFromRemoved(null)));
    }

    @Test(timeout = 30000)
    public void ownChangesDoNotHideOtherProgramsChangesFromNextSync() throws Exception {
        Database db = TestDb.create();
        Synchro sync = client(db, host, "tajne");
        sync.synchronize(new ProgressDialog(null));
        // The server keeps only rows whose timestamp is strictly later than the one sent. A book
        // stamped in the same second as the sync would be left out.
        Thread.sleep(1100); // the client asks for changes later than its last sync, to the second
        client(TestDb.create(), host, "tajne").add(TestDb.book("Prus", "Lalka")); // 1, by another program
        // The client's own add happens after the other program's add, and the second sync must
        // still bring book 1 in.
        sync.add(TestDb.book("Lem", "Solaris")); // 2
        sync.synchronize(new ProgressDialog(null));
        assertEquals(Arrays.asList("1|Prus|Lalka|Warszawa 1900|S-Lalka", "2|Lem|Solaris|Warszawa 1900|S-Solaris"),
                TestDb.rows(db.read(null)));
    }

    @Test(timeout = 30000)
    public void synchronizeExchangesChangesMadeWhileServerWasAway() throws Exception {
        Synchro other = client(TestDb.create(), host, "tajne");
        other.add(TestDb.book("Prus", "Lalka"));   // 1
        other.add(TestDb.book("Lem", "Solaris"));  // 2
        Database db = TestDb.create();
        client(db, host, "tajne").synchronize(new ProgressDialog(null));
        Thread.sleep(1100); // the client asks for changes later than its last sync, to the second

        other.remove(1);
        other.add(TestDb.book("Reymont", "Chłopi")); // 3
        // Because the host is dead, the add below is queued and the remove below is recorded
        // instead of being sent.
        Synchro away = client(db, deadHost(), "tajne"); // a start while the server does not answer
        away.add(TestDb.book("Orzeszkowa", "Nad Niemnem"));
        away.remove(2);
        assertEquals(Arrays.asList("2"), TestDb.rows(db.getFromRemoved(null)));

        // The sync sends the queued add and the removal of 2, and it receives the removal of 1 and
        // book 3. The server gives the queued book id 4, because it already holds 3.
        client(db, host, "tajne").synchronize(new ProgressDialog(null));
        List<String> expected = Arrays.asList("3|Reymont|Chłopi|Warszawa 1900|S-Chłopi",
                "4|Orzeszkowa|Nad Niemnem|Warszawa 1900|S-Nad Niemnem");
        assertEquals(expected, TestDb.rows(db.read(null)));
        assertTrue(TestDb.rows(db.getFromQueue(null)).isEmpty());
        assertTrue(TestDb.rows(db.getFromRemoved(null)).isEmpty());
        assertEquals(expected, serverBooks());
    }

    @Test
    public void wrongPasswordEndsInClientsError() throws Exception {
        Database db = TestDb.create();
        // "zle" differs from the server's password, so the server answers every request with
        // "error".
        Synchro sync = client(db, host, "zle");
        try {
            sync.synchronize(new ProgressDialog(null));
            fail("synchronize accepted a wrong password");
        } catch (Exception e) {
            // synchronize() reports the failure as an exception, and its message contains this
            // Polish text.
            assertTrue(e.getMessage().contains("Błąd podczas synchronizacji"));
        }
        try {
            sync.add(TestDb.book("Prus", "Lalka"));
            fail("add accepted a wrong password");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Błąd podczas odbierania ID"));
        }
        // A rejected add is not queued, unlike an add made while the server cannot be reached, so
        // the books table stays empty.
        assertTrue(TestDb.rows(db.read(null)).isEmpty());
    }
}
