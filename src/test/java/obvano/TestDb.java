package obvano;

import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/* A fresh books.db in a temporary file, and its rows as plain text. */
class TestDb {

    static Database create() throws Exception {
        File f = File.createTempFile("books", ".db");
        f.deleteOnExit();
        return new Database("jdbc:sqlite:" + f.getPath());
    }

    /* rows as "id|author|title|date|signature", or "bookid" for the removed table */
    static List<String> rows(ResultSet rs) throws Exception {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            if (rs.getMetaData().getColumnCount() == 3) rows.add(rs.getString("bookid"));
            else rows.add(rs.getString("id") + "|" + rs.getString("author") + "|" + rs.getString("title")
                    + "|" + rs.getString("date") + "|" + rs.getString("signature"));
        }
        return rows;
    }

    static String[] book(String author, String title) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); // as Przegladaj.getTimestamp()
        return new String[]{"", author, title, "Warszawa 1900", "S-" + title, now};
    }
}
