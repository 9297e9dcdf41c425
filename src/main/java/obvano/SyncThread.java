/*
 * Runs Synchro.synchronize off the calling thread, shows any failure's message in an error dialog
 * with a single OK button, and finishes the progress dialog in every case.
 */
package obvano;

import javax.swing.JOptionPane;

public class SyncThread implements Runnable {
    private Synchro sync;
    private ProgressDialog pd;

    SyncThread(Synchro sync,ProgressDialog pd){
        this.sync=sync;
        this.pd=pd;
    }

    public void run(){
        try{
            sync.synchronize(pd);
        }
        catch(Exception e){
            Object[] options={"OK"};
            JOptionPane.showOptionDialog(null,e.getMessage(),"Błąd", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,null,options,options[0]);
        }
        finally{
            pd.finish();
        }
    }
}
