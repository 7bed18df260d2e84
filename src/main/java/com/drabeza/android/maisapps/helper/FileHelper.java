package com.drabeza.android.maisapps.helper;

import android.content.Context;

import com.drabeza.android.maisapps.util.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Files in the app's private storage: text files ("socialList.txt") and serialized objects
 * ("categoriesList"). Loads return null when the file is absent or can't be read.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    public static void saveFile(String content, String name, Context context) {
        try {
            Writer writer = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE), "UTF-8");
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            Logger.e(TAG, "saveFile " + name + ": " + e);
        }
    }

    public static String load(String name, Context context) {
        try {
            Reader reader = new InputStreamReader(context.openFileInput(name), "UTF-8");
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[4096];
            for (int read = reader.read(buffer); read != -1; read = reader.read(buffer)) {
                content.append(buffer, 0, read);
            }
            reader.close();
            return content.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveObjectFile(Object object, String name, Context context) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            out.writeObject(object);
            out.close();
        } catch (IOException e) {
            Logger.e(TAG, "saveObjectFile " + name + ": " + e);
        }
    }

    public static Object loadObject(String name, Context context) {
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
