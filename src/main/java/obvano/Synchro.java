/*
 * Keeps the local Database in step with a remote sync.php endpoint, posting the form fields user,
 * password and command, plus json or timestamp where needed. When the server answers, add and
 * remove act on it first and then mirror the change locally. When it does not, they change the
 * local tables and record the change in the queue or removed table for later. synchronize pulls
 * the server's removals and updates since the last stored timestamp, then replays recorded
 * removals and queued additions through remove and add. With no host set, add and remove always
 * take the offline path and synchronize does nothing.
 */
package obvano;

import com.google.gson.Gson;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Synchro {
    private Database db;
    private Gson gson;
    private String user;
    private String password;
    /**
     * Base address; requests go to host followed by "/sync.php", so it should carry no trailing
     * slash.
     */
    private String host;

    Synchro(Database db){
        this.gson= new Gson();
        this.db=db;
    }
    private String getTimestamp(){
        SimpleDateFormat date_format=new SimpleDateFormat("yyyyMMddHHmmss");
        Date resultdate=new Date(System.currentTimeMillis());
        return date_format.format(resultdate);
    }

    /**
     * args holds id, author, title, date, signature and timestamp, in that order. Online, args[0]
     * is overwritten with the id the server returns, so the caller's array changes. Offline,
     * args[0] keeps whatever the caller passed, and the row is stored both locally and in the
     * queue.
     */
    public void add(String[] args) throws Exception{
        if(args.length!=6){
            throw new Exception("Błędna długość tablicy argumentów");
        }
        if(isConnection())
        {
            try{
                HttpClient httpclient = HttpClientBuilder.create().build();
                HttpPost httppost = new HttpPost(host+"/sync.php");
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);

                bookdbEntry bdb=new bookdbEntry(args[1],args[2],args[3],args[4],args[5]);

                //Add your data
                params.add(new BasicNameValuePair("user", user));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("command", "add"));
                // Double quotes in the JSON are replaced with an HTML numeric entity before being
                // form-encoded.
                String json=gson.toJson(bdb).replaceAll("\"", "&#034;");
                params.add(new BasicNameValuePair("json", json));
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                //Execute and get the response.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                if (entity == null) {
                    throw new Exception("Błąd podczas odbierania ID");
                }
                else{
                    // The response body must be a non-negative integer; e.g. "42" becomes the
                    // local id, while "-1" or any text fails with the same message.
                    args[0]=EntityUtils.toString(entity);
                    try{
                        if(Integer.parseInt(args[0])<0) throw new Exception("Błąd podczas odbierania ID");
                    }
                    catch(Exception e){
                        throw new Exception("Błąd podczas odbierania ID");
                    }
                }
                // The local row is written only after the server accepted it, so a failed request
                // leaves the local table unchanged.
                db.add(null,args);

            }
            catch(Exception e){
                // The wrapped message keeps the cause and appends a suffix naming the add step.
                throw new Exception(e.getMessage()+"\nBłąd podczas synchronizacji (dodawania)");
            }
        }
        else{
            db.add(null,args);
            db.addToQueue(null,args);
        }
    }

    /**
     * Negative ids are refused before any request.
     */
    public void remove(int id) throws Exception{
        if(id<0)throw new Exception("Podano błędny ID");
        if(isConnection())
        {
            try{
                HttpClient httpclient = HttpClientBuilder.create().build();
                HttpPost httppost = new HttpPost(host+"/sync.php");
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);

                removeEntry re=new removeEntry(Integer.toString(id),getTimestamp());

                //Add your data
                params.add(new BasicNameValuePair("user", user));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("command", "remove"));
                String json=gson.toJson(re).replaceAll("\"", "&#034;");
                params.add(new BasicNameValuePair("json", json));
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                //Execute and get the response.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                if (entity == null) {
                    throw new Exception("Błąd podczas usuwania wpisu");
                }
                else if(!EntityUtils.toString(entity).toLowerCase().equals("")){
                    throw new Exception("Błąd podczas usuwania wpisu");
                }

                db.remove(null,id);

            }
            catch(Exception e){
                throw new Exception(e.getMessage()+"\nBłąd podczas synchronizacji (usuwania)");
            }
        }
        else{
            // Offline, when db.remove reports a removal, the id is recorded in the removed table
            // for the next synchronize; otherwise the id is dropped from the queue instead.
            if(db.remove(null,id))
                db.addToRemoved(null,id);
            else
                db.removeFromQueue(null,id);
        }
    }

    /**
     * Does nothing when the server is unreachable. The five progress steps are: clear queued ids
     * from the local table, apply server removals, apply server updates and store a new sync
     * timestamp, send recorded removals, send queued additions.
     */
    public void synchronize(ProgressDialog pd) throws Exception{
        if(isConnection())
        {
            pd.setMaxValue(5);
            // Captured before any change, so both server requests ask for changes since the same
            // point.
            String lastTimestamp=db.getLatestUpdateTimestamp(null);
            Statement stat=db.getNewStatement();
            ResultSet rs=db.getFromQueue(stat);

            // Local rows whose ids are in the queue are removed here; the queue entries themselves
            // are sent and then deleted in the last step.
            while(rs.next()){
                db.remove(null,rs.getInt("id"));
            }
            pd.setValue(1);

            try{
                HttpClient httpclient = HttpClientBuilder.create().build();
                HttpPost httppost = new HttpPost(host+"/sync.php");
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);

                //Add your data
                params.add(new BasicNameValuePair("user", user));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("command", "get_removetable"));
                params.add(new BasicNameValuePair("timestamp", lastTimestamp));
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                //Execute and get the response.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                if (entity == null) {
                    throw new Exception("Błąd podczas synchronizacji");
                }
                else{
                    String t=EntityUtils.toString(entity);
                    // The server reports an error with a body ending in "error", ignoring case.
                    if(t.toLowerCase().endsWith("error")){
                        throw new Exception("Błąd podczas usuwania wpisu");
                    }
                    else{
                        if(!t.equals("")){
                            // The body is a run of JSON objects with no separator, so it is split
                            // on each closing brace and the brace re-appended. For example,
                            // {"bookid":"7"}{"bookid":"9"} gives two objects and removes books 7
                            // and 9; split drops the empty piece after the last brace.
                            String[] arr=t.split("\\}");
                            for(int i=0;i<arr.length;i++){
                                removeEntryWithBookID re=gson.fromJson(arr[i]+"}",removeEntryWithBookID.class);
                                db.remove(null, Integer.parseInt(re.bookid));
                            }
                        }
                    }
                }
                pd.setValue(2);
                params.clear();
                //Add your data
                params.add(new BasicNameValuePair("user", user));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("command", "get_update"));
                params.add(new BasicNameValuePair("timestamp", lastTimestamp));
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                //Execute and get the response.
                response = httpclient.execute(httppost);
                entity = response.getEntity();

                if (entity == null) {
                    throw new Exception("Błąd podczas synchronizacji");
                }
                else{
                    String t=EntityUtils.toString(entity);
                    if(t.toLowerCase().endsWith("error")){
                        throw new Exception("Błąd podczas dodawania wpisu");
                    }
                    else{
                        if(!t.equals("")){
                            // Single quotes are doubled before parsing, as ImportThread does
                            // before add, so db.add receives values in the same form.
                            JsonReader reader=new JsonReader(new StringReader(t.replaceAll("'","''")));
                            reader.setStrictness(Strictness.LENIENT); //one object straight after another
                            while(reader.peek()!=JsonToken.END_DOCUMENT){
                                // Each call consumes one object, leaving the reader at the next
                                // object or at the end of the document.
                                bookdbEntryWithID bdb=gson.fromJson(reader,bookdbEntryWithID.class);
                                db.remove(null, Integer.parseInt(bdb.id)); //this program's own changes come back too
                                db.add(null, new String[]{bdb.id,bdb.author,bdb.title,bdb.date,bdb.signature,bdb.timestamp});
                            }
                        }
                    }
                }

            }
            catch(Exception e){
                throw new Exception(e.getMessage()+"\nBłąd podczas synchronizacji");
            }
            // Reached only when both requests succeeded; if either fails, the exception skips this
            // line, so the next synchronize asks again from the old timestamp.
            db.setUpdateTimestamp(null,getTimestamp());
            pd.setValue(3);

            rs=db.getFromRemoved(stat);

            // Each recorded removal goes through remove, which checks the connection again; if it
            // throws, the loop stops and the remaining rows stay recorded for the next run.
            while(rs.next()){
                remove(rs.getInt("bookid"));
                db.removeFromRemoved(null, rs.getInt("bookid"));
            }
            pd.setValue(4);
            rs=db.getFromQueue(stat);

            while(rs.next()){
                // Queued books are re-sent with a fresh timestamp, and add stores them locally
                // under the id the server assigns.
                add(new String[]{"",rs.getString("author"),rs.getString("title"),rs.getString("date"),rs.getString("signature"), getTimestamp()});
                db.removeFromQueue(null,rs.getInt("id"));
            }
            stat.close();
            pd.setValue(5);

        }
    }

    /**
     * Reachable means host is set and fetching its content succeeds; any exception, including an
     * HTTP error status raised as an IOException, counts as offline. Each add and remove calls
     * this, so each makes one extra request before its real one.
     */
    private boolean isConnection(){

        if(host==null || host.equals("")){
            return false;
        }

        try {
            URL url = new URL(host);
            HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();
            urlConnect.getContent();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Both values are sent as form fields with every request to the server.
     */
    public void setUser(String user,String pass){
        this.user=user;
        this.password=pass;
    }

    public void setHost(String host){
        this.host=host;
    }
    /**
     * Gson serialises these fields by name as the JSON keys of an add request. Each text field is
     * HTML-escaped, then ó and Ó, which escapeHtml4 turns into named entities, are put back as
     * literal letters; other accented characters stay as entities.
     */
    private class bookdbEntry{
        String author;
        String title;
        String date;
        String signature;
        String timestamp;

        bookdbEntry(String author,String title,String date,String signature,String timestamp){
            this.author=StringEscapeUtils.escapeHtml4(author).replaceAll("\\u0026oacute;","ó").replaceAll("\\u0026Oacute;","Ó");
            this.title=StringEscapeUtils.escapeHtml4(title).replaceAll("\\u0026oacute;","ó").replaceAll("\\u0026Oacute;","Ó");
            this.date=StringEscapeUtils.escapeHtml4(date).replaceAll("\\u0026oacute;","ó").replaceAll("\\u0026Oacute;","Ó");
            this.signature=StringEscapeUtils.escapeHtml4(signature).replaceAll("\\u0026oacute;","ó").replaceAll("\\u0026Oacute;","Ó");
            this.timestamp=timestamp;
        }
    }

    /**
     * Target type for each object in a get_update response; Gson fills the fields by key name, and
     * all six are passed to db.add with the id first.
     */
    private class bookdbEntryWithID{
        String id;
        String author;
        String title;
        String date;
        String signature;
        String timestamp;

        bookdbEntryWithID(String id,String author,String title,String date,String signature,String timestamp){
            this.author=author;
            this.title=title;
            this.date=date;
            this.signature=signature;
            this.timestamp=timestamp;
            this.id=id;
        }
    }

    /**
     * Body of a remove request: the book id as text and the time of removal.
     */
    private class removeEntry{
        String id;
        String timestamp;

        removeEntry(String id,String timestamp){
            this.id=id;
            this.timestamp=timestamp;
        }
    }
    /**
     * Target type for objects in a get_removetable response; only bookid is read, as the local id
     * to delete.
     */
    private class removeEntryWithBookID{
        String id;
        String timestamp;
        String bookid;

        removeEntryWithBookID(String id,String timestamp,String bookid){
            this.id=id;
            this.timestamp=timestamp;
            this.bookid=bookid;
        }
    }
}
