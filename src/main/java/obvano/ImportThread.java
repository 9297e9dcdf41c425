/*
 * Reads every line of a delimited file and passes each book not yet stored to Synchro.add, using
 * the column indices chosen in ImportDialog, while reporting progress on a ProgressDialog. It runs
 * as a Runnable so the file work stays off the caller's thread. pd.finish is reached both on
 * success and on any exception.
 */
package obvano;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImportThread implements Runnable {

    private Synchro sync;
    private Database db;

    private String path;
    private String separator;
    private ProgressDialog pd;
    /**
     * Column index for author, title, date and signature, in that order, as returned by
     * ImportDialog.getOrder.
     */
    private int[] order;

    ImportThread(Synchro sync,Database db,ProgressDialog pd,String path,String separator,int[] order){
        this.sync=sync;
        this.db=db;

        this.pd=pd;
        this.path=path;
        this.separator=separator;
        this.order=order;
    }

    /**
     * Fixed-width 14-digit stamp, year first, so comparing two stamps as text matches their time
     * order.
     */
    private String getTimestamp(){
        SimpleDateFormat date_format=new SimpleDateFormat("yyyyMMddHHmmss");
        Date resultdate=new Date(System.currentTimeMillis());
        return date_format.format(resultdate);
    }

    public void run(){

        ArrayList lista=new ArrayList();

        try{
            FileReader fr=new FileReader(path);
            BufferedReader br=new BufferedReader(fr);
            String linia;


            // The whole file is read first so the line count can serve as the progress maximum.
            while((linia=br.readLine())!=null){
                lista.add(linia);
            }
            br.close();
            fr.close();

            int j,current=0;
            String[] temp;
            int max=lista.size();
            pd.setMaxValue(max);
            for(int i=0;i<lista.size();i++){
                temp=lista.get(i).toString().split(separator);

                // escape quotes in every column, since any of them may be chosen in the order
                for(j=0;j<temp.length;j++){
                    temp[j]=temp[j].replaceAll("'","''");
                }
                // a blank or short line lacks a chosen column and is skipped like a book already there
                if(temp.length>Math.max(Math.max(order[0],order[1]),Math.max(order[2],order[3]))
                        && !db.exists(null, new String[]{temp[order[0]],temp[order[1]],temp[order[2]],temp[order[3]]})){
                    // The first slot is left empty for the id, which Synchro.add sets from the
                    // server when it is reachable; an exception here aborts the remaining lines,
                    // while those already added stay.
                    sync.add(new String[]{"", temp[order[0]],temp[order[1]],temp[order[2]],temp[order[3]],getTimestamp()});
                    current++;
                }
                else{
                    // Skipped lines shrink the maximum so the bar can still reach full; e.g. 10
                    // lines with 2 skipped end at 8/8.
                    max--;
                    pd.setMaxValue(max);
                }
                pd.setText("Dodawanie do bazy ("+current+"/"+max+")");
                pd.setValue(current);
            }
        }
        catch(Exception e){
            System.out.print(e);
        }
        finally{
            pd.finish();
        }


    }
}
