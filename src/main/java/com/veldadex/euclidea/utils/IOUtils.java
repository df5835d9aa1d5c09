/*
 * Provides file helpers: one pair reads and writes a single Java-serialized object, and the other
 * reads a raw resource, found by name, as text. Failures are logged, not thrown, and come back as
 * a null object, false, or the text read so far.
 */
package com.veldadex.euclidea.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();

    public static Object readFile(File file ) {
        // Stays null when the file is missing or unreadable, or when its class can't be found.
        Object obj = null;
        try ( FileInputStream fis = new FileInputStream( file );
                ObjectInputStream ois = new ObjectInputStream( fis ) ) {
            obj = ois.readObject();
            ois.close();

        } catch ( IOException | ClassNotFoundException e ) {
            Log.e( TAG, e.getMessage(), e );
        }
        return obj;
    }

    public static boolean writeFile( File file, String string ) {
        boolean result = false;
        try ( FileOutputStream fos = new FileOutputStream( file );
                ObjectOutputStream oos = new ObjectOutputStream( fos ) ) {
            oos.writeObject( string );
            oos.flush();
            oos.close();
            // Reached only after the flush and close succeed.
            result = true;
        } catch ( IOException e ) {
            Log.e( TAG, e.getMessage(), e );
        }
        return result;
    }

    @SuppressLint( "DiscouragedApi" )
    public static String readFile( Context context, String fileName ) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        // The name is a raw resource name, looked up in this app's own package.
        int rawResId = context.getResources().getIdentifier(
                fileName, "raw", context.getPackageName() );
        try ( InputStream is = context.getResources().openRawResource( rawResId );
                BufferedReader reader = new BufferedReader( new InputStreamReader( is ) ) )
        {
            String line;
            while ( ( line = reader.readLine() ) != null )
                stringBuilder.append( line ).append( '\n' );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
