package obvano;

import javax.swing.JOptionPane;

public class SyncThread implements Runnable {
    private Synchro s;
    private ProgressDialog pd;

    SyncThread(Synchro s,ProgressDialog pd){
        this.s=s;
        this.pd=pd;
    }

    public void run(){
        try{
            s.synchronize(pd);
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
