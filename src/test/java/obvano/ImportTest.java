/*
 * Runs the CSV import the way the main window starts it: an ImportThread on its own thread while
 * the event thread waits in a modal ProgressDialog. The first test then checks the books table.
 * The second test checks that a dialog finished before it starts does not block. The timeouts turn
 * a hang into a failure.
 */
package obvano;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

/* CSV import as Przegladaj starts it: a worker thread and a modal ProgressDialog (needs a display). */
public class ImportTest {

    @Test(timeout = 20000)
    public void importTakesUsersColumnOrderAndSkipsBooksAlreadyThere() throws Exception {
        Database db = TestDb.create();
        Synchro sync = new Synchro(db);
        // This book has the same four fields as the file's second row, so the import must skip
        // that row instead of adding a duplicate.
        db.add(null, new String[]{"", "O'Brien, Flann", "At Swim-Two-Birds", "London 1939", "III-7", "1"});
        File csv = File.createTempFile("import", ".csv");
        csv.deleteOnExit();
        Files.write(csv.toPath(), Arrays.asList(
                "IV-1;Ferdydurke;Gombrowicz, Witold;Warszawa 1937",
                "III-7;At Swim-Two-Birds;O'Brien, Flann;London 1939",
                "", // a blank line is skipped, not the end of the import
                "IV-2;Solaris;Lem, Stanisław;Warszawa 1961"), StandardCharsets.UTF_8);

        // The owner is null because no main window exists in the test.
        ProgressDialog pd = new ProgressDialog(null);
        // ImportDialog.getOrder(): columns of author, title, date, signature
        new Thread(new ImportThread(sync, db, pd, csv.getPath(), ";", new int[]{2, 1, 3, 0})).start();
        // This blocks the test until start() returns, which happens only after the worker's
        // finish(), so the assertions see the whole import.
        SwingUtilities.invokeAndWait(pd::start);

        // The order array maps author to column 2, title to 1, date to 3 and signature to 0. New
        // books get ids 2 and 3 in file order.
        assertEquals(Arrays.asList(
                "1|O'Brien, Flann|At Swim-Two-Birds|London 1939|III-7",
                "2|Gombrowicz, Witold|Ferdydurke|Warszawa 1937|IV-1",
                "3|Lem, Stanisław|Solaris|Warszawa 1961|IV-2"), TestDb.rows(db.read(null)));
    }

    @Test(timeout = 20000)
    public void progressDialogFinishedBeforeItStartsDoesNotHang() throws Exception {
        ProgressDialog pd = new ProgressDialog(null);
        // finish() queues its runnable before invokeAndWait queues start(), so start() finds the
        // flag already set and returns without showing the dialog.
        pd.finish();
        SwingUtilities.invokeAndWait(pd::start);
    }
}
