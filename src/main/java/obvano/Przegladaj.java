/*
 * Shows a Swing window for browsing, searching, adding, editing and deleting book records, all
 * held in one shared table model. Rows come from a Database opened next to the program's code
 * location, and every change goes through a Synchro object before the table is reloaded from the
 * database. Connection settings live in settings.ini in the same folder: they are loaded once at
 * startup, edited through the Settings dialog and passed to Synchro. When a host is configured,
 * opening the window and importing a CSV file run work on a background thread behind a progress
 * dialog, and the table is reloaded once that dialog's start call returns.
 */
package obvano;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.ini4j.Ini;

/*
 * Main UI GUI file.
 */
public class Przegladaj extends javax.swing.JFrame {
    
    /**
     * Only cleared by Wczytaj; no other code here reads or fills it.
     */
    private ArrayList lista = new ArrayList();
    /**
     * Shared by Wczytaj, WczytajPonownie and Wyszukaj. It has five columns (author, title, place
     * and year, signature, ID), but the ID column is always removed from the table's view, so the
     * ID can only be read from the model.
     */
    private DefaultTableModel model = new DefaultTableModel(); // TableModel
    /**
     * Folder of the running code, ending with a file separator; settings.ini and books.db are
     * resolved against it.
     */
    private String path;
    /**
     * Relative default; the constructor replaces it with an absolute path under path before the
     * Database is opened.
     */
    private String DB_URL = "jdbc:sqlite:books.db";
    private Database db;
    private Synchro sync;
    /**
     * Filled by checkIni and read at startup, in the settings handler and when the window opens;
     * saveIni writes it back.
     */
    private Ini iniSettings = new Ini();
    
    /**
     * Returns time stamp used as database's row's last update date
     * @return date_format.format(resultdate) date
     */
    private String getTimestamp()
    {
        // The pattern runs from year down to second, giving 14 digits, so comparing two stamps as
        // strings orders them the same way as their times.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");
        java.util.Date resultdate = new java.util.Date(System.currentTimeMillis());
        return date_format.format(resultdate);
    }
    
    /**
     * Constructor
     */
    public Przegladaj() {
        // Set native look&feel
        try {
            // Set before initComponents so the components are created with the system look and
            // feel; if it fails, the default look is kept and only a console line is printed.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) { System.out.println("Error setting native LAF: " + e); }        
        // Must run before Wczytaj, which needs jTable1 and jlWpisy to exist.
        initComponents();
        setLocationRelativeTo(null);
        // Set up paths, database and settings
        try {
            // Get the path of the file
            File plik = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            // Canonical path of the jar or classes folder the class was loaded from; the next step
            // keeps everything up to and including the last separator, so "/opt/app/books.jar"
            // becomes "/opt/app/".
            path = plik.getCanonicalPath();
            // Strip the substring to execution folder
            path = path.substring(0, path.lastIndexOf(File.separator) + 1);
            // Set up Database and Synchro objects
            DB_URL = "jdbc:sqlite:" + path + "books.db";
            // Database and Synchro are built before checkIni; if anything in this block throws,
            // the later steps are skipped and only an error dialog is shown.
            db = new Database(DB_URL);
            sync = new Synchro(db);
            // Needs path to be set already, and must run before the two lines below, which read
            // the loaded values.
            checkIni(); // check if settings.ini exists, creates one if not
            sync.setUser(iniSettings.get("Connection", "User"), iniSettings.get("Connection", "Password")); // set User param for syncing
            sync.setHost(iniSettings.get("Connection", "Host")); // set Host param for syncing
        } catch(Exception e) { error(e.toString()); }
        // Runs even when setup failed; any exception it hits is caught inside it and shown as an
        // error.
        Wczytaj();  
    }      
    
    /**
     * Initialises G U I components
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jPanel1 = new JPanel();
        jtAutor = new JTextField();
        jtTytul = new JTextField();
        jtMiejsceRok = new JTextField();
        jtSygnatura = new JTextField();
        lbl1 = new JLabel();
        lbl2 = new JLabel();
        lbl3 = new JLabel();
        lbl4 = new JLabel();
        jbSzukaj = new JButton();
        jbReset = new JButton();
        jbEdytuj = new JButton();
        jbUsun = new JButton();
        jlWpisy = new JLabel();
        jbDodaj = new JButton();
        jbSettings = new JButton();

        // Only this window is disposed on close; nothing here stops the JVM directly.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("System Katalogowania Książek v1.0.1 - Example Author (C) 2014 - http://author.example");
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // A new sorter is created each time the table gets a new model, so getRowSorter is not
        // null after the reloads below set their sort keys.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setBackground(new Color(254, 254, 254));
        jTable1.setFont(jTable1.getFont().deriveFont(14.0f));
        // Placeholder model with four read-only String columns; the first Wczytaj call replaces it
        // with the shared five-column model.
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "Autor", "Tytuł", "Miejsce i rok wydania", "Sygnatura"
            }
        ) {
            // Indexed by column; both arrays have four entries, matching the four placeholder
            // columns.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable1.setRowHeight(24);
        // Single selection lets edit and delete act on exactly one row, found through
        // getSelectedRow.
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jTable1);
        jPanel1.setBorder(BorderFactory.createTitledBorder("Wyszukiwanie"));
        jtAutor.setFont(jtAutor.getFont().deriveFont(14.0f));
        // Enter in any of the four search fields starts a search, the same as the search button.
        jtAutor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtAutorKeyPressed(evt);
            }
        });
        jtTytul.setFont(jtTytul.getFont().deriveFont(14.0f));
        jtTytul.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtTytulKeyPressed(evt);
            }
        });
        jtMiejsceRok.setFont(jtMiejsceRok.getFont().deriveFont(14.0f));
        jtMiejsceRok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtMiejsceRokKeyPressed(evt);
            }
        });
        jtSygnatura.setFont(jtSygnatura.getFont().deriveFont(14.0f));
        jtSygnatura.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtSygnaturaKeyPressed(evt);
            }
        });
        lbl1.setFont(lbl1.getFont().deriveFont(14.0f));
        lbl1.setText("Autor:");
        lbl2.setFont(lbl2.getFont().deriveFont(14.0f));
        lbl2.setText("Tytuł:");
        lbl3.setFont(lbl3.getFont().deriveFont(14.0f));
        lbl3.setText("Miejsce i rok wydania:");
        lbl4.setFont(lbl4.getFont().deriveFont(14.0f));
        lbl4.setText("Sygnatura:");
        jbSzukaj.setFont(jbSzukaj.getFont().deriveFont(14.0f));
        jbSzukaj.setIcon(new ImageIcon(getClass().getResource("/obvano/images/search48.png")));
        jbSzukaj.setText("SZUKAJ!");
        jbSzukaj.setIconTextGap(8);
        // mouseClicked fires only for a real mouse click, pressed and released in place, not when
        // the button is triggered from the keyboard; the add and settings buttons use
        // ActionListener instead.
        jbSzukaj.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jbSzukajMouseClicked(evt);
            }
        });
        jbReset.setFont(jbReset.getFont().deriveFont(14.0f));
        jbReset.setIcon(new ImageIcon(getClass().getResource("/obvano/images/reset24.png")));
        jbReset.setText("Reset");
        jbReset.setIconTextGap(8);
        jbReset.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jbResetMouseClicked(evt);
            }
        });

        // Search panel layout: labels on the left, the four fields stretching beside them, and the
        // search and reset buttons in a column on the right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lbl2)
                                .addComponent(lbl1))
                            .addGap(18, 18, 18)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jtAutor)
                                .addComponent(jtTytul)))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(lbl3)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtMiejsceRok, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(lbl4)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtSygnatura)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(jbReset, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jbSzukaj, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jtAutor, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lbl1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(lbl2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtTytul, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(jbSzukaj, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jtMiejsceRok, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lbl3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jtSygnatura, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lbl4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(jbReset))
            )
        );
        jbEdytuj.setFont(jbEdytuj.getFont().deriveFont(14.0f));
        jbEdytuj.setIcon(new ImageIcon(getClass().getResource("/obvano/images/edit32.png")));
        jbEdytuj.setText("Edytuj wpis");
        jbEdytuj.setIconTextGap(8);
        jbEdytuj.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jbEdytujMouseClicked(evt);
            }
        });
        jbUsun.setFont(jbUsun.getFont().deriveFont(14.0f));
        jbUsun.setIcon(new ImageIcon(getClass().getResource("/obvano/images/delete32.png")));
        jbUsun.setText("Usuń wpis");
        jbUsun.setIconTextGap(8);
        jbUsun.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jbUsunMouseClicked(evt);
            }
        });
        // Placeholder text; each full reload overwrites it with the number of records.
        jlWpisy.setText("jLabel5");
        jbDodaj.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jbDodaj.setIcon(new ImageIcon(getClass().getResource("/obvano/images/add32.png"))); // NOI18N
        jbDodaj.setText("Dodaj wpis");
        jbDodaj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbDodajActionPerformed(evt);
            }
        });
        jbSettings.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        jbSettings.setText("Ustawienia");
        jbSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSettingsActionPerformed(evt);
            }
        });

        // Window layout: the table fills the top, and below it sit the search panel and a column
        // with the add, edit, delete and settings buttons and the record count label.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 789, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(2, 2, 2)
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jbEdytuj, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                                .addComponent(jlWpisy)
                                .addComponent(jbDodaj, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jbUsun, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jbSettings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addContainerGap())
         );
        layout.setVerticalGroup(
          layout.createParallelGroup(Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jbDodaj, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jbEdytuj, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jbUsun, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jbSettings, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jlWpisy))
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(2, 2, 2)));

        // Sizes the window from the preferred sizes set by the layouts; the constructor centres it
        // only after this.
        pack();
    }
        
    /**
     * Clears every search field, then shows all records again without rebuilding the model's
     * columns.
     */
    private void jbResetMouseClicked(MouseEvent evt) {
        jtAutor.setText("");
        jtTytul.setText("");
        jtMiejsceRok.setText("");
        jtSygnatura.setText("");
        WczytajPonownie();
    }
    
    private void jbSzukajMouseClicked(MouseEvent evt) {
        Wyszukaj();           
    }
    
    /**
     * Opens a modal editor filled from the selected row, and on confirmation stores the edited
     * record as a new row and then deletes the old one by its ID.
     */
    private void jbEdytujMouseClicked(MouseEvent evt) {
        // Make sure the row is selected
        if(jTable1.getSelectedRow() == -1) return;
        // We can edit the entry
        AddEditDialog ed = new AddEditDialog(this, true, "Edytuj zaznaczony wpis");
        // getValueAt here uses view coordinates, so columns 0 to 3 are the four visible ones in
        // their current sort order.
        ed._setAuthor(jTable1.getValueAt(jTable1.getSelectedRow(), 0).toString());
        ed._setTitle(jTable1.getValueAt(jTable1.getSelectedRow(), 1).toString());
        ed._setDate(jTable1.getValueAt(jTable1.getSelectedRow(), 2).toString());
        ed._setSignature(jTable1.getValueAt(jTable1.getSelectedRow(), 3).toString());
        // The dialog is modal, so this blocks until it is closed and the status below reflects the
        // user's choice.
        ed.setVisible(true);
        if(ed._getStatus() == true) {
            if(yesno("Czy jesteś pewny wprowadzonych zmian i chcesz je zapisać?") == JOptionPane.YES_OPTION) {
                try {
                    // The add runs first; if it throws, the remove is never reached and the
                    // original record stays.
                    sync.add(new String[]{"", ed._getAuthor(), ed._getTitle(), ed._getDate(), ed._getSignature(), getTimestamp()});
                    // The ID lives only in model column 4, so the selected view row is first
                    // turned into a model row; after sorting by author, view row 0 can be model
                    // row 7, for example.
                    sync.remove(Integer.parseInt(jTable1.getModel().getValueAt(jTable1.convertRowIndexToModel(jTable1.getSelectedRow()), 4).toString()));
                    Wczytaj();
                } catch(Exception e) { error(e.toString()); }
            }
        }
    }
    
    /**
     * Delegates to UsunWpis; an IOException from it is dropped without any message.
     */
    private void jbUsunMouseClicked(MouseEvent evt)  {
        try {
            UsunWpis();
        } catch (IOException ex) {
           
        }
    }
    
    private void jtAutorKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER) Wyszukaj();
    }
    
    private void jtTytulKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER) Wyszukaj();
    }
    
    private void jtMiejsceRokKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER) Wyszukaj();
    }
    
    private void jtSygnaturaKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER) Wyszukaj();
    }
    
    /**
     * Adds a record from a modal dialog, with an empty ID string and the current timestamp, then
     * does a full reload.
     */
    private void jbDodajActionPerformed(ActionEvent evt) {
        AddEditDialog ed = new AddEditDialog(this, true, "Dodaj nowy wpis");
        ed.setVisible(true);
        if(ed._getStatus() == true) {
            try { // id, author, title, date, signature, updated on
                sync.add(new String[]{"", ed._getAuthor(), ed._getTitle(), ed._getDate(), ed._getSignature(), getTimestamp()});
                Wczytaj();
            } catch(Exception e) { error(e.getMessage()); }
        } 
    }
    
    /**
     * Saves changed to settings.ini
     */
    public void saveIni()
    {
        try {
            // Overwrites settings.ini with everything in iniSettings; a write failure is ignored,
            // so the file can stay unchanged with no message.
            java.io.FileWriter fw = new java.io.FileWriter(path + "settings.ini");
            iniSettings.store(fw);
            fw.close();
        } catch (IOException ex){}
    }
    
    /**
     * Checks if settings.ini exists, if not it creates one
     */
    private void checkIni()
    {
        // Any exception is swallowed, so iniSettings may stay empty; the constructor then passes
        // whatever get returns to Synchro.
        try {
            File f = new File(path + "settings.ini");
            if(!f.exists()) { 
                // createIni calls checkIni again, but the file exists by then, so the inner call
                // only loads the still-empty file and returns instead of recursing.
                f.createNewFile();                
                createIni();
            }
            // Loads the file into iniSettings. After a first-time creation this runs again after
            // the inner call, this time with the three Connection keys present.
            java.io.FileReader fr = new java.io.FileReader(path + "settings.ini");
            iniSettings.load(fr);
            fr.close();
        } catch(Exception e) { }
    }
    
    /**
     * Creates Connection/Host, Connection/User, Connection/Password entries of settings.ini
     */
    private void createIni()
    {
        // Uses a separate Ini object so the file's current contents are read, three empty
        // Connection entries are added, and the whole file is written back.
        Ini ini = new Ini();
        FileReader fr;
        FileWriter fw;
        try {
            // The re-entry described in checkIni; it loads the empty file into iniSettings before
            // this method writes the defaults.
            checkIni();
            fr = new java.io.FileReader(path + "settings.ini");
            ini.load(fr);
            fr.close();
            // Host, User and Password start as empty strings, so formWindowOpened skips syncing
            // until a host is entered.
            ini.add("Connection", "Host", "");
            ini.add("Connection", "User", "");
            ini.add("Connection", "Password", "");
            fw = new java.io.FileWriter(path + "settings.ini");
            ini.store(fw);
            fw.close();
        } catch(IOException ex) { }
    }
    
    /**
     * Display settings window
     * @param evt 
     */
    private void jbSettingsActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // Fills the dialog with the saved user and host; the password is not passed to it.
        Settings s = new Settings(this); // create Settings dialog
        s.setUsername(iniSettings.get("Connection", "User")); // send 'User' section as default username
        s.setHost(iniSettings.get("Connection", "Host")); // send 'Host' section as default Host
        s.setVisible(true); // display dialog window
        // If user clicked 'Save'...
        if(s.getStatus() == true) {
            iniSettings.put("Connection", "User", s.getUsername()); // save username
            iniSettings.put("Connection", "Host", s.getHost()); // save Host
            // If user entered password, save it as well
            if(s.getPassword() != null) iniSettings.put("Connection", "Password", s.getPassword());
            saveIni(); // save data to settings.ini
            // Set up Synchro object
            sync.setUser(iniSettings.get("Connection", "User"), iniSettings.get("Connection", "Password")); 
            sync.setHost(iniSettings.get("Connection", "Host")); 
            // If user selected CSV file to import, open 'Import' dialog
            if(!s.getCsvPath().equals("")) {
                ImportDialog id = new ImportDialog(this, s.getCsvPath(), s.getSeparator());
                id.setLocationRelativeTo(this);
                id.setVisible(true);             
                if(id.getStatus() == true) {
                    // Create progress dialog and import thread
                    ProgressDialog pd = new ProgressDialog(this);                    
                    // The import runs on its own thread with the column order from the import
                    // dialog; the progress dialog is started after the thread.
                    Thread t = new Thread(new ImportThread(sync, db, pd, s.getCsvPath(), s.getSeparator(), id.getOrder()));
                    t.start(); // start import thread
                    pd.setLocationRelativeTo(this);
                    pd.start(); // display progress dialog
                    // Reloads rows without rebuilding columns once pd.start() returns, so imported
                    // records show up.
                    WczytajPonownie();
                }        
            }
        }        
    }
    
    /**
     * Synchronizes the DB if Connection:Host value is set
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) { 
        // If host is defined in settings.ini, sync database
        String host = iniSettings.get("Connection", "Host");
        // A missing or empty host means no sync is run and the table keeps the rows read in the
        // constructor.
        if(host != null && !host.equals("")) {
            ProgressDialog pd = new ProgressDialog(this);
            pd.setText("Synchronizacja bazy, proszę czekać...");
            pd.setLocationRelativeTo(null);
            // Same pattern as the import: start the worker thread, show progress, then reload the
            // rows.
            Thread t = new Thread(new SyncThread(sync, pd));
            t.start();
            pd.start();
            WczytajPonownie();
        }
    }
    
    /**
     * Removes a record if user wishes so
     * @throws IOException 
     */
    private void UsunWpis() throws IOException {
        // If 'delete' button was pressed but no entry was selected in the table, return
        if(jTable1.getSelectedRow() == -1) return;
        // Otherwise ask the user if he is sure
        if(yesno("Czy jesteś absolutnie pewny,\nże chcesz usunąć ten wpis?") == JOptionPane.YES_OPTION) {
            // The ID is taken from hidden model column 4 after turning the view row into a model
            // row, so sorting does not change which record is deleted.
            try {
                sync.remove(Integer.parseInt(jTable1.getModel().getValueAt(jTable1.convertRowIndexToModel(jTable1.getSelectedRow()), 4).toString()));
            } catch(Exception e) { error(e.getMessage()); }
            // Outside the try, so the table is reloaded whether or not the remove succeeded.
            Wczytaj();
        }
    }
    
    public int yesno(String theMessage) 
    {
        // The null parent centres the dialog on the screen rather than on this window; callers
        // compare the result with JOptionPane.YES_OPTION.
        return JOptionPane.showConfirmDialog(null, theMessage, "PYTANIE", JOptionPane.YES_NO_OPTION);
    }
    
    private void error(String message) 
    {
        // A single OK button, so the dialog can only be dismissed; its return value is ignored.
        Object[] options = {"OK"};
        JOptionPane.showOptionDialog(null, message, "Błąd", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
    }    
    
    private void Wyszukaj() {
        try {
            // With all four fields empty, nothing is queried and the table keeps whatever rows it
            // showed before.
            if(jtTytul.getText().isEmpty() && jtAutor.getText().isEmpty() && jtMiejsceRok.getText().isEmpty() && jtSygnatura.getText().isEmpty() ) return;
            model.setRowCount(0);
            // Terms go to db.search in the order title, author, place and year, signature, which
            // differs from the column order.
            ResultSet result = db.search(null, new String[]{jtTytul.getText(), jtAutor.getText(), jtMiejsceRok.getText(), jtSygnatura.getText()});
            while (result.next()) {
                // Relies on the model already having the five columns set up by Wczytaj, with the
                // ID last.
                model.addRow(new Object[] {
                    result.getString("author"),
                    result.getString("title"),
                    result.getString("date"),
                    result.getString("signature"),
                    result.getString("id")
                });
            }
            // A structure change makes the table rebuild all five columns from the model and
            // clears the sort keys, so the next steps must hide the ID column again and restore
            // the sort.
            model.fireTableStructureChanged();
            jTable1.setModel(model);     
            // After the rebuild the column model holds columns 0 to 4; removing index 4 leaves the
            // four visible ones. The model still holds the ID.
            jTable1.getColumnModel().removeColumn( jTable1.getColumnModel().getColumn(4) );            
            // Sorts by author ascending. jlWpisy is not updated here, so after a search it still
            // shows the total from the last full reload.
            jTable1.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));    
        } catch(Exception e) { error(e.getMessage()); }
    }
    
    /**
     * Refills the rows without touching the model's columns, so it depends on Wczytaj having run
     * at least once to create the five columns.
     */
    private void WczytajPonownie() {
        try {
            model.setRowCount(0);
            ResultSet result = db.read( null );
            while (result.next()) {
                model.addRow(new Object[] {
                    result.getString("author"),
                    result.getString("title"),
                    result.getString("date"),
                    result.getString("signature"),
                    result.getString("id")
                });
            }
            model.fireTableStructureChanged();
            jTable1.setModel(model); 
            jTable1.getColumnModel().removeColumn( jTable1.getColumnModel().getColumn(4) );
            // getRowCount counts view rows, which equals the number of records read, since the
            // sorter has no filter.
            jlWpisy.setText(Integer.toString(jTable1.getRowCount()) + " wpisów w bazie.");
            jTable1.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));  
        } catch(Exception e) { error(e.getMessage()); }
    }
    
    /**
     * Reads the database and writes all entries to JTable
     */
    public void Wczytaj()  {
        try {
            model.setRowCount(0);  // Clear the model
            // Dropping the columns too lets the five columns below be rebuilt in a known order,
            // with ID at index 4.
            model.setColumnCount(0);
            lista.clear();         // Clear the list
            // Set up the model
            model.addColumn("Autor");
            model.addColumn("Tytuł");
            model.addColumn("Miejsce i rok wydania");
            model.addColumn("Sygnatura");
            model.addColumn("ID");
            // Null is passed through to db.read; the loop reads author, title, date, signature and
            // id columns by name from each result row.
            ResultSet result = db.read( null );
            while (result.next()) {
                model.addRow(new Object[] {
                    result.getString("author"),
                    result.getString("title"),
                    result.getString("date"),
                    result.getString("signature"),
                    result.getString("id")
                });
            }
            model.fireTableStructureChanged();
            // The first call swaps out the placeholder model from initComponents; later calls pass
            // the same instance.
            jTable1.setModel(model);  // Update table's model
            jTable1.getColumnModel().removeColumn( jTable1.getColumnModel().getColumn(4) ); // Hide the ID column from view
            jlWpisy.setText(Integer.toString(jTable1.getRowCount()) + " wpisów w bazie.");
            // Sort keys are set after the structure change, which would otherwise clear them.
            jTable1.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));  
        } catch (Exception ex) { error(ex.getMessage()); }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The window is built and shown on the Swing event thread, so all component setup runs
        // there.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Przegladaj().setVisible(true);
            }
        });
    }
    
    /**
     * Components created in initComponents; the handlers above read the text fields and the
     * table's selection.
     */
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JButton jbDodaj;
    private JButton jbEdytuj;
    private JButton jbReset;
    private JButton jbSettings;
    private JButton jbSzukaj;
    private JButton jbUsun;
    private JLabel jlWpisy;
    private JTextField jtAutor;
    private JTextField jtMiejsceRok;
    private JTextField jtSygnatura;
    private JTextField jtTytul;
    private JLabel lbl1;
    private JLabel lbl2;
    private JLabel lbl3;
    private JLabel lbl4;
}
