/*
 * Shows a modal form that collects four text values for one book record and reports whether the
 * user confirmed them. The caller builds it, may prefill the fields through the setters, shows it,
 * and after it closes reads _getStatus and the getters. Confirming, by the button or by Enter in
 * any field, goes through finish. finish accepts only when all four fields are non-empty, then
 * sets the status flag and disposes the window. Closing the window any other way leaves the flag
 * false.
 */
package obvano;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class AddEditDialog extends JDialog {

	/**
	 * Starts false and is set to true only in finish, so a dialog closed through its frame reports
	 * false to the caller.
	 */
	private boolean status = false; //true - Dodaj, false - Anuluj
	
	/**
	 * Components are built and packed before the title and position are set, so
	 * setLocationRelativeTo centres the window using its final packed size. Resizing is turned off
	 * so the fixed row heights from the layout stay as designed.
	 */
	public AddEditDialog(
			java.awt.Frame parent, 
			boolean modal,
			String title) 
	{
		super(parent, modal);
		initComponents();
		this.setResizable(false);
		this.setTitle(title);
		this.setLocationRelativeTo(parent);
	}
	
	//Get
	public String _getTitle() { return jtTytul.getText(); }
	/**
	 * The getters return field text exactly as typed, without trimming, so a field holding only
	 * spaces still passes the check in finish.
	 */
	public String _getAuthor() { return jtAutor.getText(); }
	public String _getDate() { return jtMiejsceRok.getText(); }
	public String _getSignature() { return jtSygnatura.getText(); }
	/**
	 * Meaningful only after the dialog has closed; for a modal dialog that is when the caller's
	 * setVisible(true) returns.
	 */
	public boolean _getStatus() { return status; } 
	
	//Set
	public void _setTitle(String title) { jtTytul.setText(title); }
	/**
	 * Setters only replace field text, which lets a caller prefill the form before showing it, for
	 * example to edit an existing record.
	 */
	public void _setAuthor(String author) { jtAutor.setText(author); }
	public void _setDate(String date) { jtMiejsceRok.setText(date); }
	public void _setSignature(String signature) { jtSygnatura.setText(signature); }
	
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jbDodaj = new JButton();
        jtSygnatura = new JTextField();
        jtMiejsceRok = new JTextField();
        jtTytul = new JTextField();
        jtAutor = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();

        // Closing through the window frame disposes the dialog without calling finish, so status
        // stays false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        jbDodaj.setFont(jbDodaj.getFont().deriveFont(14f));
        jbDodaj.setIcon(new ImageIcon(getClass().getResource("/obvano/images/add32.png"))); 
        jbDodaj.setText("Dodaj do bazy!");
        jbDodaj.setIconTextGap(8);
        // The button and the four Enter-key listeners below all end in finish, so the acceptance
        // rule lives in one place.
        jbDodaj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	jbDodajActionPerformed(evt);
            }
        });

        jtSygnatura.setFont(jtSygnatura.getFont().deriveFont(14f));
        jtSygnatura.addKeyListener(new KeyAdapter() {
        	@Override
        	public void keyReleased(KeyEvent evt) {
        		jtSygnaturaKeyReleased(evt);
        	}
        });

        jtMiejsceRok.setFont(jtMiejsceRok.getFont().deriveFont(14f));
        jtMiejsceRok.addKeyListener(new KeyAdapter() {
        	public void keyReleased(KeyEvent evt) {
        		jtMiejsceRokKeyReleased(evt);
        	}
        });

        jtTytul.setFont(jtTytul.getFont().deriveFont(14f));
        jtTytul.addKeyListener(new KeyAdapter() {
        	public void keyReleased(KeyEvent evt) {
        		jtTytulKeyReleased(evt);
        	}
        });

        jtAutor.setFont(jtAutor.getFont().deriveFont(14f));
        jtAutor.addKeyListener(new KeyAdapter() {
        	public void keyReleased(KeyEvent evt) {
        		jtAutorKeyReleased(evt);
        	}
        });

        jLabel1.setFont(jLabel1.getFont().deriveFont(14f));
        jLabel1.setText("Autor:");

        jLabel2.setFont(jLabel2.getFont().deriveFont(14f));
        jLabel2.setText("Tytuł:");

        jLabel3.setFont(jLabel3.getFont().deriveFont(14f));
        jLabel3.setText("Miejsce i rok wydania:");

        jLabel4.setFont(jLabel4.getFont().deriveFont(14f));
        jLabel4.setText("Sygnatura:");

        // Each row places a label before its field. The title row uses a fixed 18-pixel gap where
        // the other rows use the related preferred gap. The button sits in the same parallel group
        // with a preferred width of 680 pixels.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jLabel4)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtSygnatura))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jLabel3)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtMiejsceRok))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jLabel2)
                            .addGap(18, 18, 18)
                            .addComponent(jtTytul))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtAutor))
                        .addComponent(jbDodaj, GroupLayout.DEFAULT_SIZE, 680, Short.MAX_VALUE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Each label and field pair is aligned on the text baseline and fixed at 35 pixels high.
        // The button is fixed at 56 pixels and set off by the larger unrelated gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtAutor, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtTytul, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtMiejsceRok, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtSygnatura, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jbDodaj, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the layout's preferred sizes; the constructor's centring relies on
        // this having run first.
        pack();
    }
    
    /**
     * Requires all four fields to be non-empty by isEmpty, so whitespace counts as content. If any
     * field is empty the method returns early, and the dialog stays open with status unchanged and
     * no message shown.
     */
    private void finish() {
    	if (!jtAutor.getText().isEmpty() &&
    		!jtTytul.getText().isEmpty() &&
    		!jtSygnatura.getText().isEmpty() &&
    		!jtMiejsceRok.getText().isEmpty())
    	{
    		status = true;
    	} else {
    		return;
    	}
    	
    	// Reached only after status became true; disposing a modal dialog releases the caller
    	// blocked in setVisible.
    	this.dispose();
    }

    /**
     * The button ignores the event and always attempts to finish.
     */
    private void jbDodajActionPerformed(ActionEvent evt) {
    	finish();
    }

    /**
     * Reacts on key release, and only Enter triggers finish, so typing any other key never closes
     * the form. The three handlers below behave the same way for their fields.
     */
    private void jtAutorKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        	finish();
        }
    }

    private void jtTytulKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        	finish();
        }
    }

    private void jtMiejsceRokKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        	finish();
        }
    }

    private void jtSygnaturaKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        	finish();
        }
    }

    /**
     * Each text field backs one getter and setter pair: jtAutor the author, jtTytul the title,
     * jtMiejsceRok the date and jtSygnatura the signature. The labels sit beside them top to
     * bottom in the layout's order.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JButton jbDodaj;
    private JTextField jtAutor;
    private JTextField jtMiejsceRok;
    private JTextField jtSygnatura;
    private JTextField jtTytul;

}
