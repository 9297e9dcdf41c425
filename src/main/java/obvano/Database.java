/*
 * Wraps one SQLite connection, opened through the JDBC driver, holding four tables. books and a
 * waiting queue share the same columns, removed logs book ids with a time, and info keeps a single
 * update timestamp. The constructor connects and creates any missing tables. Every data method
 * then falls back to the shared statement when given null, refuses work when not connected, runs
 * SQL built as strings and rethrows any failure as a plain Exception with a fixed message. Callers
 * that need two result sets open at once take extra statements from getNewStatement.
 */
package obvano;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Database {
	
    public static final String DRIVER = "org.sqlite.JDBC";
    private Connection conn;
    /**
     * Used whenever a caller passes null. Under JDBC rules, running a new query on a statement
     * closes the result set it returned before, so a cursor from read or getFromQueue stays valid
     * only until the next null-statement call.
     */
    private Statement stat;
    /**
     * Set only after both the connection and the statement exist; since the constructor throws on
     * any failure, a constructed object has it true.
     */
    private boolean dbConnected = false; //do sprawdzania czy zostalo utworzone polaczenie z baza danych

    /**
     * Works in three stages, each with its own message: loading the driver class, opening the
     * connection and creating the schema. DB_URL goes straight to DriverManager, so it must be a
     * jdbc:sqlite: URL.
     */
    Database(String DB_URL) throws Exception {
    	
        try {
        	// Loading the class registers the SQLite driver with DriverManager; a missing driver
        	// jar surfaces here as ClassNotFoundException.
        	Class.forName(Database.DRIVER);
        }catch (ClassNotFoundException e) {
            throw new Exception("Brak sterownika JDBC");
        }
        
        try {
            this.conn = DriverManager.getConnection(DB_URL);
            this.stat = conn.createStatement();
            dbConnected = true;
        }catch (SQLException e) {
            throw new Exception("Problem z otwarciem połączenia z bazą");            
        }
        
        try {
            // Must run before any table is created, because SQLite applies the encoding only while
            // the database file is still new.
            stat.execute("PRAGMA encoding = \"UTF-8\""); //ustawia kodowanie UTF-8
            
            // IF NOT EXISTS makes reopening an existing file harmless. books and waiting have
            // identical columns, and an INTEGER PRIMARY KEY id is SQLite's rowid.
            stat.execute("CREATE TABLE IF NOT EXISTS books " +
            	"(id INTEGER NOT NULL PRIMARY KEY, "+
            	"author TEXT, " +
            	"title TEXT, " +
            	"date TEXT, " +
            	"signature TEXT, " +
            	"timestamp BIGINT)");
            
            stat.execute("CREATE TABLE IF NOT EXISTS waiting " +
            	"(id INTEGER NOT NULL PRIMARY KEY, "+
            	"author TEXT, " +
            	"title TEXT, " +
            	"date TEXT, " +
            	"signature TEXT, " +
            	"timestamp BIGINT)");
            
            /*
             * bookid - id ksiazki do usuniecia
             * timestamp - czas utworzenia wpisu
             */
            stat.execute("CREATE TABLE IF NOT EXISTS removed " +
            	"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
            	"bookid INTEGER, " +
            	"timestamp BIGINT)");
            
            // info holds one row; setUpdateTimestamp and getLatestUpdateTimestamp both address it
            // as id 1.
            stat.execute("CREATE TABLE IF NOT EXISTS info " +
            	"(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            	"timestamp BIGINT)");
            
            // Seeds row id 1 with timestamp 0 only when the table is empty, so reopening the
            // database keeps the stored timestamp.
            ResultSet result = stat.executeQuery("SELECT * FROM info");
            if (!result.next())
            	stat.execute("INSERT INTO info (id, timestamp) values ('1', '0')");
            
        } catch (SQLException e) {
            throw new Exception("Błąd podczas tworzenia nowych tabel");
        }
        
        return;
    }
    
    //zabezpiecza apostrofy przed wstawieniem do zapytania SQL
    private static String escape(String value) {
    	// Collapses doubled apostrophes and then doubles every apostrophe, so a value ends up
    	// doubled once whether or not it arrived doubled. For example, "O'Brien" and "O''Brien"
    	// both become "O''Brien". A null passes through and is later concatenated as the text
    	// null.
    	if (value == null) return null;
    	return value.replaceAll("''", "'").replaceAll("'", "''");
    }
    
    /**
     * Gives the caller an independent statement, so one result set can be iterated while other
     * queries run without closing it.
     */
    public Statement getNewStatement() throws Exception {
    	try {
    		return conn.createStatement();
    	} catch (Exception e) {
    		throw new Exception("Błąd!");
    	}
    }
    
    /**
     * Formats local time as a 14-digit string from year down to seconds, so text order and numeric
     * order both match time order; it is stored in the BIGINT timestamp column of removed.
     */
    private String getTimestamp() {
    	SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");
    	Date resultdate = new Date(System.currentTimeMillis());
		return date_format.format(resultdate);
    }
    
    /**
     * Returns a live cursor over all of books; the caller must finish reading it before running
     * another query on the same statement.
     */
    public ResultSet read(Statement stat) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
	    ResultSet result;
	    try {
	    	result = stat.executeQuery("SELECT * FROM books");
	    } catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}
	    
	    return result;
    }
    
    /**
     * args holds four filters in the order title, author, date, signature, which differs from the
     * order used by exists and remove. Each non-empty filter adds a substring LIKE condition.
     */
    public ResultSet search(Statement stat, String[] args) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	if (args.length != 4) throw new Exception("Błędna długość tablicy argumentów");
    			
	    ResultSet result;
	    try {
	    	String query = "SELECT * FROM books WHERE";
	    	if (!args[0].isEmpty()) query += " title LIKE '%" + escape(args[0]) + "%'";
	    	if (!args[1].isEmpty()) {
	    		// Each appended condition ends with a closing quote, so a trailing quote means a
	    		// condition is already present and AND is needed. For example, args {"Pan", "",
	    		// "2001", ""} produces WHERE title LIKE '%Pan%' AND date LIKE '%2001%'.
	    		if (query.endsWith("'")) {
	    			query += " AND"; //dodano parametr
	    		}
	    		query += " author LIKE '%" + escape(args[1]) + "%'";
	    	}
	    	if (!args[2].isEmpty()) {
	    		if (query.endsWith("'")) {
	    			query += " AND"; //dodano parametr
	    		}
	    		query += " date LIKE '%" + escape(args[2]) + "%'";
	    	}
	    	if (!args[3].isEmpty()) {
	    		if (query.endsWith("'")) {
	    			query += " AND"; //dodano parametr
	    		}
	    		query += " signature LIKE '%" + escape(args[3]) + "%'";
	    	}
	        result = stat.executeQuery(query);
	    } catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}
	    
	    return result;
    }
    
    /**
     * Matches exactly on all four columns in the order author, title, date, signature. It returns
     * true when any row matches, so duplicate rows also count.
     */
    public boolean exists(Statement stat, String[] args) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	if (args.length != 4) throw new Exception("Błędna długość tablicy argumentów");
    	
    	try {
    		String query = "SELECT COUNT(*) AS CNT FROM books WHERE " +
    				"author = '" + escape(args[0]) + "' AND " +
					"title = '" + escape(args[1]) + "' AND " +
					"date = '" + escape(args[2]) + "' AND " +
					"signature = '" + escape(args[3]) + "'";
    		ResultSet rs = stat.executeQuery(query);
    		// COUNT(*) always yields one row, so the result of next() needs no check.
    		rs.next();
    		if (rs.getInt("CNT") > 0) {
    			return true;
    		} else
    			return false;
    	} catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}
    }
    
    /**
     * args holds id, author, title, date, signature and timestamp in that order. They are escaped
     * in place, so the caller's array is modified, and a null element fails and is reported as an
     * add error.
     */
    public void add(Statement stat, String[] args) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	if (args.length != 6) throw new Exception("Błędna długość tablicy argumentów");

    	try {
	    	for (int i = 0; i < args.length; ++i)
	    		args[i] = args[i].replaceAll("''", "'").replaceAll("'", "''");
	    	
	    	// An empty id becomes one past the highest book id. With a highest id of 41 the new
	    	// row gets 42, and with an empty table it gets 1.
	    	if (args[0].isEmpty())
	    		args[0] = Integer.toString(getLatestID(stat) + 1);
	    	
	    	// Every value is quoted text; SQLite's integer affinity stores numeric text in the id
	    	// and timestamp columns as integers.
	    	stat.execute(
    			"INSERT INTO books (id, author, title, date, signature, timestamp) values ('" +
				args[0] + "', " + //id
				"'" + args[1] + "', '" + //author
				args[2] + "', '" + //title
				args[3] + "', '" + //date
				args[4] + "', '" + // signature
				args[5] + "')"); //timestamp
	    	
		} catch (Exception e) {
			throw new Exception("Błąd podczas dodawania do bazy dancyh");
		}
    }
    
    /**
     * Deletes the book, then returns false if the waiting queue still holds an entry with the same
     * id and true otherwise. The result does not show whether any book row was actually deleted.
     */
    public boolean remove(Statement stat, int id) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
    	try {
    		boolean result = true;
    		stat.execute("DELETE FROM books WHERE id = '" + id + "'");
    		ResultSet rs = stat.executeQuery("SELECT COUNT(*) AS CNT FROM waiting WHERE id = '" + id + "'");
    		rs.next();
    		if (rs.getInt("CNT") > 0) result = false;
    		
    		return result; //zwraca czy poprawnie usunieto pozycje z bazy
    	} catch (Exception e) {
			throw new Exception("Błąd podczas usuwania z bazy dancyh");
		}
    }    
    
    /**
     * Looks the book up by author, title, date and signature, then deletes it by id through the
     * int overload on the same statement. This works because the id is read before the next query
     * runs. With several matches only the first returned row is removed. The not-found exception
     * is caught below and replaced by the generic removal message.
     */
    public boolean remove(Statement stat, String[] args) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");	
    	if (args.length != 4) throw new Exception("Błędna długość tablicy argumentów");
    	
    	try {
    		ResultSet result = stat.executeQuery(
				"SELECT * FROM books WHERE " + 
				"author = '" + escape(args[0]) + "' AND " +
				"title = '" + escape(args[1]) + "' AND " +
				"date = '" + escape(args[2]) + "' AND " +
				"signature = '" + escape(args[3]) + "'"); 
    		int id = -1;
	    	if (result.next()) id = result.getInt("id");
	    	
	    	if (id != -1) {
	    		return remove(stat, id);
	    	} else {
	    		throw new Exception("Błąd podczas usuwania z bazy dancyh, nie znaleziono ID");
	    	}
    	} catch (Exception e) {
			throw new Exception("Błąd podczas usuwania z bazy dancyh");
		}
    }
    
    /**
     * Returns the highest id in books, or 0 when the table is empty; add and addToQueue use it to
     * number new rows.
     */
    public int getLatestID(Statement stat) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
    	try {
    		ResultSet result = stat.executeQuery("SELECT * FROM books ORDER BY id DESC LIMIT 1"); 
    		int id = 0;
	    	if (result.next()) id = result.getInt("id");
	    	return id;
    	} catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}
    }
    
    /**
     * Overwrites the single info row that the constructor seeded; if that row were absent the
     * update would change nothing and raise no error.
     */
    public void setUpdateTimestamp(Statement stat, String timestamp) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
		try {
			stat.execute("UPDATE info SET timestamp = '" + escape(timestamp) + "' WHERE id = '1'");
		} catch (Exception e) {
			throw new Exception("Błąd podczas dodawania do bazy dancyh");
		}
    }
    
    /**
     * Reads row id 1 as a string, which stays 0 until setUpdateTimestamp has run.
     */
    public String getLatestUpdateTimestamp(Statement stat) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
		try {
			ResultSet rs = stat.executeQuery("SELECT * FROM  info WHERE id = '1'");
			rs.next();
			return rs.getString("timestamp");
		} catch (Exception e) {
			throw new Exception("Błąd podczas dodawania do bazy dancyh");
		}
    }

    /**
     * Uses the same six-element layout as add, but escapes values into the query instead of
     * modifying args. A missing id follows the highest id in books, not in waiting.
     */
    public void addToQueue(Statement stat, String[] args) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	if (args.length != 6) throw new Exception("Błędna długość tablicy argumentów");
    			
    	try {
    		if (args[0].isEmpty())
    			args[0] = Integer.toString(getLatestID(stat) + 1);
	    	
	    	stat.execute(
    			"INSERT INTO waiting (id, author, title, date, signature, timestamp) values ('" +
				escape(args[0]) + "', " + //id
				"'" + escape(args[1]) + "', '" + //author
				escape(args[2]) + "', '" + //title
				escape(args[3]) + "', '" + //date
				escape(args[4]) + "', '" + // signature
				escape(args[5]) + "')"); //timestamp
		} catch (Exception e) {
			throw new Exception("Błąd podczas dodawania do bazy dancyh");
		}
    }
    
    /**
     * Deleting an id that is not in the queue is not an error; the statement simply changes no
     * rows.
     */
    public void removeFromQueue(Statement stat, int id) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
    	try {
    		stat.execute("DELETE FROM waiting WHERE id='" + id + "'");
    	} catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}
    }
    
    /**
     * Returns a cursor over the whole queue, with the same lifetime rule as read.
     */
    public ResultSet getFromQueue(Statement stat) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
    	try {
    		return stat.executeQuery("SELECT * FROM waiting");
	    } catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}
    }
    
    /**
     * Logs a book id with the current time from getTimestamp. removed numbers its own rows, so the
     * same book id can be logged more than once.
     */
    public void addToRemoved(Statement stat, int bookID) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
    	try {
    		stat.execute("INSERT INTO removed (bookid, timestamp) " + 
    				"values ('" + Integer.toString(bookID) + "', '" + 
    				getTimestamp() + "')");
	    } catch (Exception e) {
			throw new Exception("Błąd podczas dodawania do bazy dancyh");
		}
    }
    
    /**
     * Returns the whole removal log as a cursor, with the same lifetime rule as read.
     */
    public ResultSet getFromRemoved(Statement stat) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    	
    	try {
    		return stat.executeQuery("SELECT * FROM removed");
	    } catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}    	
    }
    
    /**
     * Deletes every log entry for that book id, so repeated entries from addToRemoved are all
     * removed together.
     */
    public void removeFromRemoved(Statement stat, int bookID) throws Exception {
    	if (stat == null) stat = this.stat;
    	if (!dbConnected) throw new Exception("Brak połączenia z bazą dancyh");
    
    	try {
    		stat.execute("DELETE FROM removed WHERE bookid='" + bookID + "'");
	    } catch (Exception e) {
			throw new Exception("Błąd podczas czytania bazy dancyh");
		}    
    }
}
