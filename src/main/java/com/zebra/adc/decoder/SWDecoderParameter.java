/*
 * Persists decoder parameter settings as a plain text file under external storage and replays them
 * into a BarCodeReader. Each line holds one option as a leading space, the option number, a space
 * and the value. save() merges one option into the file through output(), load() reads every line
 * back and passes its two numbers to setParameter, and delete() removes the file so nothing is
 * replayed. Both paths are built once in the constructor and shared by all methods.
 */
package com.zebra.adc.decoder;

import android.os.Environment;

import com.ellevio.lib.diagnostics.ATLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class SWDecoderParameter {
    private static final String TAG = SWDecoderParameter.class.getSimpleName();

    private	static final String	PATH_NAME 			= "swdecoder";
    private	static final String	FILE_NAME 			= "paramValue.txt";
    /**
     * Folder under the external storage root; save() creates it when it is absent.
     */
    String path;
    /**
     * Full path of the settings file inside path.
     */
    String fileName;

    public SWDecoderParameter()
    {
        path = String.format(Locale.US, "%s/%s",
                Environment.getExternalStorageDirectory(), PATH_NAME);
        fileName = String.format(Locale.US, "%s/%s",
                path, FILE_NAME);
    }

    public void save(int param, int paramValue) {
        ATLog.i(TAG, "+++ INFO. swParameter save()");

        // Check if updated option folder is found
        File folder = new File(path);

        // The folder is created only on the first save; if mkdirs fails, nothing is written.
        if (folder.exists() == false) {
            if (folder.mkdirs() == false) {
                ATLog.e(TAG, "ERROR. save() - Failed to create device option folder [%s]", path);
                return;
            }

            // Change option folder permission
            try {
                Runtime.getRuntime().exec("su");
                Runtime.getRuntime().exec("chmod 777 " + path);

            } catch (Exception err) {
                ATLog.e(TAG, err, "ERROR. save() - Failed to change permission option folder [%s]", path);
            }
        }

        // Check if updated option file is found
        File file = new File(fileName);

        // An empty file is created so output() has something to read; an existing file keeps its
        // contents.
        if (file.exists() == false) {
            try {
                file.createNewFile();

            } catch (IOException err) {
                ATLog.e(TAG, err, "ERROR. save() - Failed to create device option file [%s]",
                        fileName);

                return;
            }

            // Change updated option file permission
            try {
                Runtime.getRuntime().exec("su");
                Runtime.getRuntime().exec("chmod 777 " + fileName);

            } catch (Exception err) {
                ATLog.e(TAG, err, "ERROR. save() - Failed to change permission device option file [%s]",
                        fileName);
            }
        }

        try {
            // Update and write updated option file
            String fileText = output(file, param, paramValue);
            FileWriter writer = new FileWriter(file);

            BufferedWriter out = new BufferedWriter(writer);
            out.write(fileText, 0, fileText.length());

            out.flush();
            out.close();
        } catch (IOException err) {
            ATLog.e(TAG, err, "+++ ERROR. swParameter save()");
        }
    }

    public void load(BarCodeReader mBarcodeCtrl) {
        ATLog.i(TAG, "+++ INFO. swParameter load()");
        File file = new File(fileName);

        // Without a saved file no parameters are set on the reader.
        if (file.exists() == false) {
            ATLog.e(TAG, "ERROR. load() - Failed to not exist file [%s]", fileName);
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));

            while (true) {
                String line = reader.readLine();

                if (line == null) {
                    break;
                }

                // Lines begin with a space, so split yields an empty first element: " 12 5" gives
                // ["", "12", "5"], which is why indexes 1 and 2 are used.
                String[] temp = line.split(" ");
                mBarcodeCtrl.setParameter(Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
            }

            reader.close();
        } catch (IOException err) {
            ATLog.e(TAG, err, "+++ ERROR. swParameter load()");
        }
        ATLog.i(TAG, "--- INFO. swParameter load()");
    }

    public void delete() {
        File file = new File(fileName);

        if (file.exists() == true) {
            file.delete();
        }
    }

    /**
     * Builds the new file text by copying srcFile line by line, replacing each line for
     * parameterOption with the new value and appending one line if none matched; every line ends
     * in CRLF.
     */
    public String output(File srcFile, int parameterOption, int parameterValue) {
        String result = "";
        // The pattern must match the whole line and starts with a space, the option and another
        // space, so option 1 does not match a line for option 12.
        String id = " " + parameterOption + " .*";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(srcFile));

            boolean isFind = false;
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                if (line.matches(id)) {
                    // For option 12 and value 5, a stored line " 12 1" becomes " 12 5".
                    result += " " + parameterOption + " " + parameterValue + "\r\n";
                    isFind = true;
                } else {
                    result += line + "\r\n";
                }
            }

            // An option not yet in the file is added at the end, so each option appears at most
            // once after a save.
            if (isFind == false)
            {
                result += " " + parameterOption + " " + parameterValue + "\r\n";
            }

            reader.close();

        } catch (IOException err) {
            ATLog.e(TAG, err, "+++ ERROR. swParameter output()");
        }
        return result;
    }
}
