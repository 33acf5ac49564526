/*
 * Copies an asset folder tree into a destination folder, depth-first. Each entry either recurses
 * with both paths extended by its name or is streamed byte for byte into a file of the same name.
 */
package gamelib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    // A device lists direct children, Robolectric nested paths: each file makes its own parent folders.
    public static void copyFolderFromAssets(Context context, String assetFolder, String destFolder) throws IOException {
        for (String name : context.getAssets().list(assetFolder)) {
            String path = assetFolder + "/" + name;
            // An entry that lists children counts as a folder. An entry that lists none is opened
            // and copied as a file.
            if (context.getAssets().list(path).length > 0) {
                copyFolderFromAssets(context, path, destFolder + "/" + name);
                continue;
            }
            File file = new File(destFolder, name);
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(path); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream, which ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
        }
    }
}
