/*
 * Copies the program's compiled classes into a temporary folder whose name has Polish letters and
 * puts a books.db with one book beside them. It then builds the main window from that copy through
 * a class loader. The test checks that the window counts that one book and that a settings.ini
 * appeared in the same folder. This shows that the program finds its files beside its own class
 * folder even when the path is not ASCII.
 */
package obvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/* The start as main() makes it, with the program's classes in a folder whose name has Polish letters (needs a display). */
public class StartTest {

    /**
     * This searches the nested containers depth-first for the label that ends with the count text
     * and returns the first match, or null if there is none.
     */
    private static String countLabel(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel && ((JLabel) k).getText().endsWith("wpisów w bazie.")) return ((JLabel) k).getText();
            if (k instanceof Container && countLabel((Container) k) != null) return countLabel((Container) k);
        }
        return null;
    }

    @Test(timeout = 30000)
    public void startShowsBooksFromBooksDbBesideTheProgram() throws Exception {
        Path dir = Files.createTempDirectory("książki");
        Path classes = Files.createDirectory(dir.resolve("classes"));
        // This is the location that Przegladaj was loaded from in the build, and the files under
        // it are copied.
        Path built = Path.of(Przegladaj.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(built)) {
            for (Path f : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(f)) {
                    // The package folders are recreated, so, for example, obvano/Przegladaj.class
                    // lands in classes/obvano.
                    Files.createDirectories(classes.resolve(built.relativize(f)).getParent());
                    Files.copy(f, classes.resolve(built.relativize(f)), StandardCopyOption.REPLACE_EXISTING);
                }
        }
        // books.db sits in dir, the parent of the copied classes folder, which is where the window
        // must look for it.
        new Database("jdbc:sqlite:" + dir.resolve("books.db")).add(null,
                new String[]{"", "Prus, Bolesław", "Lalka", "Warszawa 1890", "II-124", "1"});

        // the program's own classes come from the copy, the libraries from the build
        ClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes under obvano are loaded from the copy first. Otherwise the parent loader
                // would supply them from the build, and the program would look for its files
                // there.
                if (!name.startsWith("obvano.")) return super.loadClass(name, resolve);
                // The lock and the findLoadedClass check keep a class from being defined twice,
                // which would throw a LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
        // The window is held in a one-element array so the lambda can set it.
        JFrame[] frame = new JFrame[1];
        // The window is built and shown on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame[0] = (JFrame) loader.loadClass("obvano.Przegladaj").getConstructor().newInstance();
                frame[0].setVisible(true);
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        });
        try {
            // The count reads 1 only if the books.db beside the copy was opened.
            assertEquals("1 wpisów w bazie.", countLabel(frame[0].getContentPane()));
            assertTrue(Files.exists(dir.resolve("settings.ini")));
        } finally {
            // The window is disposed in finally, so a failed assertion does not leave it open.
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
    }
}
