/*
 * Shows a modal dialog with a label and a progress bar for a job that runs on another thread. The
 * setters queue their changes on the event thread with invokeLater, so the worker never touches
 * Swing directly. The `finished` flag is read in start() and set in finish(), and both run on the
 * event thread. That is why the two calls can come in either order without the caller of start()
 * being left waiting.
 */
package obvano;

import javax.swing.SwingUtilities;

/*
 * Modal progress window. A worker thread reports through setText, setMaxValue
 * and setValue and calls finish() when done; start() is called on the event
 * thread and returns once finish() was called, also when it came first.
 */
public class ProgressDialog extends javax.swing.JDialog {

    /**
     * No locking is needed because every read and write of this flag happens inside event-thread
     * code: the runnable from finish() and the start() call.
     */
    private boolean finished=false; //changed on the event thread only

    public ProgressDialog(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so setVisible(true) in start() does not return
        // until dispose() runs.
        super(parent,true);
        initComponents();
    }

    private void initComponents() {

        jlText = new javax.swing.JLabel();
        jpbProgress = new javax.swing.JProgressBar();

        // The close button does nothing, so only finish() can end the modal wait, and start()
        // cannot return before the job reports that it is done.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Proszę czekać");
        setResizable(false);

        jlText.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14)); // NOI18N
        jlText.setText("Proszę czekać...");

        // The bar paints a percentage worked out from value and maximum; for example,
        // setMaxValue(12) and setValue(3) show 25%.
        jpbProgress.setStringPainted(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jlText, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpbProgress, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlText, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpbProgress, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    public void setText(final String text){
        // Because each update goes through invokeLater, updates from one worker are applied in the
        // order that worker made them.
        SwingUtilities.invokeLater(() -> jlText.setText(text));
    }

    public void setMaxValue(final int max){
        SwingUtilities.invokeLater(() -> jpbProgress.setMaximum(max));
    }

    public void setValue(final int value){
        SwingUtilities.invokeLater(() -> jpbProgress.setValue(value));
    }

    public void start(){
        // If finish() ran first, its runnable has already set the flag and start() returns at
        // once. Otherwise the modal loop that setVisible starts handles the queued runnable, and
        // its dispose() ends that loop.
        if(!finished) setVisible(true);
    }

    public void finish(){
        SwingUtilities.invokeLater(() -> {
            // The flag is set before dispose() so that a start() queued after this runnable skips
            // showing the dialog.
            finished=true;
            dispose();
        });
    }


    private javax.swing.JLabel jlText;
    private javax.swing.JProgressBar jpbProgress;
}
