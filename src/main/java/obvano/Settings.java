/*
 * Lets the user edit the server host, the user name, the password, a CSV file to import and that
 * file's separator. The caller prefills host and user with the setters, then shows the dialog,
 * which is modal. After setVisible returns, the caller reads getStatus() and the getters. The Save
 * button sets status to true and disposes the dialog. Closing it from the title bar disposes it
 * with status still false. The CSV path is held in its own field, and only the file chooser sets
 * it.
 */
package obvano;

import javax.swing.JFileChooser;

public class Settings extends javax.swing.JDialog {

    private boolean status=false; //true - Zapisz, false - zamknięte bez zapisu
    /**
     * This stays an empty string, not null, when the user picks no file, so a caller can test it
     * with isEmpty().
     */
    private String csvPath="";

    public Settings(java.awt.Frame parent) {
        // The dialog is modal, so setVisible(true) blocks its caller until Save or the close
        // button disposes the dialog. The getters called after that see the final input.
        super(parent,true);
        initComponents();
        // This runs after initComponents because pack() there sets the size that the centring
        // uses. With a null parent, Swing centres the dialog on the screen.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jtHost = new javax.swing.JTextField();
        jtUser = new javax.swing.JTextField();
        jpPassword = new javax.swing.JPasswordField();
        jtCsv = new javax.swing.JTextField();
        jtSeparator = new javax.swing.JTextField();
        jbChoose = new javax.swing.JButton();
        jbSave = new javax.swing.JButton();

        // A title-bar close disposes the dialog without calling jbSaveActionPerformed, so
        // getStatus() reports false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ustawienia");
        setResizable(false);

        jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel1.setText("Host:");

        jLabel2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel2.setText("Użytkownik:");

        jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel3.setText("Hasło:");

        jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel4.setText("Import z pliku CSV:");

        jLabel5.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel5.setText("Separator:");

        jtHost.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jtUser.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jpPassword.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jtCsv.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        // The field is read-only, so the path can only come from the chooser. That keeps the text
        // shown here equal to csvPath.
        jtCsv.setEditable(false);
        jtSeparator.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        // The separator is handed on exactly as typed. It can be several characters long or empty;
        // nothing here checks it.
        jtSeparator.setText(";");

        jbChoose.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jbChoose.setText("Wybierz...");
        // Both buttons hand their events to the private handlers below, which run on the event
        // thread.
        jbChoose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbChooseActionPerformed(evt);
            }
        });

        jbSave.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jbSave.setText("Zapisz");
        jbSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSaveActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels form one column and the inputs a second column, with the host field at least 360
        // pixels wide. The CSV field shares its row with the choose button. Save spans the full
        // width beneath.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jtHost, javax.swing.GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                    .addComponent(jtUser)
                    .addComponent(jpPassword)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jtCsv)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbChoose))
                    .addComponent(jtSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbSave, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Each row is 30 pixels high and aligned on the text baseline. A wider gap separates the
        // login rows from the CSV rows and those rows from Save.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtHost, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtUser, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jpPassword, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtCsv, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbChoose, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jbSave, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack() sizes the window to these preferred sizes, and because the dialog is not
        // resizable, that size stays.
        pack();
    }

    /**
     * Call these before the dialog is shown, because the modal setVisible call blocks the caller
     * until the dialog closes.
     */
    public void setUsername(String username){ jtUser.setText(username); }
    public void setHost(String host){ jtHost.setText(host); }

    public boolean getStatus(){ return status; }
    /**
     * These read the live text fields, so they still return the typed values after dispose().
     */
    public String getUsername(){ return jtUser.getText(); }
    public String getHost(){ return jtHost.getText(); }
    public String getCsvPath(){ return csvPath; }
    /**
     * The text is neither trimmed nor checked for length.
     */
    public String getSeparator(){ return jtSeparator.getText(); }

    //null - hasło nie zostało wpisane, zostaje zapisane wcześniej
    public String getPassword(){
        // getPassword() returns a char array, which is turned into a String here. A field left
        // blank gives an empty string and so null.
        String password=new String(jpPassword.getPassword());
        return password.isEmpty() ? null : password;
    }

    private void jbChooseActionPerformed(java.awt.event.ActionEvent evt) {
        // A new chooser is created on each click, so it opens in the default directory, not the
        // folder chosen last time.
        JFileChooser fc=new JFileChooser();
        // Cancelling the chooser leaves csvPath and the field unchanged, so an earlier choice is
        // kept.
        if(fc.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
            // The path is stored as absolute, so the import does not depend on the working
            // directory.
            csvPath=fc.getSelectedFile().getAbsolutePath();
            jtCsv.setText(csvPath);
        }
    }

    private void jbSaveActionPerformed(java.awt.event.ActionEvent evt) {
        // Status is set before dispose() because dispose() ends the modal wait, and the caller
        // reads getStatus() right after that.
        status=true;
        this.dispose();
    }


    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JButton jbChoose;
    private javax.swing.JButton jbSave;
    private javax.swing.JPasswordField jpPassword;
    private javax.swing.JTextField jtCsv;
    private javax.swing.JTextField jtHost;
    private javax.swing.JTextField jtSeparator;
    private javax.swing.JTextField jtUser;
}
