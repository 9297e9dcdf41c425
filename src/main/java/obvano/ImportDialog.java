/*
 * Lets the user map columns of a delimited text file to the four book fields before an import. The
 * constructor reads only the file's first line, splits it on the separator and offers the
 * resulting values in four combo boxes: author, title, date and place, and signature. The dialog
 * is modal, so once the caller shows it, control returns only after it is disposed. The caller
 * then reads getStatus to learn whether Import was pressed and getOrder for the chosen column
 * indices. If the first line cannot be read, the Import button is disabled and status stays false.
 */
package obvano;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

public class ImportDialog extends javax.swing.JDialog {

    /**
     * Becomes true only when the Import button's handler runs; closing the window any other way
     * disposes the dialog and leaves it false.
     */
    private boolean status=false;
    /**
     * separator is passed to String.split, so it is a regular expression: a separator such as | or
     * . must be escaped to split on that literal character.
     */
    public ImportDialog(java.awt.Frame parent,String path,String separator) {
        super(parent,true);
        // Must run before the models are replaced below, because it creates the combo boxes; the
        // sample items it installs are overwritten by the file's columns.
        initComponents();
        try {

            FileReader fr=new FileReader(path);
            BufferedReader br=new BufferedReader(fr);
            String linia;
            // Only the header line is needed for choosing columns, so the reader is closed right
            // after it. An empty file makes readLine return null, and the split below then throws,
            // which lands in the catch.
            linia=br.readLine();
            br.close();
            fr.close();
            // Each element is one column, e.g. "Autor;Tytuł;Rok" split on ";" gives three items at
            // indices 0 to 2; split drops trailing empty columns, so "a;b;;" yields only two.
            String[] temp=linia.split(separator);

            // Each combo box gets its own model instance, so the four selections are independent;
            // a non-empty model starts with its first item selected, so every field defaults to
            // column 0 until the user changes it.
            jcbAuthor.setModel(new DefaultComboBoxModel<>(temp));
            jcbTitle.setModel(new DefaultComboBoxModel(temp));
            jcbDate.setModel(new DefaultComboBoxModel(temp));
            jcbSignature.setModel(new DefaultComboBoxModel(temp));

        }
        catch(Exception e) {
            System.out.print(e);
            JOptionPane.showMessageDialog(parent, "Nie można odczytać pliku:\n" + path, "Błąd", JOptionPane.ERROR_MESSAGE);
            // After a failure the combo boxes still show the sample items from initComponents.
            jbImport.setEnabled(false); //no columns to choose
        }
    }


    /**
     * Builds the labels, combo boxes and Import button and lays them out in a GroupLayout; only
     * the button gets a listener, which routes to jbImportActionPerformed.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jcbAuthor = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        jcbTitle = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        jcbDate = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        jcbSignature = new javax.swing.JComboBox<>();
        jbImport = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ustawienia importu");
        setResizable(false);

        jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel1.setText("Wybierz poprawne pola:");

        jLabel2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel2.setText("Autor:");

        jcbAuthor.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jcbAuthor.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel3.setText("Tytuł:");

        jcbTitle.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jcbTitle.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel4.setText("Data i miejsce wydania: ");

        jcbDate.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jcbDate.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabel5.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jLabel5.setText("Sygnatura:");

        jcbSignature.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jcbSignature.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jbImport.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jbImport.setText("Importuj");
        jbImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImportActionPerformed(evt);
            }
        });

        // Horizontally each label sits beside its combo box; the author box is fixed at 300 pixels
        // while the others stretch to the shared column width, and the Import button spans the
        // full width between container gaps.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbAuthor, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbTitle, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbDate, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbSignature, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbImport, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertically every row is 30 pixels high and aligned on its baseline, with a wider gap
        // above the first field row and above the button.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbAuthor, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbDate, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbSignature, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jbImport, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the window to the layout's preferred size, which stays final because the dialog is
        // not resizable.
        pack();
    }

    /**
     * Returns the chosen column index for each field in the fixed order author, title, date,
     * signature, e.g. {2, 0, 1, 3} when the author is the third column; a combo box with no
     * selection contributes -1. Read it after the dialog has closed.
     */
    public int[] getOrder(){
        int[] order=new int[4];

        order[0]=jcbAuthor.getSelectedIndex();
        order[1]=jcbTitle.getSelectedIndex();
        order[2]=jcbDate.getSelectedIndex();
        order[3]=jcbSignature.getSelectedIndex();

        return order;
    }

    /**
     * True when the user confirmed with Import, false when the dialog was closed otherwise or the
     * file could not be read.
     */
    public boolean getStatus(){
        return status;
    }

    /**
     * Sets status before dispose so that, once the modal dialog hands control back to the caller,
     * the flag is already true.
     */
    private void jbImportActionPerformed(java.awt.event.ActionEvent evt) {
        status=true;
        this.dispose();
    }


    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JButton jbImport;
    /**
     * The four jcb fields are the column selectors read by getOrder; the labels are static text.
     */
    private javax.swing.JComboBox<String> jcbAuthor;
    private javax.swing.JComboBox<String> jcbDate;
    private javax.swing.JComboBox<String> jcbSignature;
    private javax.swing.JComboBox<String> jcbTitle;




}
