package com.android.comicsisland.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.comicsisland.bean.CompressFileBean;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extracts imported zip and rar comics and remembers where each one went.
 */
public class CompressUtils {

    /** Message sent when the archive is extracted; obj is a CompressFileBean. */
    public static final int EXTRACTED = 5;
    /** Message sent when extraction fails. */
    public static final int FAILED = 4;
    /** Where LocalReadActivity keeps the extraction record (its COMPRESS_PATH_DIR and PATH_RECORD_FILE_NAME). */
    private static final String RECORD_DIR = StorageUtils.getRootPath() + "/manhuadao/commpress/commpresspath";
    private static final String RECORD_FILE_NAME = "filepath.txt";

    /**
     * Extracts the archive on a background thread into destDir/name (without its extension) and
     * posts EXTRACTED or FAILED to the handler. A zip goes through ZipUtils and a rar through junrar,
     * each taking the password of an encrypted one.
     */
    public static void extract(final Handler handler, final File file, final String destDir, final String name, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int dot = name.lastIndexOf('.');
                File target = new File(destDir, dot > 0 ? name.substring(0, dot) : name);
                Message message = Message.obtain(handler);
                try {
                    target.mkdirs();
                    if (file.getName().toLowerCase().endsWith(".rar")) {
                        unrar(file, target, password);
                    } else {
                        ZipUtils.unzipFile(file, target.getAbsolutePath(), password);
                    }
                    message.what = EXTRACTED;
                    message.obj = new CompressFileBean(file, target.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = FAILED;
                }
                message.sendToTarget();
            }
        }).start();
    }

    public static void decompress(Handler handler, File file, String destDir, String name, String password) {
        extract(handler, file, destDir, name, password);
    }

    /**
     * Looks the archive up in the record written after each extraction ("archive###folder" lines)
     * and returns it when its folder still exists, else null.
     */
    public static CompressFileBean findExtracted(File file, Context context) {
        File record = new File(RECORD_DIR, RECORD_FILE_NAME);
        if (!record.exists()) {
            return null;
        }
        CompressFileBean found = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(record));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("###");
                    if (parts.length == 2 && parts[0].equals(file.getAbsolutePath()) && new File(parts[1]).exists()) {
                        found = new CompressFileBean(file, parts[1]);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return found;
    }

    public static CompressFileBean getCompressFileBean(File file, Context context) {
        return findExtracted(file, context);
    }

    /** Adds one line to dir/name, creating both when missing. */
    public static void writeToFile(String dir, String name, String line) {
        File folder = new File(dir);
        folder.mkdirs();
        try {
            FileWriter writer = new FileWriter(new File(folder, name), true);
            try {
                writer.write(line + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFile(String dir, String name, String line) {
        writeToFile(dir, name, line);
    }

    private static void unrar(File file, File target, String password) throws Exception {
        String base = target.getCanonicalPath() + File.separator;
        Archive archive = new Archive(file, password);
        try {
            if (archive.isEncrypted() && password == null) {
                throw new IOException("encrypted archive");
            }
            FileHeader header;
            while ((header = archive.nextFileHeader()) != null) {
                String entryName = (header.isUnicode() ? header.getFileNameW() : header.getFileNameString()).replace('\\', '/');
                File out = new File(target, entryName);
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the target folder: " + entryName);
                }
                if (header.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    OutputStream stream = new FileOutputStream(out);
                    try {
                        archive.extractFile(header, stream);
                    } finally {
                        stream.close();
                    }
                }
            }
        } finally {
            archive.close();
        }
    }
}
